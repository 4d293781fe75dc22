package Raldeno;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per test JVM in MicroEmulator (headless, record stores in memory)
 * and reaches its classes, as the host loaded them, by reflection.
 */
final class Game
{
    /**
     * The negative codes the game reads as arrows, fire and the soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static ClassLoader loader;

    static synchronized void start() throws Exception
    {
        // Only the first call starts the emulator; later test classes in this JVM reuse the same
        // game.
        if (loader == null)
        {
            // Record stores live in memory, so nothing saved outlasts the JVM.
            Headless.main(new String[] {"--rms", "memory", "Raldeno.Application"});
            // Classes must come from the MIDlet's loader. The test's own copies would be different
            // classes with their own statics.
            loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        }
    }

    /** Starts the game if needed and plays through the language choice and the sound prompt. */
    static void toMainMenu() throws Exception
    {
        start();
        waitScreen("LanguageMenu");
        key(FIRE);
        waitScreen("SplashScreen");
        key(SOFT_RIGHT);
        waitScreen("MainMenu");
    }

    static Class<?> type(String name) throws Exception
    {
        // true runs the class's static setup if it hasn't run yet.
        return Class.forName("Raldeno." + name, true, loader);
    }

    private static Field field(Class<?> c, String name) throws Exception
    {
        // Walks up the superclasses, so fields declared in a base class are found too.
        for (; c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e)
            {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A static field, "Class.field". */
    static Object get(String path) throws Exception
    {
        int dot = path.indexOf('.');
        // Splits at the first dot: the class before it, the field after.
        return field(type(path.substring(0, dot)), path.substring(dot + 1)).get(null);
    }

    static void set(String path, Object value) throws Exception
    {
        int dot = path.indexOf('.');
        field(type(path.substring(0, dot)), path.substring(dot + 1)).set(null, value);
    }

    static Object get(Object target, String name) throws Exception
    {
        // Looks up by the runtime class, so a subclass's private fields are reached.
        return field(target.getClass(), name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception
    {
        field(target.getClass(), name).set(target, value);
    }

    /** Calls a method by name and argument count; target is an object or a Class for statics. */
    static Object call(Object target, String name, Object... args) throws Exception
    {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass())
        {
            for (Method m : c.getDeclaredMethods())
            {
                // Overloads with the same argument count aren't told apart; whichever
                // getDeclaredMethods lists first is called.
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
                {
                    m.setAccessible(true);
                    // invoke unboxes the arguments, so a boxed 4 reaches an int parameter. A Class
                    // target means a static call.
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object world() throws Exception
    {
        return get("Application.world");
    }

    /** The menu screen shown now, or null when none. */
    static Object shown() throws Exception
    {
        return call(get("Application.screenManager"), "getScreen");
    }

    /** The menu screen shown now, by class name, or "" when none. */
    static String screen() throws Exception
    {
        Object s = shown();
        return s == null ? "" : s.getClass().getSimpleName();
    }

    /** A literal as glyph-index text, as the game's font draws it. */
    static String encode(String s) throws Exception
    {
        return (String) call(get("Application.fontRegular"), "encode", s);
    }

    /** The race step running now, by class name, or "" when none. */
    static String scene() throws Exception
    {
        Object race = get("Application.race");
        // The race is null until one has been set up.
        Object s = race == null ? null : get(race, "scene");
        return s == null ? "" : s.getClass().getSimpleName();
    }

    /** A key press and release on the game's canvas, as the host delivers them. */
    static void key(int code) throws Exception
    {
        Object canvas = get("Application.gameCanvas");
        call(canvas, "keyPressed", code);
        // The sleeps give the frame loop time to see the press and then the release.
        Thread.sleep(30);
        call(canvas, "keyReleased", code);
        Thread.sleep(120);
    }

    /**
     * Steers as a player would, by holding left or right while the kart drifts off the middle of
     * the road, until the race step is no longer the running race.
     */
    static void drive() throws Exception
    {
        Object canvas = get("Application.gameCanvas");
        Object car = call(world(), "getFirstRider");
        int held = 0;
        // A four minute cap, so a race that never ends can't hang the test.
        long end = System.currentTimeMillis() + 240000;
        while (scene().equals("TimeFormat") && System.currentTimeMillis() < end)
        {
            long lateral = (Long) call(car, "getLateralOffset");
            // LEFT above 1200 and RIGHT below -1200. A key stays held until the kart is back
            // within 300 of the middle; 0 means no key.
            int want = lateral > 1200 ? LEFT : lateral < -1200 ? RIGHT : Math.abs(lateral) < 300 ? 0 : held;
            // Events are sent only when the wanted key changes.
            if (want != held)
            {
                if (held != 0)
                {
                    call(canvas, "keyReleased", held);
                }
                if (want != 0)
                {
                    call(canvas, "keyPressed", want);
                }
                held = want;
            }
            Thread.sleep(20);
        }
        // Released at the end so no key stays down into the next step.
        if (held != 0)
        {
            call(canvas, "keyReleased", held);
        }
    }

    interface Check
    {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, long millis, Check check) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!check.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                // Names the screen and scene at the time, to show where it stuck.
                throw new AssertionError("timed out waiting for " + what + " (screen " + screen() + ", scene " + scene() + ")");
            }
            Thread.sleep(20);
        }
    }

    static void waitScreen(String name) throws Exception
    {
        // Waits up to 20 seconds.
        waitFor(name, 20000, () -> name.equals(screen()));
    }

    static void waitScene(String name) throws Exception
    {
        waitFor(name, 20000, () -> name.equals(scene()));
    }
}
