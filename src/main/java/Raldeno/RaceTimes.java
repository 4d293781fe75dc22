package Raldeno;

/**
 * One sampled road row: its distance, depth index, screen position and shade; the track passed in
 * is not used.
 */
public final class RaceTimes {
   public long distance;
   public int depthIndex;
   public int screenX;
   public int screenY;
   public long shade;

   public RaceTimes(RaceTrack track) {
   }
}
