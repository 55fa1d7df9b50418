import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The work behind a transition: GameCanvas2 shows its progress bar and, once finished, acts on
 * kind.
 */
public final class GameTask extends Thread {

    /** The progress bar's full width in pixels. */
    static final int DURATION = 240;

    private Fama midlet;
    int kind;
    boolean finished;

    public GameTask(Fama midlet, int kind) {
        this.midlet = midlet;
        this.kind = kind;
    }

    public final void run() {
        switch (kind) {
            // A new game, or the next level.
            case 22:
                midlet.boardCanvas.resetGame();
                // falls through to the next level's work
            case -100:
                midlet.menuCanvas.releaseImages();
                midlet.boardCanvas.startLevel();
                midlet.boardCanvas.loadImages();
                break;
            // The board is resumed as it was.
            case 23:
                midlet.menuCanvas.releaseImages();
                midlet.boardCanvas.quitting = false;
                break;
            // Back from the board to the pause menu (4) or the result screen (41).
            case 4:
                midlet.menuCanvas.loadImages();
                midlet.menuCanvas.setState(GameCanvas.state);
                break;
            case 20:
                loadGlobalScores();
                break;
            case 1111:
                midlet.menuCanvas.setState(1000);
                break;
            default:
                break;
        }
        // Set for every kind, unknown ones included, and only after the work and any state change
        // it makes.
        finished = true;
    }

    /**
     * Reads the world list from the score server: a title line, then a line a row. Where it can't
     * be had, the notice screen comes back.
     */
    private void loadGlobalScores() {
        try {
            HttpConnection connection = (HttpConnection) Connector.open("http://scores.example/backend/scoreretrieval.asp?game=Plop!");
            // Any other response code goes to the catch, like a failure to connect or read.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new Exception();
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
            connection.close();
            // Decoded only once the whole body is in, so no multibyte character is split.
            String text = new String(bytes.toByteArray(), "UTF-8");
            Vector lines = new Vector();
            int start = 0;
            // Only '\n' splits: "World\n1. A\n" gives "World" and "1. A", with no empty line after
            // the last '\n'; a '\r' before a '\n' stays in its line.
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end == -1) {
                    end = text.length();
                }
                lines.addElement(text.substring(start, end));
                start = end + 1;
            }
            // The screen draws five rows at a time.
            String[] rows = new String[Math.max(5, lines.size() - 1)];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = i + 1 < lines.size() ? (String) lines.elementAt(i + 1) : "";
            }
            // An empty body leaves lines empty, so this throws into the catch and the notice comes
            // back.
            midlet.menuCanvas.title = (String) lines.elementAt(0);
            midlet.menuCanvas.rankLabels = rows;
            midlet.menuCanvas.setState(GameCanvas.SHW_GLOB_SCRCRD);
        } catch (Exception e) {
            midlet.menuCanvas.setState(GameCanvas.GBL_SCR_TIMEOUT);
        }
    }
}
