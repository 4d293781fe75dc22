package Raldeno;

/**
 * Per-racer timing state; the track passed in is not used.
 */
public final class RaceTimes {
   public long startTime;
   public int lap;
   public int sector;
   public int place;
   public long bestTime;

   public RaceTimes(RaceTrack track) {
   }
}
