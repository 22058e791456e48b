import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A row of equal tiles in one image; map.bin holds its image name and tile size. */
public final class TileSet {
    private Image image;
    private int tileWidth;
    private int tileHeight;

    public static final TileSet load(DataInputStream in) throws IOException {
        TileSet set = new TileSet();
        set.image = Dialog.loadImage(in.readUTF(), true);
        set.tileWidth = in.readByte();
        set.tileHeight = in.readByte();
        return set;
    }

    public final void drawFrame(Graphics g, int frame, int x, int y, int anchor, int transform) {
        g.drawRegion(image, frame * tileWidth, 0, tileWidth, tileHeight, transform, x, y, anchor);
    }
}
