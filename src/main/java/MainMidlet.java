/*
 * Starts the game: the first startApp loads the shared strings, shows the splash screen and starts
 * its animation thread, later calls only re-show the current screen, and destroyApp stops the game
 * timer and the sounds.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet {

    public Display display;
    public SplashCanvas splash;
    public TrainingCanvas canvas;
    public String userName;
    public String userPassword;

    public final void startApp() {
        if (display != null) {
            // Coming back after pauseApp shows the current screen again.
            display.setCurrent(display.getCurrent());
            return;
        }
        display = Display.getDisplay(this);
        TrainingCanvas.strings = TrainingCanvas.readLines("/strings.txt");
        splash = new SplashCanvas(this);
        display.setCurrent(splash);
        // SplashCanvas.run builds the TrainingCanvas once the animation ends.
        splash.animThread = new Thread(splash);
        splash.animThread.start();
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        // canvas is null until a TrainingCanvas has been stored there, as when the game quits
        // during the splash.
        if (canvas != null) {
            canvas.timer.cancel();
        }
        if (TrainingCanvas.sound != null) {
            TrainingCanvas.stopSounds();
        }
    }
}
