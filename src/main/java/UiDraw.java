/*
 * Draws menu panels from the static panels table: drawElement paints one rectangle with its fill,
 * outline and caption, drawHighlight frames a chosen element in yellow, and drawText writes a
 * string inside an element, scrolling it when it is too wide. Every position is shifted by offsetX
 * and offsetY, and setFrame/setFrameAlt override an element's colours until they are changed
 * again. drawText keeps scroll state per key in a Hashtable and compares it with Game.frameCounter
 * to tell whether a scroll is still running.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The layouts of GameMenu's panels. Each element of panels[panel] is {x, y, width, height, frame,
 * alternate frame, highlight frame, alternate highlight frame[, caption]}: the frame is the fill
 * and the alternate frame the outline, both UiFonts.palette indices (-1 none); the caption, where
 * there is one, indexes captions. Unused element numbers are null.
 */
public final class UiDraw {
    /**
     * Subtracted from every element's x and y by all three draw methods, so setting it moves a
     * whole panel; the clip reset at the end of drawText ignores it.
     */
    public static int offsetX = 0;
    public static int offsetY = 0;
    /**
     * Indexed by element[8]; e.g. element 1 of panel 1 carries caption 0, the first string here.
     */
    private static final String[] captions = {"等级", "经验", "生命", "内力", "攻击", "防御", "金钱", "点数",
            "消耗", "装备", "其他", "使用", "出售", "道具", "数量", "金额"};
    /**
     * One array object shared as element 0 of panels 0, 2, 3 and 11, so a write into it through
     * getRect changes all four.
     */
    private static final short[] FRAME = {10, 40, 220, 250, 8, 12, -1, -1};
    /**
     * Panels 5, 7 and 10 are null, and element numbers must stay below 50 because the override
     * arrays hold 50 slots per panel.
     */
    public static short[][][] panels = {
            {FRAME, {20, 40, 200, 24, 13, 12, -1, -1}, null,
                    {60, 80, 120, 28, 7, 12, -1, -1}, {60, 116, 120, 28, 7, 12, -1, -1}, {60, 152, 120, 28, 7, 12, -1, -1},
                    {60, 188, 120, 28, 7, 12, -1, -1}, {60, 224, 120, 28, 7, 12, -1, -1}},
            {{30, 70, 180, 170, 12, 1, -1, -1},
                    {40, 88, 50, 16, -1, -1, -1, -1, 0}, {40, 107, 50, 16, -1, -1, -1, -1, 1},
                    {40, 130, 50, 16, -1, -1, -1, -1, 2}, {40, 146, 50, 16, -1, -1, -1, -1, 3},
                    {40, 162, 50, 16, -1, -1, -1, -1, 4}, {40, 178, 50, 16, -1, -1, -1, -1, 5},
                    {40, 194, 50, 16, -1, -1, -1, -1, 6}, {40, 213, 50, 16, -1, -1, -1, -1, 7}, null,
                    {36, 128, 168, 17, -1, -1, -1, -1}, {36, 144, 168, 17, -1, -1, -1, -1},
                    {36, 160, 168, 17, -1, -1, -1, -1}, {36, 176, 168, 17, -1, -1, -1, -1}},
            {FRAME, {150, 50, 70, 72, 1, 12, -1, -1}, null, null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null,
                    {154, 54, 50, 16, -1, -1, -1, -1}, {154, 70, 50, 16, -1, -1, -1, -1},
                    {154, 86, 50, 16, -1, -1, -1, -1}, {154, 102, 50, 16, -1, -1, -1, -1}, null,
                    {20, 220, 200, 40, 12, 1, -1, -1},
                    {20, 130, 120, 20, -1, -1, -1, -1}, {20, 152, 120, 20, -1, -1, -1, -1},
                    {20, 174, 120, 20, -1, -1, -1, -1},
                    {22, 132, 40, 16, -1, -1, -1, -1}, null, {64, 132, 76, 16, -1, -1, -1, -1},
                    {22, 154, 40, 16, -1, -1, -1, -1}, null, {64, 154, 76, 16, -1, -1, -1, -1},
                    {22, 176, 40, 16, -1, -1, -1, -1}, null, {64, 176, 76, 16, -1, -1, -1, -1},
                    {144, 130, 4, 64, 4, -1, -1, -1}, null,
                    {204, 54, 16, 16, -1, -1, -1, -1}, {204, 70, 16, 16, -1, -1, -1, -1},
                    {204, 86, 16, 16, -1, -1, -1, -1}, {204, 102, 16, 16, -1, -1, -1, -1}},
            {FRAME, null, null, null,
                    {20, 50, 64, 20, 4, 12, 15, 11, 8}, {88, 50, 64, 20, 4, 12, 15, 11, 9}, {156, 50, 64, 20, 4, 12, 15, 11, 10},
                    null, null, null, null, null, null, null, null, null, null, null,
                    {20, 215, 200, 40, 12, 1, -1, -1}, null, null, null,
                    {20, 80, 180, 28, -1, -1, -1, -1}, {20, 110, 180, 28, -1, -1, -1, -1},
                    {20, 140, 180, 28, -1, -1, -1, -1}, {20, 170, 180, 28, -1, -1, -1, -1}, null,
                    {24, 84, 110, 20, -1, -1, -1, -1}, {140, 84, 50, 20, -1, -1, -1, -1}, null,
                    {24, 114, 110, 20, -1, -1, -1, -1}, {140, 114, 50, 20, -1, -1, -1, -1}, null,
                    {24, 144, 110, 20, -1, -1, -1, -1}, {140, 144, 50, 20, -1, -1, -1, -1}, null,
                    {24, 174, 110, 20, -1, -1, -1, -1}, {140, 174, 50, 20, -1, -1, -1, -1}, null,
                    {204, 80, 6, 118, 4, -1, -1, -1}},
            {{20, 60, 200, 200, 8, 12, -1, -1}},
            null,
            {{40, 70, 160, 180, 12, 1, -1, -1}},
            null,
            {{50, 130, 140, 50, 14, 1, -1, -1}, null, {50, 145, 140, 20, -1, -1, -1, -1}},
            {{80, 120, 80, 60, 8, 12, -1, -1}, null,
                    {88, 126, 64, 22, 4, 12, 15, 11, 11}, {88, 152, 64, 22, 4, 12, 15, 11, 12}},
            null,
            {FRAME, null, null, null, null, null, null, null, null, null,
                    {50, 72, 40, 24, 4, 12, -1, -1, 9}, {92, 72, 40, 24, 4, 12, -1, -1, 13},
                    null, null, null, null, null, null, null,
                    {20, 240, 200, 40, 12, 1, -1, -1}, null, null, null,
                    {20, 100, 180, 24, -1, -1, -1, -1}, {20, 126, 180, 24, -1, -1, -1, -1},
                    {20, 152, 180, 24, -1, -1, -1, -1}, {20, 178, 180, 24, -1, -1, -1, -1},
                    {20, 204, 180, 24, -1, -1, -1, -1},
                    {150, 46, 70, 18, -1, -1, -1, -1}, {204, 100, 6, 128, 4, -1, -1, -1},
                    {22, 100, 24, 24, -1, -1, -1, -1}, {50, 104, 90, 18, -1, -1, -1, -1},
                    {22, 126, 24, 24, -1, -1, -1, -1}, {50, 130, 90, 18, -1, -1, -1, -1},
                    {22, 152, 24, 24, -1, -1, -1, -1}, {50, 156, 90, 18, -1, -1, -1, -1},
                    {22, 178, 24, 24, -1, -1, -1, -1}, {50, 182, 90, 18, -1, -1, -1, -1},
                    {22, 204, 24, 24, -1, -1, -1, -1}, {50, 208, 90, 18, -1, -1, -1, -1},
                    {140, 104, 60, 18, -1, -1, -1, -1}, {140, 130, 60, 18, -1, -1, -1, -1},
                    {140, 156, 60, 18, -1, -1, -1, -1}, {140, 182, 60, 18, -1, -1, -1, -1},
                    {140, 208, 60, 18, -1, -1, -1, -1}},
            {{50, 120, 140, 90, 12, 1, -1, -1},
                    {60, 150, 50, 18, -1, -1, -1, -1, 14}, {60, 175, 50, 18, -1, -1, -1, -1, 15}, null,
                    {110, 150, 70, 18, 14, 1, -1, -1}, {110, 175, 70, 18, 14, 1, -1, -1},
                    {60, 125, 120, 18, -1, -1, -1, -1}}};
    /** Frame overrides set by setFrame/setFrameAlt, stored plus one so that 0 means none. */
    private static final short[][] frames = new short[panels.length][50];
    private static final short[][] altFrames = new short[panels.length][50];
    /** The scroll of each key: {offset, the Game.frameCounter it was last drawn in}. */
    private static final Hashtable scrolls = new Hashtable();

