/*
 * Runs the game as a MIDlet: the first startApp call loads sprite sheets, fonts, preferences and
 * texts, shows the language menu or title screen, and starts a thread whose run loop paces frames
 * at about 40 ms. Each frame turns elapsed milliseconds into fixed-point time where 4096 is one
 * second, then uses gameCanvas.state to pick a path: state 3 animates the menu scene, and any
 * other state ticks the race or, while the race is paused, draws the frozen track under the
 * screenManager overlay. The other classes reach the track, race, fonts, texts and screen manager
 * through the public statics here. initGame must run before any race, because it builds world and
 * saveManager.
 */
package Raldeno;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class Application extends MIDlet implements Runnable
{
    public static String version                       = "";
    public static boolean ready                        = true;
    public static boolean touchControls                = false;

    public static RaceTrack world;

    private static Player midiPlayer;         
    /**
     * Volatile because stopLoop may clear it from another thread while the loop thread reads it on
     * each pass.
     */
    private volatile boolean running;        
    public static int screenWidth, screenHeight;

    
    public static BitmapFont fontRegular  = null;
    public static BitmapFont fontBold     = null;
    public static BitmapFont fontLarge    = null;

    public static TextBundleLoader texts  = null;        

    public static Application instance;
    public static Championship race;

    public Application()
    {
        running        = false;
        firstStart     = true;
        paused         = false;
        isLoading      = false;
        musicEnabled   = false;
        instance       = this;
    }

    public static Application getInstance()
    {
        return instance;
    }

    public static Championship getRace()
    {
        return race;
    }

    public static ScreenManager getScreenManager()
    {
        return screenManager;
    }

    public void startApp() 
    {
        // Clears the numeric-key flags on every start or resume, so a key that was held when the
        // app was paused is not still read as held.
        Engine.keyNum2 = 
        Engine.keyNum4 = 
        Engine.keyNum6 = 
        Engine.keyNum8 = false;

        // Setup runs only on the first call; later calls, such as a resume after pauseApp, only
        // clear paused at the end.
        if(firstStart)
        {
            SpriteCache.load("/logo.txt", "/logo.png");
            SpriteCache.load("/font.txt", "/font.png");
            SpriteCache.load("/menu.txt", "/menu.png");
            SpriteCache.load("/kart.txt", "/kart.png");
            SpriteCache.load("/kart_shadow.txt", "/kart_shadow.png");
            
            fontRegular = BitmapFont.loadFont(GameConfig.fontSmall);
            fontBold    = BitmapFont.loadFont(GameConfig.fontMedium);
            fontLarge   = BitmapFont.loadFont(GameConfig.fontLarge);
            
            // These codes are compared with incoming key codes in ScreenManager.update to route
            // the two soft keys to confirm and leftAction.
            softKeyLeft              = -6;        
            softKeyRight             = -7;       
            
            OptionsMenu.readPreferences();
            OptionsMenu.selectPrevious();

            if( OptionsMenu.languageIndex == -1 )
            {
                OptionsMenu.languageIndex = 1;
            }
            OptionsMenu.languageIndex = 0;
            texts = TextBundleLoader.load("/gameTexts.EEE", OptionsMenu.languageIndex);
            
            // Gives the player the localized default name when no name has been stored.
            if(NameEntryScreen.playerName == null ||
                    NameEntryScreen.playerName.length() == 0)
                    NameEntryScreen.playerName = texts.getText("EDIT_PLAYERS_DEFAULT_PLAYER");

            MenuImages.loadAll();            
            scenePainter = new ScenePainter();

            // The canvas has to be set before any setScreen call, because setScreen passes the
            // stored canvas on to the new screen.
            screenManager.setCanvas(gameCanvas);

            screenWidth    = gameCanvas.getWidth();
            screenHeight   = gameCanvas.getHeight();

            Display.getDisplay(this).setCurrent(gameCanvas);

            firstStart = false;

            gameCanvas.state = 3;
            gameCanvas.clearActiveWidget(null);

            // The language menu is offered only when the text bundle holds more than one language;
            // otherwise the title splash comes up directly.
            if(texts.getLanguageCount() > 1)
                screenManager.setScreen(new LanguageMenu());
            else
                showTitle();

            running = true;  
            Thread th = new Thread(this);
            // Seeds the frame clock just before the thread starts, so the first delta is measured
            // from this point.
            this.lastFrameTime = System.currentTimeMillis();
            th.start();
        }

        paused = false;
    }

    public void pauseApp() 
    {
        paused = true;
    }

    public void destroyApp(boolean unconditional) 
    {   
        // saveManager is created only in initGame, so on an exit before that the save is skipped.
        OptionsMenu.selectNext();
        if(saveManager != null)
            saveManager.save();        
    }

    public static void stopLoop()
    {
        // The loop ends on its next check of running, after which run calls destroyApp and
        // notifyDestroyed itself.
        Application.getInstance().running = false;
    }

    /**
     * Returns def when the property is absent; otherwise only the exact text "true" yields true,
     * so "TRUE" or "yes" give false.
     */
    public final boolean getBooleanProperty(String key, boolean def)
    {
        String value = null;
        boolean ret  = def;   
        value = readAppProperty(key);

        if(value == null)
            return ret;

        if(value.compareTo("true") == 0)
            ret = true;
        else
            ret = false;

        return ret;
    }

    public final String getStringProperty(String key, String def)
    {
        String value = null;
        String ret   = def;

        value = readAppProperty(key);

        if(value == null)
            return ret;
        else
            ret = value;

        return ret;
    }

    /**
     * Any exception from getAppProperty becomes null, so both getters fall back to their defaults.
     */
    private String readAppProperty(String key)
    {
        String propertyValue = null;

        try
        {
            propertyValue = getAppProperty(key);
        } catch (Exception e)
        {
            propertyValue = null;
        }

        return propertyValue;
    }

    /**
     * Clearing the screen and setting state 4 moves the run loop off the menu path and onto the
     * race path for the newly built Championship.
     */
    public final void showLoading()
    {
        ProgressBar.start(true);

        gameCanvas.showSplash( null, 0, Application.texts.getText("ID_GAME_LOADING") );
        isLoading = false;
        Application.getScreenManager().setScreen(null);

        Application.race = new Championship(TrackSelectScreen.selectedTrack, 0);
        Application.race.restart();

        gameCanvas.state = 4;
        ProgressBar.finish();      
    }

    public static void vibrate(int millisec)
    {
        if(OptionsMenu.vibrationOn)
            Display.getDisplay(Application.getInstance()).vibrate(millisec);
    }    

    public static void startNextRace()
    {
        // A negative trackType is treated as no track loaded, so the first championship track is
        // loaded; otherwise only the camera is reset.
        if( world.trackType < 0 )
        {
            world.load(Championship.trackFiles[0], 0);
        }
        else
        {
            world.resetCamera();
        }

        world.horizonOffset = 156;
        world.initRiders(0);       

        screenManager.setCanvas(Application.gameCanvas);
        gameCanvas.state = 3;            

        Application.playMusic("/skiJump.mid");

        // The place counter is incremented before the test, so the call that moves it from 11 to
        // 12 ends the championship; the player's standing is read before reset clears the results.
        if( (++Championship.playerPlace) >= 12 )
        {
            int standing = Championship.findPlayerPlace();

            Championship.reset();

            if(Application.race != null)
            {
                Championship.saveState();
            }
            Championship.clearSavedState();

            if( standing == 0 )
            { 
                HintScreen.show(new MainMenu(), HintScreen.HINT_CHAMPIONSHIP_GOLD, 1);
            }
            else if( standing == 1 )
            { 
                HintScreen.show(new MainMenu(), 102, 1);
            }
            else if( standing == 2 )
            { 
                HintScreen.show(new MainMenu(), 103, 1);
            }
            else
            {
                // Standings 0 to 2 pick fixed hints; lower standings use standing + 101, so
                // standing 3 gives hint 104.
                HintScreen.show(new MainMenu(), standing + 101, 1);
            }

            Championship.reset();
            return;
        }
        else
        {
            screenManager.setScreen(new CareerScreen());
        }
    }

    public static void showMainMenu()
    {
        if( world.trackType < 0 )
        {
            world.load(Championship.trackFiles[0], 0);
        }
        else
        {
            world.resetCamera();
        }
        world.horizonOffset = 156;
        world.initRiders(0);
        // Mode 2 is the mode PauseMenu's restart maps to a quick race.
        MainMenu.nextMode = 2;          

        screenManager.setCanvas(Application.gameCanvas);
        ItemListScreen menu = new MainMenu();
        screenManager.setScreen(menu);
        menu.update();
        gameCanvas.state = 3;        
        Application.playMusic("/skiJump.mid");
    }

    public static void showTitle()
    { 
        screenManager.setScreen(new SplashScreen());
    }

    public static void showIntro()
    {
        screenManager.setScreen(new SplashScreen2());
    }

    public final void initGame()
    {
        ready = false;
        gameCanvas.state = 3;

        RandomSource.init();
        // A fixed seed of 0 gives the same random sequence on every launch.
        RandomSource.setSeed(0);

        version = getStringProperty("MIDlet-Version", "1.0.0");

        getBooleanProperty("EnableMultilanguage", true);

        softKeyLeft              = -6;
        softKeyRight             = -7;

        getBooleanProperty("NetScores", false);       

        saveManager = new UnlockStore();
        UnlockStore.resetUnlocks();
        saveManager.loadResults();

        MathUtil.init();       

        Sprite.configure(4, 2); 

        // setupProfile receives sizes scaled to the screen; the last width argument is fixed-point
        // with 4096 as 1.0, so a 240-pixel-wide screen gives 4096 and a 480-pixel-wide one gives
        // 8192.
        world = new RaceTrack();
        // Both values scale from a 320-pixel-high reference; at height 320 tableSize is 80 and
        // horizon 82. The check keeps horizon strictly above tableSize on small screens.
        int horizon = (82 * screenHeight) / 320;
        int tableSize = (80 * screenHeight) / 320;
        if( horizon <= tableSize ) horizon = tableSize + 1;

        // At height 320 the focal length is 38400 / 320 = 120, and at height 240 it is 160.
        int focalLength = 640*60 / screenHeight;
        world.setupProfile(screenWidth, screenHeight, (tableSize), (horizon), focalLength, ((screenWidth << 12) / 240), 21);  

        RaceTrack.loadImages();
        world.load(new String("/trck1.tk"), 0);       

        world.horizonOffset = 156;
        world.initRiders(0);   
        // ready is false during setup and true afterwards.
        ready = true;       
        SplashScreen3.started = false;
        Application.playMusic("/skiJump.mid");

        // Stops the music just started when the canvas is not visible; a failure to stop returns
        // quietly.
        if( !gameCanvas.isVisible )
        {
            try
            {
                if(Application.midiPlayer != null)
                Application.midiPlayer.stop();
            }
            catch(Exception e)
            { 
                return;
            } 
        }
                   
    }

    /**
     * Each direction is pressed if any one source reports it: the GameCanvas key state bit, the
     * numeric key flag, the arrow flag or, for left, right and down, a touch flag.
     */
    public static boolean isLeftPressed()
    {
        boolean result = false;

        if( (Application.gameCanvas.getKeyStates() & GameCanvas.LEFT_PRESSED) != 0 ||
            Engine.keyNum4 ||
            Engine.arrowLeft ||
            Championship.leftTouched )
        {
            result = true;
        }

        return result;
    }

    public static boolean isRightPressed()
    {
        boolean result = false;

        if( (Application.gameCanvas.getKeyStates() & GameCanvas.RIGHT_PRESSED) != 0 ||
            Engine.keyNum6 ||
            Engine.arrowRight ||
            Championship.rightTouched )
        {
            result = true;
        }

        return result;
    }

    /**
     * Up has no touch source, so only keys can report it.
     */
    public static boolean isUpPressed()
    {
        boolean result = false;

        if( (Application.gameCanvas.getKeyStates() & GameCanvas.UP_PRESSED) != 0 ||
            Engine.keyNum2 ||
            Engine.arrowUp )
        {
            result = true;
        }

        return result;
    }

    public static boolean isDownPressed()
    {
        boolean result = false;

        if( (Application.gameCanvas.getKeyStates() & GameCanvas.DOWN_PRESSED) != 0 ||
            Engine.keyNum8 ||
            Engine.arrowDown ||
            Championship.brakeTouched )
        {
            result = true;
        }

        return result;
    }

    /**
     * Each pass sleeps, measures delta in milliseconds, and scales it with 4096 * delta / 1000, so
     * a 40 ms frame becomes 163 fixed-point units.
     */
    public void run()
    {
        long delta;

        try
        {
            while(running)
            {
                // A phone draws a frame in tens of milliseconds; the host is far faster, and
                // frames of 1 ms give steps too short for the kart's heading to be measured.
                Thread.sleep(40);
                frameTime = System.currentTimeMillis();
                delta     = frameTime - lastFrameTime;
                lastFrameTime = frameTime; 

                // Resets both clocks while paused, so the first frame after a resume does not get
                // the whole pause as its delta.
                if(paused)
                {
                    lastFrameTime = frameTime = System.currentTimeMillis();
                    continue;
                }

                if(gameCanvas.state == 3)
                {
                    ScenePainter.updateScene(4096 * delta / 1000);
                    gameCanvas.paintFrame();
                    gameCanvas.flushGraphics();
                    continue;
                } 

                boolean repaint = false;

                if(!paused && gameCanvas.isShown())
                {
                    // tick reports whether the frame changed, and only then is it painted;
                    // continue keeps the menu overlay out of the running race.
                    if(!race.isPaused())
                    {
                        repaint = race.tick(4096 * delta / 1000);
                        world.updateSnow();                         
                        if(repaint)
                        {
                            gameCanvas.paintFrame();
                            gameCanvas.flushGraphics();
                        }

                        continue;
                    }

                    // Renders with a zero frame time so the track stays still behind the pause
                    // overlay, then restores the real step for the snow update.
                    world.frameTime     = 0;
                    world.render();
                    world.frameTime     = ( 4096 * delta ) / 1000;
                    world.updateSnow();                     
                    lastFrameTime = frameTime = System.currentTimeMillis();

                    screenManager.update(4096 * delta / 1000);
                    gameCanvas.paintFrame();           
                    gameCanvas.flushGraphics();
                }
                else
                    lastFrameTime = frameTime = System.currentTimeMillis();
            }

            // Reached only after stopLoop clears running; any exception in the loop ends the
            // thread silently without this teardown.
            instance.destroyApp(true);
            instance.notifyDestroyed();
            instance = null;
            return;
        }
        catch(Exception e)
        {
            return;
        }        

    }    

    /**
     * Always stops and closes the current player first, so at most one player exists; with music
     * disabled the call leaves silence.
     */
    public static void playMusic(String fileName)
    {   
        stopMusic();

        if(musicEnabled == false)
            return;

        try
        {    
            InputStream input = Application.getInstance().getClass().getResourceAsStream(fileName);
            midiPlayer = Manager.createPlayer(input, "audio/midi");

            // A loop count of -1 makes the MIDI player repeat without end.
            midiPlayer.setLoopCount(-1);
            midiPlayer.start();
        }
        catch(Exception e)
        {  }
    }

    /**
     * Closing and nulling the player means a later resumeMusic does nothing until playMusic
     * creates a new one.
     */
    public static void stopMusic()
    {
        try
        {
            if(midiPlayer != null)
            {
                midiPlayer.stop();
                midiPlayer.close();
                midiPlayer = null;
            } 
        }
        catch(Exception e)
        {
            return;
        }
    }

    /**
     * Player.start continues a stopped player from where it stopped instead of from the start of
     * the file.
     */
    public static void resumeMusic()
    {
        try
        {
            if(midiPlayer != null)
            {
                midiPlayer.start();
            }
        }
        catch(Exception e)
        {
            return;
        }
    }    

    public boolean isLoading;
    private boolean firstStart;
    public boolean paused;
    public static boolean musicEnabled;

    private long lastFrameTime;
    /**
     * Read by Hud to time the boost blink, so it holds wall-clock milliseconds, not a per-frame
     * delta.
     */
    public long frameTime = 0;

    /**
     * Created when the class is initialised, so the canvas exists before startApp runs.
     */
    public static Engine gameCanvas            = new Engine();
    public static ScreenManager screenManager  = new ScreenManager();
    public static ScenePainter scenePainter;
    public static UnlockStore saveManager;
    public static int softKeyLeft      = 0;
    public static int softKeyRight     = 0;
}
