import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing helpers shared by the canvases, for a 240x320 screen.
 */
public final class GfxUtil {

	static boolean soundOn;

	/** Colours of the menu background's bands, from top to bottom; made by init. */
	static int[] palette;

	// Set by the canvases; nothing reads them.
	static int mode, phase, speedA, speedB, speedC, speedD, anchor;

	/**
	 * Makes the palette: dark blues on which white text reads.
	 */
	static void init() {
		palette = new int[8];
		for (int i = 0; i < palette.length; i++) {
			// Each band is lighter than the one above: i = 0 gives 0x102050, i = 7 gives 0x2C5896.
			palette[i] = (0x10 + 4 * i) << 16 | (0x20 + 8 * i) << 8 | (0x50 + 10 * i);
		}
	}

	static void setMode(int m) {
		mode = m;
	}

	static void setAnchor(int a) {
		anchor = a;
	}

	/**
	 * The image from the jar's resources, or null where it can't be read.
	 */
	static Image loadImage(String name) {
		try {
			return Image.createImage(name);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * A null image draws nothing.
	 */
	static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
		if (img != null) {
			g.drawImage(img, x, y, anchor);
		}
	}

	static void clearBackground(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
	}

	static void fillBackground(Graphics g) {
		// Rounds up so the bands reach the bottom: 8 colours give bands of 40 rows.
		int band = (320 + palette.length - 1) / palette.length;
		for (int i = 0; i < palette.length; i++) {
			g.setColor(palette[i]);
			g.fillRect(0, i * band, 240, band);
		}
	}

	/**
	 * Draws value in digit images, at least count digits with leading zeros, one every spacing
	 * pixels from x.
	 */
	static void drawNumber(Graphics g, Image[] digits, int x, int y, int anchor, int spacing, int value, int count) {
		String text = Integer.toString(value);
		while (text.length() < count) {
			text = "0" + text;
		}
		for (int i = 0; i < text.length(); i++) {
			// digits needs an image for each of 0 to 9; a negative value's '-' gives index -3 and
			// fails. A value with more digits than count is drawn whole.
			drawImage(g, digits[text.charAt(i) - '0'], x + i * spacing, y, anchor);
		}
	}

	static void resetClip(Graphics g) {
		g.setClip(0, 0, 240, 320);
	}
}
