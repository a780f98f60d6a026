/*
 * Checks that progress saved with saveProgress survives destroying the MIDlet and starting a new
 * phone on file-backed stores, and that the options reset writes the defaults back. Each test
 * changes ProgressData fields through Phone.get, saves, restarts and then reads the reloaded
 * values.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.Config;

public class ProgressDataTest {

    /**
     * Deletes only the files directly inside the config path's subdirectories whose names start
     * with "suite-". Other entries and the directories themselves are kept, and a null listing is
     * skipped.
     */
    @Before
    public void emptyRecordStores() {
        File[] suites = Config.getConfigPath().listFiles();
        for (int i = 0; suites != null && i < suites.length; i++) {
            File[] files = suites[i].listFiles();
            for (int j = 0; suites[i].getName().startsWith("suite-") && files != null && j < files.length; j++) {
                files[j].delete();
            }
        }
    }

    private static Object progress(Phone phone) {
        return phone.get("progress");
    }

    private static int[][][] records(Phone phone) {
        return (int[][][]) phone.get("ProgressData.records");
    }

    private static void save(Phone phone, int score, int country) throws Exception {
        Object progress = progress(phone);
        progress.getClass().getMethod("saveProgress", int.class, String[][].class, int.class)
                .invoke(progress, score, null, country);
    }

    private static Phone restart(Phone phone) throws Exception {
        phone.midlet.notifyDestroyed();
        return Phone.atMenu("--rms", "file");
    }

    @Test
    public void progressSurvivesARestart() throws Exception {
        Phone phone = Phone.atMenu("--rms", "file");
        assertEquals(0, phone.num("ProgressData.maxCountry"));
        // The second save, with score 0 and country 1, is expected to leave both the 700 ranking
        // score and the furthest country 2 in place, as the asserts after the restart show.
        records(phone)[0][1][0] = 999;
        save(phone, 700, 2);
        save(phone, 0, 1);
        phone = restart(phone);
        assertEquals(999, records(phone)[0][1][0]);
        assertEquals(2, phone.num("ProgressData.maxCountry"));
        int[] ranking = (int[]) progress(phone).getClass().getField("ranking").get(progress(phone));
        assertEquals(700, ranking[1]);
        assertEquals(1, progress(phone).getClass().getField("pendingRequest").get(progress(phone)));
    }

    @Test
    public void optionsResetPutsTheDefaultsBack() throws Exception {
        Phone phone = Phone.atMenu("--rms", "file");
        // Keeps the default value before overwriting it, so that after the reset the stored value
        // can be compared with it.
        int pass = records(phone)[0][1][4];
        records(phone)[0][1][4] = 999;
        save(phone, 0, 3);
        // Main menu item 4 (options), down twice to reset, confirm, confirm the dialog.
        phone.openScreen(4, 70);
        phone.press(56, 56, 53);
        phone.waitFor("dialogProgress", 122);
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("resetConfirm", false);
        phone = restart(phone);
        assertEquals(pass, records(phone)[0][1][4]);
        assertEquals(0, phone.num("ProgressData.maxCountry"));
    }
}
