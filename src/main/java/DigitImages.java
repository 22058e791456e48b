/*
 * Loads four digit images into static fields that every instance shares. Each call to
 * loadDigitImages loads only the images that are still null, so later constructions retry any
 * earlier failures. A load failure is swallowed and leaves that field null.
 */
import javax.microedition.lcdui.Image;

public final class DigitImages
{

	   public static Image digitImage1;
	    public static Image digitImage2;
	    public static Image digitImage3;
	    public static Image digitImage4;
	        

    public DigitImages()
    {
        loadDigitImages();
    }

    /**
     * Each null check lets repeated construction reuse images that are already loaded. An
     * exception leaves its field null without stopping the remaining loads.
     */
    public final void loadDigitImages()
    {
        if(digitImage1 == null)
            try
            {
                digitImage1 = Image.createImage("/bin/shuzi1.png");
            }
            catch(Exception exception) { }
        if(digitImage2 == null)
            try
            {
                digitImage2 = Image.createImage("/bin/shuzi2.png");
            }
            catch(Exception exception) { }
        if(digitImage3 == null)
            try
            {
                digitImage3 = Image.createImage("/bin/shuzi3.png");
            }
            catch(Exception exception) { }
        if(digitImage4 == null)
            try
            {
                digitImage4 = Image.createImage("/bin/shuzi4.png");
            }
            catch(Exception exception) { }
    }
}
