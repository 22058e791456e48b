import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Message boxes, panels and text helpers of the menus, and the small maths the actors share. */
public final class Dialog {
    private static final Random random = new Random();
    private static final Hashtable images = new Hashtable();

    /** A modal box in the middle of the screen (mode 0) or low on it (mode -1), with optional soft-key labels. */
    public static final void showMessage(Graphics g, String text, String left, String right, int rgb, int mode) {
        int y = mode == 0 ? 120 : 200;
        g.setClip(0, 0, 240, 320);
        drawPanel(g, 30, y, 180, 70, 0xe0202040);
        g.setColor(rgb);
        g.drawRect(30, y, 179, 69);
        drawWrapped(g, text, 40, y + 8, 160, 54);
        if (left != null) {
            g.drawString(left, 5, 315, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (right != null) {
            g.drawString(right, 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /** Text broken into lines of width w, as many lines as fit in height h. */
    public static final void drawWrapped(Graphics g, String text, int x, int y, int w, int h) {
        Font font = g.getFont();
        int start = 0;
        for (int lineY = y; start < text.length() && lineY + font.getHeight() <= y + h; lineY += font.getHeight()) {
            int end = start + 1;
            while (end < text.length() && font.substringWidth(text, start, end + 1 - start) <= w) {
                end++;
            }
            g.drawSubstring(text, start, end - start, x, lineY, Graphics.TOP | Graphics.LEFT);
            start = end;
        }
    }

    /** The image /bin/NAME.png, or null when it is missing; cached images are loaded once. */
    public static final Image loadImage(String name, boolean cached) {
        Image image = (Image) images.get(name);
        if (image == null) {
            try {
                image = Image.createImage("/bin/" + name + ".png");
            } catch (Exception e) {
                return null;
            }
            if (cached) {
                images.put(name, image);
            }
        }
        return image;
    }

    /** Boxes are [left, top, right, bottom]. */
    public static final boolean overlaps(short[] a, short[] b) {
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    /** True with probability value / range. */
    public static final boolean chance(int value, int range) {
        return random.nextInt(range) < value;
    }

    public static final int intSqrt(int n) {
        int root = 0;
        while ((root + 1) * (root + 1) <= n) {
            root++;
        }
        return root;
    }

    /** Moves a box relative to an actor's feet to world coordinates. */
    public static final void clampBox(short[] box, short x, short y) {
        box[0] += x;
        box[1] += y;
        box[2] += x;
        box[3] += y;
    }

    /** A filled panel whose colour's top byte is its alpha. */
    public static final void drawPanel(Graphics g, int x, int y, int w, int h, int argb) {
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        g.drawImage(Image.createRGBImage(pixels, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Text moved sideways by offset inside the clipped box rect = {0, x, y, w, h}. */
    public static final void drawTextBox(Graphics g, String text, int offset, int[] rect, int anchor) {
        g.setClip(rect[1], rect[2], rect[3], rect[4]);
        g.drawString(text, rect[1] + offset, rect[2], anchor);
        g.setClip(0, 0, 240, 320);
    }
}
