/*
 * Exercises the game's rules with JUnit: path finding, level setup, walker movement, high-score
 * insertion, menu wrapping and snow path drawing. The path tests share the helper length, which
 * loads a start and a target into a GameBoard, calls updatePath and reads the pathFinder's
 * pathLength. The randomized test checks that result against Paths.toNearestHole run on a mirror
 * grid. The other tests drive the midlet through a Phone object, pressing keys, choosing commands
 * and advancing ticks, and reach fields by name through Phone.get and Phone.set.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest {

    @Test
    public void pathFinderFindsShortestPathsAroundObstacles() {
        // The fixed seed gives the same 300 boards on every run, so a failure repeats.
        Random random = new Random(7);
        GameBoard board = new GameBoard();
        for (int n = 0; n < 300; n++) {
            // cells mirrors board.grid in the values toNearestHole reads: 3 on an obstacle, 0 at
            // the start and 5 at the hole, while board.grid marks obstacles with 1.
            int[][] cells = new int[10][6];
            board.grid = new byte[10][6];
            for (int i = 0; i < 10; i++) {
                // Drops can land on the same cell, so a board holds at most ten obstacles.
                int c = random.nextInt(10);
                int r = random.nextInt(6);
                board.grid[c][r] = 1;
                cells[c][r] = 3;
            }
            int[] from = {random.nextInt(10), random.nextInt(6)};
            int[] to = {random.nextInt(10), random.nextInt(6)};
            board.grid[from[0]][from[1]] = board.grid[to[0]][to[1]] = 0;
            cells[from[0]][from[1]] = 0;
            cells[to[0]][to[1]] = 5;
            int steps = Paths.toNearestHole(cells, from, null);
            if (steps > 0) {
                // Each step counts 10, so a route of 4 steps must give a length of 40.
                assertEquals(10 * steps, length(board, from, to));
                // Stored from the hole back to the cell beside the start, on a board searched before.
                int[] step = {board.pathFinder.pathCols[0], board.pathFinder.pathRows[0]};
                assertArrayEquals(to, step);
                // Each stored cell must neighbour the one before it under Paths.adjacent, so the
                // route has no jumps.
                for (int s = 1; s < steps; s++) {
                    int[] next = {board.pathFinder.pathCols[s], board.pathFinder.pathRows[s]};
                    assertTrue(Paths.adjacent(step, next));
                    step = next;
                }
                // The start itself is not stored, so the last stored cell, at index steps - 1,
                // must touch it.
                assertTrue(Paths.adjacent(step, from));
                // The -1 just past the path marks its end, even though this board object was
                // searched in earlier rounds.
                assertEquals(-1, board.pathFinder.pathCols[steps]);
            }
        }
    }

    @Test
    public void pathFinderDiagonalsFollowColumnParity() {
        // From even column 2, one column over and one row up costs 10 but one row down costs 20;
        // from odd column 3 it is the reverse.
        assertEquals(10, length(new GameBoard(), new int[]{2, 3}, new int[]{3, 2}));
        assertEquals(20, length(new GameBoard(), new int[]{2, 3}, new int[]{3, 4}));
        assertEquals(10, length(new GameBoard(), new int[]{3, 3}, new int[]{4, 4}));
        assertEquals(20, length(new GameBoard(), new int[]{3, 3}, new int[]{4, 2}));
    }

    @Test
    public void pathFinderFindsNoPathToAWalledOffHole() {
        GameBoard board = new GameBoard();
        // With (0,0) in an even column, its only neighbours inside the board are (1,0) and (0,1),
        // so blocking both seals the corner.
        board.grid[1][0] = board.grid[0][1] = 1;
        // A target outside the sealed corner is still reached, in 5 steps from column 5.
        assertEquals(50, length(board, new int[]{5, 0}, new int[]{0, 2}));
        // An unreachable target leaves pathLength at 0.
        assertEquals(0, length(board, new int[]{5, 0}, new int[]{0, 0}));
        assertNull(board.pathFinder.findPath(0, 5, 0, 0));
    }

    @Test
    public void hardBoardsStartTwoWalkersOffTheHoles() throws Exception {
        Phone p = new Phone();
        // Set before any level starts, so each startLevel below builds with choice 1.
        p.midlet.menuCanvas.choice = 1;
        for (int i = 0; i < 300; i++) {
            p.midlet.boardCanvas.startLevel();
            // Every layout must hold exactly two cells of value 4 and one cell of value 5 for each
            // entry in targetCols.
            assertEquals(2, p.cells(4).length);
            assertEquals(p.midlet.boardCanvas.targetCols.length, p.cells(5).length);
        }
    }

    @Test
    public void walkerHeadsForTheNearestReachableHole() throws Exception {
        Phone p = new Phone().toMenu().startGame(0);
        GameCanvas3 board = p.midlet.boardCanvas;
        board.cellState = new int[10][6];
        board.cellState[9][5] = board.cellState[5][2] = board.cellState[0][0] = 5;
        // The two obstacles sit beside the hole at (9,5), while the hole at (0,0) lies next to the
        // walker's start at (1,0).
        board.cellState[8][5] = board.cellState[9][4] = 3;
        board.targetCols = new int[]{9, 5, 0};
        Phone.set(board, "targetRows", new int[]{5, 2, 0});
        Walker walker = ((Walker[]) Phone.get(board, "sprites"))[0];
        walker.column = 1;
        walker.row = 0;
        // The walker's own cell takes the same value 4 that the hard-board test counts.
        board.cellState[1][0] = 4;
        p.fireAt(5, 5);
        p.ticks(10);
        // After ten ticks, the corner hole, the nearest one, must read 50.
        assertEquals(50, board.cellState[0][0]);
    }

    @Test
    public void scoreFormInsertsIntoTheTopFiveAndScoreStoreReadsItBack() throws Exception {
        Phone p = new Phone();
        ScoreForm form = p.midlet.scoreForm;
        // Each case is a new score followed by the expected table, e.g. 35 goes in after 40 and
        // pushes 10 out, giving 50, 40, 35, 30, 20.
        int[][] cases = {{60, 60, 50, 40, 30, 20}, {35, 50, 40, 35, 30, 20}, {15, 50, 40, 30, 20, 15}, {10, 50, 40, 30, 20, 10}};
        for (int[] c : cases) {
            // The table and the flag are reset each round, so the cases do not depend on each
            // other.
            p.midlet.scoreStore.scores = new int[]{50, 40, 30, 20, 10};
            p.midlet.scoreStore.names = new String[]{"A", "B", "C", "D", "E"};
            p.midlet.boardCanvas.score = c[0];
            form.scoreInserted = false;
            form.nameField.setString("Ann");
            form.commandAction((Command) Phone.get(form, "okCommand"), form);
            assertArrayEquals("a score of " + c[0], new int[]{c[1], c[2], c[3], c[4], c[5]}, p.midlet.scoreStore.scores);
        }
        // Only the last case, 10, is left at the end; it ties the lowest entry, ranks after it and
        // falls off, so every name stays.
        assertArrayEquals("a tie ranks after", new String[]{"A", "B", "C", "D", "E"}, p.midlet.scoreStore.names);

        // A store built anew must read the table from case 10 back.
        p.midlet.scoreStore = new ScoreStore(p.midlet);
        assertArrayEquals(new String[]{"A", "B", "C", "D", "E"}, p.midlet.scoreStore.names);
        assertArrayEquals(new int[]{50, 40, 30, 20, 10}, p.midlet.scoreStore.scores);
        assertEquals("the saved name is offered again", "Ann", new ScoreForm(p.midlet).nameField.getString());
    }

    @Test
    public void menusWrapAndTheSubmitScreenOffersTheFormOnlyForARankingScore() throws Exception {
        Phone p = new Phone().toMenu();
        // Up from the first item wraps to index 6, and down from there wraps back to 0.
        p.press(Phone.UP);
        assertEquals(6, Phone.get(p.midlet.menuCanvas, "selectedIndex"));
        p.press(Phone.DOWN);
        assertEquals(0, Phone.get(p.midlet.menuCanvas, "selectedIndex"));

        p.startGame(0);
        p.midlet.scoreStore.scores = new int[]{50, 40, 30, 20, 10};
        p.walkIntoHole();
        p.choose("Submit Score");
        p.press(Phone.POUND);
        assertEquals("a score that ranks nowhere", 3, GameCanvas.state);
        assertSame(p.midlet.menuCanvas, p.midlet.display.getCurrent());

        p.startGame(0);
        p.walkIntoHole();
        // 20 beats the lowest entry, 10, so the score ranks and the form is shown.
        p.midlet.boardCanvas.score = 20;
        p.choose("Submit Score");
        p.press(Phone.POUND);
        assertSame(p.midlet.scoreForm, p.midlet.display.getCurrent());
    }

    @Test
    public void snowPathsFitTheirArrays() throws Exception {
        Phone p = new Phone();
        // An offscreen 240 by 320 image gives paint a Graphics without a display.
        Graphics g = Image.createImage(240, 320).getGraphics();
        // generateSnowPaths is private to GameCanvas, so it is reached by reflection and invoked
        // on menuCanvas.
        Method generate = GameCanvas.class.getDeclaredMethod("generateSnowPaths");
        generate.setAccessible(true);
        GameCanvas3 board = p.midlet.boardCanvas;
        // An index outside an array in generation or painting throws and fails the test, so 200
        // rounds look for paths that overrun their arrays.
        for (int i = 0; i < 200; i++) {
            assertNotNull(generate.invoke(p.midlet.menuCanvas));
            board.startLevel();
            board.loadImages();
            board.paint(g);
        }
    }

    /** The path length from one cell to another, through GameBoard as the board uses it. */
    private static int length(GameBoard board, int[] from, int[] to) {
        // Columns go into the X fields and rows into the Y fields, since from[0] indexes the first
        // dimension of grid.
        board.originX = from[0];
        board.originY = from[1];
        board.targetX = to[0];
        board.targetY = to[1];
        board.updatePath();
        return board.pathFinder.pathLength;
    }
}
