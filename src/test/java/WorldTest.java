import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class WorldTest extends GameTestBase {
    @Test
    public void smoke() throws Exception {
        assertNotNull(shown);
        step(5);
        hold(key(Canvas.RIGHT), 20);
        Image img = screen();
        int[] px = new int[240 * 320];
        img.getRGB(px, 0, 240, 0, 0, 240, 320);
        java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        b.setRGB(0, 0, 240, 320, px, 0, 240);
        javax.imageio.ImageIO.write(b, "png", new java.io.File("/tmp/shot.png"));
        System.out.println("hero " + hero.attrs[8] + "," + hero.attrs[9] + " state " + hero.attrs[3]);
    }
}
