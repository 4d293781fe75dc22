package Raldeno;

/**
 * A node in a doubly linked chain owned by a Track. speedFactor starts at 1.0 in 12-bit fixed
 * point.
 */
final class CarState {
    public long x = 0L;
    public long y = 0L;
    public long z = 0L;
    public long distance = 0L;
    public long segmentLength;
    public long speedFactor = 0x1000L;

    public CarState next = null;
    public CarState prev = null;

    public long viewX;
    public long viewY;
    public long viewDepth;

    public Track owner = null;

    public CarState() {
    }
}
