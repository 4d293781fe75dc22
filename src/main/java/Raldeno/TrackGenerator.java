/*
 * Builds a driving path as a doubly linked ring of CarState nodes from sections read by load(),
 * answers distance-based lookups on it, and projects the path and scenery into a view frame.
 * loadPath() turns straights, arcs and a closing spline into nodes, closes the ring, and sets
 * trackLength, three entry nodes near the quarter marks and a speed factor on each node.
 * loadCheckpoints() and the generate and populate methods then insert TrackInfo objects into the
 * Track section that owns each position. Each frame, advance() fills the view-space fields that
 * findNodeAt() and rayHitDistance() read, so those two must run after it. Lengths, fractions and
 * angles are fixed point, with 4096 standing for one unit or one degree, and the vector and matrix
 * fields are scratch space overwritten by each call.
 */
package Raldeno;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

final class TrackGenerator {

    public static boolean verbose = false;

    /**
     * Pitch of the segment last found by getPositionAt(), in fixed-point degrees, offset by 12 *
     * 4096, with values above 180 degrees wrapped to negative; advance() reads it right after its
     * own lookup.
     */
    private long segmentPitch = 0;
    /**
     * 4096 * 1000 marks an unset pitch. advance() takes the first pitch directly when it sees
     * this value and smooths every later one.
     */
    public long viewPitch = 4096 * 1000;
    /**
     * Scratch 3D unit vector along the current segment, reused by every getPositionAt() call.
     */
    private Vector3 slope = new Vector3();
    /**
     * Scratch pair holding height change in real and run in imag, whose angle gives segmentPitch.
     */
    private FixedVector delta = new FixedVector();
    /**
     * Tracks that own the nodes visited by the last advance() walk, in walk order; their items are
     * copied into objects.
     */
    private Vector passedTracks = new Vector(3, 2);
    /**
     * Rotation built from the smoothed heading, so world x/z offsets become a sideways value
     * (real) and a depth ahead (imag).
     */
    private Matrix projector = new Matrix();
    /**
     * Input and output pair for Matrix.transform in advance(), overwritten at every node and
     * object.
     */
    private FixedVector scratch = new FixedVector();
    private FixedVector result = new FixedVector();
    /**
     * World position of the view pivot: the looked-up track point raised by 5 units in advance().
     */
    private Vector3 origin = new Vector3();
    /**
     * Pitch rotation applied to each (viewY, viewDepth) pair after the heading rotation.
     */
    private Matrix rotator = new Matrix();

    private static long stepSize = 50; // path node spacing (world units, shifted by 12 when used)
    private static long arcStep = 8192; // arc generation step (fixed-point angle)
    /**
     * Set to true by generateObjects(); nothing in this class sets it back.
     */
    public static boolean generating = false;
    /**
     * Reset to 0 at the end of each populateLayer method.
     */
    public int phase = 0;

    /**
     * Checkpoint distances in whole track units; generateObjects() shifts them left by 12 to reach
     * the fixed-point scale of node distances.
     */
    public int[] checkpointDistances = null;
    /**
     * Values read from the ChP_Time_n entries, index-aligned with checkpointDistances;
     * loadCheckpoints() can overwrite entries 1 to 4 per track.
     */
    public int[] checkpointTimes = null;
    /**
     * generateObjects() uses this as the fill count of markerDistances while placing markers, and
     * resets it to 0 when done.
     */
    public int checkpointCount = 0;
    public int checkpointIndex = 0; // next checkpoint to pass
    /**
     * Distances of generated markers in whole units, negative for markers on the -1900 side;
     * unused slots hold 1000000 after generateObjects().
     */
    public int[] markerDistances = new int[200];
    public int barrierIndex = 0; // next entry of markerDistances to pass

    /**
     * Head of the path. After loadPath() the list is circular, with firstNode.prev being the last
     * node.
     */
    public CarState firstNode;
    /**
     * Entry nodes for lookups without a hint. Each is the node three steps before the first node
     * whose distance passes a quarter, half or three quarters of trackLength, so a walk from it
     * starts just short of the mark.
     */
    private CarState quarterNode1;
    private CarState quarterNode2;
    private CarState quarterNode3;

    /**
     * Distance from firstNode around the ring and back to it, including the horizontal gap of the
     * closing segment.
     */
    public long trackLength;
    /**
     * Sections in file order; each node's owner points at one of them, and generated objects are
     * inserted into them.
     */
    private Track[] sections;
    /**
     * Objects seen in the last advance(): the caller's infos first, then the items of every passed
     * track, each with fresh view coordinates.
     */
    public Vector objects = new Vector();
    /**
     * Heading from the previous advance(), used to average out turns between frames. initStart()
     * sets it to -100 * 4096, below any normalized part, so the next advance() skips the
     * averaging.
     */
    public FixedVector lastOffset = new FixedVector();

    public TrackGenerator() {
        firstNode = null; // null the linked list head
    }

    /**
     * Finds the node whose segment contains distance, writes the interpolated world position
     * shifted sideways by lateral, and writes the horizontal direction. It also stores the segment
     * pitch in segmentPitch as a side effect, and advance() reads it from there. It returns null
     * only when the walk steps back from the very first node.
     */
    public final CarState getPositionAt(long distance, long lateral,
                                        CarState hint, Vector3 outPos,
                                        FixedVector outDir) {
        CarState node = hint;
        // Without a hint, the walk starts at the quarter entry node that covers distance; the
        // 50-unit margin keeps a distance just past a mark on the earlier entry. Example: with
        // trackLength 4000 units, distance 1020 units is below 1000 + 50, so the walk starts at
        // firstNode.
        if (hint == null) {
            if (distance < trackLength / 4 + 50 * 4096)
                node = firstNode;
            else if (distance < trackLength / 2 + 50 * 4096)
                node = quarterNode1;
            else if (distance < 3 * trackLength / 4 + 50 * 4096)
                node = quarterNode2;
            else
                node = quarterNode3;
        }

        // Walk forward until we find the node at or before the target distance
        while (true) {
            // An overshooting start node is corrected by one step back only; if it was further
            // past, frac below turns negative and the position is extrapolated backward along that
            // segment.
            if (node.distance > distance) {
                node = node.prev; // jump backward
                break;
            }
            // Stops at the last node of an open list, or at the ring's last node, whose next is
            // firstNode with distance 0. A distance beyond it is then extrapolated along the
            // closing segment.
            if (node.next == null || node.next.distance <= node.distance)
                break;
            node = node.next; // advance forward
        }

        if (node == null)
            return null;

        // frac is measured along the path in 3D, so the normalized 3D slope below moves exactly
        // frac along the segment.
        long frac = distance - node.distance; // distance within this segment
        slope.xPart = node.next.x - node.x; // dx of this segment
        slope.yPart = node.next.y - node.y; // dy of this segment
        slope.zPart = node.next.z - node.z; // dz of this segment
        slope.normalize();

        // Interpolate position along segment
        outPos.xPart = node.x + frac * slope.xPart / 4096;
        outPos.yPart = node.y + frac * slope.yPart / 4096;
        outPos.zPart = node.z + frac * slope.zPart / 4096;

        // Direction: horizontal direction of the segment
        outDir.real = node.next.x - node.x;
        outDir.imag = node.next.z - node.z;
        outDir.normalize();

        // Pitch: angle of the segment's rise over its length
        delta.imag = Math.abs((node.next == firstNode ? trackLength : node.next.distance) - node.distance);
        delta.real = node.next.y - node.y;
        delta.normalize();
        segmentPitch = FixedVector.angleOf(delta) - 12 * 4096;

        // Wrap angles above 180 degrees to negative
        if (segmentPitch > 180 * 4096) segmentPitch -= 360 * 4096;

        // Sideways offset along the segment's normal (150 units per unit of lateral)
        outPos.xPart += lateral * 150 * outDir.imag / 4096;
        outPos.zPart += lateral * 150 * -outDir.real / 4096;

        // Returns the segment's start node; callers can pass it back as a hint or use its owner.
        return node;
    }

