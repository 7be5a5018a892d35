/*
 * Starts play, forces the wave table onto its last cell with an empty enemy array, and checks for
 * state 7 with worldIndex 1, cellCount 0 and score 0, then for state 1 with a new hero and a
 * background.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

/** Job 15: clearing world 0's last cell tells world 1's story and plays world 1. */
public class WorldsTest {
    @Test
    public void lastCellLeadsToTheNextWorld() {
        GameRun.startPlay();
        Sprite hero = GameEngine.player;
        // The last cell, its two waves spawned, the second one beaten to its empty slot.
        WaveTable.cellCount = 5;
        WaveTable.cellEnemyCount = 2;
        GameEngine.enemies = new Sprite[1];
        GameRun.waitForState(7, 3000);
        assertEquals(1, GameEngine.worldIndex);
        assertEquals(0, WaveTable.cellCount);
        assertEquals(0, GameRun.engine.score);
        GameRun.waitForState(1, 40000);
        GameRun.waitFor("the hero", 2000, () -> GameEngine.player != null && GameEngine.sxImage != null);
        // The hero captured before the change must not be the current one, so world 1 builds its
        // own hero.
        assertNotSame(hero, GameEngine.player);
        assertNotNull(GameEngine.background);
    }
}
