import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

/**
 * The player's progress, kept in the record store "progress", and the online ranking.
 */
public final class ProgressData {

    public static int maxCountry;
    public static int startEvent;
    /**
     * Indexed [country 0..7][event 0..4][place 0..4], with place 0 the best. The test expects a
     * winning 100 m time to land in [0][0][0].
     */
    public static int[][][] records = new int[8][5][5];
    public static int totalScore;
    public static int[][] firstPlaceFlags = new int[8][5];
    public static int[] bonusScores = new int[5];
    public static int gameCompleted;
    public static int bonus1Unlocked;
    public static int bonus2Unlocked;
    /**
     * Only noted here; the defaults are restored on the next saveProgress.
     */
    public static int resetRequested;

    // Place 5 of country 0 per event, how much harder each country makes it, and the step between
    // places. At level 0 speed runs from 20 up to speedLimit 50 and the race adds speed per 83 ms
    // tick while runDistance adds 25 per 3 ticks: a runner who hits every step covers the 100 m
    // (10000 units) in about 200 ticks, 17.00, and one who stops falls to speed 20 and needs over
    // 40.00; hurdles (11000) take about 18.50 with every obstacle jumped. A long jump from the line
    // at speed 50 carries about 4.40 m, a triple jump of three hops (speed falls while hopping)
    // about 9 m, and a high jump scores speed * 2 + 50, 1.50 m; at speed 20 each falls short.
    private static final int[] PASS_MARK = {2500, 300, 600, 120, 3000};
    private static final int[] COUNTRY_STEP = {80, 10, 20, 4, 80};
    private static final int[] PLACE_STEP = {100, 25, 50, 5, 100};

    // The player's rank on the server and the best tournament score.
    public int[] ranking = new int[2];
    public int lineCount = 1;
    public String[][] scoreTable;
    public int pendingRequest;

    private MainMidlet midlet;