    /**
     * Places the view pivot on the track, smooths the view tilt and direction, and walks forward
     * up to maxDist. Along the way it writes view-space coordinates into each node's viewX, viewY
     * and viewDepth. It then rebuilds objects from the first count entries of infos plus every item
     * of the tracks it passed, and stores each object's view coordinates in the same fields.
     */
    public final CarState advance(long distance, long lateral, CarState hint,
                                  long maxDist, FixedVector outDir,
                                  TrackInfo[] infos, int count) {
        // Get world position on track
        CarState node = getPositionAt(distance, lateral, null, origin, outDir);
        if (node == null)
            return null;

        // Smooth the pitch
        if (viewPitch == 4096 * 1000) {
            // Must come right after getPositionAt(), which is what sets segmentPitch.
            viewPitch = segmentPitch;
        } else {
            // viewPitch is kept between 0 and 360 degrees from frame to frame, while segmentPitch
            // is signed, so viewPitch is made signed here before the two are compared.
            if (viewPitch > 180 * 4096)
                viewPitch -= 360 * 4096;

            // The target may differ from the current tilt by at most 12 degrees, and the tilt then
            // moves a quarter of the way toward it. Example: viewPitch 0 and segmentPitch 20 *
            // 4096 clamp to 12 * 4096, which gives viewPitch 3 * 4096.
            if (Math.abs(viewPitch - segmentPitch) > 12 * 4096) {
                if (segmentPitch > viewPitch)
                    segmentPitch = viewPitch + 12 * 4096;
                else
                    segmentPitch = viewPitch - 12 * 4096;
            }
            viewPitch = (viewPitch * 3 + segmentPitch) / 4;

            // Brings the tilt back into 0 to 360 degrees; two passes cover any result of the
            // averaging above.
            if (viewPitch < 0) {
                viewPitch += 360 * 4096;
                if (viewPitch < 0) viewPitch += 360 * 4096;
            } else if (viewPitch >= 360 * 4096) {
                viewPitch -= 360 * 4096;
                if (viewPitch >= 360 * 4096) viewPitch -= 360 * 4096;
            }

            // Clamps the tilt between 320 degrees (that is, -40) and 30 degrees; exactly 180
            // passes through unchanged.
            if (viewPitch > 180 * 4096 && viewPitch < 320 * 4096)
                viewPitch = 320 * 4096;
            if (viewPitch < 180 * 4096 && viewPitch > 30 * 4096)
                viewPitch = 30 * 4096;
        }

        // The pivot sits 5 units above the track point.
        origin.yPart += 5 * 4096;

        // Smooth the direction vector with the previous frame's value
        if (lastOffset.real > -10 * 4096) {
            outDir.real = (1 * outDir.real + 1 * lastOffset.real) / 2;
            outDir.imag = (1 * outDir.imag + 1 * lastOffset.imag) / 2;
            outDir.normalize();
        }

        lastOffset.real = outDir.real;
        lastOffset.imag = outDir.imag;

        passedTracks.removeAllElements();

        // projector rotates world offsets into the frame facing along outDir, so viewDepth in the walk
        // below acts as depth ahead of the pivot.
        Matrix.invert(outDir, projector);

        // Starts one node back so that the segment under the pivot is also projected.
        CarState walkNode = node;
        if (node.prev != null) walkNode = walkNode.prev;

        // Because walkNode.owner is added before the loop, a later differing owner is added only
        // when it changes, which avoids adding the same track twice in a row.
        passedTracks.addElement(walkNode.owner);
        Track lastTrack = walkNode.owner;
        CarState walkStart = walkNode;
        long walked = 0;

        // Walk forward until maxDist is reached, collecting each new owning track
        while (true) {
            // Rotates the horizontal offset into the heading frame; height stays a plain
            // difference until the pitch rotation below.
            scratch.real = walkNode.x - origin.xPart;
            scratch.imag = walkNode.z - origin.zPart;
            projector.transform(scratch, result);
            walkNode.viewX = result.real;
            walkNode.viewY = walkNode.y - origin.yPart;
            walkNode.viewDepth = result.imag;

            // Apply the pitch rotation
            rotator.setRotation(viewPitch);
            scratch.real = walkNode.viewY;
            scratch.imag = walkNode.viewDepth;
            rotator.transform(scratch, result);
            walkNode.viewY = result.real;
            walkNode.viewDepth = result.imag;

            if (walkNode.owner != lastTrack) {
                passedTracks.addElement(walkNode.owner);
                lastTrack = walkNode.owner;
            }

            // Stops once a node lies farther ahead than maxDist, the summed segmentLength passes
            // maxDist, the list ends, or the walk has come all the way round to its start. Nodes
            // past the stop keep view values from earlier calls.
            if (walkNode.viewDepth > maxDist || walked > maxDist || walkNode.next == null || walkNode.next == walkStart)
                break;

            walkNode = walkNode.next;
            walked += walkNode.segmentLength;
        }

        // Rebuilt on every call from the first count infos, then every item of each passed track
        // in walk order.
        objects.removeAllElements();

        for (int i = 0; i < count; i++)
            objects.addElement(infos[i]);

        int trackCount = passedTracks.size();
        for (int i = 0; i < trackCount; i++) {
            int itemCount = ((Track) passedTracks.elementAt(i)).getCount();
            for (int j = 0; j < itemCount; j++)
                objects.addElement(((Track) passedTracks.elementAt(i)).getItem(j));
        }

        // Transform each track info instance into view space
        int objectCount = objects.size();
        // The TrackInfo instances are changed in place, so their view fields hold the values from
        // the latest advance() that included them.
        for (int i = 0; i < objectCount; i++) {
            TrackInfo info = (TrackInfo) objects.elementAt(i);

            // Position relative to pivot, rotated by inverse direction
            scratch.real = info.startX - origin.xPart;
            scratch.imag = info.startZ - origin.zPart;
            projector.transform(scratch, result);
            info.viewX = result.real;
            info.viewY = info.startY - origin.yPart;
            info.viewDepth = result.imag;

            // Apply the pitch
            rotator.setRotation(viewPitch);
            scratch.real = info.viewY;
            scratch.imag = info.viewDepth;
            rotator.transform(scratch, result);
            info.viewY = result.real;
            info.viewDepth = result.imag;
        }

        // Returns the node under the pivot found by the lookup, not the last node of the walk.
        return node;
    }

