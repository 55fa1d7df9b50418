public final class GameBoard {

    /**
     * Ten columns of six rows, as the board's cells; AStarFinder indexes it as grid[column][row],
     * with 0 for an open cell.
     */
    byte[][] grid = new byte[10][6];
    int originX;
    int originY;
    int targetX;
    int targetY;
    AStarFinder pathFinder;

    public GameBoard() {
        pathFinder = new AStarFinder();
    }

    public final void updatePath() {
        pathFinder.setMap(grid, grid[0].length, grid.length);
        // The arguments are passed in row/column order as findPath expects them; the path lands in
        // pathFinder.pathRows and pathCols.
        pathFinder.findPath(originY, originX, targetY, targetX);
    }
}
