/*
 * Starts GMidlet in the emulator's headless host and gives tests three kinds of helper: key
 * presses and releases sent to the MIDlet's display, polling waits on game fields, and reflection
 * that reads, writes and calls members of game objects or, given a Class, its statics. start sets
 * midlet and engine, which every other helper reads, so it has to run before them. Waits poll
 * every 20 ms and fail with an AssertionError once their time is up.
 */
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs GMidlet in MicroEmulator's headless host, as a phone would, and reads the game by reflection:
// the game's classes are loaded by the emulator's own class loader, not the test's, which also serves the test data.
abstract class GameHost
{
    /**
     * Negative codes for the navigation and soft keys; digit keys are passed as their characters,
     * e.g. '5' as 53.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static MIDlet midlet;
    static Object engine;

    static void start() throws Exception
    {
        Thread host = new Thread(() -> Headless.main(new String[] {"--appclasspath", "target/classes",
            "--appclasspath", "target/test-classes", "GMidlet"}));
        // A daemon thread does not keep the JVM alive once the tests end.
        host.setDaemon(true);
        host.start();
        // Waits up to 30 seconds for GMidlet to become current, then for engine state 0, the main
        // menu after the splash.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null
            && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GMidlet"), 30000);
        midlet = MIDletBridge.getCurrentMIDlet();
        engine = get(midlet, "engine");
        waitFor(() -> intOf(engine, "state") == 0, 30000);
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static void down(int key)
    {
        display().keyPressed(key);
    }

    static void up(int key)
    {
        display().keyReleased(key);
    }

    static void press(int key)
    {
        // The release follows the press at once; the press still counts because the canvas keeps
        // it until the game takes it (see MenuTest's handset keys test).
        down(key);
        up(key);
    }

    // presses a key and waits until the game loop has read it
    static void press(int key, Callable<Boolean> then) throws Exception
    {
        press(key);
        waitFor(then, 3000);
    }

    static void waitFor(Callable<Boolean> condition, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the deadline, so one already true returns without
        // sleeping; an exception it throws ends the wait.
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for the game");
            }
            Thread.sleep(20);
        }
    }

    // waits until the game loop has run this many more frames
    static void waitFrames(int frames) throws Exception
    {
        // Counting starts from the frame number read now; the wait fails after 10 seconds.
        int end = intOf(engine, "frameCount") + frames;
        waitFor(() -> intOf(engine, "frameCount") >= end, 10000);
    }

    // the text between two closing tags of this name in a.txt, as the text pages should show it
    static String section(String tag) throws Exception
    {
        String all = new String(Files.readAllBytes(Paths.get("src/main/resources/a.txt")), StandardCharsets.UTF_16LE);
        // a.txt is UTF-16LE, and part 1 of the split is the text between the first and second
        // closing tag, e.g. "x</G>brief</G>y" gives "brief".
        return all.split("</" + tag + ">")[1];
    }

    // the text of the page opened, once the frame that opened it has loaded it
    static String shownText() throws Exception
    {
        waitFrames(1);
        return new String((char[])get(get(engine, "textBox"), "text"));
    }

    static Class<?> gameClass(String name) throws Exception
    {
        // Looking classes up through the MIDlet's loader makes their statics the running game's.
        return midlet.getClass().getClassLoader().loadClass(name);
    }

    static Field field(Object target, String name) throws Exception
    {
        Class<?> c = target instanceof Class ? (Class<?>)target : target.getClass();
        // getDeclaredField sees only fields declared in that exact class, not inherited ones;
        // setAccessible opens private ones.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(Object target, String name) throws Exception
    {
        return field(target, name).get(target instanceof Class ? null : target);
    }

    static int intOf(Object target, String name) throws Exception
    {
        return ((Number)get(target, name)).intValue();
    }

    static boolean is(Object target, String name) throws Exception
    {
        return (Boolean)get(target, name);
    }

    static void set(Object target, String name, Object value) throws Exception
    {
        // Field.set only unboxes and widens, so an Integer can fill an int or long field but not a
        // short or byte one.
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception
    {
        Class<?> c = target instanceof Class ? (Class<?>)target : target.getClass();
        // Takes the first declared method with this name and argument count, without checking
        // argument types. A void method gives null, and an exception thrown inside arrives wrapped
        // in InvocationTargetException.
        for (Method m : c.getDeclaredMethods())
        {
            if (m.getName().equals(name) && m.getParameterCount() == args.length)
            {
                m.setAccessible(true);
                return m.invoke(target instanceof Class ? null : target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object make(String className, Object... args) throws Exception
    {
        // Only public constructors are searched, and the first with a matching count is used.
        for (Constructor<?> k : gameClass(className).getConstructors())
        {
            if (k.getParameterCount() == args.length)
            {
                return k.newInstance(args);
            }
        }
        throw new NoSuchMethodException(className);
    }

    static Vector<?> list(String name) throws Exception
    {
        // Returns the engine's own Vector, so clearing it, as the wide-map test does, empties the
        // game's list.
        return (Vector<?>)get(engine, name);
    }
}
