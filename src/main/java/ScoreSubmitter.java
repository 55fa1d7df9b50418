/*
 * Posts the finished game's score to an online score script on a background thread, then hands
 * control back through the transition canvas. ScoreForm creates one once its fields are filled,
 * and the constructor starts the thread at once. run builds a GET query from the form's name,
 * email and country and the board's score. On success and on any exception alike, it starts a
 * GameTask of kind 1111 and shows the transition canvas.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Helper thread to post score to the score server. */
final class ScoreSubmitter implements Runnable {

    private final ScoreForm form;

    /**
     * Construct score submitter for the given form and start
     * the thread that submits the score.
     */
    public ScoreSubmitter
            (ScoreForm form) {
        this.form = form;
        new Thread(this).start();
    }

    public final void run() {
        try {
            // Spaces in the player's text become '_' before encoding, and the score is appended as
            // a plain decimal number.
            String url = "http://scores.example/backend/scoresubmission.asp?game=Plop!&name=" +
                    encode(form.playerName.replace(' ', '_')) + "&score=" +
                    this.form.midlet.boardCanvas.score +
                    "&email=" + encode(form.email.replace(' ', '_')) +
                    "&country=" + encode(form.country.replace(' ', '_'));

            // Open a HTTP connection to the score submitting script.
            final HttpConnection scoreScript = (HttpConnection) Connector.open(url);
            // Send the request.
            scoreScript.getResponseCode();
            // The response code is read only so the request goes out; its value does not change
            // what follows.
            scoreScript.close();
            // Remove the messages appended below the form's three fields.
            while (form.size() > 3)
                form.delete(form.size() - 1);
            final Alert alert =
                    new Alert("Alert", "Your score has been submitted successfully!", null, AlertType.CONFIRMATION);
            alert.setTimeout(6000);
            alert.setCommandListener(form.midlet.scoreForm);
            form.midlet.transition = new GameTask(form.midlet, 1111);
            form.midlet.transition.start();
            form.midlet.ticker.state = 2;
            form.midlet.display.setCurrent(form.midlet.transitionCanvas);
        }
        //Handle exceptions
        catch (Exception e) {
            final Alert alert1 =
                    new Alert("Alert", "submitt failed!", null, AlertType.CONFIRMATION);
            alert1.setTimeout(6000);
            alert1.setCommandListener(form.midlet.scoreForm);
            form.midlet.transition = new GameTask(form.midlet, 1111);
            form.midlet.transition.start();
            form.midlet.ticker.state = 2;
            form.midlet.display.setCurrent(form.midlet.transitionCanvas);
        }
    }

    /** Percent-encodes everything but letters, digits, '_', '-' and '.'. */
    private static String encode(String value) {
        StringBuffer buffer = new StringBuffer();
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = value.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking maps each byte to 0..255, so the bytes of multi-byte UTF-8 characters are
            // not negative.
            int ch = bytes[i] & 0xFF;
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                    || ch == '_' || ch == '-' || ch == '.') {
                buffer.append((char) ch);
            } else {
                buffer.append('%');
                // OR-ing in 0x100 forces three hex digits, so dropping the first leaves exactly
                // two; e.g. '@' (0x40) gives "140" and then "%40", and a newline (0x0A) gives
                // "%0A".
                buffer.append(Integer.toHexString(0x100 | ch).substring(1).toUpperCase());
            }
        }
        return buffer.toString();
    }
}
