/*
 * Plays a splash animation, then hands control to a new TrainingCanvas. The constructor loads the
 * shared sprites into TrainingCanvas statics, and run() drives the animation with about 83 ms
 * ticks. In the first stage the logo slides in from the left while the player sprite runs. Then a
 * ring slides left and bounces on a rest line while the hit image shifts away, and finally a bar
 * is revealed across the logo. paint() draws the current state from the static fields that run()
 * mutates, and addProgress() raises a load percentage shown as icons once the animation stops.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {

    public MainMidlet midlet;
    public Thread animThread;

    /**
     * Drawn at (ringX, ringY) by drawLoading, independent of offsetX.
     */
    public static Image ringImage;

    /**
     * Percentage from 0 to 100, raised in steps of 20 by addProgress; paint shows one loading icon
     * per 10.
     */
    public static int loadProgress;
    public static int logoWidth;
    public static int logoHeight;
    /**
     * Starts right of the 176-pixel-wide screen and slides left by slideStep each tick until it
     * reaches 88 - logoWidth / 2, the logo's left edge.
     */
    public static int ringX = 264;
    public static int ringY = 102;
    public static int slideStep = 10;
    /**
     * Pixels per tick for the ring; doubled, it is also the logo's slide-in speed.
     */
    public static int bounceVelocity = 25;
    public static int bounceDirection = 1;
    /**
     * Counts consecutive ticks with the ring on its rest line; reaching 2 ends the bounce and
     * starts the bar.
     */
    public static int phase;
    public static int barWidth;
    public static int bounceAccel = 5;
    /**
     * Logo shift left of centre: at 50 pixels per tick, 14 ticks reach -4 and the 15th clamps to
     * 0.
     */
    public static int offsetX = -704;
    /**
     * Both grow by 22 per tick up to 88, moving the hit image right to x 176 and up by 88 pixels.
     */
    public static int shakeX;
    public static int shakeY;

    public boolean running = true;
    public boolean bounced = false;

    public SplashCanvas(MainMidlet midlet) {
        this.midlet = midlet;
        // Any failed load skips all later loads, because they share one try block. The running and
        // head sheets are split into 4 and 3 equal-height frames.
        setFullScreenMode(true);
        try {
            TrainingCanvas.companyLogoImage = TrainingCanvas.loadImage("/CompanyLogo.i");
            logoWidth = TrainingCanvas.companyLogoImage.getWidth();
            logoHeight = TrainingCanvas.companyLogoImage.getHeight();
            TrainingCanvas.loadingImage = TrainingCanvas.loadImage("/Loading.i");
            TrainingCanvas.hitImage = TrainingCanvas.loadImage("/Hit.i");
            TrainingCanvas.loadingWidth = TrainingCanvas.loadingImage.getWidth();
            ringImage = TrainingCanvas.loadImage("/O.i");
            TrainingCanvas.runningImage = TrainingCanvas.loadImage("/Running.i");
            TrainingCanvas.runningWidth = TrainingCanvas.runningImage.getWidth();
            TrainingCanvas.runningFrameH = TrainingCanvas.runningImage.getHeight() / 4;
            TrainingCanvas.headImage = TrainingCanvas.loadImage("/Head.i");
            TrainingCanvas.headWidth = TrainingCanvas.headImage.getWidth();
            TrainingCanvas.headFrameH = TrainingCanvas.headImage.getHeight() / 3;
            TrainingCanvas.runningState = true;
        } catch (Exception e) {
            System.out.println("logo image not found\n" + e);
        }
    }

    public final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        // Screen size is fixed at 176x204, so (88, 102) is the centre used throughout.
        g.fillRect(0, 0, 176, 204);

        if (!running) {
            g.drawImage(TrainingCanvas.companyLogoImage,
                88 - logoWidth / 2, 102 - logoHeight / 2,
                Graphics.TOP | Graphics.LEFT);
            // Ten slots of loadingWidth + 2 start five slots left of centre, so 100 percent fills
            // a centred row; icons alternate 5 and 10 pixels above the bottom.
            for (int i = 0; i < loadProgress / 10; i++) {
                g.drawImage(TrainingCanvas.loadingImage,
                    88 - (TrainingCanvas.loadingWidth + 2) * 5 + i * (TrainingCanvas.loadingWidth + 2),
                    204 - (i % 2 == 0 ? 5 : 10),
                    Graphics.BOTTOM | Graphics.LEFT);
            }
        } else {
            drawLoading(g, 88 - logoWidth / 2 + offsetX, 102 - logoHeight / 2);
        }

        // The player sprite shows only while the logo is still sliding in; afterwards the hit
        // image is drawn, offset by the shake values.
        if (offsetX < 0) {
            TrainingCanvas.drawPlayerSprite(g, 88, 102 + TrainingCanvas.hitImage.getHeight() / 2, 0);
        } else {
            g.drawImage(TrainingCanvas.hitImage,
                88 + shakeX, 102 - TrainingCanvas.hitImage.getHeight() / 2 - shakeY,
                Graphics.TOP | Graphics.LEFT);
        }
    }

    private static void drawLoading(Graphics g, int x, int y) {
        g.drawImage(ringImage, ringX, ringY,
            Graphics.TOP | Graphics.LEFT);
        // The logo is drawn twice through clips: first only a 60x19 window at (21, 20) inside it,
        // then a 6-pixel strip at row 43 as wide as barWidth. The full clip is reset after each
        // draw so later drawing is not cut off.
        g.setClip(x + 21, y + 20, 60, 19);
        g.drawImage(TrainingCanvas.companyLogoImage, x, y,
            Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 176, 204);
        g.setClip(x, y + 43, barWidth, 6);
        g.drawImage(TrainingCanvas.companyLogoImage, x, y,
            Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 176, 204);
    }

    public final void run() {
        while (running) {
            if (phase < 2) {
                // The logo slides in first; the ring and shake start only once offsetX reaches 0.
                if (offsetX < 0) {
                    offsetX += bounceVelocity * 2;
                    if (offsetX >= 0) offsetX = 0;
                    TrainingCanvas.advanceFrame();
                    TrainingCanvas.updateAnimation();
                } else {
                    if (shakeX < 88) {
                        shakeX += 22;
                        shakeY += 22;
                    }
                    if (ringX > 88 - logoWidth / 2) {
                        ringX -= slideStep;
                        if (ringX <= 88 - logoWidth / 2) {
                            ringX = 88 - logoWidth / 2;
                        }
                    }
                    // ringY starts at 102, at or below the rest line for a non-negative logo
                    // height, so the first tick clamps it there, flips direction and marks the
                    // bounce.
                    ringY += bounceVelocity * bounceDirection;
                    if (ringY >= 102 - logoHeight / 2) {
                        bounceDirection = -bounceDirection;
                        ringY = 102 - logoHeight / 2;
                        if (!bounced) bounced = true;
                    }
                    // Velocity acts like gravity. After the first landing it is 20, and the ring
                    // rises 20, 15, 10, 5, then falls back. Each later landing is lower, until two
                    // ticks in a row end on the line.
                    if (bounced) {
                        bounceVelocity += bounceAccel * bounceDirection;
                        if (ringY == 102 - logoHeight / 2) {
                            phase++;
                            if (phase >= 2) phase = 2;
                        } else {
                            phase = 0;
                        }
                    }
                }
            } else if (barWidth < logoWidth) {
                // Grows 20 pixels per tick; clamping to logoWidth sets running false, so the loop
                // ends after this tick's repaint.
                barWidth += 20;
                if (barWidth >= logoWidth) {
                    barWidth = logoWidth;
                    running = false;
                }
            }
            TrainingCanvas.sleep(83);
            repaint();
            serviceRepaints();
        }
        // The async load starts only if addProgress reached 100 before the animation ended.
        midlet.canvas = new TrainingCanvas(midlet);
        if (loadProgress >= 100) {
            midlet.canvas.loadScreenAsync(10);
        }
        System.gc();
    }

    public final void addProgress() {
        // Five calls reach 100; the cap keeps paint at no more than 10 icons.
        loadProgress += 20;
        if (loadProgress >= 100) loadProgress = 100;
        repaint();
    }
}