    /**
     * Horizontal counterpart of getPositionAt(). It finds the segment containing distance the same
     * way, writes x to outPos.real and z to outPos.imag shifted sideways by lateral, writes the
     * heading, and returns the mean speedFactor of that node and the next three. frac is a 3D path
     * distance applied along a horizontal direction, so on a sloped segment the point can lie
     * slightly ahead of the one getPositionAt() gives.
     */
    public final long getSpeedFactor(long distance, long lateral,
                                     CarState startNode,
                                     FixedVector outPos,
                                     FixedVector outDir) {
        CarState node = startNode;
        if (startNode == null) {
            if (distance < trackLength / 4 + 50 * 4096)
                node = firstNode;
            else if (distance < trackLength / 2 + 50 * 4096)
                node = quarterNode1;
            else if (distance < 3 * trackLength / 4 + 50 * 4096)
                node = quarterNode2;
            else
                node = quarterNode3;
        }

        // Walk to the correct segment
        while (true) {
            if (node.distance > distance) {
                node = node.prev;
                break;
            }
            if (node.next == null || node.next.distance <= node.distance)
                break;
            node = node.next;
        }

        // Reached only when the walk steps back from a node that has no prev.
        if (node == null) {
            // Out of bounds return neutral speed factor
            return 4096;
        }

        long frac = distance - node.distance;
        outDir.real = node.next.x - node.x;
        outDir.imag = node.next.z - node.z;
        outDir.normalize();

        outPos.real = node.x + frac * outDir.real / 4096;
        outPos.imag = node.z + frac * outDir.imag / 4096;
        outPos.real += lateral * 150 * outDir.imag / 4096;
        outPos.imag += lateral * 150 * -outDir.real / 4096;

        // Return the average speed factor of the 4 surrounding nodes
        return (node.speedFactor + node.next.speedFactor + node.next.next.speedFactor
                + node.next.next.next.speedFactor) / 4;
    }

    /**
     * Needs advance() to have filled viewX/viewY/viewDepth first. It walks from startNode to the
     * first node deeper than distance and linearly interpolates the view-space x and height at that
     * depth. It gives up and returns null after 60 steps.
     */
    public static CarState findNodeAt(long distance, CarState startNode,
                                      FixedVector outPos) {
        CarState node = startNode;
        int steps = 0;

        // Advance until we reach the node whose projected depth exceeds the target
        while (node.viewDepth <= distance) {
            node = node.next;
            if (++steps > 60) // safety cap on the walk
                return null;
        }

        // Interpolate position on the segment between node.prev and node
        long x0 = node.prev.viewX;
        long y0 = node.prev.viewY;
        long d0 = node.prev.viewDepth;
        long x1 = node.viewX;
        long y1 = node.viewY;
        long d1 = node.viewDepth;

        // Linear interpolation by depth, x0 + (x1 - x0) * (distance - d0) / (d1 - d0), written
        // over one common divisor. Example: x0 0, x1 4096, d0 0, d1 8192 and distance 4096 give
        // 2048.
        outPos.real = (x0 * (d1 - d0) + (x1 - x0) * (distance - d0)) / (d1 - d0);
        outPos.imag = (y0 * (d1 - d0) + (y1 - y0) * (distance - d0)) / (d1 - d0);
        // Returns the node at the near end of the interpolated segment.
        return node.prev;
    }

    /**
     * Works on view-space heights and depths (viewY/viewDepth) written by advance(). It intersects
     * the segment from (startX, 0) to (endX, endY) with each forward-running track segment and
     * returns endY scaled by the fraction at which the hit lies, or -4096 when nothing is hit.
     */
    final long rayHitDistance(long startX, long startY, long endX, long endY,
                              CarState startNode) {
        // Without startNode, the search begins at firstNode.
        CarState node = firstNode;
        if (startNode != null) node = startNode;

        long hitFraction = 0;
        CarState walkStart = node;

        do {
            // Only segments that run forward in depth and are not wholly behind the viewer
            if ((node.viewDepth >= 0.0F || node.next.viewDepth >= 0)
                    && node.viewDepth < node.next.viewDepth) {

                // The track segment is taken in the (viewY, viewDepth) plane, with viewY as the
                // first coordinate, which is matched against startX and endX.
                long ax = node.viewY;
                long ad = node.viewDepth;
                long bx = node.next.viewY;
                long bd = node.next.viewDepth;

                long ey = endY; // end Y
                long ex = endX; // end X

                // Line 1 coefficients (query line)
                long l1a = ey - 0;
                long l1b = startX - ex;
                long l1c = -(l1a * startX + l1b * 0) / 4096;

                // Line 2 coefficients (track segment)
                long l2a = bd - ad;
                long l2b = ax - bx;
                long l2c = -(l2a * ax + l2b * ad) / 4096;

                // Dividing c and the determinant by 4096 keeps both in fixed point, so the
                // Cramer's-rule quotients ix and iz come out in the same units as the inputs.
                long denom = (l1a * l2b - l2a * l1b) / 4096;
                long fraction;

                // Parallel lines give no hit for this segment.
                if (denom == 0) {
                    fraction = -1 * 4096; // parallel lines no hit
                } else {
                    long nx = -l1c * l2b - -l2c * l1b;
                    long nz = l1a * -l2c - l2a * -l1c;

                    long ix = nx / denom;
                    long iz = nz / denom;

                    // For a line whose first coordinate is constant, the intersection's first
                    // coordinate is set exactly, so rounding cannot push it outside the bounds
                    // checked next.
                    if (ax == bx) ix = ax;
                    if (startX == ex) ix = startX;

                    // Check point lies within both segment bounding boxes
                    if (!Bounds.contains(startX, 0, ex, ey, ix, iz)) {
                        fraction = -1 * 4096;
                    } else if (!Bounds.contains(ax, ad, bx, bd, ix, iz)) {
                        fraction = -1 * 4096;
                    } else {
                        // The fraction is measured on whichever coordinate varies along the query
                        // line. Example: startX 0, endX 8192 and ix 2048 give 1024, a quarter of
                        // the way.
                        fraction = startX == ex
                                ? 1 * 4096 * (iz - 0) / (ey - 0)
                                : 1 * 4096 * (ix - startX) / (ex - startX);
                    }
                }

                hitFraction = fraction;
                // The first segment that is hit wins, and its fraction scales endY. Example:
                // fraction 1024 and endY 40960 return 10240.
                if (hitFraction >= 0)
                    return 0 + hitFraction * endY / 4096;
            }

            // The search ends at the first node more than 900 units deep, whether or not anything
            // was hit.
            if (node.viewDepth > 900 * 4096)
                return -1 * 4096;

            node = node.next;
        } while (node != null && node != walkStart);

        // Also returned after a full lap, or at the end of an open list, with no hit.
        return -1 * 4096;
    }

