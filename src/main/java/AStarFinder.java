import java.util.Vector;

/**
 * Finds the shortest path from A to B using A* star algorithm.
 */
public final class AStarFinder {

    /**
     * The fCost of the goal node when a path is found, 0 when none is.
     */
    public int pathLength;
    /**
     * If this map cell is = "emptyCell", that means it is an empty cell
     * e.g. an empty space, no wall.
     */
    private byte emptyCell = 0;
    /**
     * Size of a map cell.
     */
    private byte cellSize = 1;
    /**
     * Size of map.
     */
    private int mapCols = 0;
    private int mapRows = 0;
    /**
     * The byte array map.
     * 0 = empty cell, any other value blocks the cell.
     */
    private byte[][] grid;

    private int goalRow; // destination in grid co-ordinates
    private int goalCol;

    // Holds the calculated map path, if any; -1 marks a free slot, since 0 is a grid index.
    public int[] pathRows = new int[60];
    public int[] pathCols = new int[60];
    // Nodes which have already been checked
    private Vector closedSet = new Vector();
    // Nodes which are on the "to be checked" list
    private Vector openSet = new Vector();

    public AStarFinder() {
    }

    public final void setMap(byte[][] map, int mapWidth, int mapHeight) {
        this.grid = map;
        // mapRows is the inner (row) length and mapCols the outer (column) length, which is what
        // isWalkable checks against.
        mapRows = mapWidth;
        mapCols = mapHeight;

        // Clear the lists and the last path before a new search.
        closedSet.removeAllElements();
        openSet.removeAllElements();
        for (int kk = 0; kk < pathRows.length; kk++) {
            pathRows[kk] = -1;
            pathCols[kk] = -1;
        }
    }

    /**
     * Returns null when no path exists and a dummy array otherwise; the real path is in pathRows
     * and pathCols. "column" holds the outer grid index.
     */
    public final int[][] findPath(int startX, int startY, int endX, int endY) {
        int[][] result = {{0, 0}, {0, 0}};
        long firstMilli = System.currentTimeMillis();

        // Convert end (destination) into grid co-ordinates
        goalCol = endY / cellSize;
        goalRow = endX / cellSize;

        PathNode start = new PathNode();
        start.column = startY / cellSize;
        start.row = startX / cellSize;
        start.gCost = 0;
        start.hCost = heuristic(start.column, start.row);
        start.fCost = start.gCost + start.hCost;

        // Add the first square to examine
        openSet.addElement(start);
        PathNode current;
        PathNode adj;
        PathNode temp;
        int adjacentCol;
        int adjacentRow;
        while (true) {
            // Locate lowest F point in the entire "to be checked" list: O(n) complexity.
            current = null;
            // Sentinel above any reachable fCost; on a tie the earlier node in the list wins.
            int shortestPathCost = 999999999;
            for (int ii = 0; ii < openSet.size(); ii++) {
                if (((PathNode) openSet.elementAt(ii)).fCost < shortestPathCost) {
                    shortestPathCost = ((PathNode) openSet.elementAt(ii)).fCost;
                    current = (PathNode) openSet.elementAt(ii);
                }
            }
            // Nothing left to check: no path found.
            if (current == null) {
                pathLength = 0;
                return null;
            }
            // Does current square == end square? If so we've completed.
            if (current.column == endY / cellSize && current.row == endX / cellSize) {
                long unsignedLong = System.currentTimeMillis();
                // The steps are stored from goal back toward the start, and the start node itself
                // is left out.
                this.pathLength = current.fCost;
                temp = current;
                while (temp.parent != null) {
                    // Store the node in the first free path slot.
                    for (int kk = 0; kk < this.pathRows.length; kk++) {
                        if (this.pathRows[kk] == -1) {
                            this.pathCols[kk] = temp.column;
                            this.pathRows[kk] = temp.row;
                            break;
                        }
                    }
                    temp = temp.parent;
                }
                return result;
            }
            // Check the adjacent squares
            adj = current;
            // Straight moves: left/right/up/down
            adjacentCol = adj.column - 1;
            adjacentRow = adj.row;
            if (isWalkable(adjacentCol, adjacentRow)) {
                addOrUpdateNode(adj, adjacentCol, adjacentRow, 0);
            }
            adjacentCol = adj.column + 1;
            adjacentRow = adj.row;
            if (isWalkable(adjacentCol, adjacentRow)) {
                addOrUpdateNode(adj, adjacentCol, adjacentRow, 0);
            }
            adjacentCol = adj.column;
            adjacentRow = adj.row - 1;
            if (isWalkable(adjacentCol, adjacentRow)) {
                addOrUpdateNode(adj, adjacentCol, adjacentRow, 0);
            }
            adjacentCol = adj.column;
            adjacentRow = adj.row + 1;
            if (isWalkable(adjacentCol, adjacentRow)) {
                addOrUpdateNode(adj, adjacentCol, adjacentRow, 0);
            }
            // Diagonal moves depend on whether the column is even or odd
            if (adj.column % 2 == 0) {
                adjacentCol = adj.column - 1;
                adjacentRow = adj.row - 1;
                if (isWalkable(adjacentCol, adjacentRow)) {
                    addOrUpdateNode(adj, adjacentCol, adjacentRow, 1);
                }
                adjacentCol = adj.column + 1;
                adjacentRow = adj.row - 1;
                if (isWalkable(adjacentCol, adjacentRow)) {
                    addOrUpdateNode(adj, adjacentCol, adjacentRow, 1);
                }
            } else {
                adjacentCol = adj.column - 1;
                adjacentRow = adj.row + 1;
                if (isWalkable(adjacentCol, adjacentRow)) {
                    addOrUpdateNode(adj, adjacentCol, adjacentRow, 1);
                }
                adjacentCol = adj.column + 1;
                adjacentRow = adj.row + 1;
                if (isWalkable(adjacentCol, adjacentRow)) {
                    addOrUpdateNode(adj, adjacentCol, adjacentRow, 1);
                }
            }
            // Remove current from "open list" and add to "closed list" of checked nodes.
            closedSet.addElement(current);
            for (int jj = 0; jj < openSet.size(); jj++) {
                if (((PathNode) openSet.elementAt(jj)).column == current.column
                        && ((PathNode) openSet.elementAt(jj)).row == current.row) {
                    openSet.removeElementAt(jj);
                    break;
                }
            }
        }
    }

