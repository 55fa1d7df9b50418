import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font read from a resource: the characters it holds (UTF), the glyph height (a byte),
 * then per character its width (a byte) and one short a row, the high bit on the left. Each
 * style draws the glyphs in one colour with a one-pixel outline in another.
 */
public final class BitmapFont {

	/**
	 * Characters in file order; a glyph's index here is its index in widths and glyphs.
	 */
	private String chars;
	private int[] widths;
	/** Glyph images by style and character, each with a one-pixel border for the outline. */
	private Image[][] glyphs;
	private int style;

	/**
	 * colours[s] is style s: the glyph colour, then the outline colour.
	 */
	static BitmapFont load(String name, int[][] colours) throws IOException {
		DataInputStream in = new DataInputStream(BitmapFont.class.getResourceAsStream(name));
		BitmapFont font = new BitmapFont();
		font.chars = in.readUTF();
		int height = in.readUnsignedByte();
		font.widths = new int[font.chars.length()];
		font.glyphs = new Image[colours.length][font.chars.length()];
		for (int c = 0; c < font.chars.length(); c++) {
			int w = font.widths[c] = in.readUnsignedByte();
			short[] rows = new short[height];
			for (int y = 0; y < height; y++) {
				rows[y] = in.readShort();
			}
			for (int s = 0; s < colours.length; s++) {
				// The image is two pixels wider and taller than the glyph so the outline fits on
				// every side; image pixel (x, y) shows glyph pixel (x - 1, y - 1). A 5 by 9 glyph
				// gives a 7 by 11 image.
				int[] argb = new int[(w + 2) * (height + 2)];
				for (int y = 0; y < height + 2; y++) {
					for (int x = 0; x < w + 2; x++) {
						if (isSet(rows, w, x - 1, y - 1)) {
							argb[y * (w + 2) + x] = 0xFF000000 | colours[s][0];
						} else if (isSet(rows, w, x - 2, y - 1) || isSet(rows, w, x, y - 1)
								|| isSet(rows, w, x - 1, y - 2) || isSet(rows, w, x - 1, y)) {
							// The outline goes on the four side neighbours of a set pixel, not the
							// diagonals; pixels that are neither stay 0, fully transparent.
							argb[y * (w + 2) + x] = 0xFF000000 | colours[s][1];
						}
					}
				}
				font.glyphs[s][c] = Image.createRGBImage(argb, w + 2, height + 2, true);
			}
		}
		in.close();
		return font;
	}

	private static boolean isSet(short[] rows, int w, int x, int y) {
		// Column 0 is bit 15, so x = 3 tests 0x1000; a glyph over 16 wide shows nothing past its
		// 16th column.
		return x >= 0 && x < w && y >= 0 && y < rows.length && (rows[y] & (0x8000 >> x)) != 0;
	}

	final void setStyle(int style) {
		this.style = style;
	}

	/**
	 * Draws text with gap pixels between letters, placed by the anchor's horizontal part, with y as
	 * its top. A character the font lacks advances like a space; a null text draws nothing.
	 */
	final void drawText(Graphics g, String text, int x, int y, int anchor, int gap) {
		if (text == null) {
			return;
		}
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			width += advance(chars.indexOf(text.charAt(i))) + gap;
		}
		if ((anchor & Graphics.HCENTER) != 0) {
			// width counts a gap after every character, the last one included: widths 5 and 6 with
			// gap 1 give 13, and centring moves x back 6.
			x -= width / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		}
		for (int i = 0; i < text.length(); i++) {
			int c = chars.indexOf(text.charAt(i));
			if (c >= 0) {
				// One pixel up and left, so the glyph's own pixels start at (x, y) and the outline
				// lies outside them.
				g.drawImage(glyphs[style][c], x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
			}
			x += advance(c) + gap;
		}
	}

	/** The width of the character at index c of the font, or of a space where c is -1. */
	private int advance(int c) {
		// Text with a character the font lacks needs a space in the font, or index -1 fails here.
		return c >= 0 ? widths[c] : widths[chars.indexOf(' ')];
	}
}