    /**
     * Starts a new list with one node at the origin, owned by track, with distance 0 and speed
     * factor 1. It also resets trackLength and sets lastOffset to the sentinel that makes the next
     * advance() skip heading averaging.
     */
    private void initStart(long X, long Y, long Z, Track track) {
        firstNode = new CarState();
        firstNode.x = 0;
        firstNode.y = 0;
        firstNode.z = 0;
        firstNode.distance = 0;
        firstNode.next = null;
        firstNode.prev = null;
        firstNode.owner = track;
        firstNode.speedFactor = 1 * 4096;

        trackLength = 0;
        lastOffset.real = -100 * 4096;
        lastOffset.imag = -100 * 4096;
    }

    /**
     * Counts nodes from firstNode until a null next or the link back to firstNode, so it works
     * both on the open list during loading and on the closed ring.
     */
    private int countNodes() {
        if (firstNode == null) {
            return 0;
        }

        int count = 1;
        CarState cur = firstNode;
        while (cur.next != null && cur.next != firstNode) {
            cur = cur.next;
            count++;
        }
        return count;
    }

    /**
     * Follows index links from firstNode and returns null if the list ends first; callers pass
     * count - 1 and count - 2 to get the last two nodes.
     */
    private CarState nodeAt(int index) {
        if (firstNode == null) {
            return null;
        }
        CarState node = firstNode;
        for (int i = 0; i != index; i++) {
            node = node.next;
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    /**
     * Walks to the last node; on a closed ring this is firstNode.prev.
     */
    private CarState lastNode() {
        if (firstNode == null) {
            return null;
        }
        CarState node = firstNode;
        while (node.next != null && node.next != firstNode)
            node = node.next;
        return node;
    }

    /**
     * Links a new node after the current last node and returns it, leaving its owner for the
     * caller to set. The walk stops only at a null next, so this works only while the list is
     * still open.
     */
    private CarState appendNode(long x, long y, long z) {
        if (firstNode == null)
            System.out.println("ERROR: m_pFirstTrackNode is null...");

        CarState node = firstNode;
        while (node.next != null)
            node = node.next;

        // 3D distance from the current last node
        long length = MathUtil.sqrt((x - node.x) * (x - node.x) / 4096
                + (y - node.y) * (y - node.y) / 4096
                + (z - node.z) * (z - node.z) / 4096);
        node.next = new CarState();
        node.next.x = x;
        node.next.y = y;
        node.next.z = z;
        node.next.speedFactor = 1 * 4096;
        // distance accumulates from firstNode, the arriving node stores its segment's length, and
        // trackLength follows the end of the open path until the ring is closed.
        node.next.distance = node.distance + length;
        node.next.segmentLength = length;
        node.next.next = null;
        node.next.prev = node;
        trackLength = node.next.distance;
        return node.next;
    }

    /**
     * Eases a fixed-point fraction t from 0 to 1, clamped outside that range; the result is 3t^2 -
     * 2t^3, which is flat at both ends. Example: t 1024 gives t2 256 and t3 64, so (3 * 256 * 3072
     * + 64 * 4096) / 4096 = 640; t 2048 gives 2048.
     */
    private static long smoothStep(long t) {
        long end = 1 * 4096;
        long control = 1 * 4096;
        if (t <= 0) {
            return 0;
        } else if (t >= 1 * 4096) {
            return end;
        } else {
            long t2 = t * t / 4096;
            long t3 = t * t2 / 4096;
            long inv = (1 * 4096) - t;
            long inv2 = inv * inv / 4096;
            long inv3 = inv * inv2 / 4096;
            long firstControlWeight = 3 * t * inv2;
            // cubic Bezier ease with control points 0, 0, control, end
            return (0 + 0 / 4096 + 3 * t2 * inv * control / 4096 + t3 * end)
                    / 4096;
        }
    }

    /**
     * Reads checkpoint distances and values from the table under ChP_Dist_n and ChP_Time_n,
     * numbered from 1, and counts entries up to the first empty distance. lookup must return an
     * empty string, not null, for a missing key. The fallback needs trackLength from load(), and
     * generateObjects() needs the arrays filled here.
     */
    final void loadCheckpoints(TextTable table) {
        String distText = null;
        String timeText = null;
        int entryCount = 0;
        for (int j = 0; j < 1000; j++) {
            distText = table
                    .lookup(new StringBuffer().append("ChP_Dist_").append(j + 1)
                            .toString());
            if (distText.length() == 0) {
                entryCount = j;
                break;
            }
        }
        // entryCount stays 0 when the first entry is empty, and also when all 1000 lookups are
        // non-empty.
        if (entryCount == 0) {
            // Fallback of two checkpoints: one at 500 units and one 3000 units before the end,
            // both with the value 99999999.
            checkpointDistances = new int[2];
            checkpointTimes = new int[2];
            checkpointDistances[0] = 500;
            checkpointTimes[0] = 99999999;
            checkpointDistances[1] = (int) (trackLength / 4096) - 3000;
            checkpointTimes[1] = 99999999;
        } else {
            checkpointDistances = new int[entryCount];
            checkpointTimes = new int[entryCount];
            for (int j = 0; j < entryCount; j++) {
                distText = table
                        .lookup(new StringBuffer().append("ChP_Dist_").append(j + 1)
                                .toString());
                // Integer.parseInt throws NumberFormatException for an entry that is not a whole
                // number, including an empty ChP_Time_n.
                int distance = Integer.parseInt(distText);
                timeText = table
                        .lookup(new StringBuffer().append("ChP_Time_").append(j + 1)
                                .toString());
                int time = Integer.parseInt(timeText);
                checkpointDistances[j] = distance;
                checkpointTimes[j] = time;
            }

            // Entries 1 to 4 are replaced for trackIndex 0 to 11, so those tracks need at least
            // five entries; entry 0 keeps the table's value.
            if (Championship.trackIndex == 0) {
                checkpointTimes[1] = 45;
                checkpointTimes[2] = 45;
                checkpointTimes[3] = 50;
                checkpointTimes[4] = 45;
            } else if (Championship.trackIndex == 1) {
                checkpointTimes[1] = 40;
                checkpointTimes[2] = 50;
                checkpointTimes[3] = 45;
                checkpointTimes[4] = 40;
            } else if (Championship.trackIndex == 2) {
                checkpointTimes[1] = 38;
                checkpointTimes[2] = 38;
                checkpointTimes[3] = 32;
                checkpointTimes[4] = 38;
            } else if (Championship.trackIndex == 3) {
                checkpointTimes[1] = 37;
                checkpointTimes[2] = 35;
                checkpointTimes[3] = 30;
                checkpointTimes[4] = 39;
            } else if (Championship.trackIndex == 4) {
                checkpointTimes[1] = 42;
                checkpointTimes[2] = 39;
                checkpointTimes[3] = 40;
                checkpointTimes[4] = 32;
            } else if (Championship.trackIndex == 5) {
                checkpointTimes[1] = 40;
                checkpointTimes[2] = 37;
                checkpointTimes[3] = 41;
                checkpointTimes[4] = 33;
            } else if (Championship.trackIndex == 6) {
                checkpointTimes[1] = 39;
                checkpointTimes[2] = 38;
                checkpointTimes[3] = 42;
                checkpointTimes[4] = 44;
            } else if (Championship.trackIndex == 7) {
                checkpointTimes[1] = 39;
                checkpointTimes[2] = 45;
                checkpointTimes[3] = 37;
                checkpointTimes[4] = 46;
            } else if (Championship.trackIndex == 8) {
                checkpointTimes[1] = 43;
                checkpointTimes[2] = 37;
                checkpointTimes[3] = 34;
                checkpointTimes[4] = 33;
            } else if (Championship.trackIndex == 9) {
                checkpointTimes[1] = 38;
                checkpointTimes[2] = 37;
                checkpointTimes[3] = 36;
                checkpointTimes[4] = 37;
            } else if (Championship.trackIndex == 10) {
                checkpointTimes[1] = 40;
                checkpointTimes[2] = 44;
                checkpointTimes[3] = 34;
                checkpointTimes[4] = 36;
            } else if (Championship.trackIndex == 11) {
                checkpointTimes[1] = 39;
                checkpointTimes[2] = 44;
                checkpointTimes[3] = 34;
                checkpointTimes[4] = 35;
            }

            // In this mode entries 1 to 4 get 9999999, and generateObjects() skips the objects for
            // the inner checkpoints.
            if (MainMenu.nextMode == 5) {
                checkpointTimes[1] = 9999999;
                checkpointTimes[2] = 9999999;
                checkpointTimes[3] = 9999999;
                checkpointTimes[4] = 9999999;
            }
        }
    }

    /**
     * Places a pair of objects at every checkpoint, 4300 to each side of the centre line, then
     * random markers along the whole track; every object is inserted into the Track section that
     * owns its node. Needs load() and loadCheckpoints() to have run first.
     */
    public final void generateObjects(int envBase) {
        Vector3 pos = new Vector3();
        FixedVector dir = new FixedVector();

        TrackInfo info;

        int count = checkpointDistances.length;

        CarState node;
        for (int j = 0; j < count; j++) {
            // With nextMode 5, only the first and last checkpoints get objects.
            if ((MainMenu.nextMode == 5) && (j > 0)
                    && (j < count - 1))
                continue;
            // Checkpoint distances are whole units, so << 12 brings them to node-distance scale.
            // The first checkpoint gets kind 18, the last 20 and the rest 19; with a single
            // checkpoint, kind 18 wins.
            if ((node = getPositionAt(checkpointDistances[j] << 12, 4300, null, pos,
                    dir)) != null) {
                if (j == 0)
                    info = TrackInfo.create(18, pos.xPart,
                            pos.yPart, pos.zPart);
                else if (j == count - 1) {
                    info = TrackInfo.create(20, pos.xPart,
                            pos.yPart, pos.zPart);
                } else {
                    info = TrackInfo.create(19, pos.xPart,
                            pos.yPart, pos.zPart);
                }
                info.scale = (1000 * 4096);
                node.owner.insertSorted(info);
            }
            if ((node = getPositionAt(checkpointDistances[j] << 12, -4300, null, pos,
                    dir)) != null) {
                if (j == 0)
                    info = TrackInfo.create(18, pos.xPart,
                            pos.yPart, pos.zPart);
                else if (j == count - 1) {
                    info = TrackInfo.create(20, pos.xPart,
                            pos.yPart, pos.zPart);
                } else {
                    info = TrackInfo.create(19, pos.xPart,
                            pos.yPart, pos.zPart);
                }
                info.scale = (1000 * 4096);
                node.owner.insertSorted(info);
            }
        }

        // Resets every marker slot to 1000000 before any marker is placed.
        for (int j = 0; j < 200; j++) {
            markerDistances[j] = 1000000;
        }
        checkpointCount = 0;

        // << binds more loosely than + and %, so the start is (1000 + random % 2000) whole units,
        // shifted as a whole into fixed point.
        long position = 1000 + Navigator.nextRandom() % 2000 << 12;
        do {
            generating = true;

            int kind = envBase + 20;
            long side;
            // MathUtil.abs(r) % 100 > 50 holds for 49 of the 100 remainders, so the -1900 side is
            // picked slightly less often.
            if (MathUtil.abs(Navigator.nextRandom()) % 100 > 50)
                side = -1900;
            else {
                side = 1900;
            }

            // Only the first 200 markers are recorded and placed; later steps just advance
            // position.
            if (checkpointCount < 200) {
                if (side > 0)
                    markerDistances[checkpointCount] = (int) (position / 4096);
                else {
                    markerDistances[checkpointCount] = (int) (-position / 4096);
                }
                checkpointCount += 1;
                if ((node = getPositionAt(position, side, null, pos,
                        dir)) != null) {
                    info = TrackInfo.create(kind, pos.xPart,
                            pos.yPart, pos.zPart);
                    // scale holds the marker's fixed-point path distance.
                    info.scale = position;
                    node.owner.insertSorted(info);
                }

            }

            // The next marker comes 1500 to 2999 units further on; the loop runs at least once and
            // ends once position passes trackLength.
            position += (MathUtil.abs(Navigator.nextRandom()) % 1500 + 1500 << 12);
        } while (position <= trackLength);
        // checkpointCount served only as a marker counter here, and goes back to 0.
        checkpointCount = 0;
        System.out.println("End GenerateObjects_Env...");
    }

    /**
     * Scatters scenery objects along the track, one every 70 to 139 units from 50 units on, each
     * at a random side and sideways offset, and inserts each into the section that owns its node.
     */
    public final void populateLayerOne() {
        Vector3 pos = new Vector3();
        FixedVector dir = new FixedVector();

        long side = 0;
        long position = 50 * 4096;
        long offset = 1 * 4096;

        int[] pattern = {1, 2, 1, 3, 3, 1, 2, 1, 3, 3, 4, 5, 1, 2, 3, 1,
                2, 3, 1, 2, 3};

        int[] kinds = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                1, 1, 1, 1, 1};

        // After this loop all 21 entries are 6, so the draw below always yields kind 6.
        for (int i = 0; i < kinds.length; i++)
            kinds[i] += 5;
        do {
            int kind = kinds[(MathUtil.abs(Navigator.nextRandom()) % kinds.length)];
            if ((kind == 6)
                    || (kind == 7) || (kind == 8)) {
                // The offset is 5000 plus up to 99/100 of 4096, giving 5000 to 9055; a remainder
                // of 50 adds 2048, for 7048. The side is -4096 for 49 of the 100 remainders and
                // 4096 otherwise.
                offset = 5000 + 1 * (MathUtil.abs(Navigator.nextRandom()) % 100 * (1 * 4096)) / 100;
                side = 1 * 4096;
                if (MathUtil.abs(Navigator.nextRandom()) % 100 > 50)
                    side = -1 * 4096;
            } else if (kind == 9) {
                offset = 8000 + 5 * (MathUtil.abs(Navigator.nextRandom()) % 100 * (1 * 4096)) / 100;
                if (kind == 6)
                    side = -1 * 4096;
                else
                    side = 1 * 4096;
            } else if (kind == 10) {
                offset = 6000;
                if (kind == 6)
                    side = -1 * 4096;
                else
                    side = 1 * 4096;
            } else if (kind == 11) {
                offset = 10000 + 5 * (MathUtil.abs(Navigator.nextRandom()) % 100 * (1 * 4096)) / 100;
                if (kind == 6)
                    side = -1 * 4096;
                else
                    side = 1 * 4096;
            }
            // side * offset / 4096 turns the unit side into a signed lateral; for example, -4096
            // and 7048 give -7048.
            CarState node = getPositionAt(position, side * offset / 4096, null,
                    pos, dir);
            if (node != null) {
                TrackInfo info = TrackInfo.create(kind,
                        pos.xPart, pos.yPart,
                        pos.zPart);
                info.scale = position;
                node.owner.insertSorted(info);
            }
            // << 12 applies to the whole sum, so the spacing is 70 to 139 whole units.
            position += (MathUtil.abs(Navigator.nextRandom()) % 70 + 70 << 12);
        } while (position <= trackLength);
        phase = 0;
    }

    /**
     * Same placement as populateLayerOne(), but every kinds entry stays 1, so each object is kind
     * 1 and takes the branch with the 5000 to 9055 offset.
     */
    public final void populateLayerTwo() {
        Vector3 pos = new Vector3();
        FixedVector dir = new FixedVector();

        long side = 0;
        long position = 50 * 1 * 4096;
        long offset = 1 * 4096;

        int[] pattern = {1, 2, 1, 3, 3, 1, 2, 1, 3, 3, 4, 5, 1, 2, 3, 1,
                2, 3, 1, 2, 3};

        int[] kinds = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                1, 1, 1, 1, 1};
        do {
            int kind = kinds[(MathUtil.abs(Navigator.nextRandom()) % kinds.length)];
            if ((kind == 1)
                    || (kind == 2) || (kind == 3)) {
                offset = 5000 + 1 * (MathUtil.abs(Navigator.nextRandom()) % 100 * (1 * 4096)) / 100;
                side = 1 * 4096;
                if (MathUtil.abs(Navigator.nextRandom()) % 100 > 50)
                    side = -1 * 4096;
            } else if (kind == 4) {
                offset = 8000 + 5 * (MathUtil.abs(Navigator.nextRandom()) % 100 * (1 * 4096)) / 100;
                if (kind == 6)
                    side = -1 * 4096;
                else
                    side = 1 * 4096;
            } else if (kind == 5) {
                offset = 6000;
                if (kind == 6)
                    side = -1 * 4096;
                else
                    side = 1 * 4096;
            } else if (kind == 6) {
                offset = 10000 + 5 * (MathUtil.abs(Navigator.nextRandom()) % 100 * (1 * 4096)) / 100;
                if (kind == 6)
                    side = -1 * 4096;
                else
                    side = 1 * 4096;
            }
            CarState node = getPositionAt(position, side * offset / 4096, null,
                    pos, dir);
            if (node != null) {
                TrackInfo info = TrackInfo.create(kind,
                        pos.xPart, pos.yPart,
                        pos.zPart);
                info.scale = position;
                node.owner.insertSorted(info);
            }
            position += (MathUtil.abs(Navigator.nextRandom()) % 70 + 70 << 12);
        } while (position <= trackLength);
        phase = 0;
    }

