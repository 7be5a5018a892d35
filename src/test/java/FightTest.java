/*
 * Walks to the first wave of world 0 and strikes the right-hand enemy until it falls, checking
 * that it blinks out and leaves its slot while the cell stays the same. Then it fights every enemy
 * left, turning toward the first live one each round, until the cell counter moves on. The hero's
 * power is refilled every round so he cannot be beaten.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 9: blows both ways, a beaten enemy blinks out, and cleared waves move the cell on. */
public class FightTest {
    @Test
    public void heroBeatsTheWavesOfTheFirstCell() {
        GameRun.startPlay();
        Sprite hero = GameEngine.player;
        GameRun.walkUntil(GameRun.RIGHT, "the first wave", () -> GameEngine.enemies != null);
        // The first wave holds two enemies; they are told apart by where they stand against the
        // hero.
        Sprite left = GameEngine.enemies[0].x < hero.x ? GameEngine.enemies[0] : GameEngine.enemies[1];
        Sprite right = left == GameEngine.enemies[0] ? GameEngine.enemies[1] : GameEngine.enemies[0];
        // Walking right left the hero facing right, toward the right enemy.
        assertEquals(3, hero.hitMode);

        // Waits for an enemy's blow before the hero strikes back.
        GameRun.waitFor("an enemy's strike", 20000, () -> hero.power < 100);
        long end = System.currentTimeMillis() + 30000;
        while (right.alive) {
            assertTrue("the right enemy still stands", System.currentTimeMillis() < end);
            hero.power = 100;
            GameRun.hold(GameRun.KEY_5, 400);
        }
        assertTrue(right.health <= 0);
        assertTrue(left.alive);
        GameRun.waitFor("the blink", 2000, () -> !right.visible);
        GameRun.waitFor("the slot to empty", 3000, () -> !java.util.Arrays.asList(GameEngine.enemies).contains(right));
        // Other waves of the cell remain, so the cell counter has not moved.
        assertEquals(0, WaveTable.cellCount);

        // The rest of the cell's three waves: the hero turns to the first enemy left and strikes.
        end = System.currentTimeMillis() + 90000;
        while (WaveTable.cellCount == 0) {
            assertTrue("cell 0 still has enemies", System.currentTimeMillis() < end);
            hero.power = 100;
            Sprite[] enemies = GameEngine.enemies;
            for (int i = 0; enemies != null && i < enemies.length; i++) {
                if (enemies[i] != null && enemies[i].alive) {
                    // A short hold turns the hero toward the enemy before the 5 key strikes.
                    GameRun.hold(enemies[i].x > hero.x ? GameRun.RIGHT : GameRun.LEFT, 150);
                    GameRun.hold(GameRun.KEY_5, 400);
                    break;
                }
            }
            GameRun.sleep(100);
        }
        // Once the cell is cleared the counter moves on, no enemies stand, and the next cell waits
        // for the stage to scroll to it.
        assertEquals(1, WaveTable.cellCount);
        assertEquals(0, WaveTable.cellEnemyCount);
        assertEquals(null, GameEngine.enemies);
        assertFalse(WaveTable.cellSpawned[0][1]);
    }
}
