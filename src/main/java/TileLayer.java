import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The animations of one sprite sheet, read from layers.bin. An animation has a step (the distance
 * an actor moves per frame while it plays) and its frames. A frame row holds: image, region x, y,
 * w, h, draw offset x, y (from the actor's feet), duration in ticks, hit level (1..7 strikes), hit
 * type, the flag that lets hits resolve on the frame, a value, the body box (kind 1) and the attack
 * box (kind 2), both [left, top, right, bottom] relative to the actor's feet, facing right.
 */
public final class TileLayer {
    private static final int DURATION = 7;
    private static final int LEVEL = 8;
    private static final int HIT_TYPE = 9;
    private static final int FLAG = 10;
    private static final int VALUE = 11;
    private Image[] images;
    private byte[] steps;
    private short[][][] frames;

    public static final TileLayer load(DataInputStream in) throws IOException {
        TileLayer layer = new TileLayer();
        layer.images = new Image[in.readByte()];
        for (int i = 0; i < layer.images.length; i++) {
            layer.images[i] = Dialog.loadImage(in.readUTF(), true);
        }
        int animCount = in.readByte() & 255;
        layer.steps = new byte[animCount];
        layer.frames = new short[animCount][][];
        for (int a = 0; a < animCount; a++) {
            layer.steps[a] = in.readByte();
            layer.frames[a] = new short[in.readByte()][20];
            for (int f = 0; f < layer.frames[a].length; f++) {
                for (int k = 0; k < 20; k++) {
                    layer.frames[a][f][k] = k >= 1 && k <= 4 ? in.readShort() : in.readByte();
                }
            }
        }
        return layer;
    }

    /** Advances counters: [0] frame, [1] tick within the frame, [2] completed runs of the animation. */
    public final void applyFrame(short anim, short[] counters) {
        if (++counters[1] >= frames[anim][counters[0]][DURATION]) {
            counters[1] = 0;
            if (++counters[0] >= frames[anim].length) {
                counters[0] = 0;
                counters[2]++;
            }
        }
    }

    public final boolean checkFrame(int anim, int frame) {
        return frames[anim][frame][FLAG] != 0;
    }

    public final void drawFrame(Graphics g, int anim, int frame, int x, int y, boolean flip) {
        short[] f = frames[anim][frame];
        int left = flip ? x - f[5] - f[3] : x + f[5];
        g.drawRegion(images[f[0]], f[1], f[2], f[3], f[4], flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                left, y + f[6], Graphics.TOP | Graphics.LEFT);
    }

    public final short[] getBox(byte kind, int anim, int frame) {
        short[] box = new short[4];
        System.arraycopy(frames[anim][frame], 8 + kind * 4, box, 0, 4);
        return box;
    }

    public final int getFrameLevel(int anim, int frame) {
        return frames[anim][frame][LEVEL];
    }

    public final int getFrameValue(int anim, int frame) {
        return frames[anim][frame][VALUE];
    }

    public final int getHitType(int anim, int frame) {
        return frames[anim][frame][HIT_TYPE];
    }

    public final int getStep(int anim) {
        return steps[anim];
    }
}
