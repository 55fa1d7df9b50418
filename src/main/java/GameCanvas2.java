/*
 * Draws the screen shown while a GameTask runs: a growing progress bar, a centred text line and
 * the menu canvas's snow effect. tick advances the bar. Once the midlet's current GameTask reports
 * finished and the bar has reached GameTask.DURATION, tick acts on the task's kind: it resets
 * GfxUtil values, sets the ticker state and switches to the board or menu canvas. Setting
 * midlet.transition back to null marks the hand-off as done.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas2 extends Canvas {

    private Fama midlet;
    private int progress;
    /**
     * Amount the bar grows per tick while the task is still running.
     */
    private int step;
    private static String message = "";

    public GameCanvas2(Fama midlet) {
        this.midlet = midlet;
        step = 1;
    }

    public final void paint(Graphics g) {
        GfxUtil.clearBackground(g);
        g.setColor(0xffffff);
        // progress is the bar's width in pixels.
        g.fillRect(0, 305, progress, 3);
        midlet.font.setStyle(0);
        midlet.font.drawText(g, message, 120, 290, Graphics.TOP | Graphics.HCENTER, 1);
        midlet.menuCanvas.drawSnow(g);
    }

    /**
     * Kind 0 resets the four GfxUtil speeds and sets phase to 1 as well as clearing mode; kind 1
     * only clears mode; other values do nothing.
     */
    private void applyState(final int whatLoad) {
        switch (whatLoad) {
            case 0: {
                GfxUtil.speedA = 200;
                GfxUtil.speedC = 200;
                GfxUtil.speedB = 200;
                GfxUtil.speedD = 200;
                GfxUtil.mode = 0;
                GfxUtil.phase = 1;
                return;
            }
            case 1: {
                GfxUtil.mode = 0;
                break;
            }
            default:
                break;
        }
    }


    final void tick() {
        GfxUtil.setMode(1);
        if (midlet.transition != null && midlet.transition.finished) {
            // Once the task has finished, the bar grows by 25 per tick, and the switch below runs
            // on the first tick at or past DURATION.
            if (progress < GameTask.DURATION) {
                progress += 25;
            } else {
                final int kind = midlet.transition.kind;
                switch (kind) {
                    // Kinds that start or resume a game show the board with the ticker in state 1.
                    case -100:
                    case 22:
                    case 23: {
                        applyState(1);
                        progress = 0;
                        midlet.transition = null;
                        midlet.ticker.state = 1;
                        midlet.display.setCurrent(midlet.boardCanvas);
                        break;
                    }
                    case 4:
                    case 20: {
                        applyState(0);
                        progress = 0;
                        midlet.ticker.state = 0;
                        midlet.display.setCurrent(midlet.menuCanvas);
                        midlet.transition = null;
                        break;
                    }
                    // Kind 11 switches no screen; it only puts the ticker in state 3.
                    case 11: {
                        applyState(0);
                        progress = 0;
                        midlet.transition = null;
                        midlet.ticker.state = 3;
                        break;
                    }
                    case 1000:
                    case 1111: {
                        applyState(0);
                        progress = 0;
                        midlet.transition = null;
                        midlet.ticker.state = 0;
                        midlet.display.setCurrent(midlet.menuCanvas);
                        break;
                    }
                    // An unrecognised kind leaves the transition in place, so every later tick
                    // comes back to this switch.
                    default:
                        break;
                }
            }
        } else if (progress < GameTask.DURATION - 10) {
            // While the task runs, the bar creeps by step and stops 10 short of DURATION, so it
            // only fills after the task finishes.
            progress += step;
        }
        repaint();
    }
}
