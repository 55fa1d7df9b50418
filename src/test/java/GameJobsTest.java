/*
 * Drives the running MIDlet through Phone, which starts Fama in MicroEmulator's headless host and
 * runs the ticker and key presses by hand. Each test walks a player's path (start-up, menus, board
 * turns, pause, score form, score server) and checks GameCanvas.state, menu labels, board cells
 * and stored scores. GameCanvas.state and GfxUtil.soundOn are static and outlive a Phone, so every
 * test builds a fresh Phone first. Steps must come in the order the screens take them. Paths gives
 * the expected walker distances.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/** One short test a job, played through the running MIDlet. */
public class GameJobsTest {

    @Test
    public void startShowsLoadingBarSoundPromptSplashAndMenu() throws Exception {
        Phone p = new Phone();
        // One ticker run adds barWidth / 10 to the progress, so it is past zero at once.
        p.tick();
        assertTrue(p.midlet.menuCanvas.progress > 0);
        // Ten more runs: when barWidth is a multiple of ten, ten increments fill the bar and the
        // eleventh run overall finds it full and shows the sound prompt, state 1.
        p.ticks(10);
        assertEquals("the loading bar fills in about a second", 1, GameCanvas.state);
        // STAR answers yes at the prompt and moves on to the splash, state 2.
        p.press(Phone.STAR);
        assertTrue(GfxUtil.soundOn);
        assertEquals(2, GameCanvas.state);
        p.press(Phone.FIRE);
        p.tick();
        assertEquals(3, GameCanvas.state);
        // The Sound label reads ON because the prompt was answered yes.
        assertArrayEquals(new String[]{"Start Game", "Instructions", "Sound ON", "Top Score", "Global Scorecard", "About Icefloe", "Exit"}, p.menu());

        // toMenu answers the prompt with POUND, which must clear the static soundOn left set
        // above.
        new Phone().toMenu();
        assertFalse("# answers no", GfxUtil.soundOn);
    }

    @Test
    public void menuScreensOpenAndReturn() throws Exception {
        Phone p = new Phone().toMenu();
        p.choose("Instructions");
        assertEquals(11, GameCanvas.state);
        p.press(Phone.STAR);
        assertEquals(3, GameCanvas.state);
        p.choose("About Icefloe");
        assertEquals(15, GameCanvas.state);
        p.press(Phone.FIRE);
        assertEquals(3, GameCanvas.state);
        // Scores are set directly, so the Top Score screen's values are known.
        p.midlet.scoreStore.scores = new int[]{50, 40, 30, 20, 10};
        p.choose("Top Score");
        assertEquals(13, GameCanvas.state);
        // The screen's list is a header followed by the five scores in stored order.
        assertArrayEquals(new String[]{"Score", "50", "40", "30", "20", "10"}, (String[]) Phone.get(p.midlet.menuCanvas, "scoreValues"));
        p.press(Phone.STAR);
        assertEquals(3, GameCanvas.state);
    }

    @Test
    public void soundItemTogglesAndSetsVolume() throws Exception {
        Phone p = new Phone().toMenu();
        // A fresh Phone answered no at start-up, so the item reads OFF until chosen.
        p.choose("Sound OFF");
        assertTrue(GfxUtil.soundOn);
        assertEquals("Sound ON", p.menu()[2]);
        p.press(Phone.RIGHT);
        assertEquals(5, p.midlet.config.volume);
        for (int i = 0; i < 6; i++) {
            // Six presses from 5 go no lower than 0: the volume holds at the bottom.
            p.press(Phone.LEFT);
        }
        assertEquals(0, p.midlet.config.volume);
        p.press(Phone.RIGHT);
        assertEquals(1, p.midlet.config.volume);
        // UP moves the selection off the Sound item.
        p.press(Phone.UP);
        p.press(Phone.RIGHT);
        assertEquals("only the Sound item sets the volume", 1, p.midlet.config.volume);
    }

    @Test
    public void startGameNormalAndHard() throws Exception {
        Phone p = new Phone().toMenu();
        // The selection starts on Start Game.
        p.press(Phone.FIRE);
        assertEquals("the story", 100, GameCanvas.state);
        p.press(Phone.FIRE);
        assertEquals("the mode screen", 200, GameCanvas.state);
        // LEFT picks Normal, as in Phone.startGame with mode 0.
        p.press(Phone.LEFT);
        p.press(Phone.FIRE);
        p.transition();
        assertSame(p.midlet.boardCanvas, p.midlet.display.getCurrent());
        // Cell value 4 marks a walker and 5 a hole; Normal has one walker.
        assertEquals(1, p.cells(4).length);
        int holes = p.cells(5).length;
        assertTrue(holes >= 2 && holes <= 4);
        assertEquals(1, p.midlet.boardCanvas.level);

        p = new Phone().toMenu().startGame(1);
        // Hard (mode 1) has two walkers.
        assertEquals(2, p.cells(4).length);
    }

