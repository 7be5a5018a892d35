/*
 * Starts play in the dragon's world by setting worldIndex before the game begins, then checks a
 * lost life, the dragon's claw, the hero's blows until the dragon falls, and the ending. The
 * hero's power is refilled by hand throughout so only the dragon's fall can end the play state.
 * After the ending it checks that world and boss health are reset and that the select screen
 * follows.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 16: in world 3 the dragon and the hero trade blows; its fall ends the game. */
public class DragonTest {
    @Test
    public void dragonHurtsAndFallsToTheEnding() {
        GameRun.startToSelect();
        GameEngine.worldIndex = 3;
        GameRun.playFromSelect();
        Sprite hero = GameEngine.player;

        // At no power the hero loses one life and plays on with his power back.
        hero.power = 0;
        // Waits for the loss, then gives the engine time to restore the hero before reading lives
        // and state.
        GameRun.waitFor("a life less", 5000, () -> GameEngine.lives < 3);
        GameRun.sleep(500);
        assertEquals(2, GameEngine.lives);
        assertEquals(1, GameRun.engine.state);

        // Right under the dragon's lowest claw (frame 5: right edge 129, bottom 180) its contact
        // costs 10 power a frame; the fiery breath costs 6.
        boolean clawed = false;
        long end = System.currentTimeMillis() + 20000;
        // Whenever the hero is not reeling he is put back at full power under the claw; a 10-point
        // drop between two reads shows the claw, not the breath, struck.
        int power = hero.power;
        while (!clawed) {
            assertTrue("no claw", System.currentTimeMillis() < end);
            if (hero.hurtTimer == 0) {
                hero.power = 100;
                // Puts the hero's rightmost column on 129 and his feet at row 175, inside the
                // claw's box.
                hero.x = 129 - hero.widths[0] + 1;
                hero.y = 175 - hero.heights[0];
            }
            power = hero.power;
            GameRun.sleep(10);
            clawed = power - hero.power == 10;
        }

        hero.power = 100;
        // Walks up until the hero's centre is at row 119 or above.
        GameRun.walkUntil(GameRun.UP, "the dragon's reach", () -> hero.y + hero.heights[0] / 2 <= 119);
        end = System.currentTimeMillis() + 40000;
        while (GameRun.engine.state == 1) {
            assertTrue("the dragon stands at " + GameEngine.bossHp, System.currentTimeMillis() < end);
            // Refilled before each 400 ms hold of 5 so the dragon's blows never end the run.
            hero.power = 100;
            GameRun.hold(GameRun.KEY_5, 400);
        }
        GameRun.waitForState(8, 3000);
        assertTrue(GameEngine.gameOver);
        // The ending's 70 characters take ten lines below the text box's 50 px top margin.
        GameRun.waitFor("the ending's text", 2000, () -> GameEngine.textBoxImage != null);
        assertTrue(GameEngine.textBoxImage.getHeight() >= 50 + 10 * GameEngine.font.getHeight());
        assertEquals(0, GameEngine.worldIndex);
        assertEquals(200, GameEngine.bossHp);
        // The ending's text runs for a while before the select screen returns.
        GameRun.waitForState(5, 60000);
    }
}
