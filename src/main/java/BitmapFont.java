/*
 * Renders text by copying 4x8 glyphs from a font sheet's pixel array into a destination pixel
 * buffer. A character's glyph is found by its position in charTable and read from columns 4*index
 * to 4*index+3 of the sheet. drawString and drawChar fetch a SpriteSheet's pixels, call drawGlyph
 * per character, then store the buffer back with setPixels.
 */
import game.engine.SpriteSheet;

public class BitmapFont {
	short[] pixelData;
	/**
	 * Width of the font sheet in pixels: the 46 entries of charTable times 4 columns give 184, so
	 * adding it moves one glyph row down.
	 */
	static final int ROW_STRIDE = 184;
	
	char[] charTable = {
		'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
		'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
		'u', 'v', 'w', 'x', 'y', 'z', '.', ',', '?', '!', 
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
		 ':', ' ', 'ä','ö','ü','ß'
	};

	public BitmapFont() {
		try {
			pixelData = new SpriteSheet("font4.mbp").getPixels();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	public void drawChar(SpriteSheet dest, int x, int y, char ch) {
		short[] buf = dest.getPixels();
		drawGlyph(buf, x, y, dest.getWidth(), ch);
		dest.setPixels(buf); 
	}

	// Copies a 4x8 glyph; unknown characters fall back to the first glyph
	public void drawGlyph(short[] dest, int x, int y,
	                         int destStride, char ch) {
		int destOffset = y * destStride + x;
		int glyphIndex = -1;
		for (int i = 0; i < charTable.length; i++) {
			if (ch == charTable[i]) glyphIndex = i;
		}		
		if (glyphIndex < 0) glyphIndex = 0;
		// For example 'c' has index 2, so its glyph starts at column 8.
		int srcOffset = (glyphIndex << 2); 
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 4; col++) {
				// No clipping is done, so the whole 4x8 glyph must lie inside dest.
				dest[destOffset + col] = pixelData[srcOffset + col];
			}
			destOffset += destStride;
			srcOffset  += ROW_STRIDE;
		}
	}

	
	public void drawString(SpriteSheet dest, String text, int x, int y) {
		short[] buf = dest.getPixels();		
		char[] chars = new char[text.length()];
		text.getChars(0, text.length(), chars, 0);
		int destStride = dest.getWidth();		
		for (int j = 0; j < chars.length; j++) {
			drawGlyph(buf, x + (j << 2), y, destStride, chars[j]);
		}
		dest.setPixels(buf);
	}
	
}
