/*
 * Projects road points onto the screen using 12-bit fixed-point maths, where 4096 means 1.0.
 * buildDepthTable must run first, because findIndex, buildScaleTable and maxDepth all read its
 * table. That table holds one depth per table row, and the depth grows as the row nears the
 * horizon. projectScale shrinks a size by depth. projectPoints combines it with zoom to turn a
 * TrackInfo's view coordinates into a screen rectangle held in points.
 */
package Raldeno;

final class Camera {
    public int screenWidth = 240;
    public int screenHeight = 320;
    private int unusedFlag = 0;
    public int horizon = 105;
    public int focalLength = 150;
    public int tableSize = 100;
    public long zoom = 0x1000L;
    private long cameraX = 4096L;
    private long cameraY = 4096L;
    private long[] depthTable = null;
    public long[] scaleTable;
    public int[] heightTable;

    protected long maxDepth;
    private CarState target = null;

    /**
     * Returns the first index whose depth exceeds z, or the last index when none does. For
     * example, z 0 gives 1 with the default table, because entry 0 is 0 and entry 1 is 5907.
     */
    final int findIndex(long z) {
        int i = 0;
        while (i < tableSize) {
            if (depthTable[i] > z) {
                return i;
            }
            ++i;
        }
        return tableSize - 1;
    }

    public final void setTarget(CarState carState) {
        this.target = carState;
    }

    public final CarState getTarget() {
        return this.target;
    }

    public final void buildDepthTable() {
        int horizonRow = 0 + this.horizon;
        this.depthTable = new long[this.tableSize];
        for (int i = 0; i < this.tableSize; ++i) {
            int row = i + 0;
            // Row 0 maps to depth 0. With the defaults, row 99 gives 14850 << 12 / 6 = 10137600.
            // horizon must stay above tableSize - 1 or the divisor reaches zero.
            int d = (row * this.focalLength << 12) / (horizonRow - row);
            this.depthTable[i] = d;
        }
        this.maxDepth = this.depthTable[this.tableSize - 1];
    }

    public final void buildScaleTable() {
        int count = this.tableSize;
        this.scaleTable = new long[count];
        // projectScale at depth 0 returns the height unchanged, so baseScale is 409600 / 4096 =
        // 100 and scaleTable[0] comes out as 4096, i.e. 1.0.
        long baseScale = this.projectScale(0x64000L, this.depthTable[0]) / 4096L;
        for (int i = 0; i < count; ++i) {
            long scale = this.projectScale(0x64000L, this.depthTable[i]);
            this.scaleTable[i] = scale / baseScale;
        }
    }

    public final long toWorldScale(long depth) {
        return this.projectScale(0x64000L, depth) / 100L;
    }

    public final long projectScale(long objectHeight, long cameraDepth) {
        // The divisor is focalLength plus the depth in whole units. For example, a depth of 150 <<
        // 12 with focal 150 halves the size.
        return this.focalLength * objectHeight / ((((long) this.focalLength << 12) + cameraDepth) / 4096L);
    }

    public final int projectPoints(TrackInfo trackInfo, int[] points) {
        // points[3] starts at 0 for depth 0 and grows toward horizon as depth rises. With the
        // defaults, a depth of 150 << 12 gives 52.
        points[3] = (int) ((this.horizon + 0) * 4096 * trackInfo.viewDepth
                / (4096 * this.focalLength + trackInfo.viewDepth) / 4096L);

        // The size scale comes from the straight-line distance in the y/depth plane, kept in
        // 12-bit fixed point by dividing each square by 4096.
        long scale = this.toWorldScale(MathUtil.sqrt(trackInfo.viewY * trackInfo.viewY / 4096L
                + trackInfo.viewDepth * trackInfo.viewDepth / 4096L));
        long halfWidth = trackInfo.widthScale * (scale / 2L) / 4096L;
        long height = trackInfo.heightScale * scale / 4096L;
        long offsetY = trackInfo.viewY * scale / 4096L;
        long zoomedWidth = halfWidth * this.zoom / 4096L;
        long zoomedHeight = height * this.zoom / 4096L;
        // points[1] lies zoomedHeight / 4096 below points[3], and both then shift by the same y
        // offset.
        points[1] = points[3] + (int) (zoomedHeight / 4096L);
        points[1] = (int) (points[1] + offsetY / 4096L);
        points[3] = (int) (points[3] + offsetY / 4096L);

        long projectedX = this.projectScale(trackInfo.viewX, trackInfo.viewDepth);
        long zoomedX = projectedX * this.zoom / 4096L;

        int centerX = (int) (zoomedX / 4096L);
        // points[0] and points[2] sit half the zoomed width either side of the projected centre x,
        // and the method returns 1 in every case.
        points[0] = centerX - (int) zoomedWidth / 4096;

        points[2] = centerX + (int) zoomedWidth / 4096;
        return 1;
    }
}