    @Test
    public void turnPlacesObstacleAndWalkerStepsTowardNearestHole() throws Exception {
        Phone p = new Phone().toMenu().startGame(0);
        GameCanvas3 board = p.midlet.boardCanvas;
        // The starting cursor is read back as column 0, row 0.
        p.press(Phone.UP);
        p.press(Phone.LEFT);
        assertEquals(0, Phone.get(board, "savedCol"));
        assertEquals(0, Phone.get(board, "savedRow"));
        // Twelve presses each way end at column 9, row 5, the far corner of the 10 by 6 board, so
        // the cursor holds at the edge instead of wrapping.
        for (int i = 0; i < 12; i++) {
            p.press(Phone.DOWN);
            p.press(Phone.RIGHT);
        }
        assertEquals(9, Phone.get(board, "savedCol"));
        assertEquals(5, Phone.get(board, "savedRow"));

        int[] hole = p.cells(5)[0];
        p.fireAt(hole[0], hole[1]);
        // Firing on a hole leaves its value 5.
        assertEquals("fire on a hole places nothing", 5, board.cellState[hole[0]][hole[1]]);
        assertEquals("and starts no turn", (byte) 0, Phone.get(board, "phase"));

        int[] walker = p.cells(4)[0];
        // The chosen cell, once blocked, still leaves a hole reachable in at least two steps, so
        // the turn has a real step to check.
        int[] cell = emptyCellLeavingAPath(p, walker);
        // before is the distance with that cell already counted as an obstacle, as it will be once
        // placed.
        int before = Paths.toNearestHole(board.cellState, walker, cell);
        p.fireAt(cell[0], cell[1]);
        assertEquals(3, board.cellState[cell[0]][cell[1]]);
        // Ten runs give the walker time to finish its step.
        p.ticks(10);
        // After moving, the walker's cell holds either 4 or 50.
        int[] moved = p.cells(4).length > 0 ? p.cells(4)[0] : p.cells(50)[0];
        assertTrue("one cell", Paths.adjacent(walker, moved));
        // A distance one shorter than before means the step lay on a shortest path; null because
        // the obstacle is now on the board itself.
        assertEquals("along a shortest path", before - 1, Paths.toNearestHole(board.cellState, moved, null));
    }

    @Test
    public void trappedWalkerGivesNextLevelAndWalkerInHoleEndsTheGame() throws Exception {
        Phone p = new Phone().toMenu().startGame(0);
        GameCanvas3 board = p.midlet.boardCanvas;
        int[][] empty = p.cells(0);
        // Every empty cell but the first becomes an obstacle (3); firing on that last one leaves
        // the walker no free neighbour.
        for (int i = 1; i < empty.length; i++) {
            board.cellState[empty[i][0]][empty[i][1]] = 3;
        }
        p.fireAt(empty[0][0], empty[0][1]);
        p.tick();
        assertEquals("the level-over screen", 2, Phone.get(board, "endState"));
        p.transition();
        assertEquals(41, GameCanvas.state);
        assertArrayEquals(new String[]{"Next Level"}, p.menu());
        p.press(Phone.FIRE);
        p.transition();
        assertSame(board, p.midlet.display.getCurrent());
        assertEquals(2, board.level);
        // Trapping the walker scores one point.
        assertEquals(1, board.score);
        assertEquals(1, p.cells(4).length);
        // The earlier mass of obstacles is gone: the next level starts from a fresh board.
        assertTrue("a fresh board", p.cells(3).length <= 5);
        // The same settling runs that Phone.startGame uses after the transition.
        p.ticks(31);

        p.walkIntoHole();
        assertArrayEquals(new String[]{"Submit Score", "Menu"}, p.menu());
        p.choose("Menu");
        assertEquals(3, GameCanvas.state);
        // Going to the menu after a loss resets level and score to 0.
        assertEquals(0, board.level);
        assertEquals(0, board.score);
    }

