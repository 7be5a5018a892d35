/*
 * Lets the first wave beat the hero three times and checks the comeback on a life less with full
 * power, then the return to the select screen with the game state reset.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 13: a beaten hero comes back on a life less; the last life ends the game. */
public class LivesTest {
    @Test
    public void heroUsesHisLivesThenTheGameReturnsToTheTitle() {
        GameRun.startPlay();
        Sprite hero = GameEngine.player;
        GameRun.walkUntil(GameRun.RIGHT, "the first wave", () -> GameEngine.enemies != null);
        for (int lives = 2; lives >= 1; lives--) {
            // At power 1 any blow beats the hero.
            hero.power = 1;
            GameRun.waitFor("a beating", 20000, () -> !hero.alive);
            GameRun.waitFor("the comeback", 5000, () -> hero.alive);
            assertEquals(lives, GameEngine.lives);
            assertEquals(100, hero.power);
        }
        hero.power = 1;
        GameRun.waitFor("a beating", 20000, () -> !hero.alive);
        GameRun.waitForState(5, 5000);
        assertEquals(0, GameEngine.worldIndex);
        // After the last life the lives, the world, the hero and the enemies are all reset, and
        // nextState is 5.
        assertEquals(3, GameEngine.lives);
        assertNull(GameEngine.player);
        assertNull(GameEngine.enemies);
        assertEquals(5, GameRun.field("nextState"));
    }
}
