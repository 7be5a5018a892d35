/*
 * Confirms the first character from the menu, then checks that state 7 lasts past three seconds
 * and gives way to state 1, with the credits box image released and a hero sized by Sprite.manW.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 7: the world's paragraph scrolls up and play starts once it has gone. */
public class StoryTest {
    @Test
    public void storyScrollsOutIntoPlay() {
        GameRun.startToSelect();
        GameRun.openCharacterMenu();
        GameRun.tap(GameRun.OK);
        assertEquals(0, GameEngine.characterIndex);
        GameRun.waitForState(7, 1000);
        GameRun.sleep(3000);
        assertEquals(7, GameRun.engine.state);
        GameRun.waitForState(1, 40000);
        assertNull(GameEngine.creditsBoxImage);
        GameRun.waitFor("the hero", 2000, () -> GameEngine.player != null);
        assertEquals(Sprite.manW, GameEngine.player.widths);
    }
}
