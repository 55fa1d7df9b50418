import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One walker on GameCanvas3's board: its cell, the neighbour cell it is stepping to, and its
 * frames.
 */
public final class Walker {

	GameCanvas3 canvas;
	int column, row;
	int goalCol, goalRow;
	int direction;
	int state;
	int done;
	/** Path length to each target. */
	int[] steps;
	GameBoard board;
	/** Frames 0 to 2 stand, 3 to 6 walk. */
	Image[] frontFrames, backFrames, maleFrames;
	/**
	 * By direction, the screen step of one walking frame: a quarter of the way to that neighbour
	 * in cellScreenX/cellScreenY, with GameCanvas3's signs applied. 0 and 1 are the row neighbours
	 * (29, 14 away); 2 and 5 the neighbours across the columns at about 35 to 38, 3 to 5 away;
	 * 3 and 4 those at about 6 to 9, 17 to 19 away.
	 */
	int[] dx = {7, 7, 9, 2, 2, 9};
	/**
	 * Four walking frames of these make one step: 4 × 7 = 28 and 4 × 4 = 16 come near the 29 and
	 * 14 of direction 0.
	 */
	int[] dy = {4, 4, 1, 4, 4, 1};

	Walker(GameCanvas3 canvas) {
		this.canvas = canvas;
	}

	/**
	 * The standing walker, front frames 0 to 2 in turn.
	 */
	final void draw(Graphics g, int x, int y) {
		// The canvas's frame counter drives the standing frames in turn: 0, 1, 2, 0.
		GfxUtil.drawImage(g, frontFrames[canvas.frame % 3], x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * The image drawn with a transform (2 is a mirror); null draws nothing.
	 */
	static void drawFlipped(Graphics g, Image img, int x, int y, int anchor, int transform) {
		if (img != null) {
			// The whole image is the region; the anchor places it after the transform.
			g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
		}
	}
}
