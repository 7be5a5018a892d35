/*
 * Plays one game of world 0 with the man, its tests in name order, each starting where the
 * previous left the hero: walking and the ground's limits, items, a fireball's blast, the scroll
 * to the first wave, the special move, then pause and resume. Test state moves through the shared
 * hero and the engine's static and private fields, so a test run alone may not find what it needs.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 8, 10, 11, 12 and 14 in one game of world 0, in name order: walking, items, a fireball,
 * the scroll to the first wave, the special move, pause and resume.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    static Sprite hero;

    @BeforeClass
    public static void startGame() {
        GameRun.startPlay();
        hero = GameEngine.player;
    }

    @Test
    public void a_heroWalksAndStaysOnTheGround() {
        int width = hero.widths[0];
        int height = hero.heights[0];
        // The ground's top row is 100, so the hero stops with his feet there, at y 100 minus his
        // height.
        GameRun.walkUntil(GameRun.UP, "the top of the ground", () -> hero.y == 100 - height);
        GameRun.walkUntil(GameRun.DOWN, "the bottom", () -> hero.y == GameEngine.screenHeight - height);
        GameRun.walkUntil(GameRun.RIGHT, "a scroll", () -> GameRun.engine.score > 0);
        // Past the middle the stage moves instead of the hero.
        assertEquals((GameEngine.screenWidth - width) / 2, hero.x);
        assertEquals(3, hero.hitMode);
        assertTrue(GameRun.engine.bgOffsetB > 0);
        GameRun.walkUntil(GameRun.LEFT, "the left edge", () -> hero.x == 0);
        assertEquals(2, hero.hitMode);
        // Holding left at the edge keeps x at 0.
        GameRun.hold(GameRun.LEFT, 400);
        // Read after the release has had a frame, not in the middle of a step.
        GameRun.sleep(300);
        assertEquals(0, hero.x);
        assertEquals(GameEngine.screenHeight - height, hero.y);
        GameRun.walkUntil(GameRun.UP, "the row of y 100", () -> hero.y <= 100);
    }

    @Test
    public void b_itemRestoresTwentyPowerUpToHundred() {
        hero.power = 50;
        dropItemAhead();
        GameRun.walkUntil(GameRun.RIGHT, "the item", () -> GameEngine.items.isEmpty());
        // 50 + 20 gives 70; below, 90 + 20 is capped at 100.
        assertEquals(70, hero.power);
        hero.power = 90;
        dropItemAhead();
        GameRun.walkUntil(GameRun.RIGHT, "the item", () -> GameEngine.items.isEmpty());
        assertEquals(100, hero.power);
    }

    /** Drops an item as a beaten enemy does, 30 px ahead of the hero at the height of his centre. */
    private static void dropItemAhead() {
        // Subtracting 7, half the item's 14 pixels, centres the item 30 pixels ahead of the hero's
        // centre.
        GameRun.engine.dropX = hero.getPosition()[0] + 30 - 7;
        GameRun.engine.dropY = hero.y + hero.heights[0] / 2 - 7 - 50;
        // A pending drop makes the engine create the item, as a beaten enemy would.
        GameRun.engine.dropPending = 1;
        GameRun.waitFor("the item", 2000, () -> GameEngine.items.size() == 1);
    }

    @Test
    public void c_fireballBurstNearTheHeroCostsPower() {
        hero.power = 100;
        // A non-zero flameIndex means a fireball is under way along currentPath.
        GameRun.waitFor("a fireball", 10000, () -> GameRun.field("flameIndex") > 0);
        int[][] path = (int[][]) GameRun.object("currentPath");
        int[] last = path[path.length - 1];
        // The blast's centre, where drawGame measures the hero's centre from.
        hero.x = last[0] + 48 - hero.widths[hero.frame] / 2;
        hero.y = last[1] + 55 - hero.heights[hero.frame] / 2;
        GameRun.waitFor("the blast", 5000, () -> hero.power < 100);
        // The blast costs 30: 100 - 30 = 70.
        assertEquals(70, hero.power);
        assertTrue(hero.hurtTimer > 0);
    }

    @Test
    public void d_scrollingBringsTheFirstWaveOnce() {
        // The fireball's hurt reaction must end first, or walkUntil would wait on it.
        GameRun.waitFor("the hurt reaction to end", 2000, () -> hero.hurtTimer == 0);
        hero.power = 100;
        assertEquals(null, GameEngine.enemies);
        GameRun.walkUntil(GameRun.RIGHT, "the first wave", () -> GameEngine.enemies != null);
        int score = GameRun.engine.score;
        // The wave appears on the first step that reaches the cell's x, so the score passes it by
        // less than one step.
        assertTrue("scrolled " + score, score >= WaveTable.cellX[0][0] && score < WaveTable.cellX[0][0] + hero.range);
        assertTrue(WaveTable.cellSpawned[0][0]);
        assertEquals(1, WaveTable.cellEnemyCount);
        assertEquals(2, GameEngine.enemies.length);
        // While the wave stands the stage stays and the hero walks to the right edge.
        GameRun.walkUntil(GameRun.RIGHT, "the right edge", () -> hero.x == GameEngine.screenWidth - hero.widths[0]);
        // With the wave standing the stage does not scroll, so the score stays as it was.
        assertEquals(score, GameRun.engine.score);
        assertEquals(1, WaveTable.cellEnemyCount);
    }

    @Test
    public void e_specialMoveHitsTheEnemiesAroundCostsPowerAndEndsAfterRelease() {
        hero.power = 100;
        // 1 is held down for the whole move and released only after the blows are counted.
        GameRun.canvas.keyPressed(GameRun.KEY_1);
        GameRun.waitFor("the special move", 2000, () -> hero.charging);
        // Enemies on the hero's row stand while he charges: one beside him is hit, one at the
        // left edge, across the stage, is not.
        Sprite near = GameEngine.enemies[0];
        Sprite far = GameEngine.enemies[1];
        // Both enemies get their feet on the hero's feet row; near overlaps him by half its width,
        // far stands at the left edge.
        near.y = hero.y + hero.heights[0] - near.heights[0];
        far.y = hero.y + hero.heights[0] - far.heights[0];
        near.x = hero.x - near.widths[0] / 2;
        far.x = 0;
        int nearHealth = near.health;
        int farHealth = far.health;
        // Long enough for a hurt reaction to end and the next blow to land.
        GameRun.sleep(1000);
        GameRun.canvas.keyReleased(GameRun.KEY_1);
        // Each step of the move costs power; a second costs at least 10.
        assertTrue("power " + hero.power, hero.power <= 90);
        assertTrue(near.health < nearHealth);
        assertEquals(farHealth, far.health);
        GameRun.waitFor("the special move to end", 3000, () -> !hero.charging && !GameEngine.chargeActive);
    }

    @Test
    public void f_pauseAndResumeWithTheSameHero() {
        // The left soft key pauses, state 2, keeping 1 as the state to return to.
        GameRun.tap(GameRun.SOFT_LEFT);
        GameRun.waitForState(2, 1000);
        GameRun.sleep(300);
        assertEquals(1, GameRun.field("nextState"));
        assertEquals(0, GameEngine.menuSelection);
        // OK on row 0 resumes the same game, reloading the stage images.
        GameRun.tap(GameRun.OK);
        GameRun.waitForState(1, 1000);
        GameRun.waitFor("the stage images", 2000, () -> GameEngine.background != null && GameEngine.klImage != null);
        assertSame(hero, GameEngine.player);
        assertEquals(0, GameEngine.characterIndex);
        assertNotNull(GameEngine.enemies);

        // The host hiding the screen pauses too, and showing it again opens the select screen.
        GameRun.canvas.hideNotify();
        assertEquals(2, GameRun.engine.state);
        GameRun.canvas.showNotify();
        assertEquals(5, GameRun.engine.state);
        GameRun.sleep(300);
        // With a game under way, the left soft key on row 0 returns to play with the same hero.
        GameRun.tap(GameRun.SOFT_LEFT);
        GameRun.waitForState(1, 1000);
        assertSame(hero, GameEngine.player);
    }
}
