/*
 * Checks the table's ranking, the shipped language pack, glyph placement and the fade blend
 * directly, without the emulator.
 */
import static org.junit.Assert.*;

import game.engine.SpriteSheet;

import org.junit.Test;

public class RulesTest {
	@Test
	public void rankAndAddPlaceScoresAndDropTheLast() {
		HighScores table = new HighScores();
		table.init(5, 5000, 1000);
		// In 5000 down to 1000, 6000 beats the first entry and ranks 1, 3500 first beats 3000 at
		// index 2 and ranks 3, and 1000 ranks 0 because a tie does not place.
		assertEquals(1, table.rank(6000));
		assertEquals(3, table.rank(3500));
		assertEquals(0, table.rank(1000));
		// A score that does not rank leaves the table unchanged, last entry included.
		table.addScore("low", 500);
		assertEquals(1000, table.entryScores[4]);
		table.addScore("mid", 3500);
		table.addScore("top", 6000);
		assertArrayEquals(new int[] {6000, 5000, 4000, 3500, 3000}, table.entryScores);
		assertEquals("top", table.entryNames[0]);
		assertEquals("mid", table.entryNames[3]);
	}

	@Test
	public void shippedLanguagePackLoads() {
		LanguageFile pack = new LanguageFile();
		pack.load("language.dat");
		// The pack is expected to hold eight fixed strings and then the help lines, each at most
		// 24 characters from a small set.
		assertEquals(8 + pack.helpLineCount, pack.stringCount);
		assertEquals("level", pack.strings[2]);
		assertTrue(pack.soundIconX + 16 <= 56 && pack.vibrationIconX + 16 <= 56);
		for (int i = 8; i < pack.stringCount; i++) {
			assertTrue(pack.strings[i], pack.strings[i].length() <= 24 && pack.strings[i].matches("[a-z0-9.,?!: ]+"));
		}
	}

	@Test
	public void fontPlacesGlyphsFourPixelsApart() {
		BitmapFont font = new BitmapFont();
		SpriteSheet sheet = new SpriteSheet(16, 12, (short) 0x1234);
		font.drawString(sheet, "ab", 4, 2);
		short[] pixels = sheet.getPixels();
		for (int y = 0; y < 12; y++) {
			for (int x = 0; x < 16; x++) {
				boolean inText = x >= 4 && x < 12 && y >= 2 && y < 10;
				// Glyphs are 4 pixels wide and 8 tall, so "ab" at (4, 2) covers x 4 to 11 and y 2
				// to 9; the fill colour stays everywhere else.
				assertEquals(inText ? font.pixelData[(y - 2) * BitmapFont.ROW_STRIDE + x - 4] : 0x1234, pixels[y * 16 + x]);
			}
		}
	}

	@Test
	public void blendKeepsFullFadeAndDarkensOtherwise() {
		short[] src = new short[6144];
		short[] dest = new short[6144];
		src[0] = (short) 0xF8C4;
		src[1] = (short) 0x0FFF;
		TextScreen.blendPixels(dest, src, 15);
		// Fade 15 is expected to copy pixels but force alpha opaque, and fade 0 to give opaque
		// black 0xF000.
		assertEquals((short) 0xF8C4, dest[0]);
		assertEquals((short) 0xFFFF, dest[1]);
		TextScreen.blendPixels(dest, src, 7);
		assertEquals((short) 0xF040, dest[0]);
		TextScreen.blendPixels(dest, src, 0);
		assertEquals((short) 0xF000, dest[0]);
		assertEquals((short) 0xF000, dest[1]);
	}
}
