import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Main application entry point for the Fama (Plop!) game.
 * Manages screen navigation, fonts, and the various game
 * canvases / forms (menu, game, score dialog, result).
 */
public class Fama extends MIDlet {

    /** Score submission form. */
    ScoreForm scoreForm;
    /**
     * Constructed before ScoreForm because the ScoreForm constructor reads scoreStore.serialized
     * to prefill the name field.
     */
    ScoreStore scoreStore;
    Ticker ticker;
    Display display;
    GameTask transition;
    GameCanvas2 transitionCanvas;
    GameCanvas menuCanvas;
    BitmapFont font;
    GameCanvas3 boardCanvas;
    Config config;
    private Timer timer;

    String gameId = "GP_Hilbert";
    /**
     * Static lifecycle flag: 0 before the first start, 1 after a pause, 2 while the board
     * should be restored.
     */
    static int state;
    String tempStr;

    public Fama() {
        display = Display.getDisplay(this);
        timer = new Timer();
        menuCanvas = new GameCanvas(this);
        scoreStore = new ScoreStore(this);
        ticker = new Ticker(this);
        scoreForm = new ScoreForm(this);
        transitionCanvas = new GameCanvas2(this);
        boardCanvas = new GameCanvas3(this);
        config = new Config();
        menuCanvas.setFullScreenMode(true);
        transitionCanvas.setFullScreenMode(true);
        boardCanvas.setFullScreenMode(true);
        GfxUtil.init();
        try {
            // On failure font stays null, and later drawText calls through midlet.font would
            // throw.
            font = BitmapFont.load("/bb_font.fnt", new int[][]{{0xFFFFFF, 0xFFFFFF}, {0x006699, 0xFFFFFF}});
        } catch (Exception e) {
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
        try {
            // A missing player or a failed stop is ignored.
            menuCanvas.player.stop();
        } catch (Exception e) {
        }
        // State 2 is kept across a pause so startApp returns to the board.
        if (state != 2) {
            state = 1;
        }
    }

    public void startApp() {
        if (state == 0) {
            // Scheduling only in state 0 keeps a resumed app from adding the ticker to the timer
            // twice.
            timer.schedule(ticker, 0, 100);
        }
        if (state != 2) {
            display.setCurrent(menuCanvas);
        } else {
            display.setCurrent(boardCanvas);
        }
    }
}
