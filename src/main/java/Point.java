/**
 * Simple 2D point carrying X and Y coordinates as public fields.
 */
public final class Point {

    public int posX;
    public int posY;

    /**
     * The argument is ignored and both coordinates start at 0.
     */
    public Point(GameCanvas3 gamecanvas3) {
    }

    /**
     * True only when both coordinates match.
     */
    public final boolean sameAs(Point point) {
        if (posX == point.posX && posY == point.posY) {
            return true;
        } else {
            return false;
        }
    }
}
