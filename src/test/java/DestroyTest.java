/*
 * Starts the game and has the emulator destroy the MIDlet, then checks that running is false as
 * soon as destroyApp returns and that the loop thread ends within three seconds.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class DestroyTest extends GameHost
{
    @Test
    public void destroyAppFromTheHostStopsTheLoop() throws Exception
    {
        start();
        Thread loop = (Thread)get(midlet, "gameThread");
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        assertFalse(is(engine, "running"));
        waitFor(() -> !loop.isAlive(), 3000);
    }
}
