/*
 * Holds six shared images, a plain and an outline version for each of three colors, loaded from
 * /bin resources on demand. HomingEffect draws these fields directly, so loadImages has to run
 * before it draws.
 */
import javax.microedition.lcdui.Image;

public final class SpriteImages {
   public static Image blueImage = null;
   public static Image blueOutlineImage = null;
   public static Image redImage = null;
   public static Image redOutlineImage = null;
   public static Image greenImage = null;
   public static Image greenOutlineImage = null;

   public static final void loadImages() {
      // Each image loads only while its field is null, so repeated calls are cheap and retry any
      // image that failed. A failed load is swallowed and leaves the field null.
      if (blueImage == null) {
         try {
            blueImage = Image.createImage("/bin/blue.png");
         } catch (Exception e) {
         }
      }

      if (blueOutlineImage == null) {
         try {
            blueOutlineImage = Image.createImage("/bin/blue_out.png");
         } catch (Exception e) {
         }
      }

      if (redImage == null) {
         try {
            redImage = Image.createImage("/bin/red.png");
         } catch (Exception e) {
         }
      }

      if (redOutlineImage == null) {
         try {
            redOutlineImage = Image.createImage("/bin/red_out.png");
         } catch (Exception e) {
         }
      }

      if (greenImage == null) {
         try {
            greenImage = Image.createImage("/bin/green.png");
         } catch (Exception e) {
         }
      }

      if (greenOutlineImage == null) {
         try {
            greenOutlineImage = Image.createImage("/bin/green_out.png");
         } catch (Exception e) {
         }
      }

   }
}
