import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Item icons placed by the menu while it draws, stamped over it afterwards from /bin/icons.png (16x16 each). */
public final class Cursor {
    public int x;
    public int y;
    private final Vector stamps = new Vector();
    private final Image icons = Dialog.loadImage("icons", true);

    /** Places icon number icon, centred on x, y. */
    public final void setAnimation(int icon) {
        stamps.addElement(new int[] {x, y, icon});
    }

    public final void draw(Graphics g) {
        for (int i = 0; i < stamps.size(); i++) {
            int[] stamp = (int[]) stamps.elementAt(i);
            g.drawRegion(icons, stamp[2] * 16, 0, 16, 16, 0, stamp[0], stamp[1], Graphics.HCENTER | Graphics.VCENTER);
        }
        stamps.removeAllElements();
    }
}