    /**
     * Updates (or creates and adds) a node to the open list.
     *
     * @param parentNode the node the move starts from
     * @param column the column of the node
     * @param row the row of the node
     * @param xAxis 0 for a straight move, 1 for a diagonal one
     */
    private void addOrUpdateNode(PathNode parentNode, int column, int row, int xAxis) {
        PathNode adjacencyNode = null; // the node being checked
        // Every move costs 10.
        int gCost = 0;
        // Straight and diagonal moves both cost 10, so xAxis has no effect on the cost.
        if (xAxis == 0) {
            gCost = parentNode.gCost + 10;
        } else if (xAxis == 1) {
            gCost = parentNode.gCost + 10;
        }
        int matchRow = row;
        int matchCol = column;
        // Is this node on the closed list?
        boolean onClosedList = false;
        for (int ii = 0; ii < closedSet.size(); ii++) {
            if (((PathNode) closedSet.elementAt(ii)).column == matchCol
                    && ((PathNode) closedSet.elementAt(ii)).row == matchRow) {
                onClosedList = true;
                break;
            }
        }
        // Only process nodes that have not been checked yet
        if (!onClosedList) {
            matchRow = row;
            matchCol = column;
            PathNode existingOpenNode = null;
            for (int ii = 0; ii < openSet.size(); ii++) {
                if (((PathNode) openSet.elementAt(ii)).column == matchCol
                        && ((PathNode) openSet.elementAt(ii)).row == matchRow) {
                    existingOpenNode = (PathNode) openSet.elementAt(ii);
                    break;
                }
            }
            // A) Existing open node found in the "open list"
            if (existingOpenNode != null) {
                // If the new G cost is below the existing one, re-parent and update g and f (g+h)
                if (gCost < existingOpenNode.gCost) {
                    existingOpenNode.parent = parentNode;
                    existingOpenNode.gCost = gCost;
                    existingOpenNode.fCost = gCost + existingOpenNode.hCost;
                }
            } else // B) Existing open node NOT found, so create it and add
                {
                adjacencyNode = new PathNode();
                adjacencyNode.parent = parentNode;
                adjacencyNode.gCost = gCost;
                adjacencyNode.hCost = heuristic(column, row);
                adjacencyNode.fCost = adjacencyNode.gCost + adjacencyNode.hCost;
                adjacencyNode.column = column;
                adjacencyNode.row = row;
                openSet.addElement(adjacencyNode);
            }
        }
    }

    private int heuristic(int xVal, int yVal) {
        // Manhattan distance from the cell (xVal column, yVal row) to the goal.
        return Math.abs(goalCol - xVal) + Math.abs(goalRow - yVal);
    }

    /**
     * Returns true if the cell lies inside the map and is empty.
     */
    private boolean isWalkable(int column, int row) {
        // The first index is limited by mapCols, the outer array length, and the second by
        // mapRows.
        if (column < 0 || column >= mapCols) {
            // Out of bounds: invalid column
            return false;
        } else if (row < 0 || row >= mapRows) {
            return false;
        } else if (grid[column][row] == emptyCell) {
            return true;
        }
        return false;
    }
}
