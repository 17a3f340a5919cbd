import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Runs the game in MicroEmulator's headless emulator inside the test's JVM and presses its keys
 * as a player does.
 */
class Phone {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static Vector messages = new Vector();// what the emulator reported, platformRequest among it
    private static boolean running = false;

    static int key(int gameAction) {
        return GameMain.instance.getKeyCode(gameAction);
    }

    static int up() { return key(Canvas.UP); }
    static int down() { return key(Canvas.DOWN); }
    static int left() { return key(Canvas.LEFT); }
    static int right() { return key(Canvas.RIGHT); }
    static int fire() { return key(Canvas.FIRE); }

    /**
     * Starts the MIDlet afresh, as the phone does, with the saves of earlier runs kept or deleted.
     */
    static GameMain start(boolean keepSaves) throws Exception {
        GameMain old = GameMain.instance;
        if (!keepSaves) {
            for (int i = 0; i < 3; i++) {
                try {
                    RecordStore.deleteRecordStore("save" + i);
                } catch (Exception e) {
                }
            }
        }
        MenuScreen.instance = null;// a new VM on the phone
        GameMain.musicEnabled = true;
        if (!running) {
            running = true;
            Message.addListener(new MessageListener() {
                public void showMessage(int level, String title, String text, Throwable throwable) {
                    messages.addElement(text);
                }
            });
            Thread t = new Thread() {
                public void run() {
                    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "GameMidlet"});
                }
            };
            t.setDaemon(true);
            t.start();
        } else {
            Field f = Common.class.getDeclaredField("instance");
            f.setAccessible(true);
            ((Common) f.get(null)).initMIDlet(true);
        }
        long end = System.currentTimeMillis() + 20000;
        while (GameMain.instance == old || GameMain.instance.tick < 2) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not start: " + messages);
            }
            Thread.sleep(10);
        }
        messages.removeAllElements();
        return GameMain.instance;
    }

    /** Starts a fresh game and skips the opening transition to the main menu. */
    static GameMain menu() throws Exception {
        GameMain game = start(false);
        press(fire());
        return game;
    }

    static void press(int key) throws InterruptedException {
        GameMain.instance.keyPressed(key);
        ticks(2);
    }

    static void press(int key, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Waits n ticks of the game loop, or until the game has ended. */
    static void ticks(int n) throws InterruptedException {
        int end = GameMain.instance.tick + n;
        while (GameMain.instance.tick < end && GameMain.instance.running) {
            Thread.sleep(5);
        }
    }

    /** How many of the emulator's messages report a request for the portal address. */
    static int portalRequests() throws InterruptedException {
        Thread.sleep(200);// the emulator reports it from a thread of its own
        int n = 0;
        for (int i = 0; i < messages.size(); i++) {
            if (((String) messages.elementAt(i)).endsWith("http://go.gamesite.example/gcomm1/portal/spchannel.do?url=http://games.gamesite.example/wap/s.do?j=3channel")) {
                n++;
            }
        }
        return n;
    }

    /** A field of the game's own classes, private ones included. */
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int getInt(Object o, String name) throws Exception {
        return ((Number) get(o, name)).intValue();
    }
}
