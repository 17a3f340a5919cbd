/*
 * Runs the town once the menu hands over: startWorld builds the NPC heads, the bag and the money
 * from a save slot or a new game. Then on each tick updateWorld turns one latched key into an NPC
 * choice, a panel, or the closing of a message. While shopPanel is set it takes the keys and the
 * painting, and closePanel writes money and bag back to the slot in the same int layout startWorld
 * reads. Dialog text sits in three fields that paintDialog draws over the town. instance and
 * canvas both point at this one object, so static helpers can reach it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game canvas and the world: the NPCs of the town, their shops and the bag, the money, the
 * save slot and the dialogs drawn over everything. Money and bag change only in a panel, so the
 * game is saved when a panel closes.
 */
public class GameMain extends GameCanvas {
    static GameMain instance, canvas;
    static int money;//金币
    static Image cursorImage;//指针
    static int frameCount;
    static SoundPlayer sound;
    static boolean musicEnabled = true;
    /**
     * Labels for each soft-key set n of drawSoftKeys, left then right; a null left label is not
     * drawn.
     */
    private static final String[][] softKeys = {{"确定", "返回"}, {null, "返回"}, {"对话", "背包"}};

    Bag bag;
    ShopPanel shopPanel = null;
    String infoText = null;
    int lineHeight;
    private String message = null;//按任意键关闭的对话框
    private String tip = null;//短暂显示的提示
    private int tipTime;
    private int npcIndex;//选中的NPC，NPC i 开商店 i
    private int slot;//当前存档
    /**
     * Head images in the order of NpcLoader.npcs, so index i is both the NPC drawn in column i and
     * the one npcIndex picks.
     */
    private Image[] heads;

    public GameMain(MIDlet midlet) {
        super(midlet);
        instance = canvas = this;
        lineHeight = fontHeight;
        cursorImage = DrawUtil.loadImage(null, "/ui/cursor.png");
        sound = new SoundPlayer();
        // The volume is stored before play, since play applies the stored volume to the first
        // track.
        sound.setVolume(GameConfig.defaultVolume);
        if (musicEnabled) {
            sound.play((byte) 0, -1);
        }
    }

