import java.util.TimerTask;

/**
 * Run by Fama's timer every 100 ms; state says what it drives: 0 the menu canvas, 1 the board,
 * 2 the transition screen, 3 nothing.
 */
public final class Ticker extends TimerTask {

    private Fama midlet;
    int state;

    public Ticker(Fama midlet) {
        this.midlet = midlet;
    }

    public final void run() {
        switch (state) {
            case 0:
                // The loading bar fills in ten runs, then the sound prompt is shown.
                if (GameCanvas.state == GameCanvas.LOADING) {
                    if (midlet.menuCanvas.progress < midlet.menuCanvas.barWidth) {
                        // Each run adds a tenth of barWidth: 200 adds 20, so ten runs fill the bar
                        // and the eleventh shows the prompt. With barWidth under 10 the step is 0
                        // and the bar never fills.
                        midlet.menuCanvas.progress += midlet.menuCanvas.barWidth / 10;
                    } else {
                        midlet.menuCanvas.setState(GameCanvas.SOUND);
                    }
                }
                midlet.menuCanvas.repaint();
                break;
            case 1:
                midlet.boardCanvas.repaint();
                break;
            case 2:
                midlet.transitionCanvas.tick();
                break;
            default:
                break;
        }
    }
}
