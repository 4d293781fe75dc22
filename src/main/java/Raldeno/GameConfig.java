/*
 * Holds mutable static settings shared across the program: font resource paths, track, kart, mode
 * and difficulty choices, player limits, slot sizes, lap count and sound. All three font paths
 * name one resource.
 */
package Raldeno;

public final class GameConfig {
    public static String fontSmall = "/f1_font_low_240.fte";
    public static String fontMedium = "/f1_font_low_240.fte";
    public static String fontLarge = "/f1_font_low_240.fte";
    public static int trackIndex = 0;
    public static int kartIndex = 0;
    public static int raceMode = 0;
    public static int difficulty = 0;
    public static int playerSlot = 0;
    public static int maxPlayers = 3;
    public static int startDelay = 0;
    public static int itemSlotSize = 24;
    public static int menuItemHeight = 40;
    public static int lapCount = 2;
    public static int soundEnabled = 0;
}
