/*
 * Loads the five-name high-score table and the saved player details from record 1 of the
 * "BeamMeUp" record store when the game starts. The record is one writeUTF string in which
 * ScoreForm ends each field with its own separator character. If the store is empty or cannot be
 * read, the default names, zero scores and "::::::" details stay in place. ScoreForm later edits
 * these arrays and writes them back.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

public final class ScoreStore {

    //Record store holding the high scores
    RecordStore store = null;
    private String savedData;
    String[] names = new String[]{"A", "B", "C", "D", "E"};
    int[] scores = new int[]{0, 0, 0, 0, 0};
    String serialized = "::::::";

    ScoreStore(Fama midlet) {
        try {
            store = RecordStore.openRecordStore("BeamMeUp", true);
            if (store != null && store.getNumRecords() != 0) {
                byte[] bytesLoad = store.getRecord(1);
                // convert bytes loaded to stream
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytesLoad);
                // create data-stream to read the data
                DataInputStream inputStream = new DataInputStream(byteArrayInputStream);
                savedData = inputStream.readUTF();
                inputStream.close();
                byteArrayInputStream.close();
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
        //see if the data is valid and parsable
        if (savedData == null || savedData.equals("")) {
        } else {
            try {
                // Each field runs from just after one separator to the first occurrence of the
                // next; e.g. "Ann@50/Bob*40~..." gives names[0] "Ann", scores[0] 50 and names[1]
                // "Bob". A malformed field throws and ends the parse there, leaving earlier fields
                // loaded and later ones at their defaults.
                names[0] = savedData.substring(0, savedData.indexOf('@'));
                scores[0] = Integer.parseInt(savedData.substring(savedData.indexOf('@') + 1, savedData.indexOf('/')));
                names[1] = savedData.substring(savedData.indexOf('/') + 1, savedData.indexOf('*'));
                scores[1] = Integer.parseInt(savedData.substring(savedData.indexOf('*') + 1, savedData.indexOf('~')));
                names[2] = savedData.substring(savedData.indexOf('~') + 1, savedData.indexOf('^'));
                scores[2] = Integer.parseInt(savedData.substring(savedData.indexOf('^') + 1, savedData.indexOf('(')));
                names[3] = savedData.substring(savedData.indexOf('(') + 1, savedData.indexOf(')'));
                scores[3] = Integer.parseInt(savedData.substring(savedData.indexOf(')') + 1, savedData.indexOf('!')));
                names[4] = savedData.substring(savedData.indexOf('!') + 1, savedData.indexOf('#'));
                scores[4] = Integer.parseInt(savedData.substring(savedData.indexOf('#') + 1, savedData.indexOf('%')));
                serialized = savedData.substring(savedData.indexOf('%') + 1, savedData.indexOf('<'));
            } catch (Exception e) {
            }
        }
    }
}
