/*
 * Runs the game in MicroEmulator's headless runner and drives it from the test thread: key presses
 * go straight to the canvas, and every wait polls the engine's static or private fields every 20
 * ms until a deadline fails the test. start must run first, since engine and canvas are set there
 * and all the key helpers use canvas. Later helpers build on each other: startToSelect waits for
 * state 5, openCharacterMenu confirms row 0 into state 13, and playFromSelect goes on to the hero
 * in state 1.
 */
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the game as the host does, in MicroEmulator's headless runner inside this JVM, and plays
 * keys into its current canvas. GameEngine keeps static state and starts its thread once, so each
 * test class runs in a JVM of its own (see the pom).
 */
final class GameRun {
    /**
     * Negative codes are the arrows, OK and soft keys as the canvas receives them; 49 and 53 are
     * the character codes of 1 and 5.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int KEY_1 = 49, KEY_5 = 53;

    static GameEngine engine;
    static GameCanvas canvas;

    private GameRun() {
    }

    /** Starts the MIDlet and returns once the engine runs. */
    static void start() {
        // Loads GameMidlet through the system class loader, so its static fields are the ones the
        // tests read.
        Headless.main(new String[] {"--appclassloader", "system", "GameMidlet"});
        // GameEngine's constructor sets Sprite.engine, so a non-null value together with running
        // shows the engine is up.
        waitFor("the engine to start", 10000, () -> Sprite.engine != null && GameEngine.running);
        engine = Sprite.engine;
        waitFor("the canvas to show", 5000, () -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
        // The game's current screen is taken to be its GameCanvas, which every key helper sends
        // keys to.
        canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Starts the MIDlet and waits through the splash and the intro for the select screen. */
    static void startToSelect() {
        start();
        waitForState(5, 40000);
    }

    /** Confirms the select screen's first row and waits for the character menu to stand. */
    static void openCharacterMenu() {
        tap(OK);
        waitForState(13, 2000);
        waitFor("the character menu", 5000, () -> field("menuState") == 0);
    }

    /** Starts a new game with the man and skips the story into play. */
    static void startPlay() {
        startToSelect();
        playFromSelect();
    }

    /** From the select screen, starts a new game with the man and skips the story into play. */
    static void playFromSelect() {
        openCharacterMenu();
        tap(OK);
        waitForState(7, 1000);
        tap(OK);
        waitFor("the hero", 2000, () -> GameEngine.player != null && engine.state == 1);
    }

    /**
     * Holds a key until the condition holds, then releases it. A blow stops the hero until the
     * key is pressed again, so it is pressed again after each one.
     */
    static void walkUntil(int keyCode, String what, BooleanSupplier condition) {
        // One 20-second limit covers the whole walk, however many blows interrupt it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            canvas.keyPressed(keyCode);
            // Stops holding as soon as the hero starts reeling, then waits until the reaction ends
            // and presses again.
            while (!condition.getAsBoolean() && GameEngine.player.hurtTimer == 0 && System.currentTimeMillis() < end) {
                sleep(20);
            }
            canvas.keyReleased(keyCode);
            while (GameEngine.player.hurtTimer != 0 && System.currentTimeMillis() < end) {
                sleep(20);
            }
        }
        // Gives the engine time to finish the step under way before the caller reads positions.
        sleep(300);
    }

    static void waitForState(int state, long millis) {
        // The message holds the state at the time of the call, for the failure report.
        waitFor("state " + state + " (now " + (engine == null ? -1 : engine.state) + ")", millis, () -> engine.state == state);
    }

    static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    /** Moves the select screen's arrow to the given row with the down key. */
    static void selectRow(int row) {
        // At most four taps, one per row; the rows wrap, so any row is reached from any other.
        for (int i = 0; i < 4 && GameEngine.menuSelection != row; i++) {
            tap(DOWN);
        }
        assertTrue("row " + row + " in state " + engine.state, GameEngine.menuSelection == row);
    }

    /** Reads one of the engine's private int or byte fields. */
    static int field(String name) {
        return ((Number) object(name)).intValue();
    }

    /** Reads one of the engine's private fields. */
    static Object object(String name) {
        try {
            java.lang.reflect.Field f = GameEngine.class.getDeclaredField(name);
            // The fields are private, so access must be opened before reading; missing names fail
            // as a RuntimeException.
            f.setAccessible(true);
            return f.get(engine);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A key pressed and released, as a tap: a person holds a key longer than a frame. */
    static void tap(int keyCode) {
        canvas.keyPressed(keyCode);
        // The pauses let the game thread see the key down and then act on the release before the
        // next key.
        sleep(150);
        canvas.keyReleased(keyCode);
        sleep(200);
    }

    /** A key held for the given time, then released. */
    static void hold(int keyCode, long millis) {
        canvas.keyPressed(keyCode);
        sleep(millis);
        // Unlike tap, no pause follows the release; callers wait themselves.
        canvas.keyReleased(keyCode);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
