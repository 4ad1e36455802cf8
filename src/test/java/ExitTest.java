/*
 * Starts the game and reaches the last main-menu entry with one UP, which wraps from 0 to 4.
 * Selecting it must end the loop thread, clear running and make the emulator drop this MIDlet as
 * current.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameHost
{
    @Test
    public void fifthMainMenuEntryEndsTheLoopAndTheMidlet() throws Exception
    {
        start();
        Thread loop = (Thread)get(midlet, "gameThread");
        press(UP, () -> intOf(engine, "menuIndex") == 4);
        press(SELECT, () -> !loop.isAlive());
        assertFalse(is(engine, "running"));
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, 5000);
    }
}
