/*
 * Taps right, left and left on the character menu, waiting after each swap until menuState is 0
 * again, then picks with 5 and skips the story with a quick OK so play starts with the woman.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 6: left and right swap the heroes; OK picks the one in front and opens the story. */
public class CharacterMenuTest {
    @Test
    public void swapsHeroesAndPicksTheOneInFront() {
        GameRun.startToSelect();
        GameRun.openCharacterMenu();
        GameRun.tap(GameRun.RIGHT);
        GameRun.waitFor("the swap", 2000, () -> GameRun.field("menuState") == 0);
        GameRun.tap(GameRun.LEFT);
        GameRun.waitFor("the swap back", 2000, () -> GameRun.field("menuState") == 0);
        GameRun.tap(GameRun.LEFT);
        GameRun.waitFor("the swap", 2000, () -> GameRun.field("menuState") == 0);
        GameRun.tap(GameRun.KEY_5);
        // Two lefts after one right leave the woman in front, as index 1.
        assertEquals(1, GameEngine.characterIndex);
        assertEquals(7, GameRun.engine.state);

        // OK skips the story into play with the woman. The phone's keyboard gives a quick tap,
        // released before the game thread has created the hero.
        GameRun.canvas.keyPressed(GameRun.OK);
        GameRun.canvas.keyReleased(GameRun.OK);
        GameRun.waitFor("the hero", 2000, () -> GameEngine.player != null);
        assertEquals(1, GameRun.engine.state);
        // Arrays compare by identity here, so the hero must hold the very womenW table.
        assertEquals(Sprite.womenW, GameEngine.player.widths);
    }
}
