import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Fama in MicroEmulator's Headless host and drives it as the timer and the player do: the
 * test runs the ticker itself, and the host paints the shown canvas.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35;

    final Fama midlet;

    Phone() throws InterruptedException {
        // Fama.state is static and would otherwise carry over from the previous test's MIDlet.
        Fama.state = 0;
        // Record stores kept in memory, on a 240x320 screen as GfxUtil draws for.
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "Fama"});
        midlet = (Fama) MIDletBridge.getCurrentMIDlet();
        while (midlet.display.getCurrent() == null) {
            Thread.sleep(5);
        }
        // The timer is stopped so only tick runs the ticker and nothing races the test.
        midlet.ticker.cancel();
    }

    /** One run of the ticker, then the host's pending screen changes and its paint of the shown canvas. */
    void tick() throws InterruptedException {
        midlet.ticker.run();
        CountDownLatch settled = new CountDownLatch(1);
        // callSerially runs after the host's pending events, so screen changes are in place before
        // the paint; after a second it paints anyway.
        midlet.display.callSerially(settled::countDown);
        settled.await(1, TimeUnit.SECONDS);
        Displayable shown = midlet.display.getCurrent();
        if (shown instanceof Canvas) {
            ((Canvas) shown).serviceRepaints();
        }
    }

    void ticks(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    /** A key held for one tick on the shown canvas. */
    void press(int key) throws InterruptedException {
        if (midlet.display.getCurrent() == midlet.boardCanvas) {
            // Board keys are released after the tick, so the board sees the key held for that
            // tick; the menu only gets the press.
            midlet.boardCanvas.keyPressed(key);
            tick();
            midlet.boardCanvas.keyReleased(key);
        } else {
            midlet.menuCanvas.keyPressed(key);
            tick();
        }
    }

    /** Ticks until a transition starts, waits for its work, then ticks until its screen hands over. */
    void transition() throws InterruptedException {
        // Up to 60 ticks for a transition to start, five seconds for its work, then up to 100
        // ticks for it to hand over.
        for (int i = 0; i < 60 && midlet.ticker.state != 2; i++) {
            tick();
        }
        midlet.transition.join(5000);
        for (int i = 0; i < 100 && midlet.ticker.state == 2; i++) {
            tick();
        }
        if (midlet.ticker.state == 2) {
            throw new AssertionError("the transition never ended");
        }
    }

    /** Loading bar, sound prompt answered no, splash: the main menu. */
    Phone toMenu() throws InterruptedException {
        // Eleven ticks fill the bar and show the prompt, # answers no, FIRE leaves the splash.
        ticks(11);
        press(POUND);
        press(FIRE);
        tick();
        return this;
    }

    /** From the main menu: Start Game, the story, the mode (0 Normal, 1 Hard), the board. */
    Phone startGame(int mode) throws InterruptedException {
        press(FIRE);
        press(FIRE);
        press(mode == 0 ? LEFT : RIGHT);
        press(FIRE);
        transition();
        // The wait the board needs before play.
        ticks(31);
        return this;
    }

    /** Puts the cursor on a cell and fires. */
    void fireAt(int column, int row) throws InterruptedException {
        // The cursor is set by reflection rather than moved key by key.
        Phone.set(midlet.boardCanvas, "savedCol", column);
        Phone.set(midlet.boardCanvas, "savedRow", row);
        press(Phone.FIRE);
    }

    /** Moves the walker beside a hole, plays the turn, and waits for the result screen. */
    void walkIntoHole() throws InterruptedException {
        GameCanvas3 board = midlet.boardCanvas;
        Walker walker = ((Walker[]) Phone.get(board, "sprites"))[0];
        search:
        for (int[] hole : cells(5)) {
            for (int[] cell : cells(0)) {
                if (Paths.adjacent(hole, cell)) {
                    // The old cell is cleared and the new one marked 4, so cellState agrees with
                    // the walker's fields.
                    board.cellState[walker.column][walker.row] = 0;
                    walker.column = cell[0];
                    walker.row = cell[1];
                    board.cellState[walker.column][walker.row] = 4;
                    break search;
                }
            }
        }
        // Any empty cell starts the turn; the last one found is used.
        int[] far = cells(0)[cells(0).length - 1];
        fireAt(far[0], far[1]);
        transition();
        if (GameCanvas.state != 41) {
            throw new AssertionError("no result screen");
        }
    }

    String[] menu() {
        return (String[]) get(midlet.menuCanvas, "menuItems");
    }

    /** Selects a menu item by its label. */
    void choose(String item) throws InterruptedException {
        // Presses DOWN until the item is selected; more presses than the menu has items means it
        // isn't there.
        for (int i = 0; !menu()[((Integer) get(midlet.menuCanvas, "selectedIndex")).intValue()].equals(item); i++) {
            if (i == menu().length) {
                throw new AssertionError("no " + item + " in the menu");
            }
            press(DOWN);
        }
        press(FIRE);
    }

    /** Cells of the board holding the value, as {column, row} pairs. */
    int[][] cells(int value) {
        // At most 60 cells, the whole board.
        int[][] found = new int[60][];
        int n = 0;
        for (int c = 0; c < 10; c++) {
            for (int r = 0; r < 6; r++) {
                if (midlet.boardCanvas.cellState[c][r] == value) {
                    found[n++] = new int[]{c, r};
                }
            }
        }
        int[][] result = new int[n][];
        System.arraycopy(found, 0, result, 0, n);
        return result;
    }

    static Object get(Object owner, String name) {
        try {
            // Only fields declared on the object's own class are found, not inherited ones.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
