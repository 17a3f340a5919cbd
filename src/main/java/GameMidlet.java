import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it creates the game canvas, shows it and runs its loop.
 */
public class GameMidlet extends MIDlet {
    private GameMain canvas = null;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameMain(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        canvas.running = false;
        canvas.release();
    }
}