    public ProgressData(MainMidlet midlet) {
        this.midlet = midlet;
        // The static tables are reset each time an instance is built. If the record is short, the
        // fields read before the failure keep their loaded values and the rest keep these
        // defaults.
        setDefaults();
        try {
            RecordStore store = RecordStore.openRecordStore("progress", true);
            // Progress is always record 1. The reads must follow saveProgress's write order
            // exactly: 9 ints, then 8 x 5 x (1 + 5), then 5. That is 254 ints, 1016 bytes.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                maxCountry = in.readInt();
                startEvent = in.readInt();
                totalScore = in.readInt();
                gameCompleted = in.readInt();
                bonus1Unlocked = in.readInt();
                bonus2Unlocked = in.readInt();
                ranking[0] = in.readInt();
                ranking[1] = in.readInt();
                pendingRequest = in.readInt();
                for (int country = 0; country < 8; country++) {
                    for (int event = 0; event < 5; event++) {
                        firstPlaceFlags[country][event] = in.readInt();
                        for (int place = 0; place < 5; place++) {
                            records[country][event][place] = in.readInt();
                        }
                    }
                }
                for (int event = 0; event < 5; event++) {
                    bonusScores[event] = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("progress not loaded " + e);
        }
    }

    /**
     * Does not touch ranking, pendingRequest or scoreTable, so a reset keeps the server-side best
     * score.
     */
    private static void setDefaults() {
        maxCountry = 0;
        startEvent = 0;
        totalScore = 0;
        gameCompleted = 0;
        bonus1Unlocked = 0;
        bonus2Unlocked = 0;
        for (int country = 0; country < 8; country++) {
            for (int event = 0; event < 5; event++) {
                firstPlaceFlags[country][event] = 0;
                // Runs (events 0 and 4) are times, lower is better; the jumps are distances.
                int sign = event == 0 || event == 4 ? -1 : 1;
                for (int place = 0; place < 5; place++) {
                    // Example: long jump (event 1), country 2, place 0 gives 300 + 10*2 + 25*4 =
                    // 420. 100 m, country 2, place 0 gives 2500 - (80*2 + 100*4) = 1940.
                    records[country][event][place] = PASS_MARK[event]
                            + sign * (COUNTRY_STEP[event] * country + PLACE_STEP[event] * (4 - place));
                }
            }
        }
        for (int event = 0; event < 5; event++) {
            bonusScores[event] = 0;
        }
    }

    /**
     * Stores everything. score is a tournament score (a new best waits to be sent), table the
     * last top list, country the country just played or unlocked.
     */
    public void saveProgress(int score, String[][] table, int country) {
        scoreTable = table;
        // A reset wins over the country argument: maxCountry stays 0 even if a later country was
        // just played.
        if (resetRequested == 1) {
            setDefaults();
            resetRequested = 0;
        } else if (country > maxCountry) {
            maxCountry = country;
        }
        // Only a strictly higher score marks a send as pending. This method never clears the flag.
        if (score > ranking[1]) {
            ranking[1] = score;
            pendingRequest = 1;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(maxCountry);
            out.writeInt(startEvent);
            out.writeInt(totalScore);
            out.writeInt(gameCompleted);
            out.writeInt(bonus1Unlocked);
            out.writeInt(bonus2Unlocked);
            out.writeInt(ranking[0]);
            out.writeInt(ranking[1]);
            out.writeInt(pendingRequest);
            for (int c = 0; c < 8; c++) {
                for (int event = 0; event < 5; event++) {
                    out.writeInt(firstPlaceFlags[c][event]);
                    for (int place = 0; place < 5; place++) {
                        out.writeInt(records[c][event][place]);
                    }
                }
            }
            for (int event = 0; event < 5; event++) {
                out.writeInt(bonusScores[event]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("progress", true);
            // The first save creates record 1; every later save overwrites it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("progress not saved " + e);
        }
    }

    /**
     * Asks the ranking server for the rank of the best tournament score, sending that score as a
     * new entry when pending is 1. Row 0 is {"true" or "false", message}, then up to count rows of
     * the top list {name, score}.
     */
    public String[][] fetchScores(int pending, int count) throws Exception {
        // Request lines: the command, the row count, the best score and the pending flag (1 sends
        // the score as a new entry).
        String[][] reply = request("fetch\n" + count + "\n" + ranking[1] + "\n" + pending + "\n");
        if (reply[0][0].equals("true")) {
            // On success, row 1 carries the rank in its second column. A rank that is not a number
            // throws NumberFormatException to the caller.
            ranking[0] = Integer.parseInt(reply[1][1]);
            // Row 1 is dropped, so the caller gets the status row followed only by the top-list
            // rows.
            String[][] rows = new String[reply.length - 1][];
            rows[0] = reply[0];
            for (int i = 2; i < reply.length; i++) {
                rows[i - 1] = reply[i];
            }
            return rows;
        }
        return reply;
    }

    /**
     * Sends the player's name, password and best tournament score. Returns {{"true" or "false",
     * message}}.
     */
    public String[][] submitScores(String name, String password) throws Exception {
        String[][] reply = request("submit\n" + name + "\n" + password + "\n" + ranking[1] + "\n");
        // Only the status row is returned; any further rows of the reply are discarded.
        return new String[][]{reply[0]};
    }

    // POSTs the lines to the server at the app property rankingUrl; the reply is lines of "a|b".
    private String[][] request(String body) throws Exception {
        // rankingUrl comes from the application descriptor.
        HttpConnection connection = (HttpConnection) Connector.open(midlet.getAppProperty("rankingUrl"), Connector.READ_WRITE);
        try {
            connection.setRequestMethod(HttpConnection.POST);
            OutputStream out = connection.openOutputStream();
            out.write(body.getBytes());
            out.close();
            // A non-200 reply is turned into a "false" status row so callers see the same shape as
            // a server refusal.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return new String[][]{{"false", "Server error " + connection.getResponseCode()}};
            }
            InputStream in = connection.openInputStream();
            StringBuffer text = new StringBuffer();
            int read;
            // Each byte becomes one char, so only single-byte text comes through unchanged.
            while ((read = in.read()) != -1) {
                text.append((char) read);
            }
            in.close();
            String lines = text.toString();
            Vector rows = new Vector();
            int start = 0;
            int end;
            // Only lines ended by '\n' are kept; any text after the last newline is ignored.
            while ((end = lines.indexOf('\n', start)) != -1) {
                String line = lines.substring(start, end);
                int bar = line.indexOf('|');
                // Splits at the first bar, so column 1 may itself contain bars. A line with no bar
                // throws StringIndexOutOfBoundsException out of this method.
                rows.addElement(new String[]{line.substring(0, bar), line.substring(bar + 1)});
                start = end + 1;
            }
            String[][] reply = new String[rows.size()][];
            rows.copyInto(reply);
            return reply;
        } finally {
            // Runs on every path, including the error-status return and any exception.
            connection.close();
        }
    }
}