    @Test
    public void quitToPauseMenuAndContinue() throws Exception {
        Phone p = new Phone().toMenu().startGame(0);
        GameCanvas3 board = p.midlet.boardCanvas;
        // Snapshot taken before pausing, to prove Continue restores the board exactly.
        int[][] cells = copy(board.cellState);
        p.press(Phone.STAR);
        p.transition();
        assertEquals(4, GameCanvas.state);
        assertArrayEquals(new String[]{"Continue Game", "New Game", "Main menu", "Exit"}, p.menu());
        p.choose("Continue Game");
        p.transition();
        assertSame(board, p.midlet.display.getCurrent());
        // Continue runs GameTask's kind 23, which clears quitting.
        assertFalse(board.quitting);
        assertArrayEquals(cells, board.cellState);

        board.score = 7;
        p.press(Phone.STAR);
        p.transition();
        p.choose("New Game");
        p.transition();
        assertSame(board, p.midlet.display.getCurrent());
        // New Game runs GameTask's kind 22: resetGame, then startLevel, hence score 0 and level 1.
        assertEquals(0, board.score);
        assertEquals(1, board.level);

        p.press(Phone.STAR);
        p.transition();
        p.choose("Main menu");
        // Main menu needs only a tick, not a transition.
        p.tick();
        assertEquals(3, GameCanvas.state);
        // With a game in progress the first item offers to continue it.
        assertEquals("Continue Game", p.menu()[0]);
    }

    @Test
    public void poundAndTheCodePauseTheBoard() throws Exception {
        Phone p = new Phone().toMenu().startGame(0);
        GameCanvas3 board = p.midlet.boardCanvas;
        p.press(Phone.POUND);
        // After POUND the frame counter holds still over a tick.
        int frame = board.frame;
        p.tick();
        assertEquals("paused", frame, board.frame);
        p.press(Phone.POUND);
        assertTrue(board.frame > frame);

        // Digit keys are pressed by their character codes, which MIDP's KEY_NUM constants match.
        p.press('1');
        // Eleven runs between '1' and '2' are too long for the code to count.
        p.ticks(11);
        for (char key = '2'; key <= '9'; key++) {
            p.press(key);
        }
        assertFalse("too slow", (Boolean) Phone.get(board, "paused"));
        // Each digit here takes one press, one tick each, so the code arrives in time.
        p.press('1');
        for (char key = '2'; key <= '9'; key++) {
            p.press(key);
        }
        assertTrue((Boolean) Phone.get(board, "paused"));
    }

    @Test
    public void submitScoreSavesItInTheTopFive() throws Exception {
        Phone p = new Phone().toMenu().startGame(0);
        p.midlet.scoreStore.scores = new int[]{50, 40, 30, 20, 10};
        p.walkIntoHole();
        // Set after the game, so the saved score is known: 34 here is stored as 35, and 24 below
        // as 25.
        p.midlet.boardCanvas.score = 34;
        p.choose("Submit Score");
        assertEquals(40, GameCanvas.state);
        p.press(Phone.STAR);
        ScoreForm form = p.midlet.scoreForm;
        assertSame(form, p.midlet.display.getCurrent());

        form.commandAction((Command) Phone.get(form, "okCommand"), form);
        assertArrayEquals("an empty name saves nothing", new int[]{50, 40, 30, 20, 10}, p.midlet.scoreStore.scores);
        assertEquals("Please fill up all information before submitting!", ((StringItem) form.get(form.size() - 1)).getText());

        form.nameField.setString("Ann");
        form.commandAction((Command) Phone.get(form, "okCommand"), form);
        // 35 slots in third place and 10 drops off.
        assertArrayEquals(new int[]{50, 40, 35, 30, 20}, p.midlet.scoreStore.scores);
        form.commandAction((Command) Phone.get(form, "okCommand"), form);
        assertArrayEquals("OK again keeps one entry", new int[]{50, 40, 35, 30, 20}, p.midlet.scoreStore.scores);
        // A new ScoreStore reads back the record store, so the scores and names were written, not
        // only held in memory.
        ScoreStore stored = new ScoreStore(p.midlet);
        assertArrayEquals(new int[]{50, 40, 35, 30, 20}, stored.scores);
        assertEquals("Ann", stored.names[2]);

        form.commandAction((Command) Phone.get(form, "cancelCommand"), form);
        p.transition();
        assertSame(p.midlet.menuCanvas, p.midlet.display.getCurrent());
        assertEquals(3, GameCanvas.state);

        p.startGame(0);
        p.walkIntoHole();
        p.midlet.boardCanvas.score = 24;
        p.choose("Submit Score");
        p.press(Phone.STAR);
        form.commandAction((Command) Phone.get(form, "okCommand"), form);
        assertArrayEquals("the next game's score goes in too", new int[]{50, 40, 35, 30, 25}, p.midlet.scoreStore.scores);
    }

