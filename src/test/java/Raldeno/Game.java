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
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static ClassLoader loader;

    static synchronized void start() throws Exception
    {
        if (loader == null)
        {
            Headless.main(new String[] {"--rms", "memory", "Raldeno.Application"});
            loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        }
    }

    static Class<?> type(String name) throws Exception
    {
        return Class.forName("Raldeno." + name, true, loader);
    }

    private static Field field(Class<?> c, String name) throws Exception
    {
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
        return field(type(path.substring(0, dot)), path.substring(dot + 1)).get(null);
    }

    static void set(String path, Object value) throws Exception
    {
        int dot = path.indexOf('.');
        field(type(path.substring(0, dot)), path.substring(dot + 1)).set(null, value);
    }

    static Object get(Object target, String name) throws Exception
    {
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
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
                {
                    m.setAccessible(true);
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

    /** The menu screen shown now, by class name, or "" when none. */
    static String screen() throws Exception
    {
        Object s = call(get("Application.screenManager"), "getScreen");
        return s == null ? "" : s.getClass().getSimpleName();
    }

    /** The race step running now, by class name, or "" when none. */
    static String scene() throws Exception
    {
        Object race = get("Application.race");
        Object s = race == null ? null : get(race, "scene");
        return s == null ? "" : s.getClass().getSimpleName();
    }

    /** A key press and release on the game's canvas, as the host delivers them. */
    static void key(int code) throws Exception
    {
        Object canvas = get("Application.gameCanvas");
        call(canvas, "keyPressed", code);
        Thread.sleep(30);
        call(canvas, "keyReleased", code);
        Thread.sleep(120);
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
                throw new AssertionError("timed out waiting for " + what + " (screen " + screen() + ", scene " + scene() + ")");
            }
            Thread.sleep(20);
        }
    }

    static void waitScreen(String name) throws Exception
    {
        waitFor(name, 20000, () -> name.equals(screen()));
    }

    static void waitScene(String name) throws Exception
    {
        waitFor(name, 20000, () -> name.equals(scene()));
    }
}
