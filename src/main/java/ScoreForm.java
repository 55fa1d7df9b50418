/*
 * Collects the player's name, email and country after a game and inserts the board's score into
 * the five-entry table held by ScoreStore. It then writes that table back to the record store and
 * hands off to ScoreSubmitter for the online post. The constructor pre-fills the name from
 * ScoreStore.serialized, which is split on "::". Cancel and an alert's dismiss command both start
 * a GameTask of kind 1111 on the transition canvas, which GameCanvas2 turns into a return to the
 * menu. The scoreInserted flag keeps a second OK from inserting the same score again.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreForm extends Form implements CommandListener {

    private Command cancelCommand;
    private Command okCommand;

    private String savedData;
    /**
     * Holds up to four "::"-terminated fields from ScoreStore.serialized; the default "::::::"
     * yields three empty strings, and only the first one, the name, is read back.
     */
    private String[] savedFields = new String[4];

    Fama midlet;

    ScoreForm(Fama midlet) {
        super("");
        this.midlet = midlet;
        // Initialize commands
        okCommand = new Command("OK", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);

        nameField = new TextField("Your name:", "", 15, TextField.ANY);
        emailField = new TextField("Email:", "", 30, TextField.ANY);
        countryField = new TextField("Country:", "", 30, TextField.ANY);

        //Load SAVED info
        if (midlet.scoreStore.serialized == null || midlet.scoreStore.serialized == "") {
        } else {
            savedData = midlet.scoreStore.serialized;
            int i = 0;
            // Each pass copies the text up to the next "::" into the next slot, then drops that
            // text and the two separator characters, so any text after the last "::" is ignored;
            // e.g. "Ann::a@b::" gives "Ann" and "a@b".
            while (savedData.indexOf("::") != -1) {
                savedFields[i] = savedData.substring(0, savedData.indexOf("::"));
                savedData = savedData.substring(savedData.indexOf("::") + 2);
                i++;
            }
            //Prefill the saved player name
            nameField.setString(savedFields[0]);
        }
        // Finally Add The Commands and Text Fields
        addCommand(okCommand);
        addCommand(cancelCommand);
        append(nameField);
        append(emailField);
        append(countryField);
        // Stays null when no saved data was parsed, since savedFields starts with null entries.
        playerName = savedFields[0];
        // CommandListener
        setCommandListener(this);
    }

    /**
     * Commands come from this form and from alerts that name it as their listener; the dismiss
     * check stands apart from the OK/Cancel chain.
     */
    public final void commandAction(Command c, Displayable s) {
        /** THE ALERT is DISMISSED */
        if (c == Alert.DISMISS_COMMAND) {
            // dismissed
            midlet.transition = new GameTask(midlet, 1111);
            midlet.transition.start();
            midlet.ticker.state = 2;
            midlet.display.setCurrent(midlet.transitionCanvas);
        }
        /**
         * OK / submit
         * WHEN GAME END & attempt to submit the Score
         */
        if (c == okCommand) {
            // An empty name skips both the insertion and the save, but the field check further
            // down still runs and appends its prompt.
            if (nameField.getString().length() == 0) {
                // user has not entered his name
            } else {
                playerName = nameField.getString();
                email = emailField.getString();
                country = countryField.getString();
                //Insert the new score into the top five list
                ScoreForm form = midlet.scoreForm;
                // Finds the first slot whose score is below the new one; an equal score ranks
                // after the existing entries.
                // The score goes in once: OK is pressed again after the fields are filled up.
                int i = 0;
                // Scans from the top for the first entry strictly below the new score; if no such
                // entry exists, the score does not enter the table.
                while (!scoreInserted && i < form.midlet.scoreStore.scores.length) {
                    if (form.midlet.scoreStore.scores[i] >= form.midlet.boardCanvas.score) {
                        i++;
                    } else {
                        // Swapping slot i with each later slot rotates the tail down by one and
                        // drops the last entry; e.g. scores {90,70,50,30,10} with i=1 become
                        // {90,10,70,50,30} after the loop, and slot 1 is then overwritten, giving
                        // {90,new,70,50,30}.
                        for (int j = i; j < form.midlet.scoreStore.scores.length - 1; j++) {
                            int tempScore = form.midlet.scoreStore.scores[j + 1];
                            String tempName = form.midlet.scoreStore.names[j + 1];
                            form.midlet.scoreStore.scores[j + 1] = form.midlet.scoreStore.scores[i];
                            form.midlet.scoreStore.names[j + 1] = form.midlet.scoreStore.names[i];
                            form.midlet.scoreStore.scores[i] = tempScore;
                            form.midlet.scoreStore.names[i] = tempName;
                        }
                        form.midlet.scoreStore.scores[i] = form.midlet.boardCanvas.score;
                        form.midlet.scoreStore.names[i] = form.playerName;
                        break;
                    }
                }
                // Set even when no slot was taken, so later OK presses in this game do not retry
                // the insertion.
                scoreInserted = true;
                // Only name and email are kept for pre-filling; the country is not saved.
                midlet.scoreStore.serialized = playerName + "::" +
                        email + "::";
                //Serialize the scores and save them to RMS
                ScoreStore store = midlet.scoreStore;
                try {
                    // Same store name that ScoreStore reads at startup; true creates the store
                    // when it is absent.
                    store.store = RecordStore.openRecordStore("BeamMeUp", true);
                    try {
                        // Each field ends with its own separator character, in the order that
                        // ScoreStore's constructor looks for them with indexOf, so the two formats
                        // must change together.
                        String data = store.names[0] + "@" + store.scores[0] + "/"
                                + store.names[1] + "*" + store.scores[1] + "~" + store.names[2] + "^"
                                + store.scores[2] + "(" + store.names[3] + ")" + store.scores[3] + "!"
                                + store.names[4] + "#" + store.scores[4] + "%" + store.serialized + "<";
                        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                        DataOutputStream dataStream = new DataOutputStream(byteStream);
                        dataStream.writeUTF(data);
                        byte[] bytes = byteStream.toByteArray();
                        // The table lives in record 1: it overwrites that record when the store
                        // already has one, and is added as the first record otherwise.
                        if (store.store != null && store.store.getNumRecords() != 0) {
                            store.store.setRecord(1, bytes, 0, bytes.length);
                        } else {
                            store.store.addRecord(bytes, 0, bytes.length);
                        }
                        dataStream.close();
                        byteStream.close();
                        store.store.closeRecordStore();
                    } catch (IOException e) {
                        // Write errors are passed to the outer handler, which ignores them, so the
                        // in-memory table stays updated even when nothing was saved.
                        throw new RecordStoreException();
                    }
                } catch (RecordStoreException e) {
                }
            }
            // Copies the raw email text to the midlet whether or not the name check passed.
            midlet.tempStr = emailField.getString();
            // Each press with an empty field appends one more line of text; ScoreSubmitter removes
            // every item after the three fields once the post succeeds.
            if (emailField.size() == 0 || nameField.size() == 0 || countryField.size() == 0) {
                append("Please fill up all information before submitting!");
            } else {
                // ScoreSubmitter starts its own thread in its constructor, so this handler returns
                // at once.
                append("Please wait while retrieving online scores...");
                // Attempt to post score in a new thread.
                new ScoreSubmitter(this);
            }
        }
        else if (c == cancelCommand) {
            // cancelled
            midlet.transition = new GameTask(midlet, 1111);
            midlet.transition.start();
            midlet.ticker.state = 2;
            midlet.display.setCurrent(midlet.transitionCanvas);
        }
    }

    TextField nameField;
    TextField emailField;
    TextField countryField;
    /**
     * Copied from the fields on OK and read by ScoreSubmitter to build its request.
     */
    String email;
    String country;
    String playerName;
    /** True once this game's score is in the top five; GameCanvas clears it when a game ends in a submit screen. */
    boolean scoreInserted;
}