    /**
     * Loads the NPCs, then the save in loadSlot or a new game in the first empty slot.
     */
    void startWorld() {
        NpcLoader.loadNpcs();
        heads = new Image[NpcLoader.npcs.length];
        for (int i = 0; i < heads.length; i++) {
            heads[i] = DrawUtil.loadImage(null, NpcLoader.npcs[i].imgHead);
        }
        bag = new Bag();
        npcIndex = 0;
        slot = loadSlot;
        // A negative loadSlot means a new game; a slot whose record cannot be read also gives null
        // and falls through to a new game.
        byte[] save = slot < 0 ? null : readSave(slot);
        if (save != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(save));
                money = in.readInt();
                // The save is money, then (type, id, count) triples to the end. Each stack goes
                // straight into its type's list, bypassing addItem, so counts stay as saved and
                // nothing merges. A read error keeps the stacks read before it.
                while (in.available() > 0) {
                    ItemStack stack = new ItemStack(in.readInt(), in.readInt());
                    stack.count = in.readInt();
                    bag.getItems(stack.type).addElement(stack);
                }
            } catch (IOException e) {
            }
        } else {
            slot = 0;
            // Scanning down from slot 2 leaves the lowest empty slot; for example, slot 0 used and
            // slots 1 and 2 empty gives 1. With no empty slot, slot 0 is reused.
            for (int i = 2; i >= 0; i--) {
                if (saveNames[i].endsWith("空")) {
                    slot = i;
                }
            }
            money = 1000;
            // The item table must be loaded before createStack indexes into it.
            ItemDb.load();
            bag.addItem(ItemDb.createStack(3, 0), 1);// 任务物品
        }
    }

    void updateWorld() {
        frameCount++;
        // The tip lasts the 30 ticks showTip sets, counted down whether or not a key came; the
        // loop's 50 ms sleep makes that at least a second and a half.
        if (tipTime > 0 && --tipTime == 0) {
            tip = null;
        }
        if (keyCode == 0) {
            return;
        }
        // An open message swallows the key that closes it, so that press does nothing else.
        if (message != null) {
            message = null;
        } else if (shopPanel != null) {
            shopPanel.handleKey();
        } else {
            int n = NpcLoader.npcs.length;
            // keyCode holds one bit per key: 4, 8 and 16 are left, right and fire; 32 and 64 are
            // the soft keys; 2048, 4096 and 8192 are digits 4, 5 and 6 (128 shifted by the digit).
            switch (keyCode) {
                case 4:
                case 2048:
                    // Adding n before the modulo keeps the index non-negative, so left from 0
                    // wraps to n - 1; for example, 0 goes to 2 with three NPCs.
                    npcIndex = (npcIndex + n - 1) % n;
                    break;
                case 8:
                case 8192:
                    npcIndex = (npcIndex + 1) % n;
                    break;
                case 16:
                case 32:
                case 4096:
                    // The chosen NPC's index is the shop mode; -1 opens the bag instead.
                    openPanel(npcIndex);
                    break;
                case 64:
                    openPanel(-1);// 背包
                    break;
            }
        }
    }

    private void openPanel(int mode) {
        // ItemDb.load returns at once when the table is already in memory.
        ItemDb.load();
        shopPanel = new ShopPanel(this, mode);
    }

    /**
     * Back in the world after a panel: saves money and bag into the slot.
     */
    void closePanel() {
        infoText = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(money);
            // Types 0 to 4 in order match the five lists of Bag.
            for (int t = 0; t < 5; t++) {
                for (int i = 0; i < bag.getItems(t).size(); i++) {
                    ItemStack stack = (ItemStack) bag.getItems(t).elementAt(i);
                    out.writeInt(stack.type);
                    out.writeInt(stack.id);
                    out.writeInt(stack.count);
                }
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("save" + slot, true);
            // A new store's first record gets ID 1, which is the record readSave reads; later
            // saves replace it.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        // Refreshing the names lets the main menu show this slot as used and lets a later new game
        // skip it.
        readSaveNames();
    }

    void paintWorldState(Graphics g) {
        if (shopPanel != null) {
            shopPanel.paint(g);
            return;
        }
        paintWorld(g);
        paintOverlay(g);
        paintDialog(g, 0);
    }

    /**
     * The town: the NPCs side by side, head and name, the chosen one framed.
     */
    void paintWorld(Graphics g) {
        g.setColor(0x4A7040);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Each NPC gets an equal column; for example, 240 wide with 3 NPCs gives 80, and a 48-wide
        // head starts 16 into its column, its bottom on the screen's middle.
        int w = screenWidth / heads.length;
        for (int i = 0; i < heads.length; i++) {
            int x = i * w + (w - heads[i].getWidth()) / 2;
            int y = screenHeight / 2 - heads[i].getHeight();
            g.drawImage(heads[i], x, y, 0);
            DrawUtil.drawText(g, NpcLoader.npcs[i].name, i * w + w / 2, y + heads[i].getHeight() + 4, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0);
            if (i == npcIndex) {
                g.setColor(0xFFFF00);
                // drawRect spans w + 1 pixels, so + 7 leaves 4 pixels on either side of the head;
                // the height also takes in the name below it.
                g.drawRect(x - 4, y - 4, heads[i].getWidth() + 7, heads[i].getHeight() + fontHeight + 12);
            }
        }
    }

    void paintOverlay(Graphics g) {
        DrawUtil.drawText(g, "金币 " + money, 4, 4, 0, 0xFFFF00, 0);
        drawSoftKeys(g, 2);
    }

    /**
     * The soft-key labels: 0 confirm and back, 1 back only, 2 the world's talk and bag.
     */
    static void drawSoftKeys(Graphics g, int n) {
        // Labels are anchored by their bottom, 2 pixels above the screen edge.
        int y = canvas.screenHeight - 2;
        if (softKeys[n][0] != null) {
            DrawUtil.drawText(g, softKeys[n][0], 3, y, Graphics.BOTTOM | Graphics.LEFT, 0xFFFFFF, 0);
        }
        DrawUtil.drawText(g, softKeys[n][1], canvas.screenWidth - 3, y, Graphics.BOTTOM | Graphics.RIGHT, 0xFFFFFF, 0);
    }

    /**
     * The info line, the tip and the message, over everything else.
     */
    static void paintDialog(Graphics g, int n) {
        // The boxes are drawn in this order so a later one covers an earlier one: info near the
        // top, the tip a quarter down, the message centred.
        if (instance.infoText != null) {
            DrawUtil.drawTextBox(instance, g, instance.infoText, 2, 0);
        }
        if (instance.tip != null) {
            DrawUtil.drawTextBox(instance, g, instance.tip, instance.screenHeight / 4, 0);
        }
        if (instance.message != null) {
            DrawUtil.drawTextBox(instance, g, instance.message, -1, 0);
        }
    }

    void showMessage(String text) {
        message = text;
    }

    void showTip(String text) {
        tip = text;
        tipTime = 30;
    }

    void showInfo(String text, boolean show) {
        infoText = text;
    }
}
