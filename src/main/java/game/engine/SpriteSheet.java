package game.engine;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * An image held as 16-bit ARGB 4444 pixels (0xF000 is opaque black). A .mbp resource holds the
 * width and height as two big-endian shorts, then the pixels row by row.
 */
public class SpriteSheet {
	int			width;
	int			height;
	short[]		pixels;

	public SpriteSheet(String file) throws IOException {
		DataInputStream in = new DataInputStream(SpriteSheet.class.getResourceAsStream("/" + file));
		width = in.readUnsignedShort();
		height = in.readUnsignedShort();
		// Pixels are row-major: pixel (x, y) is at y * width + x.
		pixels = new short[width * height];
		for (int i = 0; i < pixels.length; i++) pixels[i] = in.readShort();
		in.close();
	}

	public SpriteSheet(int w, int h, short argb) {
		width = w;
		height = h;
		pixels = new short[w * h];
		fill(argb);
	}

	public short[] getPixels() {
		return pixels;
	}

	/**
	 * The given array becomes the sheet's pixels; it is not copied.
	 */
	public void setPixels(short[] data) {
		pixels = data;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void fill(short argb) {
		for (int i = 0; i < pixels.length; i++) pixels[i] = argb;
	}

	public SpriteSheet crop(int x, int y, int w, int h) {
		SpriteSheet part = new SpriteSheet(w, h, (short) 0);
		for (int row = 0; row < h; row++) {
			// The rectangle must lie inside the sheet, or arraycopy throws.
			System.arraycopy(pixels, (y + row) * width + x, part.pixels, row * w, w);
		}
		return part;
	}

	/**
	 * Draws the sheet with its alpha, each 4-bit channel widened to 8 bits.
	 */
	public void draw(Graphics g, int x, int y) {
		int[] rgb = new int[pixels.length];
		for (int i = 0; i < rgb.length; i++) {
			int p = pixels[i];
			// Masks drop the sign extension of the short, and multiplying by 0x11 turns each
			// nibble n into nn: 0xF8C4 gives 0x0F080C04, then 0xFF88CC44.
			rgb[i] = (((p & 0xF000) << 12) | ((p & 0x0F00) << 8) | ((p & 0x00F0) << 4) | (p & 0x000F)) * 0x11;
		}
		// processAlpha is true, so alpha 0 pixels leave the background.
		g.drawRGB(rgb, 0, width, x, y, width, height, true);
	}
}
