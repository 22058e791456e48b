import javax.microedition.lcdui.Graphics;

/** An object on the map's item layer: props [0] tile set, [1] frame, [2] flags, [6]/[7] world x/y. */
public final class MapItem {
    /** Indexed by the item layer's value + 127 (values -127..-88). */
    public static MapItem[] items = new MapItem[40];
    public short[] props = new short[8];

    public final void draw(Graphics g, int x, int y) {
        TileMap.tileSets[props[0]].drawFrame(g, props[1], x, y, Graphics.TOP | Graphics.LEFT, 0);
    }
}
