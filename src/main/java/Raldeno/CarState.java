package Raldeno;

/**
 * A node in a doubly linked chain owned by a Track. scaleFactor starts at 1.0 in 12-bit fixed
 * point.
 */
final class CarState {
    public long rawX = 0L;
    public long rawY = 0L;
    public long rawZ = 0L;
    public long rawW = 0L;
    public long scale;
    public long scaleFactor = 0x1000L;

    public CarState nextState = null;
    public CarState prevState = null;

    public long timeA;
    public long timeB;
    public long timeC;

    public Track owner = null;

    public CarState() {
    }
}
