/*
 * Starts one game for the whole class and runs its tests in name order: credits, then help, then
 * the select screen. Each test begins on the select screen and returns to it, state 5, so the next
 * can start there. Row 0 opens the character menu (state 13), row 1 help (state 10), row 2 credits
 * (state 9).
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 2 to 4: the select screen, help and credits, in one run of the game, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void startGame() {
        GameRun.startToSelect();
    }

    @Test
    public void creditsGoBackOnASoftKey() {
        // Row 2 is the credits, opened here with 5 rather than OK.
        GameRun.selectRow(2);
        GameRun.tap(GameRun.KEY_5);
        GameRun.waitForState(9, 2000);
        // Down does not leave the credits.
        GameRun.tap(GameRun.DOWN);
        assertEquals(9, GameRun.engine.state);
        // The right soft key goes back, as OK and 5 do; the left one does not.
        GameRun.tap(GameRun.SOFT_LEFT);
        assertEquals(9, GameRun.engine.state);
        GameRun.tap(GameRun.SOFT_RIGHT);
        GameRun.waitForState(5, 2000);
    }

    @Test
    public void helpScrollsOverItsTextAndGoesBack() {
        GameRun.selectRow(1);
        GameRun.tap(GameRun.OK);
        GameRun.waitForState(10, 2000);
        GameRun.waitFor("the help text box", 2000, () -> GameEngine.textBoxImage != null);
        int line = GameEngine.font.getHeight();
        int boxHeight = GameEngine.textBoxImage.getHeight();
        // Seven characters a line: the box holds the text's lines and one more.
        assertTrue("box of " + boxHeight, boxHeight <= (65 / 7 + 1) * line);
        // 30 taps go past the end of the text, so scrolling must stop at the bottom.
        for (int i = 0; i < 30; i++) {
            GameRun.tap(GameRun.DOWN);
        }
        int bottom = GameRun.field("scrollOffset");
        // The offset stops within a line of the box's bottom showing at the panel's foot.
        assertTrue("scrolled to " + bottom, bottom > 1 && bottom < boxHeight - GameEngine.panelHeight + line);
        GameRun.tap(GameRun.UP);
        // Up scrolls back exactly one line.
        assertEquals(bottom - line, GameRun.field("scrollOffset"));
        // Down at once after up, before the next frame has rebuilt the box.
        GameRun.canvas.keyPressed(GameRun.UP);
        GameRun.canvas.keyPressed(GameRun.DOWN);
        GameRun.canvas.keyReleased(GameRun.DOWN);
        GameRun.canvas.keyReleased(GameRun.UP);
        GameRun.tap(GameRun.SOFT_RIGHT);
        GameRun.waitForState(5, 2000);
        // Leaving help resets the offset to 1.
        assertEquals(1, GameRun.field("scrollOffset"));
    }

    @Test
    public void selectScreenWrapsAndOpensEachRow() {
        GameRun.selectRow(0);
        // Up from the first row wraps to the last, and down wraps back.
        GameRun.tap(GameRun.UP);
        assertEquals(3, GameEngine.menuSelection);
        GameRun.tap(GameRun.DOWN);
        assertEquals(0, GameEngine.menuSelection);
        // The dragon on the select screen steps by itself while no key is pressed.
        int dragon = GameRun.engine.dragonIndex;
        GameRun.waitFor("the dragon to step", 3000, () -> GameRun.engine.dragonIndex != dragon);

        GameRun.tap(GameRun.DOWN);
        // The left soft key confirms a row as OK does: row 1 opens help.
        GameRun.tap(GameRun.SOFT_LEFT);
        GameRun.waitForState(10, 2000);
        GameRun.tap(GameRun.SOFT_RIGHT);
        GameRun.waitForState(5, 2000);
        GameRun.tap(GameRun.DOWN);
        GameRun.tap(GameRun.OK);
        GameRun.waitForState(9, 2000);
        GameRun.tap(GameRun.SOFT_RIGHT);
        GameRun.waitForState(5, 2000);
        GameRun.selectRow(0);
        GameRun.tap(GameRun.OK);
        GameRun.waitForState(13, 2000);
    }
}