    /**
     * Same as populateLayerOne(), except that every entry is raised to 11, so each object is kind
     * 11 and takes the first branch, and the spacing is tighter at 50 to 99 units.
     */
    public final void populateLayerThree() {
        Vector3 pos = new Vector3();
        FixedVector dir = new FixedVector();

        long side = 0;
        long position = 50 * 1 * 4096;
        long offset = 1 * 4096;

        int[] pattern = {1, 2, 1, 3, 3, 1, 2, 1, 3, 3, 4, 5, 1, 2, 3, 1,
                2, 3, 1, 2, 3};

        int[] kinds = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                1, 1, 1, 1, 1};

        for (int i = 0; i < kinds.length; i++)
            kinds[i] += 10;
        do {
            int kind = kinds[(MathUtil.abs(Navigator.nextRandom()) % kinds.length)];
            if ((kind == 11)
                    || (kind == 12) || (kind == 13)) {
                offset = 5000 + 1 * (MathUtil.abs(Navigator.nextRandom()) % 100 * (1 * 4096)) / 100;
                side = 1 * 4096;
                if (MathUtil.abs(Navigator.nextRandom()) % 100 > 50)
                    side = -1 * 4096;
            } else if (kind == 14) {
                offset = 8000 + 5 * (MathUtil.abs(Navigator.nextRandom()) % 100 * (1 * 4096)) / 100;
                if (kind == 6)
                    side = -1 * 4096;
                else
                    side = 1 * 4096;
            } else if (kind == 15) {
                offset = 6000;
                if (kind == 6)
                    side = -1 * 4096;
                else
                    side = 1 * 4096;
            } else if (kind == 16) {
                offset = 10000 + 5 * (MathUtil.abs(Navigator.nextRandom()) % 100 * (1 * 4096)) / 100;
                if (kind == 16)
                    side = -1 * 4096;
                else
                    side = 1 * 4096;
            }
            CarState node = getPositionAt(position, side * offset / 4096, null,
                    pos, dir);
            if (node != null) {
                TrackInfo info = TrackInfo.create(kind,
                        pos.xPart, pos.yPart,
                        pos.zPart);
                info.scale = position;
                node.owner.insertSorted(info);
            }
            position += (MathUtil.abs(Navigator.nextRandom()) % 50 + 50 << 12);
        } while (position <= trackLength);
        phase = 0;
    }

    /**
     * Reads the section count as one signed byte, so values above 127 come out negative. It loads
     * each Track from the same stream in order, then rebuilds the path from them.
     */
    public final void load(DataInputStream stream) throws IOException {
        byte sectionCount = stream.readByte();

        sections = new Track[sectionCount];
        for (int i = 0; i < sectionCount; i++) {
            sections[i] = new Track();
            sections[i].load(stream);
        }

        loadPath();
    }

    /**
     * Turns the sections into nodes in order. KIND_STRAIGHT is a straight piece, KIND_ARC an arc,
     * and KIND_CLOSING a closing spline. The path must be closed by the end, because the code after
     * the loop reads firstNode.prev.
     */
    private void loadPath() {
        // Drops any previous path, so the first section starts a new list and each later one
        // continues from the last node.
        firstNode = null;

        int sectionCount = sections.length;
        sectionLoop:
        for (int i = 0; i < sectionCount; i++) {
            Track section = sections[i];
            if (section.kind == Track.KIND_STRAIGHT) {
                // Straight section with an eased height change
                long length = section.length << 12;
                long rise = section.rise << 12;
                int nodeCount = countNodes();
                // The first section starts the path at the origin.
                if (nodeCount == 0) {
                    initStart(0, 0, 0, section);
                    nodeCount = 1;
                }
                long baseY = lastNode().y;
                long step = stepSize << 12;
                long travelled = 0;
                // With a single node there is no previous heading, so the first straight runs
                // along +z from the origin; this matches arcs, where angle 0 also points along +z.
                if (nodeCount == 1) {
                    do {
                        // Nodes come every stepSize units, and the last step is clamped so that
                        // one node lands exactly at length. Example: length 120 gives nodes at 50,
                        // 100 and 120. length must be positive, because it is a divisor below.
                        if ((travelled += step) > length) {
                            travelled = length;
                        }
                        // 4096 * travelled / length is the fixed-point fraction completed; the
                        // eased fraction scales the section's rise above baseY.
                        long eased = smoothStep(4096 * travelled / length);
                        appendNode(0, baseY + eased * rise / 4096, travelled).owner = section;
                    } while (travelled < length);
                    continue;
                }
                // Later straights continue the heading of the last two nodes, with heights
                // relative to the last node.
                CarState before = nodeAt(nodeCount - 2);
                CarState last = nodeAt(nodeCount - 1);
                FixedVector dir = new FixedVector();
                dir.real = last.x - before.x;
                dir.imag = last.z - before.z;
                dir.normalize();
                do {
                    if ((travelled += step) > length) {
                        travelled = length;
                    }
                    long height = smoothStep(4096 * travelled / length) * rise / 4096;
                    appendNode(last.x + dir.real * travelled / 4096,
                            last.y + height,
                            last.z + dir.imag * travelled / 4096).owner = section;
                } while (travelled < length);
            } else {
                if (section.kind == Track.KIND_ARC) {
                    // Arc section: turn angle, length and height change
                    long turn = section.turn << 12;
                    long length = section.length << 12;
                    long rise = section.rise << 12;
                    // radius holds the distance moved per arcStep (2 degrees) of turning: length
                    // divided by the number of steps. Example: turn 90 and length 180 units give
                    // (90 * 4096 << 12) / 8192 = 45 * 4096, that is 45 steps, so radius is 4
                    // units. turn must be nonzero.
                    long radius = MathUtil.abs((length << 12) / ((turn << 12) / arcStep));
                    int nodeCount = countNodes();
                    long angle = 0;
                    if (nodeCount == 0) {
                        initStart(0, 0, 0, section);
                        nodeCount = 1;
                    }
                    // Continues from the heading of the last two nodes; a path that starts with an
                    // arc begins at angle 0.
                    if (nodeCount != 1) {
                        CarState before = nodeAt(nodeCount - 2);
                        CarState last = nodeAt(nodeCount - 1);
                        FixedVector dir = new FixedVector();
                        dir.real = last.x - before.x;
                        dir.imag = last.z - before.z;
                        dir.normalize();
                        angle = FixedVector.angleOf(dir);
                    }
                    long endAngle = angle + turn;
                    CarState start = nodeAt(nodeCount - 1);
                    CarState previous = nodeAt(nodeCount - 1);
                    long progress = 0;
                    while (true) {
                        progress += arcStep;
                        // angle moves toward endAngle by arcStep on each pass, and the section
                        // ends once it passes endAngle; the 90-degree example adds 45 nodes, at 2
                        // through 90 degrees.
                        if (turn > 0 ? (angle += arcStep) > endAngle : (angle -= arcStep) < endAngle) {
                            continue sectionLoop;
                        }
                        FixedVector dir = new FixedVector();
                        // Only one correction is made, so the table index stays valid only while
                        // angle is within -360 to 720 degrees.
                        int degrees = (int) (angle / 4096);
                        if (degrees >= 360) {
                            degrees -= 360;
                        }
                        if (degrees < 0) {
                            degrees += 360;
                        }
                        // sin goes to x and cos to z, so angle 0 heads along +z.
                        dir.real = MathUtil.sinTable[degrees];
                        dir.imag = MathUtil.cosTable[degrees];
                        // progress and |turn| are both fixed-point degrees, so their ratio is the
                        // fraction of the arc completed; heights are relative to the arc's start
                        // node.
                        long height = smoothStep(4096 * progress / Math.abs(turn)) * rise / 4096;
                        // Each node lies one radius step from the previous node in the current
                        // heading.
                        CarState node = appendNode(
                                previous.x + dir.real * radius / 4096,
                                start.y + height,
                                previous.z + dir.imag * radius / 4096);
                        node.owner = section;
                        // Close the loop once the arc comes back to the first node
                        if (MathUtil.abs(node.x - firstNode.x) < 819
                                && MathUtil.abs(node.y - firstNode.y) < 819
                                && MathUtil.abs(node.z - firstNode.z) < 819) {
                            // The node that came within 819 (0.2 units) of firstNode on every axis
                            // is left off the ring: the node before it links to firstNode, and
                            // trackLength adds the horizontal gap.
                            CarState end = node.prev;
                            end.next = firstNode;
                            firstNode.prev = end;
                            long gap = MathUtil.sqrt((end.x - firstNode.x) * (end.x - firstNode.x) / 4096
                                    + (end.z - firstNode.z) * (end.z - firstNode.z) / 4096);
                            trackLength = end.distance + gap;
                            continue sectionLoop;
                        }
                        previous = node;
                    }
                }
                if (section.kind == Track.KIND_CLOSING) {
                    // Closing spline from the last node back to the first node
                    int steps = section.steps;
                    if (countNodes() >= 2) {
                        CarState pathEnd = lastNode();
                        Vector3 start = new Vector3();
                        start.xPart = pathEnd.x;
                        start.yPart = pathEnd.y;
                        start.zPart = pathEnd.z;

                        Vector3 end = new Vector3();
                        end.xPart = firstNode.x;
                        end.yPart = firstNode.y;
                        end.zPart = firstNode.z;

                        Vector3 span = new Vector3();
                        span.xPart = end.xPart - start.xPart;
                        span.yPart = end.yPart - start.yPart;
                        span.zPart = end.zPart - start.zPart;
                        // normalize() returns the span length and leaves span as a unit vector.
                        long spanLength = span.normalize();

                        // controlA continues the path's last heading by 1638 / 4096, that is 0.4,
                        // of the span. Example: a unit part of 4096 and a span of 100 units give
                        // 163800, about 40 units.
                        Vector3 controlA = new Vector3();
                        controlA.xPart = start.xPart - pathEnd.prev.x;
                        controlA.yPart = start.yPart - pathEnd.prev.y;
                        controlA.zPart = start.zPart - pathEnd.prev.z;
                        controlA.normalize();
                        controlA.xPart *= 1638L * spanLength / 4096;
                        controlA.xPart /= 4096;
                        controlA.yPart *= 1638L * spanLength / 4096;
                        controlA.yPart /= 4096;
                        controlA.zPart *= 1638L * spanLength / 4096;
                        controlA.zPart /= 4096;
                        controlA.xPart += start.xPart;
                        controlA.yPart += start.yPart;
                        controlA.zPart += start.zPart;

                        Vector3 controlB = new Vector3();
                        // controlB lies behind firstNode, against its outgoing heading, so the
                        // curve arrives lined up with the start of the track.
                        controlB.xPart = end.xPart - firstNode.next.x;
                        controlB.yPart = end.yPart - firstNode.next.y;
                        controlB.zPart = end.zPart - firstNode.next.z;
                        controlB.normalize();
                        controlB.xPart *= 1638L * spanLength / 4096;
                        controlB.xPart /= 4096;
                        controlB.yPart *= 1638L * spanLength / 4096;
                        controlB.yPart /= 4096;
                        controlB.zPart *= 1638L * spanLength / 4096;
                        controlB.zPart /= 4096;
                        controlB.xPart += end.xPart;
                        controlB.yPart += end.yPart;
                        controlB.zPart += end.zPart;

                        long step;
                        // t runs from step to at most 4096, so the start point is not repeated.
                        // 4096 / steps truncates: steps 3 gives t 1365, 2730 and 4095, so the last
                        // point falls just short of firstNode.
                        for (long t = step = 4096 / steps; t <= 1 * 4096; t += step) {
                            long t2 = t * t / 4096;
                            long t3 = t * t2 / 4096;
                            long inv = (1 * 4096) - t;
                            long inv2 = inv * inv / 4096;
                            long inv3 = inv * inv2 / 4096;

                            // Each term carries a 4096 * 4096 scale, which the division by 4096 in
                            // appendNode's arguments brings back to fixed point.
                            long x = inv3 * start.xPart + 3 * t * inv2 * controlA.xPart / 4096
                                    + 3 * t2 * inv * controlB.xPart / 4096 + t3 * end.xPart;
                            long y = inv3 * start.yPart + 3 * t * inv2 * controlA.yPart / 4096
                                    + 3 * t2 * inv * controlB.yPart / 4096 + t3 * end.yPart;
                            long z = inv3 * start.zPart + 3 * t * inv2 * controlA.zPart / 4096
                                    + 3 * t2 * inv * controlB.zPart / 4096 + t3 * end.zPart;

                            CarState node = appendNode(x / 4096, y / 4096, z / 4096);
                            node.owner = section;

                            // Closes once a point lies within 30 units of firstNode horizontally;
                            // as with arcs, that point is left off the ring.
                            if (MathUtil.sqrt((node.x - firstNode.x) * (node.x - firstNode.x) / 4096
                                    + (node.z - firstNode.z) * (node.z - firstNode.z) / 4096) <= 30 * 4096) {
                                CarState pathEnd2 = node.prev;
                                long gap = MathUtil.sqrt((pathEnd2.x - firstNode.x) * (pathEnd2.x - firstNode.x) / 4096
                                        + (pathEnd2.z - firstNode.z) * (pathEnd2.z - firstNode.z) / 4096);

                                trackLength = pathEnd2.distance + gap;
                                pathEnd2.next = firstNode;
                                firstNode.prev = pathEnd2;

                                // firstNode.segmentLength gets the closing gap, so the walk in
                                // advance() counts that gap when it wraps round.
                                firstNode.segmentLength = gap;

                                // Leaves only the spline loop; later sections still run.
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Needs a closed ring, since firstNode.prev must be set; trackLength is recomputed with
        // the horizontal closing gap.
        trackLength = firstNode.prev.distance + MathUtil
                .sqrt((firstNode.x - firstNode.prev.x)
                        * (firstNode.x - firstNode.prev.x) / 4096
                        + (firstNode.z - firstNode.prev.z)
                        * (firstNode.z - firstNode.prev.z) / 4096);

        quarterNode1 = null;
        quarterNode2 = null;
        quarterNode3 = null;

        CarState node = firstNode;
        // Makes one lap over the ring; atEnd marks the last node so that it is still processed
        // before returning.
        while (true) {
            int atEnd = 0;
            if ((node.next == null)
                    || (node.next == firstNode)) {
                atEnd = 1;
            }
            // Each quarter entry is the node three steps back from the first node past the mark;
            // on the closed ring, prev always exists.
            if ((quarterNode1 == null)
                    && (node.distance > trackLength / 4))
                quarterNode1 = node.prev.prev.prev;
            if ((quarterNode2 == null)
                    && (node.distance > trackLength / 2))
                quarterNode2 = node.prev.prev.prev;
            if ((quarterNode3 == null)
                    && (node.distance > 3 * trackLength / 4)) {
                quarterNode3 = node.prev.prev.prev;
            }

            // Speed factor from the bend angle and the slope at this node
            if (node.prev != null && node.next != null) {
                FixedVector incoming = new FixedVector();
                incoming.real = (node.x - node.prev.x);
                incoming.imag = (node.z - node.prev.z);
                long incomingLength = incoming.normalize();

                FixedVector outgoing = new FixedVector();
                outgoing.real = (node.next.x - node.x);
                outgoing.imag = (node.next.z - node.z);
                long outgoingLength = outgoing.normalize();

                // The dot product of two unit vectors is the cosine of the bend; acos gives the
                // bend in fixed-point degrees, folded into 0 to 180.
                long dot = (incoming.real * outgoing.real + incoming.imag * outgoing.imag) / 4096;
                long bend = MathUtil.acos(dot);
                if (bend > 180 * 4096)
                    bend = 360 * 4096 - bend;
                long curvature = 1 * 4096 * MathUtil.abs(bend) / (outgoingLength + incomingLength);
                FixedVector.angleOf(incoming);
                FixedVector.angleOf(outgoing);
                node.speedFactor = MathUtil.abs(curvature);

                FixedVector rise = new FixedVector();
                // Uses the same run as getPositionAt(), but without the 12-degree offset; angles
                // above 200 degrees count as negative.
                rise.imag = Math.abs((node.next == firstNode ? trackLength : node.next.distance) - node.distance);
                rise.real = (node.next.y - node.y);
                rise.normalize();
                long pitch = FixedVector.angleOf(rise);
                if (pitch > 200 * 1 * 4096)
                    pitch -= (360 * 4096);
                // Rising pitch is divided by 180 and falling pitch by 120, so a downhill of the
                // same angle weighs more.
                long pitchTerm = pitch > 0 ? pitch / 180 : pitch / 120;

                node.speedFactor += (int) pitchTerm;
                node.speedFactor <<= 1;
                node.speedFactor /= 3;
                if (node.speedFactor > 1 * 4096 / 2)
                    node.speedFactor = 1 * 4096 / 2;
                if (node.speedFactor < 0)
                    node.speedFactor = 0;
            }
            if (atEnd == 1)
                return;
            node = node.next;
        }
    }

    /**
     * Tears the path down. It clears the quarter entries and objects, clears and drops every
     * section, then walks the closed ring once, clearing each node's prev and owner, and finally
     * cuts firstNode.next. Needs a loaded, closed ring.
     */
    public final void release() {
        quarterNode1 = (quarterNode2 = quarterNode3 = null);
        objects.removeAllElements();

        int count = sections.length;
        for (int j = 0; j < count; j++) {
            sections[j].clear();
            sections[j] = null;
        }
        sections = null;

        CarState node;
        CarState first;
        node = first = firstNode;
        // Starts at firstNode and stops on returning to it, so firstNode's owner is cleared on the
        // last pass.
        do {
            node.prev = null;
            node = node.next;

            node.owner = null;

            node.prev = null;
        } while (node != first);
        // Only firstNode's next link is cut; the other nodes keep their next links.
        node.next = null;
        firstNode = null;
    }
}
