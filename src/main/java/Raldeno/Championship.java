/*
 * Keeps the static race state that screens share: twelve slot scores, their ranking, the player's
 * place, the round count, and the track and group. It stores this state as one record in the
 * GameState record store. An instance runs a race. Its constructor picks a start routine by
 * MainMenu.nextMode, which loads the track and tunes rider 0 of Application.world. Each tick that
 * is not paused drains queued input into scene keys and touch flags, turns held keys and flags
 * into commands for the first rider, and renders the world. paint draws the scene, then the screen
 * manager on top.
 */
package Raldeno;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class Championship
{
    public static final int[] pointsTable = {5, 3, 1, 0};
    public static final int[] placementPoints = {20, 14, 10, 7, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Score per slot, twelve slots. findPlayerPlace reads slot 0 as the player's. sortResults
     * needs every score to be above -10, the value it uses to mark a slot as taken.
     */
    public static int[] results = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Slot indexes ranked by score, highest first; sortResults replaces the array on each call.
     */
    public static int[] order = new int[12];
    public static int stage = 0;
    public static int trackIndex;
    public static int groupIndex = 0;
    /**
     * -1 stands for no place. hasSavedState reports a save only when this is 0 or more, and
     * isFinished is true only when it equals 12.
     */
    public static int playerPlace = -1;
    public static int roundCount = 0;
    /**
     * Per instance; while true, tick returns false at once, without reading input or moving the
     * race.
     */
    private boolean paused = false;
    public static int gameMode = 1;
    public GameScreen scene = null;
    public static boolean pendingStart = false;
    /**
     * Touch flags: tick sets each one on a press inside its button region and clears it on a
     * release inside the same region; unpause and restart clear all three.
     */
    public static boolean brakeTouched = false;
    public static boolean leftTouched = false;
    public static boolean rightTouched = false;
    /**
     * Two entries per track file. The start routines turn TrackGenerator.verbose on for odd
     * indexes, so index 2 loads /trck2.tk with verbose off and index 3 loads it with verbose on.
     */
    public static String[] trackFiles = {"/trck1.tk", "/trck1.tk", "/trck2.tk", "/trck2.tk", "/trck3.tk", "/trck3.tk", "/trck4.tk", "/trck4.tk", "/trck5.tk", "/trck5.tk", "/trck6.tk", "/trck6.tk"};

    /**
     * Clears scores, round count and place in memory only; saveState must be called to store the
     * cleared values, as applyLanguage does.
     */
    public static void reset()
    {
        roundCount = 0;
        playerPlace = -1;

        for (int i = 0; i < 12; ++i)
        {
            results[i] = 0;
        }

        playerPlace = -1;
    }

    /**
     * Compares the place with 12 and logs both values on each call.
     */
    public static boolean isFinished()
    {
        System.out.println("isChampionshipsFinished: " + playerPlace + " == " + 12);

        if (playerPlace == 12)
        {
            return true;
        }
        return false;
    }

    /**
     * Ranks slots by selection. Each pass scans a copy for the highest score, records its index
     * and overwrites it with -10 so later passes skip it. Ties go to the lower index because only
     * a strictly greater score replaces the best. Example: scores 3, 7, 7 and nine zeros give the
     * order 1, 2, 0, 3, 4 and so on.
     */
    public static void sortResults()
    {
        int[] remaining = new int[12];
        int i = 0;

        for (i = 0; i < 12; ++i)
        {
            remaining[i] = results[i];
        }

        order = new int[12];

        for (i = 0; i < 12; ++i)
        {
            int best = remaining[0];
            int bestIndex = 0;

            for (int j = 1; j < 12; ++j)
            {
                if (remaining[j] > best)
                {
                    best = remaining[j];
                    bestIndex = j;
                }
            }

            order[i] = bestIndex;
            remaining[bestIndex] = -10;
        }

        System.out.println("End sort...");
    }

    /**
     * Returns the zero-based rank of slot 0 after a fresh sort; if slot 0 has the second-highest
     * score, the result is 1.
     */
    public static int findPlayerPlace()
    {
        sortResults();

        for (int i = 0; i < 12; ++i)
        {
            if (order[i] == 0)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Restores state from record 1 of GameState, creating an empty store if none exists; an empty
     * store leaves the statics as they are. Any failure, including a short record, is rethrown
     * unchecked through sneakyThrow.
     */
    public static void load()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("GameState", true);
            if (store != null && store.getNumRecords() != 0)
            {
                ByteArrayInputStream bytes = new ByteArrayInputStream(store.getRecord(1));
                readState(new DataInputStream(bytes));
            }

            store.closeRecordStore();
        }
        catch (Exception e)
        {
            throw sneakyThrow(e);
        }
    }

    /**
     * Writes fourteen ints, 56 bytes in all: the round count, the place and the twelve scores.
     * readState must read them in this same order.
     */
    private static void writeState(DataOutputStream output) throws IOException
    {
        output.writeInt(roundCount);
        output.writeInt(playerPlace);

        for (int i = 0; i < 12; ++i)
        {
            output.writeInt(results[i]);
        }
    }

    /**
     * Mirrors writeState. A stream that ends early throws from readInt, and the exception is
     * rethrown unchecked; the fields read before that point are already overwritten.
     */
    private static void readState(DataInputStream input)
    {
        try
        {
            roundCount = input.readInt();
            playerPlace = input.readInt();

            for (int i = 0; i < 12; ++i)
            {
                results[i] = input.readInt();
            }
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Stores the track and group and starts a race for the mode in MainMenu.nextMode: 2 quick
     * race, 3 championship race, 5 hot seat. Other modes only log an error. Any exception is
     * swallowed here, so the constructor never sees it.
     */
    private void initialize(int track, int group)
    {
        try
        {
            groupIndex = group;
            trackIndex = track;
            switch (MainMenu.nextMode)
            {
                case 2:
                    Application.world.initPath(RaceTrack.speedTable[trackIndex], RaceTrack.speedLimitTable[trackIndex]);
                    Application.world.sortCount = 1;
                    Application.world.roundIndex = 0;
                    ProgressBar.advance();
                    startQuickRace(1);
                    return;

                case 3:
                    Application.world.initPath(RaceTrack.speedTable[trackIndex], RaceTrack.speedLimitTable[trackIndex]);
                    Application.world.sortCount = 1;
                    Application.world.roundIndex = 0;
                    ProgressBar.advance();
                    startChampionshipRace(1);
                    return;

                case 5:
                    // Hot seat uses fixed path values instead of the per-track tables, one sort
                    // entry per player, and a fresh round counter.
                    Application.world.initPath(50000, 70000);
                    Application.world.sortCount = PlayerCountMenu.playerCount;
                    Application.world.roundIndex = 0;
                    RaceResultsScreen.roundCounter = 0;
                    ProgressBar.advance();
                    startHotSeatRace(1);
                    return;
            }

            System.out.println("Error in initializeCompetition...");
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Loads the track file when loadTrack is above 0. With 0 it keeps the loaded track and only
     * resets the camera, which is how FailedCheckpointScreen restarts a race. It then resets the
     * riders, tunes rider 0 and sets up laps for stage 1, advancing the progress bar twice.
     */
    public static void startHotSeatRace(int loadTrack)
    {
        stage = 1;
        long traction = 4096L;
        long engine = 4096L;
        long speed = 4096L;

        if (trackIndex % 2 > 0)
        {
            TrackGenerator.verbose = true;
        }
        else
        {
            TrackGenerator.verbose = false;
        }

        if (loadTrack > 0)
        {
            ProgressBar.advance();
            Application.world.load(trackFiles[trackIndex], trackIndex);
        }
        else
        {
            ProgressBar.advance();
            Application.world.resetCamera();
        }

        Application.world.horizonOffset = 0;
        Application.world.initRiders(0);
        // With all three inputs at 4096, traction is 4096 + 2048 = 6144 and the engine ratio is
        // 5324 + 1638 = 6962, because the division truncates 1638.4.
        Application.world.getRider(0).setTraction(4096L + 5L * traction / 10L);
        Application.world.getRider(0).setEngineRatio(5324L + 4L * engine / 10L);
        // The steer rate is 4096+4915=9011. The quick race uses 100 instead of 12, which gives
        // 45056.
        Application.world.getRider(0).setSteerRate(4096L + 12L * speed / 10L);
        ProgressBar.advance();
        Application.world.initLaps(stage);
    }

    /**
     * Same steps as startHotSeatRace; only the steer-rate factor differs, 100 instead of 12.
     */
    public static void startQuickRace(int loadTrack)
    {
        stage = 1;
        long traction = 4096L;
        long engine = 4096L;
        long speed = 4096L;

        if (trackIndex % 2 > 0)
        {
            TrackGenerator.verbose = true;
        }
        else
        {
            TrackGenerator.verbose = false;
        }

        if (loadTrack > 0)
        {
            ProgressBar.advance();
            Application.world.load(trackFiles[trackIndex], trackIndex);
        }
        else
        {
            ProgressBar.advance();
            Application.world.resetCamera();
        }

        Application.world.horizonOffset = 0;
        Application.world.initRiders(0);
        Application.world.getRider(0).setTraction(4096L + 5L * traction / 10L);
        Application.world.getRider(0).setEngineRatio(5324L + 4L * engine / 10L);
        Application.world.getRider(0).setSteerRate(4096L + 100L * speed / 10L);
        ProgressBar.advance();
        Application.world.initLaps(stage);
    }

    /**
     * Identical to startHotSeatRace, including the steer rate of 9011.
     */
    public static void startChampionshipRace(int loadTrack)
    {
        stage = 1;
        long traction = 4096L;
        long engine = 4096L;
        long speed = 4096L;

        if (trackIndex % 2 > 0)
        {
            TrackGenerator.verbose = true;
        }
        else
        {
            TrackGenerator.verbose = false;
        }

        if (loadTrack > 0)
        {
            ProgressBar.advance();
            Application.world.load(trackFiles[trackIndex], trackIndex);
        }
        else
        {
            ProgressBar.advance();
            Application.world.resetCamera();
        }

        Application.world.horizonOffset = 0;
        Application.world.initRiders(0);
        Application.world.getRider(0).setTraction(4096L + 5L * traction / 10L);
        Application.world.getRider(0).setEngineRatio(5324L + 4L * engine / 10L);
        Application.world.getRider(0).setSteerRate(4096L + 12L * speed / 10L);
        ProgressBar.advance();
        Application.world.initLaps(stage);
    }

    public final void pause()
    {
        paused = true;
    }

    /**
     * Clears the touch flags so that a flag still set from before the pause does not keep steering
     * or braking after the race resumes.
     */
    public final void unpause()
    {
        paused = false;
        Championship.brakeTouched = false;
        Championship.leftTouched = false;
        Championship.rightTouched = false;
    }

    public final boolean isPaused()
    {
        return this.paused;
    }

    /**
     * Replaces the scene with a fresh RaceScene for the same track and group. Mode 5 always
     * restarts at round 1; other modes restart at the world's current round. The touch flags are
     * cleared for the same reason as in unpause.
     */
    public final void restart()
    {
        if (MainMenu.nextMode == 5)
        {
            setScene(new RaceScene(trackIndex, groupIndex, 1));
        }
        else
        {
            setScene(new RaceScene(trackIndex, groupIndex, Application.world.roundIndex));
        }

        Championship.brakeTouched = false;
        Championship.leftTouched = false;
        Championship.rightTouched = false;
    }

    /**
     * A negative track builds an instance with no race started. Otherwise the start routine runs
     * with group 0, and errors only print a stack trace.
     */
    public Championship(int track, int group)
    {
        if (track < 0)
        {
            return;
        }

        try
        {
            this.initialize(track, 0);
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The old scene is hidden before the new one is shown; newScene must not be null, since onShow
     * is called on it.
     */
    public final void setScene(GameScreen newScene)
    {
        if (this.scene != null)
        {
            this.scene.onHide();
        }

        newScene.onShow();
        this.scene = newScene;
    }

    /**
     * Runs one frame. It returns false when paused; otherwise it drains input events, updates the
     * scene, applies controls to the first rider, renders the world and returns true.
     */
    public final boolean tick(long frameTime)
    {
        if (isPaused())
        {
            return false;
        }

        try
        {
            MenuSlot slot;

            // Keeps polling until the queue is empty or a touch in world state 0 ends the loop.
            while ((slot = Engine.pollEvent()) != null)
            {
                // Events without coordinates come from keys
                if (slot.x < 0 && slot.y < 0)
                {
                    // Only key releases reach the scene; key presses are dropped.
                    if (!slot.pressed)
                    {
                        if (this.scene != null)
                        {
                            this.scene.onKey(slot.keyCode);
                        }
                    }
                    else
                    {
                        if (this.scene != null)
                        {
                        }
                    }
                }
                else
                {
                    // Touch event. pressed marks a press, and an event that is not pressed marks a
                    // release.
                    if (slot.pressed)
                    {
                        // In world state 0 a touch counts as the number-8 key, and the break
                        // leaves any other queued events for a later tick.
                        if (Application.world.state == 0)
                        {
                            if (this.scene != null)
                            {
                                System.out.println("KEY_NUM8...");
                                this.scene.onKey(Canvas.KEY_NUM8);
                            }

                            break;
                        }

                        // The pause area is the bottom-right corner, as large as the OK
                        // soft-button image.
                        if (slot.x > Application.screenWidth - MenuImages.softButtonOk.getWidth() && slot.y > Application.screenHeight - MenuImages.softButtonOk.getHeight())
                        {
                            showPauseMenu();
                        }

                        // The boost test has no right edge, so any touch right of boostX within
                        // the icon's height boosts, and only in world state 1.
                        if (slot.x >= Hud.boostX && slot.y >= Hud.boostY && slot.y <= Hud.boostY + Hud.boostIcon.image.getHeight() && Application.world.getState() == 1)
                        {
                            Application.world.getFirstRider().boost();
                        }

                        // The left, right and brake regions all use the boost icon's width and
                        // height as their size.
                        if (slot.x >= Hud.touchLeftX && slot.x <= Hud.touchLeftX + Hud.boostIcon.image.getWidth() && slot.y >= Hud.touchLeftY && slot.y <= Hud.touchLeftY + Hud.boostIcon.image.getHeight())
                        {
                            Championship.leftTouched = true;
                        }

                        if (slot.x >= Hud.touchRightX && slot.x <= Hud.touchRightX + Hud.boostIcon.image.getWidth() && slot.y >= Hud.touchRightY && slot.y <= Hud.touchRightY + Hud.boostIcon.image.getHeight())
                        {
                            Championship.rightTouched = true;
                        }

                        if (slot.x >= Hud.brakeX && slot.x <= Hud.brakeX + Hud.boostIcon.image.getWidth() && slot.y >= Hud.brakeY && slot.y <= Hud.brakeY + Hud.boostIcon.image.getHeight())
                        {
                            Championship.brakeTouched = true;
                        }
                    }
                    else
                    {
                        // Releases are matched by position, so a flag is cleared only by a release
                        // inside its region; a touch that ends elsewhere leaves the flag set until
                        // unpause or restart.
                        if (slot.x >= Hud.touchLeftX && slot.x <= Hud.touchLeftX + Hud.boostIcon.image.getWidth() && slot.y >= Hud.touchLeftY && slot.y <= Hud.touchLeftY + Hud.boostIcon.image.getHeight())
                        {
                            Championship.leftTouched = false;
                        }

                        if (slot.x >= Hud.touchRightX && slot.x <= Hud.touchRightX + Hud.boostIcon.image.getWidth() && slot.y >= Hud.touchRightY && slot.y <= Hud.touchRightY + Hud.boostIcon.image.getHeight())
                        {
                            Championship.rightTouched = false;
                        }

                        if (slot.x >= Hud.brakeX && slot.x <= Hud.brakeX + Hud.boostIcon.image.getWidth() && slot.y >= Hud.brakeY && slot.y <= Hud.brakeY + Hud.boostIcon.image.getHeight())
                        {
                            Championship.brakeTouched = false;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }

        // Runs even when event handling threw, since that exception is swallowed above.
        if (this.scene != null)
        {
            this.scene.update(frameTime);
        }

        Application.world.frameTime = frameTime;

        // Holding up boosts and skips the accelerate-or-brake step for this frame.
        if (Application.isUpPressed())
        {
            if (Application.world.getState() == 1)
            {
                Application.world.getFirstRider().boost();
            }
        }
        else if (Application.world.getState() == 1)
        {
            // Without up or brake input, the first rider accelerates on its own in world state 1.
            if (Application.isDownPressed() || Championship.brakeTouched)
            {
                Application.world.getFirstRider().releaseThrottle();
                Application.world.getFirstRider().setBraking(1);
            }
            else
            {
                Application.world.getFirstRider().accelerate();
            }
        }

        // Left wins when both directions are held, and with neither held the steering is released.
        // Unlike the throttle, steering is applied in every world state.
        if (Application.isLeftPressed() || Championship.leftTouched)
        {
            Application.world.getFirstRider().pressLeft();
        }
        else if (Application.isRightPressed() || Championship.rightTouched)
        {
            Application.world.getFirstRider().pressRight();
        }
        else
        {
            Application.world.getFirstRider().releaseSteer(0);
        }

        Application.world.render();
        return true;
    }

    /**
     * Sets the paused flag directly on the Championship held in Application.race, so its next tick
     * returns at once, and shows the pause menu.
     */
    public static void showPauseMenu()
    {
        Application.race.paused = true;
        Application.getScreenManager().setScreen(new PauseMenu());
    }

    /**
     * Serializes before opening the store, then overwrites record 1, or adds it when the store is
     * empty. Any failure is swallowed, so a save can be lost without notice.
     */
    public static void saveState()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            writeState(new DataOutputStream(bytes));
            RecordStore store = RecordStore.openRecordStore("GameState", true);
            byte[] data = bytes.toByteArray();

            if (store.getNumRecords() != 0)
            {
                store.setRecord(1, data, 0, data.length);
            }
            else
            {
                store.addRecord(data, 0, data.length);
            }

            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * True only when GameState already exists with at least one record and playerPlace is 0 or
     * more. Opening with create set to false throws for a missing store, and the catch leaves the
     * result false.
     */
    public static boolean hasSavedState()
    {
        boolean saved = false;

        try
        {
            RecordStore store = RecordStore.openRecordStore("GameState", false);
            if (store != null && (store.getNumRecords() != 0 && playerPlace >= 0))
            {
                saved = true;
            }

            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }

        return saved;
    }

    /**
     * Deletes the whole store; a missing store throws, and the exception is ignored. The next
     * saveState creates the store again and adds the record.
     */
    public static void clearSavedState()
    {
        try
        {
            RecordStore.deleteRecordStore("GameState");
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Scene first, then the screen manager, so menus and overlays draw over the race.
     */
    public final void paint(Graphics g)
    {
        if (this.scene != null)
        {
            this.scene.paint(g);
        }

        Application.getScreenManager().paint(g);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged.
        // The RuntimeException return type only lets callers write throw sneakyThrow(e); no value
        // is ever returned.
        throw (T) thrown;
    }
}
