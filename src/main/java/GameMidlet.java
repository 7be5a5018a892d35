/*
 * Creates the canvas and engine, links them both ways, and starts the engine only when it is not
 * already running.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {
    private GameEngine game;
    
    public GameMidlet() {
        GameCanvas canvas = new GameCanvas();
        game = new GameEngine(this, canvas);
        // This must happen before the canvas receives any events.
        canvas.engine = game;
    }
    
    public final void startApp() throws MIDletStateChangeException {
        if (!GameEngine.running) game.start();
    }
    
    public final void pauseApp() {
        notifyPaused();
    }
    
    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        notifyDestroyed();
    }
}
