import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers shared by the screens. In the text drawn with the canvas, '*', '#' and '@' start
 * a colour and '/' ends it; '&' starts a new line wherever text is broken into lines.
 */
public class DrawUtil {
    private static final Random random = new Random();
    private static final String MARKS = "*#@/";
    private static final int[] MARK_COLORS = {0xFF3000, 0x0050FF, 0x008000};//*红 #蓝 @绿

    /**
     * Keeps an image that is already loaded, else loads it from the resources.
     */
    static Image loadImage(Image image, String path) {
        if (image != null) {
            return image;
        }
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    static int random(int n) {
        return random.nextInt(n);
    }

    /**
     * Draws strip frame of an image cut into strips h high, top to bottom.
     */
    static void drawFrame(Graphics g, Image image, int x, int y, int w, int h, int frame) {
        g.drawRegion(image, 0, frame * h, w, h, 0, x, y, 0);
    }

    static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
    }

    /**
     * A two-pixel frame, filled when asked: style 3 is light, the others dark.
     */
    static void drawBox(Graphics g, int x, int y, int w, int h, boolean filled, int style) {
        if (filled) {
            g.setColor(style == 3 ? 0xF0E0B0 : 0x203048);
            g.fillRect(x, y, w, h);
        }
        g.setColor(style == 3 ? 0x806030 : 0xC0C8E0);
        g.drawRect(x, y, w - 1, h - 1);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
    }

    /**
     * Text with colour markup, in the current colour outside it.
     */
    static void drawText(GameCanvas canvas, Graphics g, String text, int x, int y, int anchor) {
        int base = g.getColor();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int mark = MARKS.indexOf(c);
            if (mark == 3) {
                g.setColor(base);
            } else if (mark >= 0) {
                g.setColor(MARK_COLORS[mark]);
            } else {
                g.drawChar(c, x, y, anchor);
                x += GameCanvas.font.charWidth(c);
            }
        }
        g.setColor(base);
    }

    /**
     * Text in color with a one-pixel outline in outline.
     */
    static void drawText(Graphics g, String text, int x, int y, int anchor, int color, int outline) {
        g.setColor(outline);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * One boxed row per option, centred in the area; the chosen row is filled.
     */
    static void drawList(GameCanvas canvas, String[] options, Graphics g, int cursor, int x, int y, int w, int h, boolean center) {
        int rowHeight = GameCanvas.fontHeight + 8;
        y += (h - rowHeight * options.length) / 2;
        for (int i = 0; i < options.length; i++) {
            drawBox(g, x, y + i * rowHeight, w, rowHeight, i == cursor, 3);
            g.setColor(i == cursor ? 0x000000 : 0xFFFFFF);
            g.drawString(options[i], center ? x + (w - GameCanvas.font.stringWidth(options[i])) / 2 : x + 6, y + i * rowHeight + 4, 0);
        }
    }

    /**
     * The lines that fit in the area, from line first on. Returns the first line shown, kept
     * within the text.
     */
    static int drawScrollText(GameCanvas canvas, Graphics g, String[] lines, int first, int x, int y, int w, int h, boolean center) {
        int rows = h / GameCanvas.fontHeight;
        if (first > lines.length - rows) {
            first = lines.length - rows;
        }
        if (first < 0) {
            first = 0;
        }
        for (int i = first; i < lines.length && i < first + rows; i++) {
            g.drawString(lines[i], center ? x + (w - GameCanvas.font.stringWidth(lines[i])) / 2 : x, y + (i - first) * GameCanvas.fontHeight, 0);
        }
        return first;
    }

    /**
     * Digits cut from an image of the ten digits side by side.
     */
    static void drawNumber(Graphics g, Image digits, int x, int y, String number, int gap, boolean center) {
        int w = digits.getWidth() / 10;
        if (center) {
            x -= number.length() * (w + gap) / 2;
        }
        for (int i = 0; i < number.length(); i++) {
            g.drawRegion(digits, (number.charAt(i) - '0') * w, 0, w, digits.getHeight(), 0, x + i * (w + gap), y, 0);
        }
    }

    /**
     * A box with the text and 是 / 否 below it; cursor 1 is 是. Returns where the pointer goes.
     */
    static int[] drawConfirm(GameMain owner, String text, Graphics g, int cursor) {
        int y = drawTextBox(owner, g, text, -1, 1);
        g.drawString("是", owner.screenWidth / 3, y, 0);
        g.drawString("否", owner.screenWidth * 2 / 3, y, 0);
        return new int[] {owner.screenWidth * (cursor == 1 ? 1 : 2) / 3 + GameCanvas.charWidth + 2, y + owner.lineHeight / 2};
    }

    /**
     * A light box across the screen with the text and room for extraRows more lines; y -1 centres
     * it. Returns the y of the first extra row.
     */
    static int drawTextBox(GameCanvas canvas, Graphics g, String text, int y, int extraRows) {
        String[] lines = wrapText(text, canvas.screenWidth - 40, canvas);
        int h = (lines.length + extraRows) * GameCanvas.fontHeight + 10;
        if (y < 0) {
            y = (canvas.screenHeight - h) / 2;
        }
        drawBox(g, 10, y, canvas.screenWidth - 20, h, true, 3);
        g.setColor(0x000000);
        for (int i = 0; i < lines.length; i++) {
            drawText(canvas, g, lines[i], 20, y + 5 + i * GameCanvas.fontHeight, 0);
        }
        return y + 5 + lines.length * GameCanvas.fontHeight;
    }

    /**
     * The numbers of a list in which each number is ended by sep, as in "8|4|".
     */
    static int[] parseInts(String list, char sep) {
        int n = 0;
        for (int i = list.indexOf(sep); i >= 0; i = list.indexOf(sep, i + 1)) {
            n++;
        }
        int[] values = new int[n];
        for (int i = 0, start = 0; i < n; i++) {
            int end = list.indexOf(sep, start);
            values[i] = Integer.parseInt(list.substring(start, end).trim());
            start = end + 1;
        }
        return values;
    }

    /**
     * Breaks text into lines no wider than width; '&' and a line end start a new line.
     */
    static String[] wrapText(String text, int width, GameCanvas canvas) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean newLine = c == '&' || c == '\n';
            int cw = GameCanvas.font.charWidth(c);
            if (newLine || w + cw > width) {
                lines.addElement(line.toString());
                line.setLength(0);
                w = 0;
            }
            if (!newLine && c != '\r') {
                line.append(c);
                w += cw;
            }
        }
        lines.addElement(line.toString());
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
