/**
 * Search node for AStarFinder: cell position, g, h and f costs, and a parent link.
 */
final class PathNode {

    int fCost;
    int gCost;
    int hCost;
    int column;
    int row;
    PathNode parent;

    PathNode() {
    }
}