    @Test
    public void sendScoreAndSeeTheGlobalList() throws Exception {
        final BlockingQueue<String> requests = new ArrayBlockingQueue<String>(10);
        // Port 0 takes any free port on the loopback address.
        HttpServer listener = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        listener.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = "World\n1. Ann 35\n2. B 9\n3. C 8\n4. D 7\n5. E 6\n6. F 5\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        listener.start();
        // With the proxy set to the local server, the emulator's requests to scores.example reach
        // it, and the request URI carries the full URL.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + listener.getAddress().getPort());
        try {
            Phone p = new Phone().toMenu().startGame(0);
            p.walkIntoHole();
            p.choose("Submit Score");
            p.press(Phone.STAR);
            ScoreForm form = p.midlet.scoreForm;
            form.nameField.setString("Bo Li");
            form.emailField.setString("bo@x.example");
            form.countryField.setString("NL");
            form.commandAction((Command) Phone.get(form, "okCommand"), form);
            String sent = requests.poll(10, TimeUnit.SECONDS);
            // The name's space becomes an underscore and the e-mail's @ is sent as %40.
            assertEquals("http://scores.example/backend/scoresubmission.asp?game=Plop!&name=Bo_Li&score="
                    + p.midlet.boardCanvas.score + "&email=bo%40x.example&country=NL", sent);
            // The submission runs on its own thread, so this waits up to five seconds for the
            // transition to begin.
            for (int i = 0; i < 500 && p.midlet.ticker.state != 2; i++) {
                Thread.sleep(10);
            }
            p.transition();
            assertEquals(3, GameCanvas.state);
            assertEquals("the fields stay for the next player", 3, form.size());

            p.choose("Global Scorecard");
            assertEquals(14, GameCanvas.state);
            p.press(Phone.STAR);
            p.transition();
            // This transition runs GameTask's kind 20, the score fetch.
            assertTrue(requests.poll(10, TimeUnit.SECONDS).contains("game=Plop!"));
            assertEquals(20, GameCanvas.state);
            assertEquals("World", p.midlet.menuCanvas.title);
            assertEquals("1. Ann 35", p.midlet.menuCanvas.rankLabels[0]);
            // The body splits into seven lines: the title "World" and six rows. The final newline
            // adds no empty line, so rows is max(5, 7 - 1) = 6 long.
            assertEquals(6, p.midlet.menuCanvas.rankLabels.length);
            p.press(Phone.DOWN);
            p.press(Phone.DOWN);
            // Six rows with five shown leave one as the largest scroll offset.
            assertEquals("scrolls to the last row", 1, Phone.get(p.midlet.menuCanvas, "scrollOffset"));
            p.press(Phone.STAR);
            assertEquals(3, GameCanvas.state);

            // With the server stopped the fetch fails and GameTask falls back to GBL_SCR_TIMEOUT.
            listener.stop(0);
            p.choose("Global Scorecard");
            p.press(Phone.STAR);
            p.transition();
            assertEquals("the notice again", 14, GameCanvas.state);
        } finally {
            listener.stop(0);
            // Cleared so later tests do not send requests through the stopped server.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void exitFromMainMenuAndPauseMenu() throws Exception {
        Phone p = new Phone().toMenu();
        p.choose("Exit");
        // After Exit the host no longer runs this MIDlet.
        assertNotSame(p.midlet, MIDletBridge.getCurrentMIDlet());

        p = new Phone().toMenu().startGame(0);
        p.press(Phone.STAR);
        p.transition();
        p.choose("Exit");
        assertNotSame(p.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void phonePauseAndResume() throws Exception {
        Phone p = new Phone().toMenu();
        p.midlet.pauseApp();
        p.midlet.startApp();
        // Resuming shows the same canvas that was up when the app was paused.
        assertSame(p.midlet.menuCanvas, p.midlet.display.getCurrent());
        p.startGame(0);
        p.midlet.pauseApp();
        p.midlet.startApp();
        assertSame(p.midlet.boardCanvas, p.midlet.display.getCurrent());
    }

    /**
     * The first empty cell that, blocked, keeps the walker at least two steps from a hole; -1 (no
     * hole reachable) is excluded too.
     */
    private static int[] emptyCellLeavingAPath(Phone p, int[] walker) {
        int[][] empty = p.cells(0);
        for (int i = 0; i < empty.length; i++) {
            if (Paths.toNearestHole(p.midlet.boardCanvas.cellState, walker, empty[i]) > 1) {
                return empty[i];
            }
        }
        throw new AssertionError("no such cell");
    }

    private static int[][] copy(int[][] cells) {
        // Row by row, so the snapshot shares no row arrays with the board, whose cells change in
        // place.
        int[][] result = new int[cells.length][];
        for (int i = 0; i < cells.length; i++) {
            result[i] = cells[i].clone();
        }
        return result;
    }
}
