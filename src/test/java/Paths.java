import java.util.Arrays;

/** Distances on the board by breadth-first search, with AStarFinder's neighbours. */
final class Paths {

    /** The other cells in a cell's column, and in the next columns on its row and the one beside. */
    static boolean adjacent(int[] a, int[] b) {
        // Neighbours in the next columns sit on the same row and, from an even column, the row
        // above, from an odd one the row below; six in all. The rule holds either way round.
        int side = a[0] % 2 == 0 ? -1 : 1;
        return (a[0] == b[0] && Math.abs(a[1] - b[1]) == 1)
                || (Math.abs(a[0] - b[0]) == 1 && (b[1] == a[1] || b[1] == a[1] + side));
    }

    /** Steps from the cell to the nearest hole (5), through cells that aren't obstacles (3), with
     *  an extra obstacle where blocked is not null; -1 where no hole can be reached. */
    static int toNearestHole(int[][] cells, int[] from, int[] blocked) {
        // The board is 10 columns by 6 rows.
        int[][] distance = new int[10][6];
        for (int[] column : distance) {
            Arrays.fill(column, -1);
        }
        // A cell is marked before it is queued, so each goes in once and 60 places suffice.
        int[][] queue = new int[60][];
        int head = 0;
        int tail = 0;
        distance[from[0]][from[1]] = 0;
        queue[tail++] = from;
        while (head < tail) {
            int[] cell = queue[head++];
            // Checked when dequeued, so a start on a hole gives 0; the start cell is never tested
            // for an obstacle.
            if (cells[cell[0]][cell[1]] == 5) {
                return distance[cell[0]][cell[1]];
            }
            for (int c = 0; c < 10; c++) {
                for (int r = 0; r < 6; r++) {
                    int[] next = {c, r};
                    if (distance[c][r] < 0 && adjacent(cell, next) && cells[c][r] != 3
                            && !(blocked != null && blocked[0] == c && blocked[1] == r)) {
                        distance[c][r] = distance[cell[0]][cell[1]] + 1;
                        queue[tail++] = next;
                    }
                }
            }
        }
        return -1;
    }
}