    /**
     * Returns the table's own array, not a copy, so a caller that writes into it changes the
     * layout for every later draw.
     */
    public static final short[] getRect(int panel, int element) {
        return panels[panel][element];
    }

    /**
     * Index 6 of the element; -1 in most elements, and 15 only in the captioned buttons with
     * captions 8 to 12.
     */
    public static final short getHighlightFrame(int panel, int element) {
        return panels[panel][element][6];
    }

    public static final short getHighlightFrameAlt(int panel, int element) {
        return panels[panel][element][7];
    }

    /**
     * Stores frame + 1; e.g. frame 7 is kept as 8 and read back as 7 by drawElement, while frame
     * -1 is kept as 0, which removes the override so the table's own value shows again.
     */
    public static final void setFrame(int panel, int element, short frame) {
        frames[panel][element] = (short) (frame + 1);
    }

    public static final void setFrameAlt(int panel, int element, short frame) {
        altFrames[panel][element] = (short) (frame + 1);
    }

    /**
     * A null element draws nothing; the fill is painted before the outline so the outline stays
     * visible on top of it.
     */
    public static final void drawElement(Graphics g, int panel, int element) {
        short[] e = panels[panel][element];
        if (e == null) {
            return;
        }
        int fill = frames[panel][element] != 0 ? frames[panel][element] - 1 : e[4];
        int line = altFrames[panel][element] != 0 ? altFrames[panel][element] - 1 : e[5];
        int x = e[0] - offsetX;
        int y = e[1] - offsetY;
        if (fill >= 0) {
            g.setColor(UiFonts.palette[fill]);
            g.fillRect(x, y, e[2], e[3]);
        }
        if (line >= 0) {
            g.setColor(UiFonts.palette[line]);
            // drawRect covers width + 1 by height + 1 pixels, so both sizes are reduced by one to
            // keep the outline inside the filled area.
            g.drawRect(x, y, e[2] - 1, e[3] - 1);
        }
        if (e.length > 8) {
            g.setColor(0);
            // Caption in black, centred both ways; e.g. element {40, 88, 50, 16} with a 12-pixel
            // font puts the text's top at y 90 and its centre at x 65, before the offsets.
            g.drawString(captions[e[8]], x + e[2] / 2, y + (e[3] - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Two nested one-pixel yellow rectangles make a two-pixel border just inside the element;
     * offset, when not null, shifts it by {dx, dy}. The element must exist, as there is no null
     * check here.
     */
    public static final void drawHighlight(Graphics g, int panel, int element, short[] offset) {
        short[] e = panels[panel][element];
        int x = e[0] - offsetX + (offset == null ? 0 : offset[0]);
        int y = e[1] - offsetY + (offset == null ? 0 : offset[1]);
        g.setColor(0xffff00);
        g.drawRect(x, y, e[2] - 1, e[3] - 1);
        g.drawRect(x + 1, y + 1, e[2] - 3, e[3] - 3);
    }

    /**
     * Text in an element's rectangle, left (anchor 0) or centred (Graphics.TOP | Graphics.HCENTER),
     * with an outline colour or -1. Text wider than the rectangle scrolls sideways; key names what
     * it shows, each key scrolls on its own, and a key not drawn in the last frame starts over.
     */
    public static final void drawText(Graphics g, String text, int panel, int element, int anchor, int rgb, int outline, int key) {
        short[] e = panels[panel][element];
        Font font = g.getFont();
        int left = e[0] - offsetX;
        // Any anchor other than top-centre is treated as top-left.
        anchor = anchor == (Graphics.TOP | Graphics.HCENTER) ? anchor : Graphics.TOP | Graphics.LEFT;
        // Left-anchored text starts 2 pixels inside the rectangle; centred text is anchored at the
        // rectangle's middle.
        int x = anchor == Graphics.TOP + Graphics.LEFT ? left + 2 : left + e[2] / 2;
        int y = e[1] - offsetY + (e[3] - font.getHeight()) / 2;
        int width = font.stringWidth(text);
        // Scrolling starts once the text is wider than the rectangle less its 2-pixel margin on
        // each side.
        if (width > e[2] - 4) {
            int[] scroll = (int[]) scrolls.get(String.valueOf(key));
            // A stored scroll is kept only if it was drawn in this frame or the one before;
            // otherwise a new one starts at offset 0.
            if (scroll == null || scroll[1] < Game.frameCounter - 1) {
                scroll = new int[2];
                scrolls.put(String.valueOf(key), scroll);
            }
            scroll[1] = Game.frameCounter;
            // The offset grows by one per call and the text moves one pixel every two calls,
            // wrapping after width + 20 pixels so a 20-pixel gap passes first; e.g. width 150 and
            // offset 100 give 50 % 170 = 50, so x is left - 48. A key drawn twice in a frame
            // advances twice.
            x = left + 2 - scroll[0]++ / 2 % (width + 20);
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        // Clipped to the element so scrolled text and its outline cannot spill past the rectangle.
        g.setClip(left, e[1] - offsetY, e[2], e[3]);
        if (outline != -1) {
            g.setColor(outline);
            for (int d = 0; d < 4; d++) {
                // The outline is the text drawn once each one pixel left, right, up and down,
                // before the main text goes on top.
                g.drawString(text, x + (d == 0 ? -1 : d == 1 ? 1 : 0), y + (d == 2 ? -1 : d == 3 ? 1 : 0), anchor);
            }
        }
        g.setColor(rgb);
        g.drawString(text, x, y, anchor);
        // Resets to a fixed 240 by 320 area rather than to whatever clip the caller had set.
        g.setClip(0, 0, 240, 320);
    }
}
