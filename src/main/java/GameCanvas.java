import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen canvas and its loop. While state is not 0 the main menu runs; state 0 is the
 * world, which the subclass GameMain runs. Each key press is latched into keyCode for exactly one
 * tick, as the bit codes the screens test.
 */
public abstract class GameCanvas extends Canvas implements Runnable {
    static int keyCode;//当前按键
    static int state;//0 为游戏世界，其它为菜单
    static int loadSlot;//读取的存档，-1 为新游戏
    static boolean tgVisible = true;//是否显示tg图标
    static Font font;
    static int fontHeight, charWidth, charHeight;

    MIDlet midlet;
    int screenWidth, screenHeight;
    int tick;//循环计数
    boolean running = true;
    String[] saveNames = new String[3];//存档名，空存档以“空”结尾
    String aboutText = "关于本游戏&在城镇里和商人交谈，买卖道具，经营你的背包。&&版本 1.0";
    private Screen screen = null;
    private int nextKey;

    public GameCanvas(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        font = Font.getDefaultFont();
        fontHeight = charHeight = font.getHeight();
        charWidth = font.charWidth('中');
        state = 1;
        loadSlot = -1;
        readSaveNames();
    }

    /**
     * The slot names from RMS; an empty slot's name ends in 空.
     */
    void readSaveNames() {
        for (int i = 0; i < 3; i++) {
            saveNames[i] = "存档" + (i + 1) + (readSave(i) == null ? " 空" : "");
        }
    }

    abstract void startWorld();

    abstract void updateWorld();

    abstract void paintWorldState(Graphics g);

    public void run() {
        while (running) {
            step();
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One tick. Paint waits for it, since the phone may paint at any time.
     */
    private synchronized void step() {
        tick++;
        keyCode = nextKey;
        nextKey = 0;
        if (state != 0) {
            if (screen == null) {
                screen = MenuScreen.getInstance(this);
                screen.loadResources();
            }
            screen.update();
            if (state == 0) {// 菜单结束，进入游戏
                screen.reset();
                screen = null;
                startWorld();
            }
        } else {
            updateWorld();
        }
    }

    protected synchronized void paint(Graphics g) {
        if (screen != null) {
            screen.paint(g);
        } else if (state == 0) {
            paintWorldState(g);
        }
    }

    protected synchronized void keyPressed(int key) {
        if (key >= KEY_NUM0 && key <= KEY_NUM9) {
            nextKey = 128 << (key - KEY_NUM0);
        } else if (key == -6 || key == -7) {// 左右软键
            nextKey = key == -6 ? 32 : 64;
        } else {
            int a = getGameAction(key);
            nextKey = a == UP ? 1 : a == DOWN ? 2 : a == LEFT ? 4 : a == RIGHT ? 8 : a == FIRE ? 16 : 0;
        }
    }

    void resetKeys() {
        keyCode = 0;
    }

    void refresh() {
        repaint();
    }

    /**
     * Stops the music before the phone takes over.
     */
    void release() {
        GameMain.sound.play((byte) -1, -1);
    }

    void exitGame() {
        running = false;
        release();
        midlet.notifyDestroyed();
    }

    /**
     * A resource read as UTF-8.
     */
    String readText(String path) {
        try {
            InputStream in = getClass().getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                out.write(b);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The saved game of a slot, or null when the slot is empty.
     */
    static byte[] readSave(int slot) {
        try {
            RecordStore rs = RecordStore.openRecordStore("save" + slot, false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
