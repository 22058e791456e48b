/*
 * Creates shared MIDP fonts once, together with layout measures derived from the bold small font
 * and a fixed sixteen-entry RGB colour table.
 */
import javax.microedition.lcdui.Font;

public final class UiFonts {

	public static final Font boldSmallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );
	public static final Font plainSmallFont = Font.getFont( Font.FACE_SYSTEM    , Font.STYLE_PLAIN, Font.SIZE_SMALL );

	public static final Font boldMediumFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM );

	public static final Font boldLargeFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE );

	public static final int lineHeight   = boldSmallFont.getHeight() - 1;

	/**
	 * The width of one wide character in the bold small font.
	 */
	public static final int wideCharWidth = boldSmallFont.stringWidth("\u5BBD");
	
	private static final int baseline = boldSmallFont.getBaselinePosition();
	/**
	 * Baseline minus half the line height. For example, a 13-pixel font with baseline 11 gives
	 * lineHeight 12 and centerOffset 11 - 6 = 5.
	 */
	public static final int centerOffset = baseline - ( lineHeight >> 1 );

    public static final int[] menuOffsets = {20, 33, 17};

	public static final int[] palette = {
		0xffff, 0x0, 0xff, 0xff00ff, 0x808080, 0x8000, 0xff00, 0x800000,
		0x80, 0x808000, 0x800080, 0xff0000, 0xc0c0c0, 0x8080, 0xffffff, 0xffff00 };

	public UiFonts() {
	}

}
