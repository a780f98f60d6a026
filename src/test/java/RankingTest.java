/*
 * Checks the ranking refresh both against a local HTTP server at URL and with none running. A best
 * score of 700 is saved as pending and the ranking screen is confirmed. The asserts then read
 * ranking, pendingRequest and the canvas connectionError flag through reflection.
 */
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

public class RankingTest {

    private static final String URL = "http://localhost:8765/ranking";

    private static Object progress(Phone phone) {
        return phone.get("progress");
    }

    /**
     * Reads a public field of the progress object. An int[] yields the element at index; any other
     * value is unboxed as an Integer and index is ignored.
     */
    private static int field(Phone phone, String name, int index) throws Exception {
        Object value = progress(phone).getClass().getField(name).get(progress(phone));
        return value instanceof int[] ? ((int[]) value)[index] : (Integer) value;
    }

    /** Sets a best tournament score waiting to be sent, opens the ranking screen and confirms twice. */
    private static void refreshRanking(Phone phone) throws Exception {
        progress(phone).getClass().getMethod("saveProgress", int.class, String[][].class, int.class)
                .invoke(progress(phone), 700, null, 0);
        phone.openScreen(2, 50);
        phone.press(53);
        phone.waitFor("dialogProgress", 122);
        phone.press(53);
        phone.waitFor("screenId", 50);
        phone.waitFor("dialogProgress", 0);
    }

    private static boolean connectionError(Phone phone) throws Exception {
        Object canvas = phone.get("midlet.canvas");
        return (Boolean) canvas.getClass().getField("connectionError").get(canvas);
    }

    /**
     * setDoOutput makes the connection send a POST. The request must answer 200, and its reply is
     * closed unread.
     */
    private static void send(String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }

    @Test
    public void theStandInRanksTheBestTournamentScore() throws Exception {
        // Runs stubs/RankingServer.java as a single-file source program. Refused connections are
        // retried every 200 ms for up to 30 s while it starts.
        Process server = new ProcessBuilder("java", "stubs/RankingServer.java").inheritIO().start();
        try {
            long deadline = System.currentTimeMillis() + 30000;
            while (true) {
                try {
                    // Two other players: 900 and 500.
                    send("fetch\n5\n900\n1\n");
                    break;
                } catch (java.io.IOException e) {
                    if (System.currentTimeMillis() > deadline) {
                        throw e;
                    }
                    Thread.sleep(200);
                }
            }
            send("fetch\n5\n500\n1\n");
            Phone phone = Phone.atMenu("--rms", "memory");
            refreshRanking(phone);
            // The game's own fetch adds 700 as a pending entry. Of the stored 900, 500 and 700,
            // only 900 is higher, so rank = 1 + 1 = 2.
            assertEquals(2, field(phone, "ranking", 0));
            assertEquals(0, field(phone, "pendingRequest", 0));
            assertEquals(false, connectionError(phone));
        } finally {
            server.destroy();
        }
    }

    @Test
    public void withoutTheServerTheRankingScreenStaysAsItWas() throws Exception {
        Phone phone = Phone.atMenu("--rms", "memory");
        refreshRanking(phone);
        // With nothing listening on the port, the rank stays 0 and the score stays pending.
        assertEquals(0, field(phone, "ranking", 0));
        assertEquals(1, field(phone, "pendingRequest", 0));
        assertEquals(true, connectionError(phone));
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("screenId", 12);
    }
}
