/*
 * Animates 180 particles over the screen as pixels or short slanted streaks, picking drift and
 * streak size from the first rider's speed relative to its maximum. init must run before update or
 * draw, because it allocates the position and speed arrays. State 0 turns both off, state 2 gives
 * slow pixel flakes, and any other state gives fast streaks. Particles wrap at the left edge and
 * at the profile's screen height.
 */
package Raldeno;

import java.util.Random;

public final class SnowEffect {
    private int particleCount;
    private int[] xPositions = null;
    private int[] yPositions = null;
    private int[] speeds = null;
    private int respawnTimer;
    int state = 0;
    private int[] colors;

    public SnowEffect() {
        // Shades are indexed by speed minus one in state 2, so every speed must stay between 1 and
        // 5.
        this.colors = new int[]{0xffd0d0ff, 0xffd8d8ff, 0xfff0f0ff, 0xfff8f8ff, 0xffffffff};
    }

    public final void init(int surfaceType) {
        particleCount = 180;
        Random random = new Random();
        xPositions = new int[particleCount];
        yPositions = new int[particleCount];
        speeds = new int[particleCount];
        for (int i = 0; i < particleCount; ++i) {
            // abs keeps each remainder non-negative so that starting positions land on screen.
            xPositions[i] = Math.abs(RandomSource.next()) % Application.screenWidth;
            yPositions[i] = Math.abs(RandomSource.next()) % Application.screenHeight;
            speeds[i] = Math.abs(RandomSource.next(5)) + 1;
        }
        respawnTimer = 0;
    }

    public final void update(long deltaTime) {
        if (this.state == 0) return;
        int dx = -5;
        int dy = 0;
        // progress is speed over maxSpeed in 12-bit fixed point, with 4096 as full speed. For
        // example, half speed gives about 2048, which falls to the > 1024 branch and sets dx to
        // -3.
        long progress = Application.world.riders[0].getSpeed()
                / (Application.world.riders[0].maxSpeed / 4096L);
        if (progress > 4096L) {
            dx = -1;
        } else if (progress > 3072L) {
            dx = -1;
        } else if (progress > 2048L) {
            dx = -2;
        } else if (progress > 1024L) {
            dx = -3;
        }
        int step;
        // State 2 halves the drift, so -3 becomes -1 by integer division, and falls 4 per speed
        // unit. Other states double the drift and fall 16 per unit.
        if (this.state == 2) {
            step = dx / 2;
            dy = 4;
        } else {
            step = dx << 1;
            dy = 16;
        }
        for (int i = 0; i < particleCount; ++i) {
            xPositions[i] += step * speeds[i];
            // Only the left edge needs wrapping, since drift is never positive.
            if (xPositions[i] < 0) {
                xPositions[i] += Application.screenWidth;
            }
            yPositions[i] += dy * speeds[i];
            if (yPositions[i] > Application.world.profile.screenHeight) {
                yPositions[i] -= Application.world.profile.screenHeight;
            }
        }
        // deltaTime is scaled by 1000 before being subtracted. When the timer runs out it is reset
        // to 3000 plus a random 0 to 999.
        respawnTimer -= (int) (deltaTime * 1000L);
        if (respawnTimer <= 0) {
            Math.abs(RandomSource.next());
            Math.abs(RandomSource.next());
            respawnTimer = 3000 + Math.abs(RandomSource.next()) % 1000;
            Math.abs(RandomSource.next());
        }
    }

    public final void draw() {
        int streakWidth = 4;
        int streakHeight = 10;
        int stride = 2;
        if (this.state == 0) return;
        long progress = Application.world.riders[0].getSpeed()
                / (Application.world.riders[0].maxSpeed / 4096L);
        if (progress > 4096L) {
            stride = 1;
            streakWidth = 1;
            streakHeight = 5;
        } else if (progress > 3072L) {
            stride = 2;
            streakWidth = 1;
            streakHeight = 6;
        } else if (progress > 2048L) {
            stride = 2;
            streakWidth = 2;
            streakHeight = 8;
        } else if (progress > 1024L) {
            stride = 2;
            streakWidth = 3;
            streakHeight = 9;
        }
        if (this.state == 2) {
            // A stride of 2 skips every other particle; only above full speed is every one drawn.
            for (int i = 0; i < particleCount; i += stride) {
                int color = this.colors[speeds[i] - 1];
                Application.gameCanvas.drawPixel(color, xPositions[i], yPositions[i], 1, 1);
            }
            return;
        }
        // Particles below screenHeight / 2 minus horizonOffset take the second colour. A scenery
        // variant of 2 swaps in a lighter pair.
        int color1 = 0x7788CC;
        int color2 = 0x997744;
        if (RaceTrack.sceneryVariants[Application.world.trackType] == 2) {
            color1 = 0x88AACC;
            color2 = 0xCC9944;
        }
        for (int i = 0; i < particleCount; i += stride) {
            int d = 1;
            // Speed-1 particles draw their streak at half length.
            if (speeds[i] < 2) {
                d = 2;
            }
            int color = color1;
            if (yPositions[i] > (Application.screenHeight / 2 - Application.world.horizonOffset))
                color = color2;
            Application.gameCanvas.drawLine(color, xPositions[i], yPositions[i], xPositions[i] - streakWidth / d, yPositions[i] + streakHeight / d);
        }
    }
}
