/*
 * Picks the select screen's last row and checks that the MIDlet is gone and that no thread's stack
 * still runs GameEngine code.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertFalse;

/** Job 5: the select screen's last row ends the engine's loop and destroys the MIDlet. */
public class ExitTest {
    @Test
    public void lastRowEndsTheGame() {
        GameRun.startToSelect();
        GameRun.selectRow(3);
        GameRun.tap(GameRun.OK);
        GameRun.waitFor("the MIDlet to be destroyed", 3000, () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                assertFalse(thread.getName(), frame.getClassName().equals("GameEngine"));
            }
        }
    }
}
