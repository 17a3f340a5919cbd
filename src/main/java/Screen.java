import javax.microedition.lcdui.Graphics;

/**
 * A full-screen state that GameCanvas runs: loadResources before it is shown, update and paint on
 * every tick, reset when it is left.
 */
public interface Screen {
    void loadResources();

    void update();

    void paint(Graphics g);

    void reset();
}
