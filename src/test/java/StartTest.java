/*
 * Starts the game through GameRun and checks its states in order: 0 until the splash image loads,
 * then 12 with the splash image released, then 5 with a back buffer.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Job 1: the splash images, the loading bar and reveal, then the select screen. */
public class StartTest {
    @Test
    public void splashThenIntroThenSelectScreen() {
        GameRun.start();
        assertEquals(0, GameRun.engine.state);
        GameRun.waitFor("the splash image", 5000, () -> GameEngine.splashImage != null);
        // The window shows the canvas after startApp; that first showing is no return from pause.
        GameRun.canvas.showNotify();
        // The state is still 0 here, so this first showNotify must not move the engine on.
        assertEquals(0, GameRun.engine.state);
        GameRun.waitForState(12, 15000);
        assertNull(GameEngine.splashImage);
        GameRun.waitForState(5, 25000);
        assertNotNull(GameEngine.backBuffer);
    }
}
