import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation read from a .ani file: the image path, then the frame count of each sequence, each
 * ended by '|'. The image is cut into equal strips top to bottom, one per frame, the sequences one
 * after another.
 */
public class Animation {
    private Image image;
    private int[] frameCounts;//每个动作的帧数
    private int frameHeight;

    public Animation(String path) {
        String s = GameMain.instance.readText(path);
        int end = s.indexOf('|');
        image = DrawUtil.loadImage(null, s.substring(0, end).trim());
        frameCounts = DrawUtil.parseInts(s.substring(end + 1, s.lastIndexOf('|') + 1), '|');
        int frames = 0;
        for (int i = 0; i < frameCounts.length; i++) {
            frames += frameCounts[i];
        }
        frameHeight = image.getHeight() / frames;
    }

    static int getFrameCount(Animation anim, int sequence) {
        return anim.frameCounts[sequence];
    }

    /**
     * Draws a frame of a sequence centred on x, y, mirrored when flip is set.
     */
    static void draw(Animation anim, Graphics g, int x, int y, int sequence, int frame, boolean flip) {
        for (int i = 0; i < sequence; i++) {
            frame += anim.frameCounts[i];
        }
        g.drawRegion(anim.image, 0, frame * anim.frameHeight, anim.image.getWidth(), anim.frameHeight, flip ? 2 : 0, x, y,
                Graphics.HCENTER | Graphics.VCENTER);
    }
}
