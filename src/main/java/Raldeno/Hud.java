/*
 * Draws the race overlay over the track: the lap timer, a warning before a checkpoint deadline,
 * the boost gauge, the touch buttons, and a vertical progress bar with checkpoint marks, plus the
 * start countdown and a time formatter. State is shared through static fields. loadImages must run
 * before layoutHud, which reads the icon sizes to place them. updateRaceTimes copies timer and
 * boost values from the first rider each frame, and paintHud draws from those copies. Boost and
 * progress values use fixed point, where 4096 means full.
 */
package Raldeno;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Hud
{
    public static void setCountdown( int counter )
    {
        countdown = counter;
    }    

    /**
     * Places the boost icon against the right edge at mid-height, and lifts the touch icons two
     * soft-button heights above the bottom so the soft keys stay clear.
     */
    public static void layoutHud()
    {
        boostCharge = 0;
        raceTime = 0;

        if( lastTick != 0 ) 
            lastTick = 0;

        boostX = Application.screenWidth - boostIcon.image.getWidth();
        boostY = Application.screenHeight / 2 + 3;

        if( touchLeftIcon != null )
        {
            touchLeftX = touchLeftIcon.image.getWidth() / 2;
            touchLeftY = Application.screenHeight - 2 * MenuImages.softButtonOk.getHeight() - touchLeftIcon.image.getHeight();
        }

        if( touchRightIcon != null )
        {
            // Mirrors the left icon, leaving half an icon width of margin at the right edge.
            touchRightX = Application.screenWidth - touchRightIcon.image.getWidth() / 2 - touchRightIcon.image.getWidth();
            touchRightY = Application.screenHeight - 2 * MenuImages.softButtonOk.getHeight() - touchRightIcon.image.getHeight();
        }

        if( brakeIcon != null )
        {
            brakeX = Application.screenWidth / 2 - brakeIcon.image.getWidth() / 2;
            brakeY = Application.screenHeight - brakeIcon.image.getHeight();
        }
    }

    /**
     * While the first rider's state is below 2 the running lap time is shown; from state 2 on, the
     * display holds that rider's last lap time.
     */
    public static void updateRaceTimes()
    {
        if( Application.world.getFirstRider().getState() < 2 )
        {
            raceTime = Application.world.getFirstRider().getCurrentLapTime();
        }
        else
        {
            raceTime = Application.world.getFirstRider().getLastLapTime();
        }

        boostCharge = Application.world.getFirstRider().getNitroProgress();
    }

    public static void paintHud(Graphics g)
    {        
        int temp;
        int intW, intH;

        g.setClip(0, 0, Application.screenWidth, Application.screenHeight);

        // The timer is centred using timeWidth, which updateTimeWidth measures from a fixed
        // template, so the position does not shift as digits change; the alarm icon is
        // right-anchored just left of it.
        ScreenBase.drawNumber(g, raceTime, Application.screenWidth / 2 - timeWidth / 2 + 2,
                Hud.alarmIcon.image.getHeight() / 2 , 20, 0);
        g.drawImage(Hud.alarmIcon.image, Application.screenWidth / 2 - timeWidth / 2 - 2, 1,
                Graphics.TOP | Graphics.RIGHT);

        g.setClip(0, 0, Application.screenWidth, Application.screenHeight);

        // Apart from the timer, the overlay is drawn only while rider 0 is in state 1.
        if(Application.world.getRider(0).getState() == 1 )
        {
            long secondsLeft;
               
            // stuckTime is divided by 4096 to get whole seconds before it is subtracted from the
            // current checkpoint's time. With a checkpoint time of 30 and stuckTime 102400, 30 -
            // 25 = 5, which falls in 0 to 10, so the warning shows 5.
            if(MainMenu.nextMode != 5 &&
               (secondsLeft = 
                        ((Application.world.getTrackData().checkpointTimes[Application.world.getTrackData().checkpointIndex] -
                        (Application.world.getRider(0).stuckTime / 4096 )))) < 11 && secondsLeft >= 0)
            {
                ScreenBase.drawText(g,
                                    Application.texts.getText("ID_TIME_TO_CHECKPOINT"),
                                    Application.screenWidth / 2,
                                    Application.screenHeight / 2 - Application.fontLarge.getCellHeight(),
                                    (Graphics.HCENTER | Graphics.VCENTER),
                                    0);

                ScreenBase.drawText(g,
                                    Application.fontRegular.encode(secondsLeft + ""),
                                    Application.screenWidth / 2,
                                    Application.screenHeight / 2,
                                    Graphics.HCENTER | Graphics.VCENTER,
                                    0);
            }

            // Clamping keeps the fill from growing past the gauge frame.
            if(boostCharge > 4096)
            {
                boostCharge = 4096;
            }
            
            // The gauge sits at 27/30 of the width, starts at one sixth of the height and is a
            // third of the height tall. On a 240x320 screen that is x 216, top 54, width 8 and
            // length 106.
            intW = (27 * Application.screenWidth) / 30;
            intH = Application.screenHeight / 2 - (Application.screenHeight / 3);
            temp = (1 * Application.screenWidth) / 30;
            int length = Application.screenHeight / 3;
            
            g.setColor(0x2c0a09);
            g.fillRect(intW - 2, intH - 2, temp + 4, length + 4);
            
            // The fill grows up from the bottom of the gauge: a charge of 2048 on a 106-pixel
            // gauge gives 53 pixels.
            temp = (length * (int)boostCharge) / 4096;

            if(boostCharge < 4096 && Application.world.getRider(0).getTrail() == null)
                g.setColor(0xf78709);
            else
                g.setColor(0xf78709);

            g.fillRect(intW, (intH + (length - temp)), (1 * Application.screenWidth) / 30, temp);

            if(boostCharge >= 4096)
            {
                // frameTime % 400 < 200 makes the full-boost icon and hint blink, shown for 200 ms
                // of every 400 ms.
                if (Application.getInstance().frameTime % 400 < 200)
                {
                    // Without a boost icon the word BOOST is drawn in its place.
                    if(Hud.boostIcon == null)
                        ScreenBase.drawText(g,
                                            Application.fontRegular.encode("BOOST"),
                                            (29 * Application.screenWidth) / 30,
                                            Application.screenHeight / 2 + 3,
                                            Graphics.RIGHT | Graphics.TOP,
                                            0);
                    else
                        g.drawImage(Hud.boostIcon.image, Hud.boostX, Hud.boostY,
                                Graphics.TOP | Graphics.LEFT);

                    Hud.drawLines(g, Hud.boostHint , Application.screenWidth / 2 ,
                            (1 * Application.screenHeight) / 4);
                }                
            } 
            else if(Application.world.getRider(0).getTrail() != null)
            {
                 if(Hud.boostIcon == null)
                    ScreenBase.drawText(g,
                                        Application.fontRegular.encode("BOOST"),
                                        (29 * Application.screenWidth) / 30,
                                        Application.screenHeight / 2 + 3,
                                        Graphics.RIGHT | Graphics.TOP,
                                        0);
                else
                    g.drawImage(Hud.boostIcon.image, Application.screenWidth,
                            Application.screenHeight / 2 + 3, Graphics.RIGHT | Graphics.TOP);
            } 

            // The touch icons are loaded only when touchControls is set, so they are drawn only
            // under the same flag.
            if(Application.touchControls)
            {
                g.drawImage(Hud.touchLeftIcon.image, Hud.touchLeftX, Hud.touchLeftY,
                        Graphics.TOP | Graphics.LEFT);
                g.drawImage(Hud.touchRightIcon.image, Hud.touchRightX, Hud.touchRightY,
                        Graphics.TOP | Graphics.LEFT);

                g.drawImage(Hud.brakeIcon.image, Hud.brakeX, Hud.brakeY,
                        Graphics.TOP | Graphics.LEFT);
            }

            //paint trackbar
            length = (1 * Application.screenWidth) / 30;
            // The variables are reused for the track bar: length is its x, intW its top, temp its
            // width and intH its height, half the screen tall.
            intW = Application.screenHeight / 2 - (Application.screenHeight / 3);
            temp = (1 * Application.screenWidth) / 35;
            intH = (Application.screenHeight / 2);
            
            g.setColor(0x2c0a09);
            //borders
            g.fillRect(length - 2, intW - 2, temp + 4, intH + 4);
            //background
            g.setColor(0xffffff);
            g.fillRect(length, intW, temp, intH);
            
            //progress
            g.setColor(0x008c11);
			// Progress fills from the bottom in proportion to rider 0's progress out of 4096.
			temp = (int)(intH * Application.world.riders[0].getProgress() / 4096L);
			
            g.fillRect(length, (intW + (intH - temp)), 
                    (1 * Application.screenWidth) / 35, temp);
            
            if(MainMenu.nextMode != 5)
            {
                g.setColor(0x2c0a09);

                //checkpoint marks
                for(int i = 1; i < Application.world.getTrackData().checkpointDistances.length - 1; i++)
                {
                    // The first and last checkpoint distances are skipped. Each mark is placed by
                    // its distance as a fraction of the last one: with a height of 160 and a
                    // distance of 500 out of 2000, 4096 * 500 / 2000 = 1024, giving 40 pixels,
                    // plus 1, so the line is 41 pixels above the bottom.
                    temp = (int)(((long)intH * (4096 * Application.world.getTrackData().checkpointDistances[i] /
                            Application.world.getTrackData().checkpointDistances[Application.world.getTrackData().checkpointDistances.length - 1])) / 4096L);
                    temp++;

                    g.drawLine(length, intW + (intH - temp), length + Application.screenWidth/35, intW + (intH - temp));
                }
            }
        }        
    }

    /**
     * Takes milliseconds and returns mm:ss:hh with zero padding. For 83456, hundredths are 456 /
     * 10 = 45, seconds 83 become minute 1 and second 23, giving "01:23:45". The shared buffer is
     * emptied on each call; minutes above 99 simply print more digits.
     */
    public static String formatTime(long value)
    {
        timeBuffer.delete(0, timeBuffer.length());

        long hundredths   = value % 1000 / 10;
        long seconds      = value / 1000;
        long minutes      = seconds / 60;
        seconds           %= 60;             

        if(minutes < 10)
            timeBuffer.append(0);
        timeBuffer.append(minutes);
        timeBuffer.append(":");

        if(seconds < 10)
            timeBuffer.append(0);
        timeBuffer.append(seconds);
        timeBuffer.append(":");

        if(hundredths < 10)
            timeBuffer.append(0);
        timeBuffer.append(hundredths);

        return timeBuffer.toString();
    }

    /**
     * Maps the counter to the text shown: 0 or less shows "3", 1 shows "2", 2 shows "1", and 3 or
     * more shows "GO".
     */
    public static void paintCountdown(Graphics g)
    {
        if(countdown <= 0)
            ScreenBase.drawText(g,
                                Application.fontRegular.encode("3"),
                                Application.screenWidth >> 1,
                                Application.screenHeight / 3,
                                Graphics.HCENTER | Graphics.TOP,
                                0);
         else if(countdown >= 3)
             ScreenBase.drawText(g,
                                 Application.fontRegular.encode("GO"),
                                 Application.screenWidth >> 1,
                                 Application.screenHeight / 3,
                                 Graphics.HCENTER | Graphics.TOP,
                                 0);
        else if(countdown == 1)
            ScreenBase.drawText(g,
                                Application.fontRegular.encode("2"),
                                Application.screenWidth >> 1,
                                Application.screenHeight / 3,
                                Graphics.HCENTER | Graphics.TOP,
                                0);
         else if(countdown == 2)
             ScreenBase.drawText(g,
                                 Application.fontRegular.encode("1"),
                                 Application.screenWidth >> 1,
                                 Application.screenHeight / 3,
                                 Graphics.HCENTER | Graphics.TOP,
                                 0);
    }

    /**
     * Draws each vector element as its own centred line, stepping down by the large font's cell
     * height.
     */
    public static void drawLines(Graphics g, Vector lines, int x, int y)
    {
        int lineHeight = Application.fontLarge.getCellHeight();

        for(int i = 0; i < lines.size(); i++)
        {
            ScreenBase.drawText(g,
                                (String)lines.elementAt(i),
                                x,
                                y + (i * lineHeight),
                                Graphics.HCENTER | Graphics.TOP,
                                0);
        }
    }

    /**
     * Splits the localized texts at "+" into lines that fit the screen width; the hints keep the
     * language that was current when this ran.
     */
    public static void updateHints()
    {
        String text = Application.texts.getText("ID_PRESS_KEY_TO_BOOST");
        boostHint = ImageUtil.splitText(text, "+", Application.screenWidth, 0);

        text = Application.texts.getText("ID_PRESS_KEY_TO_START");
        startHint = ImageUtil.splitText(text, "+", Application.screenWidth, 0);
    }

    /**
     * bg1.png is loaded into the shared image cache only, with no reference kept here.
     */
    public static void loadImages()
    {
        Hud.alarmIcon = RaceTrack.getImageCache().loadOrGet("/alarmClock.png", 0, 0, null, null);

        RaceTrack.getImageCache().loadOrGet("/bg1.png", 0, 0, null, null);

        Hud.boostIcon = RaceTrack.getImageCache().loadOrGet("/boost.png", 0, 0, null, null);

        if(Application.touchControls)
        {
            Hud.touchLeftIcon = RaceTrack.getImageCache().loadOrGet("/Touch_left.png", 0, 0, null, null);
            Hud.touchRightIcon = RaceTrack.getImageCache().loadOrGet("/Touch_right.png", 0, 0, null, null);
            Hud.brakeIcon  = RaceTrack.getImageCache().loadOrGet("/Touch_Brake.png", 0, 0, null, null);
        }
        
        Hud.updateHints();
    }

    public static void updateTimeWidth()
    {
        Hud.timeWidth =
            ScreenBase.textWidth(
                Application.fontRegular.encode(" 00:00:00 "), 0); 
    }

    private static int countdown = 0;
    public static int boostX, boostY;
    public static int touchLeftX, touchLeftY;
    public static int touchRightX, touchRightY;
    public static int brakeX, brakeY;
    private static Sprite alarmIcon = null;
    public static Sprite boostIcon = null;
    
    private static Sprite touchLeftIcon = null;
    private static Sprite touchRightIcon = null;
    private static Sprite brakeIcon = null;

    public static Vector startHint = new Vector();
    private static Vector boostHint = new Vector();

    private static long boostCharge = 0;
    private static long raceTime = 0;
    private static int timeWidth = 0;

    private static StringBuffer timeBuffer = new StringBuffer();

    private static boolean hintVisibleA = false;
    private static boolean hintVisibleB = false;

    private static long lastTick = 0;
}
