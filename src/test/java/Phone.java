import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MainMidlet headless in MicroEmulator, presses keys the way the window does and
 * reads the game's state by reflection (its classes live in the emulator's own class loader).
 */
public final class Phone {

    /**
     * Soft key codes, passed to keyPressed unchanged.
     */
    public static final int SOFT_LEFT = -21;
    public static final int SOFT_RIGHT = -22;

    public final MIDlet midlet;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
    }

    public static Phone start(String... options) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList(options));
        // The descriptor supplies app properties such as rankingUrl; target/classes holds the
        // built game.
        args.addAll(Arrays.asList("--propertiesjad", "target/training.jad", "--appclasspath", "target/classes", "MainMidlet"));
        // Remembered so that a MIDlet left over from an earlier start is not taken for the new
        // one.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(args.toArray(new String[0]));
        long deadline = System.currentTimeMillis() + 20000;
        while (MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getCurrentMIDlet() == before) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the MIDlet did not start");
            }
            Thread.sleep(20);
        }
        return new Phone(MIDletBridge.getCurrentMIDlet());
    }

    /** Starts the game and answers screen 10 with the left soft key, on to the main menu (12). */
    public static Phone atMenu(String... options) throws Exception {
        Phone phone = start(options);
        phone.toMenu(SOFT_LEFT);
        return phone;
    }

    /** Answers screen 10 (sound on or off) and goes on from the title to the resting main menu. */
    public void toMenu(int soundAnswer) throws InterruptedException {
        waitFor("screenId", 10);
        press(soundAnswer);
        waitFor("screenId", 11);
        pressUntil(53, "screenId", 12);
        // All three offsets at 0 mean the menu has stopped moving; presses before that may be
        // lost.
        waitUntil(() -> num("menuSlideY") == 0 && num("menuOffset") == 0 && num("panelOffset") == 0);
    }

    /** Steps the main menu right to the item (waiting out each step's scroll) and confirms it. */
    public void openMenuItem(int item) throws InterruptedException {
        while (num("selectedItem") != item) {
            press(54);
            waitUntil(() -> num("menuSlideWidth") == 50);
        }
        press(53);
    }

    /** Opens a main menu item and waits for its screen to be shown. */
    public void openScreen(int item, int screen) throws InterruptedException {
        openMenuItem(item);
        waitFor("screenId", screen);
        waitFor("menuSlideY", -176);
    }

    /** From the main menu: story (item 0), confirm its text, skip the tutorial: the race screen's country page. */
    public void toRace() throws InterruptedException {
        openScreen(0, 60);
        press(53);
        waitFor("dialogProgress", 122);
        press(SOFT_RIGHT);
        waitFor("screenId", 90);
        // The race screen is ready once the map has scrolled to its end.
        waitUntil(() -> num("levelScrollY") == num("mapScrollMax"));
    }

    /** From the country page: confirm to the event table, confirm to start the event. */
    public void startEvent() throws InterruptedException {
        press(53);
        waitUntil(() -> num("levelScrollY") == num("topBgHeight") && num("transitionProgress") == 0);
        press(53);
        waitUntil(() -> num("slideX") == 176 && num("frontOffset") == 0);
    }

    /** From the main menu: story mode's first 100 m, a few steps into the run. */
    public void midRun() throws InterruptedException {
        toRace();
        startEvent();
        waitFor("trialActive", true);
        stepWhile(() -> num("trackPosition") < 500);
    }

    /** Waits for the given try of the event to be ready to start. */
    public void nextTry(int trial) throws InterruptedException {
        waitFor("trialIndex", trial);
        waitUntil(() -> num("frontOffset") == 0 && !flag("screenEntering"));
    }

    /** A condition that may press keys itself. */
    public interface Check {
        boolean holds() throws InterruptedException;
    }

    /** Presses the step key on the prompted side (4 or 6), once a tick, while the condition holds. */
    public void stepWhile(Check condition) throws InterruptedException {
        while (condition.holds()) {
            // Pressing the unprompted side does not count as a step. press sleeps 100 ms, so there
            // is about one step per 83 ms game tick at most.
            press(num("randomTrigger") < num("boostMax") / 2 ? 52 : 54);
        }
    }

    /**
     * Plays a good try of the current event from its start: full-speed steps, the action key at
     * the right place (100 m and hurdles start on their own after the countdown).
     */
    public void passTry() throws InterruptedException {
        int event = num("eventIndex");
        int trial = num("trialIndex");
        if (event != 0 && event != 4) {
            press(53);
        }
        waitFor("trialActive", true);
        if (event == 0 || event == 4) {
            stepWhile(() -> {
                // Hurdles: the action key goes in the last 300 units of each 1000, and only while
                // cowTimer is 0.
                if (event == 4 && num("trackPosition") % 1000 > 700 && num("cowTimer") == 0) {
                    press(53);
                }
                // Stepping stops once the run ends, whether it is won, lost or finished.
                return !flag("finishing") && !flag("trialLost") && !flag("trialEnded");
            });
            return;
        }
        stepWhile(() -> num("trackPosition") < 4000);
        // Long jump: take off just before the line; triple jump: three hops from where the first
        // lands past the line; high jump: take off before the wall.
        int takeOff = event == 1 ? 4850 : event == 2 ? 4650 : 4700;
        waitUntil(() -> num("trackPosition") >= takeOff);
        for (int hop = 1; hop <= (event == 2 ? 3 : 1); hop++) {
            press(53);
            int h = hop;
            // The next triple-jump hop waits until the previous one has registered and the arm is
            // back at 159. Other events go on at once.
            waitUntil(() -> event != 2 || num("jumpCount") == h && num("armY") == 159);
        }
        // finishing may come before trialResults is written, so either one ends the wait.
        waitUntil(() -> ((int[]) get("trialResults"))[trial] != -1 || flag("finishing"));
    }

    public Class<?> type(String name) throws ClassNotFoundException {
        // The game must be loaded through the MIDlet's loader. The same name in the test's loader
        // is a different class with its own statics.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    private Field field(String name) {
        String cls = "TrainingCanvas";
        if (name.contains(".")) {
            cls = name.substring(0, name.indexOf('.'));
            name = name.substring(name.indexOf('.') + 1);
        }
        try {
            // "canvas." names a TrainingCanvas field; "midlet." uses the running MIDlet's class.
            Class<?> type = cls.equals("midlet") ? midlet.getClass() : type(cls.equals("canvas") ? "TrainingCanvas" : cls);
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A static field of TrainingCanvas, "Class.field" of another game class, "midlet.field" of the
     * MIDlet or "canvas.field" of the TrainingCanvas on screen.
     */
    public Object get(String name) {
        try {
            Object owner = null;
            if (name.startsWith("midlet.")) {
                owner = midlet;
            } else if (name.startsWith("canvas.")) {
                // The on-screen canvas is read from MainMidlet.canvas.
                owner = get("midlet.canvas");
            }
            // owner stays null for static fields. An instance field without a "midlet." or
            // "canvas." prefix throws NullPointerException here.
            return field(name).get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public int num(String name) {
        return ((Number) get(name)).intValue();
    }

    public boolean flag(String name) {
        return (Boolean) get(name);
    }

    public void set(String name, Object value) {
        try {
            // Writes static fields only.
            field(name).set(null, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses each key once the screen's wipe is over (the game drops keys during a wipe). */
    public void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            // The game drops keys during a wipe, so each key waits for it to end.
            waitUntil(() -> !flag("screenEntering") && !flag("screenExit"));
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
            Thread.sleep(100);
        }
    }

    public void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    public void waitFor(String name, Object value) throws InterruptedException {
        try {
            waitUntil(() -> value.equals(get(name)));
        } catch (AssertionError e) {
            // Reports the value at the moment of timing out, read again.
            throw new AssertionError("timed out waiting for " + name + " = " + value + ", is " + get(name));
        }
    }

    /** Presses the key once a tick until the field has the value (keys are ignored mid-wipe). */
    public void pressUntil(int key, String name, Object value) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        // Has its own 30 s limit, although each press can wait up to 60 s for a wipe.
        while (!value.equals(get(name))) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out pressing for " + name + " = " + value + ", is " + get(name));
            }
            press(key);
        }
    }
}
