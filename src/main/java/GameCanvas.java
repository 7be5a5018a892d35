/*
 * Full-screen MIDP canvas that forwards every key event to the shared GameEngine and paints either
 * a centred splash image or the engine's back buffer. The engine field must be set before the
 * canvas is shown or gets keys, since every handler dereferences it. drawAnchoredImage is a static
 * helper that blits one clipped region of an image sheet at an anchor point.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
    public GameEngine engine;
    
    public GameCanvas() {
        setFullScreenMode(true);
    }
    
    public final void keyPressed(int keyCode) {
        // Press, release and repeat reach the engine as codes 0, 1 and 2, together with the raw
        // key code.
        engine.onKey(keyCode, (byte)0);
    }
    
    public final void keyReleased(int keyCode) {
        engine.onKey(keyCode, (byte)1);
    }
    
    public final void keyRepeated(int keyCode) {
        engine.onKey(keyCode, (byte)2);
    }
    
    public final void paint(Graphics g) {
        // State 0 with a loaded splash image shows that image on white; in every other case the
        // engine's finished back buffer is copied in one call.
        if (engine.state == 0 && GameEngine.splashImage != null) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(GameEngine.splashImage,
                (getWidth() - GameEngine.splashImage.getWidth()) / 2,
                (getHeight() - GameEngine.splashImage.getHeight()) / 2,
                0);
            return;
        }
        
        g.drawImage(GameEngine.backBuffer, 0, 0, 0);
    }

    /**
     * Draws the width by height region at (srcx, srcy) of sheet i so that the chosen anchor point
     * of the region lands on (x, y). It narrows the clip to the target rectangle and offsets the
     * whole sheet so only that region shows. Example: HCENTER|VCENTER, 32 by 16 at (100, 50) clips
     * to (84, 42, 32, 16). Unlisted anchors, TOP|LEFT included, get no offset.
     */
    public static void drawAnchoredImage(Graphics g, int x, int y, Image i, int srcx, int srcy, int width, int height, int anchor) {        
        final int[] cp = new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() };

        int anchorX = 0;
        int anchorY = 0;

        switch (anchor) {
        case Graphics.HCENTER | Graphics.VCENTER:
            anchorX = width / 2;
            anchorY = height / 2;
            break;
        case Graphics.VCENTER | Graphics.LEFT:
            anchorY = height / 2;
            break;
        case Graphics.VCENTER | Graphics.RIGHT:
            anchorX = width;
            anchorY = height / 2;
            break;
        case Graphics.TOP | Graphics.HCENTER:
            anchorX = width / 2;
            break;
        case Graphics.TOP | Graphics.RIGHT:
            anchorX = width;
            break;
        case Graphics.BOTTOM | Graphics.HCENTER:
            anchorX = width / 2;
            anchorY = height;
            break;
        case Graphics.BOTTOM | Graphics.LEFT:
            anchorY = height;
            break;
        case Graphics.BOTTOM | Graphics.RIGHT:
            anchorX = width;
            anchorY = height;
            break;
        default:
            break;
        }

        g.setClip(x - anchorX, y - anchorY, width, height);
        g.drawImage(i, (x - srcx) - anchorX, (y - srcy) - anchorY, Graphics.TOP | Graphics.LEFT);
        // Restores the caller's clip, because setClip replaces the clip rather than intersecting
        // it.
        g.setClip(cp[0], cp[1], cp[2], cp[3]);  
    }

    public final void hideNotify() {
        engine.pause();
    }

    public final void showNotify() {
        // Only a paused engine resumes: the first showing comes during the splash.
        if (GameEngine.running && engine.state == 2)
            engine.resume();
    }
}
