/*
 * A whole small-screen sports game runs from this canvas. A timer task ticks every 83 ms. On each
 * tick it advances shared static state, covering the menu and wipe animations, the movement rules
 * of five events, attempt outcomes and the record table, and then repaints. paint builds every
 * frame in a 176x204 off-screen image, choosing layers by screenId and many animation flags, and
 * copies that image out at the end. Key callbacks route by screenId to small handlers that mostly
 * set flags, and the next tick turns those flags into motion. Screen changes go through
 * loadScreenAsync, which shows a loading code, loads images on a worker thread and then calls
 * setScreen; ProgressData only exists once screen 11 is reached, and resetLevel must load an
 * event's images before the race is drawn.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nearly all state is static and is read and written by three kinds of thread: the timer task
 * created in the constructor, the worker threads started by loadScreenAsync, and the key and paint
 * callbacks. A field set in a key handler therefore takes effect on the next tick or frame, not at
 * once. Instance fields hold only the text lines, menu labels, network results and scratch sprite
 * buffers.
 */
public final class TrainingCanvas extends Canvas {

    /**
     * Kept static so static helpers such as vibrate, and the tick's exit path on screen 20, can
     * reach the display and lifecycle methods.
     */
    public static MainMidlet midlet;
    /**
     * Assigned in setScreen(11); any saveProgress, fetchScores or ranking read made before that
     * screen was reached has no object to use.
     */
    public static ProgressData progress;
    public Timer timer;
    public static Haptics sound;
    /**
     * Pixel height of one text line; drawTextLines and the paging code turn textOffset into a line
     * index with -textOffset / lineHeight.
     */
    public static byte lineHeight = 12;
    /**
     * Number of text lines shown from the first visible one and the size of one page step; callers
     * set it per screen, for example 12 on the country map, 3 in the tutorial and 5, 7, 10 or 13
     * on the text screens.
     */
    public static byte visibleLines = 5;
    /**
     * 0 lets vibrate buzz, 1 silences it; the options row flips it with 1 - value.
     */
    public static byte vibrationOff;

    /**
     * Selected row in the pause menu (0 to 3) and the options menu (0 to 2). paint and drawDialog
     * also treat menuIndex 3 as the pause menu's exit row.
     */
    public static byte menuIndex;
    /**
     * Index into menuItems on the main menu, wrapped between 0 and the last entry; entry 6 makes
     * handleDialogKey treat the open dialog as the exit question.
     */
    public static byte selectedItem;
    /**
     * Poster page 0 to 3; pages 0 to 2 show posters and page 3 the logo.
     */
    public static byte posterPage;
    /**
     * Tick count, incremented by advanceFrame and wrapped at 9999. Many transitions reset it to 0
     * so that frameCounter % n blink and delay tests restart from a known phase.
     */
    public static int frameCounter;
    /**
     * Vertical text scroll in pixels, 0 or negative; each page step subtracts visibleLines *
     * lineHeight, and loadTextForScreen resets it to 0.
     */
    public static int textOffset;
    /**
     * Screen 60 scrolls textOffset down by 2 per tick until it reaches this value.
     */
    public static int scrollLimit;

    /**
     * Graphics of backImage, the 176x204 off-screen frame. All draw helpers write here and paint
     * copies it to the screen in one call.
     */
    public static Graphics backBuffer;
    public static Image[] arrowImages;
    /**
     * Set when all three attempts of an event failed outside bonus mode; the game screen then
     * shows the result screen and the tick plays the knock-down sequence followed by the quit
     * dialog.
     */
    public static boolean raceActive;
    /**
     * Ending screen flag, set from handleMapKey when the last country's final event is confirmed;
     * drawFinishScreen then shows the sunburst and ending text.
     */
    public static boolean endScreen;
    /**
     * True when the device profile string contains "2.0"; this enables vibration and URL launching
     * from the poster screen.
     */
    public static boolean midp2;

    public String[] textLines;
    public String[] menuItems;
    public String[] pauseMenuItems;

    public boolean pauseMenuOpen;

    /**
     * Current screen code. In the code shown, 10 and 11 lead into 12, the main menu handled by
     * handleMenuKey; 41 shows help sections, 50 the ranking, 60 the opening text, 70 options, 80
     * and 81 run network requests, 82 shows posters, 20 closes the program and 90 is the game. 30,
     * 31 and 32 are loading codes set by loadScreenAsync.
     */
    public static int screenId;
    /**
     * Score table returned by ProgressData; cell [0][0] equal to "true" means the last request
     * succeeded and [0][1] carries the message.
     */
    public String[][] scores;
    public boolean connectionError = false;
    public String statusMessage = "";

    public String email = "";

    public static String[] strings;

    /**
     * Scratch buffers for one sprite's palette and data files. Each loader overwrites them before
     * calling SpriteLoader.createSprite, so they hold only the most recently loaded sprite's
     * files.
     */
    public byte[] spritePalette;
    public byte[] spriteData;

    /**
     * Application properties read at start-up; handlePosterKey hands the one for the current
     * poster page to platformRequest when it is set.
     */
    public String gameUrl1;
    public String gameUrl2;
    public String gameUrl3;
    public String gameUrl4;

    public static Image loadingImage;
    public static int loadingWidth;

    public static Image[] pillarImages;
    public static Image[] buttonBgImages;
    public static Image[] scrollImages;
    public static Image[] fingerImages;
    public static Image[] numPressImages;
    public static Image[] hitButtonImages;
    public static Image[] arrowSideImages;
    public static Image[] handsFlipImages;
    public static Image[] spinImages;
    public static Image[] storyImages;
    public static Image[] biteImages;
    public static Image[] shitImages;

    public static Image topBgImage;
    public static Image buttonsImage;
    public static Image menuOpenImage;
    public static Image menuCloseImage;
    public static Image menuLegImage;
    public static Image biteLegImage;
    public static Image hitImage;
    public static Image menuJumpUpImage;
    public static Image backImage;
    public static Image stageImage;
    public static Image mainLogoImage;
    public static Image companyLogoImage;
    public static Image posterImage1;
    public static Image posterImage2;
    public static Image posterImage3;
    public static Image mapImage;
    public static Image arrowImage;
    public static Image runningImage;
    public static Image headImage;
    public static Image biteRunImage;
    public static Image biteRunHeadImage;
    public static Image standingImage;
    public static Image highJumpImage;
    public static Image jumpImage;
    public static Image fall2GroundImage;
    public static Image dogStandImage;
    public static Image dogRunImage;
    public static Image dogMeditateImage;
    public static Image dogKickImage;
    public static Image dogTripImage;
    public static Image cowImage;
    public static Image winGameImage;
    public static Image tutorImage;
    public static Image num5Image;
    public static Image wallImage;
    public static Image mainMenuImage;

    /**
     * Nine colours for the background bands drawn by drawTrackBackground; resetLevel fills them
     * per country.
     */
    public static int[] palette = new int[9];
    /**
     * Outcome of each of the three attempts: -1 not run, 0 failed, 1 passed. drawLevelHud shows
     * these as grey, red and green dots.
     */
    public static int[] trialResults = {-1, -1, -1};
    /**
     * totalScore needed for each level, indexed by scoreLevel as the next target. There are eleven
     * entries, so scoreThresholds[scoreLevel] stays valid at the top level 10.
     */
    public static int[] scoreThresholds = {25, 75, 150, 250, 375, 525, 700, 900, 1300, 1500, 1500};

    /**
     * Scroll of the left panel on the game screen. It moves by 22 per tick between topBgHeight,
     * where the records table of the event shows, and mapScrollMax, where the country map shows.
     * Key handlers and paint test for these exact end values.
     */
    public static int levelScrollY;
    /**
     * Computed in resetLevel from the map height; the country map is fully shown when levelScrollY
     * equals it.
     */
    public static int mapScrollMax;
    public static int pillarHeight;
    public static int topBgHeight;
    /**
     * Current country, 0 to 7. It selects the palette, the stage image, the text (countryIndex +
     * 1) and the row of ProgressData.records.
     */
    public static int countryIndex;
    /**
     * Highest country the player may select; updateUnlocks raises it, and it reaches 6 or 7 once
     * the bonus countries open.
     */
    public static int unlockedCountry;
    /**
     * Upward scroll in pixels applied by drawTextLines to country and ending text on the game
     * screen; the tick adds 1 per frame and wraps it.
     */
    public static int menuScrollOffset;
    /**
     * Current event, 0 to 4. Events 0 and 4 are timed by runDistance and rank lower values first;
     * events 1, 2 and 3 are measured by jumpDistance and rank higher values first.
     */
    public static int eventIndex;
    /**
     * 0 or 2 pixels; spreads the country marker arrows apart and lifts the top arrow.
     */
    public static int arrowBob;
    public static int storyHeight;
    /**
     * Horizontal position of the race view, 0 to 176. At 176 the race fills the screen; below 176
     * the black map panel covers the part from slideX to the right edge.
     */
    public static int slideX;
    /**
     * Height of the race HUD bar; 37 normally, 204 while the pause menu is open.
     */
    public static int menuPanelY = 37;
    /**
     * Attempt clock for the timed events, increased by advanceRunDistance; drawTime shows it and
     * updateCowEvent compares it with the records.
     */
    public static int runDistance;
    /**
     * Measured length of a jump in hundredths, shown by drawDistance; for example 153 reads 1.53M.
     */
    public static int jumpDistance;
    /**
     * The run cycle advances every animSpeed ticks; the tick sets 1 at speed 50 or more and 2
     * below that.
     */
    public static int animSpeed = 1;
    /**
     * Cap that hitStep enforces on speed; resetLevel sets it to 50 + scoreLevel * 5.
     */
    public static int speedLimit = 50;
    /**
     * Speed gained per correct step; resetLevel sets it to 5.
     */
    public static int boostStep = 10;
    /**
     * Distance along the track. trackLength is 10000 for event 0, 11000 for event 4 and 5000 for
     * the jump events. Background scroll, markers and obstacles all derive their x positions from
     * it.
     */
    public static int trackPosition;
    /**
     * Speed added to trackPosition each tick. Steps raise it up to speedLimit, a boost can push it
     * to 100, and decay, misses and the airborne routines lower it.
     */
    public static int speed = 40;
    /**
     * Mark drawn over the step prompt: -1 none, 0 miss, 1 hit. It also indexes hitButtonImages.
     */
    public static int keyPressState = -1;
    /**
     * Boost charge, 0 to 100. Each hit adds 5 and each miss removes 5; a FIRE press at exactly 100
     * spends it.
     */
    public static int boostMeter;
    /**
     * Upper bound of randomTrigger. Values below boostMax / 2 mean the left prompt and the rest
     * mean the right.
     */
    public static int boostMax = 10;
    /**
     * Side of the current step prompt, drawn from 0 to boostMax - 1; -1 means no prompt yet.
     */
    public static int randomTrigger = -1;
    /**
     * Spin presses in event 2; updateSpin needs more than two before a landing can score.
     */
    public static int jumpCount;
    /**
     * Height of the runner above ground in event 3. drawTrack shifts the scene down by it, so the
     * runner appears to rise.
     */
    public static int jumpHeight;
    /**
     * Tick counter for timed sequences such as the result pause and the knock-down; -1 means idle,
     * and the tick stops counting at that value.
     */
    public static int phaseTimer;
    /**
     * Selected help section, 0 to 2; its text key is 50 + helpSection.
     */
    public static int helpSection;
    public static int idleTicks = 0;
    /**
     * Height, 0 to 10, of the bars drawn over each records row while an event change is under way.
     */
    public static int transitionProgress;
    public static boolean helpSectionOpen;
    /**
     * When set, each event's result is forced to beat the current top record, and paint blinks a
     * notice.
     */
    public static boolean cheatEnabled = false;
    public static boolean introActive;
    public static boolean keyLocked;
    /**
     * Set after a main-menu move and cleared by updateSlide every third tick; moves are ignored
     * while it is set, and drawBiteLeg shows the closed menu image.
     */
    public static boolean keyRepeatBlock;
    /**
     * First phase of the main-menu animation chain run by updateSlide; the next phases are
     * countdownEnded, slideInActive, slideOutActive and slideBackActive.
     */
    public static boolean countdownActive = true;
    public static boolean countdownEnded;
    public static boolean slideBackActive;
    public static boolean slideInActive;
    public static boolean slideOutActive;
    /**
     * wipeIn and wipeOut each run menuSlideY up to slideTarget in updateSlide; wipeOut is started
     * by setScreen(12).
     */
    public static boolean wipeIn = true;
    public static boolean wipeOut;

    /**
     * Player poses. setSpriteState clears all seven and sets at most one, and drawPlayerSprite
     * draws the first one that is set.
     */
    public static boolean runningState;
    public static boolean standingState;
    public static boolean fallState;
    public static boolean hitState;
    public static boolean spinState;
    public static boolean highJumpState;
    public static boolean biteRunState;

    /**
     * Dog poses, managed the same way by setDogState; state 0 shows the cow image instead of the
     * dog.
     */
    public static boolean dogRunState;
    public static boolean dogStandState;
    public static boolean dogBiteState;
    public static boolean dogMeditateState;
    public static boolean dogKickState;
    public static boolean dogTripState;
    public static boolean dogCowState;
    /**
     * True scrolls the left panel up to the records table, false scrolls it to the country map.
     */
    public static boolean onMap;
    /**
     * Set when an attempt is confirmed from the records panel; the tick then slides slideX up to
     * 176 and clears the flag.
     */
    public static boolean pleaseWait;

    /**
     * Tells the wipe-out completion to leave the game screen, either to the main menu when
     * pauseQuit is set or by reloading screen 90.
     */
    public static boolean fadeAction;

    public static boolean trialActive;
    public static boolean readyToStart;
    /**
     * trialEnded and trialLost both end the current attempt and lead, after the wipe, to the next
     * of the three attempts. The event routines set trialEnded on a foul or no-start, and
     * trialLost on a measured landing or a timed run slower than the fifth record.
     */
    public static boolean trialEnded;
    /**
     * Set after the wipe-out that follows a finished event; the tick then files the result in the
     * record table and returns to the records panel.
     */
    public static boolean needsPostRace;
    /**
     * Ends the event with a result. The tick waits 25 ticks and wipes out, and the wipe completion
     * then sets needsPostRace.
     */
    public static boolean finishing;
    public static boolean tutorialMode;
    public static boolean tutorialSignal;

    /**
     * Set once a result has been filed; the next confirm key on the records panel sets
     * levelFinished to move on instead of starting another attempt.
     */
    public static boolean levelDone;
    /**
     * Runs the event-change transition in the tick: bars cover the records, the event index steps,
     * and the bars uncover again.
     */
    public static boolean levelFinished;
    public static boolean trialLost;
    public static boolean newUnlock;
    public static boolean levelUpFlag;
    /**
     * Mode entered from main-menu entry 1. Any attempt end finishes the event, results go to
     * bonusScores, and score is kept across events.
     */
    public static boolean bonusMode;
    /**
     * Vertical offset of the menu pillars during the intro slide, raised by 25 per tick from -204
     * to 0.
     */
    public static int slideOffset = -204;

    /**
     * Half-width of the scroll banner. It is 50 when fully open, handleMenuKey collapses it to 0
     * on a move, and updateSlide reopens it every third tick; in the race it is held at 25.
     */
    public static int menuSlideWidth = 50;
    public static int blinkCounter;
    public static int logoFrame;
    public static int bobFrame;
    public static int logoCounter;
    /**
     * Horizontal and vertical offsets of the dog, or cow, from its base position. The menu
     * animation, the overlay stepping and the kick and hit sequences all drive them.
     */
    public static int panelOffset;
    public static int panelOffsetY;
    public static int transitionDir = 1;
    public static int slideSpeed;
    public static int menuOffset;
    public static int menuSlide;
    public static int slideState;
    /**
     * Volume step, 0 to 4; playSound uses soundLevel * 25 as the volume, and 0 disables the
     * player.
     */
    public static int soundLevel = 2;
    /**
     * Value that menuSlideY climbs to during a wipe; 0 also marks the menu slide as settled for
     * several back-key checks.
     */
    public static int slideTarget = 176;
    public static int scrollHeight;
    public static int fingerHeight;
    public static int biteLegHalfH;
    public static int buttonsWidth;
    public static int buttonsFrameH;
    public static int menuJumpWidth;
    public static int menuJumpHalfH;
    public static int runningWidth;
    public static int runningFrameH;
    public static int headWidth;
    public static int headFrameH;
    public static int biteRunWidth;
    public static int biteRunFrameH;
    public static int standingWidth;
    public static int standingFrameH;
    public static int highJumpWidth;
    public static int highJumpFrameH;
    public static int jumpImageHeight;
    public static int dogKickHeight;
    public static int num5HalfH;
    public static int blinkFrame;
    public static int tutorWidth;
    public static int biteRunHeadWidth;
    public static int biteRunHeadFrameH;
    public static int dogStandWidth;
    public static int dogStandFrameH;
    public static int dogRunWidth;
    public static int dogRunFrameH;
    public static int cowWidth;
    public static int cowHalfH;
    /**
     * Sideways bob added to the runner's x. While running it swings by 2 per tick between -6 and
     * 6; otherwise it is 0.
     */
    public static int sway;
    /**
     * Runner's foot y; 159 is the ground during events and 166 on the lost-country screen, and
     * smaller values are higher.
     */
    public static int armY = 159;
    public static int swayStep = 2;
    /**
     * Runner's horizontal slide offset. It moves toward targetOffset, from 176 (off screen) to 0
     * at the start and out to 352 after the finish.
     */
    public static int frontOffset = 176;
    /**
     * Destination for frontOffset; updateCowEvent sets 352 at the finish, and other paths set 0.
     */
    public static int targetOffset;
    /**
     * Vertical speed of the airborne routines; each tick subtracts it from armY or adds it to
     * jumpHeight, then lowers it.
     */
    public static int jumpVelocity = 5;
    /**
     * Distance the high jump will show, computed at take-off in handleRaceKey.
     */
    public static int highJumpTarget;
    public static int runFrame;
    public static int standingFrame;
    public static int highJumpFrame;
    public static int biteFrame;
    public static int handsFrame;
    public static int swayFrame;
    public static int headFrame;
    public static int menuSlideY;
    /**
     * Event 4 jump: 30 while jumping, 0 otherwise. drawTrack lifts the runner by it, and
     * drawPlayerSprite swaps to the jump image.
     */
    public static int cowTimer;
    public static int shitTimer;
    /**
     * Trip animation step in event 4, climbing to 5; hitStep only lets the runner get up at 5.
     */
    public static int shitState;
    /**
     * Obstacle that last tripped the runner, or -1 once it has scrolled away.
     */
    public static int shitIndex;
    public static int tutorialStep;
    public static int trialIndex;
    public static int trialScore;
    /**
     * Row of the record table that the last result took, or -1; drawMapPanel blinks that row.
     */
    public static int bestSlot = -1;
    public static int dogFrame;
    public static int dogStandFrame;
    public static int dogStandSway;
    public static int cowFrame;
    public static int meditateBob;
    public static int meditateStep = 2;
    public static int meditateFrame;
    /**
     * Target that panelOffset steps toward by 11 per tick in events 0, 2 and 4.
     */
    public static int overlayOffset;
    /**
     * Player level, 0 to 10, derived from ProgressData.totalScore and scoreThresholds; it scales
     * score bonuses and speedLimit.
     */
    public static int scoreLevel;
    /**
     * End-of-track pan for the jump events, 0 to 44 pixels, subtracted from most x positions in
     * drawTrack.
     */
    public static int cameraOffset;
    public static int storyPageIndex;
    /**
     * Index into countdownTexts, 0 to 4; 4 is the moment the attempt starts.
     */
    public static int readyCount;
    public static int readyTicks;
    public static int trackLength;
    public static int shitSpawned;
    public static int score;
    public static int flickerFrame;
    public String[] countdownTexts = {"Ready!", "3", "2", "1", "GO!"};
    /**
     * Wipe state drawn by drawStripes: 176 fully open, 0 fully covered. Screen changes wait for it
     * to reach 0, and the next screen opens it again.
     */
    public static int wipeProgress = 176;
    /**
     * Size of the dialog box as it grows, 0 to 122; key handling only acts at 122.
     */
    public static int dialogProgress;

    /**
     * screenEntering opens the wipe and screenExit closes it. keyPressed ignores every key while
     * either is set.
     */
    public static boolean screenEntering;
    public static boolean screenExit;
    public static boolean dialogActive;
    public static boolean pauseQuit;
    public static boolean pausing;
    public static boolean exitConfirm;
    public static boolean resetConfirm;
    public static boolean optionsOpen;
    public static boolean exitDialog;

    /**
     * Raw key codes compared directly with keyCode. Most handlers treat these four arrow codes
     * like FIRE and key 5 as confirm keys, unlike directions from getGameAction; the two soft-key
     * codes are the back or cancel keys.
     */
    public static int keyLeftCode = -21;
    public static int keyRightCode = 21;
    public static int keyUpCode = 23;
    public static int keyDownCode = -23;
    public static int keySoftLeft = -22;
    public static int keySoftRight = 22;

    /**
     * Seeded from the clock; used only to pick the side of each step prompt.
     */
    public static Random random = new Random(System.currentTimeMillis());

    /**
     * Allocates the shared back buffer, starts the tick task and loads the images every screen
     * uses, bumping the splash progress between stages. Static images load only when null, so a
     * later canvas reuses them. unloadImages clears none of this set; only mainMenuImage is
     * dropped, by loadScreenAsync once the menu art is in.
     */
    public TrainingCanvas(MainMidlet app) {
        midlet = app;
        setFullScreenMode(true);
        // backBuffer is static, so only the first canvas allocates the image.
        if (backBuffer == null) {
            backImage = Image.createImage(176, 204);
            backBuffer = backImage.getGraphics();
        }
        app.splash.addProgress();

        // A period of 83 ms gives about twelve ticks a second; every duration in the game is
        // counted in these ticks, so 24 ticks is about two seconds and 48 about four.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public final void run() {
                    // advanceFrame runs first so every frameCounter % n test in this tick sees the
                    // new count. The dialog, menu-slide and sprite animators then run before any
                    // game logic.
                    advanceFrame();
                    updateDialog();
                    // On the game screen the menu slide chain is frozen, so panelOffset and
                    // panelOffsetY, which it also moves, belong to the race there.
                    if (screenId != 90) {
                        updateSlide();
                    }
                    // Run and head frames only advance while one of the two running poses is
                    // shown.
                    if (runningState || biteRunState) {
                        updateAnimation();
                    }
                    updateHands();
                    updateDogAnim();
                    toggleFlicker();
                    // blinkFrame flips every tick; drawBoostMeter and drawTextArea use it to pick
                    // one half of the two-row num5 image, which makes it flash.
                    if (blinkFrame == 0) {
                        blinkFrame = 1;
                    } else {
                        blinkFrame = 0;
                    }
                    // logoFrame toggles every third tick and is added as a one-pixel bob to the
                    // scroll banner and the soft-key icons.
                    if (frameCounter % 3 == 0) {
                        logoFrame++;
                        if (logoFrame > 1) {
                            logoFrame = 0;
                        }
                    }
                    // Screens 11 and 12, served by handleMenuKey, skip the game logic and only run
                    // the intro slide. On screen 90 everything is gated by pausing, so an open
                    // dialog freezes the race.
                    if (screenId != 11 && screenId != 12) {
                        if (screenId == 90 && !pausing) {
                            if (!tutorialMode) {
                                menuScrollOffset++;
                                // The country and ending text drift upward one pixel per tick and
                                // wrap after 136 pixels, or 272 on the ending screen;
                                // drawTextLines subtracts this value. The tutorial keeps the text
                                // still.
                                if (menuScrollOffset > (endScreen ? 272 : 136)) {
                                    menuScrollOffset = 0;
                                }
                            }
                            // raceActive with phaseTimer counting up from 0, which the end of the
                            // wipe-in sets, plays the knock-down sequence that follows three
                            // failed attempts.
                            if (raceActive && phaseTimer >= 0) {
                                // lost the country: the dog knocks the player down, then the quit dialog opens
                                if (phaseTimer != -1) {
                                    phaseTimer++;
                                    // At tick 18 the dog kicks and the runner makes a short hop
                                    // from armY 166. jumpVelocity starts at 5 and falls by 2 each
                                    // tick, so armY goes 161, 158, 157, 158, 161, 166, where the
                                    // landing clamps it and switches to the fallen pose.
                                    if (phaseTimer == 18) {
                                        setDogState(2);
                                        setSpriteState(3);
                                        panelOffset = 10;
                                        panelOffsetY = -20;
                                        jumpVelocity = 5;
                                    }
                                    if (hitState) {
                                        armY -= jumpVelocity;
                                        if (armY >= 166) {
                                            jumpVelocity = 0;
                                            armY = 166;
                                            speed = 0;
                                            setSpriteState(4);
                                            setDogState(5);
                                            panelOffset = 0;
                                            panelOffsetY = 0;
                                        }
                                        jumpVelocity -= 2;
                                    }
                                    // Thirty ticks after the kick the quit dialog opens with
                                    // pauseQuit set; phaseTimer -1 keeps this from firing again.
                                    if (phaseTimer >= 48) {
                                        phaseTimer = -1;
                                        pausing = true;
                                        pauseQuit = true;
                                        dialogActive = true;
                                    }
                                }
                            } else if (!raceActive && !endScreen) {
                                // The left panel only scrolls once the race view has slid fully
                                // away (slideX 0) and no load is pending. It moves 22 pixels per
                                // tick and is clamped at each end, so the exact equality tests in
                                // keyPressed and paint can match.
                                if (!pleaseWait && slideX == 0) {
                                    if (onMap && levelScrollY > topBgHeight) {
                                        levelScrollY -= 22;
                                        if (levelScrollY <= topBgHeight) {
                                            levelScrollY = topBgHeight;
                                        }
                                    } else if (!onMap && levelScrollY < mapScrollMax) {
                                        levelScrollY += 22;
                                        if (levelScrollY >= mapScrollMax) {
                                            levelScrollY = mapScrollMax;
                                        }
                                    }
                                    // The map marker arrows bob by two pixels every third tick
                                    // while the country map is shown.
                                    if (!onMap && frameCounter % 3 == 0) {
                                        if (arrowBob == 0) {
                                            arrowBob = 2;
                                        } else {
                                            arrowBob = 0;
                                        }
                                    }
                                    // levelFinished grows transitionProgress by 2 up to 10,
                                    // covering each records row. At 10 the next event is chosen
                                    // while the rows are hidden, and the else branch then shrinks
                                    // the bars again. After event 4 the index wraps to 0, and when
                                    // countryIndex equals ProgressData.maxCountry the start event
                                    // is saved.
                                    if (levelFinished && transitionProgress < 10) {
                                        transitionProgress += 2;
                                        if (transitionProgress >= 10) {
                                            levelDone = false;
                                            transitionProgress = 10;
                                            phaseTimer = 0;
                                            for (int i = 0; i < 3; i++) {
                                                trialResults[i] = -1;
                                            }
                                            eventIndex++;
                                            trialScore = 0;
                                            if (eventIndex > 4) {
                                                eventIndex = 0;
                                                if (countryIndex == ProgressData.maxCountry && !bonusMode && screenId == 90) {
                                                    ProgressData.startEvent = eventIndex;
                                                    progress.saveProgress(0, scores, countryIndex);
                                                }
                                            }
                                            bestSlot = -1;
                                            levelFinished = false;
                                        }
                                    } else if (transitionProgress > 0) {
                                        transitionProgress -= 2;
                                        if (transitionProgress <= 0) {
                                            transitionProgress = 0;
                                        }
                                    }
                                } else if (pleaseWait) {
                                    slideX += 22;
                                    if (slideX >= 176) {
                                        slideX = 176;
                                        pleaseWait = false;
                                        targetOffset = 0;
                                    }
                                } else if (trialActive && !pauseMenuOpen && !optionsOpen) {
                                    // Every 48 ticks the idle dog gestures, and in events 0 and 1
                                    // the standing runner does too; event 3 is excluded.
                                    if (dogStandState && frameCounter % 48 == 0 && !trialEnded && eventIndex != 3) {
                                        dogStandFrame = 1;
                                        if (eventIndex != 2 && eventIndex != 4) {
                                            standingFrame = 1;
                                        } else {
                                            standingFrame = 0;
                                        }
                                        playSound(2);
                                    }
                                    // Speed decays by 2 every fourth tick down to a floor of 20,
                                    // unless the runner is airborne, fallen or done. In events 1
                                    // to 3 the decay stops in the last 1000 units, so the take-off
                                    // speed holds. Left alone from 40, speed reaches 20 after 40
                                    // ticks.
                                    if (frameCounter % 4 == 0 && (eventIndex != 0 && eventIndex != 4
                                            && trackPosition < trackLength - 1000 || eventIndex == 0 || eventIndex == 4)
                                            && !hitState && !spinState && !trialEnded && !fallState && !highJumpState) {
                                        speed -= 2;
                                        if (speed < 20) {
                                            speed = 20;
                                        }
                                    }
                                    if (speed >= 50) {
                                        animSpeed = 1;
                                    } else {
                                        animSpeed = 2;
                                    }
                                    // Step keys reset idleTicks to 0, so the hit or miss mark is
                                    // cleared on the second tick after a press and shows for about
                                    // two ticks.
                                    idleTicks++;
                                    if (idleTicks % 2 == 0) {
                                        keyPressState = -1;
                                    }
                                    // The tutorial only moves the track forward. At tutorial step
                                    // 4, once trackPosition passes 5000, the dog bites and the
                                    // tutorial text takes over again.
                                    if (tutorialMode) {
                                        trackPosition += speed;
                                        if (tutorialMode && !dogBiteState && tutorialStep == 4 && trackPosition > 5000) {
                                            vibrate();
                                            setDogState(3);
                                            tutorialSignal = true;
                                            playSound(2);
                                        }
                                    } else {
                                        // The bob only swings while running on the ground and not
                                        // jumping; in events 1 to 3 it also stops in the last 1000
                                        // units.
                                        if ((runningState && cowTimer == 0 || biteRunState) && (eventIndex != 0
                                                && eventIndex != 4 && trackPosition < trackLength - 1000
                                                || eventIndex == 0 || eventIndex == 4)) {
                                            sway += swayStep;
                                            if (sway >= 5 || sway <= -5) {
                                                swayStep = -swayStep;
                                            }
                                        } else {
                                            sway = 0;
                                        }
                                        // runDistance advances only while the race view is up and
                                        // the runner has not passed trackLength. If it passes 5000
                                        // (600 ticks, about fifty seconds) with trackPosition
                                        // still 0, the attempt fails as a no-start.
                                        if (slideX == 176 && trialActive && trackPosition <= trackLength) {
                                            advanceRunDistance();
                                            if (runDistance > 5000 && trackPosition == 0) {
                                                trialEnded = true;
                                                vibrate();
                                                trialActive = false;
                                                trialResults[trialIndex] = 0;
                                                phaseTimer = 0;
                                                screenExit = true;
                                                if (bonusMode) {
                                                    readyToStart = false;
                                                    finishing = true;
                                                    vibrate();
                                                    trialActive = false;
                                                }
                                            }
                                        }
                                        // Near the end of events 1 to 3 the camera pans 44 pixels,
                                        // 2 per tick, bringing the take-off area and the landing
                                        // board into view.
                                        if (!raceActive && trialActive) {
                                            if (trackPosition > trackLength - 1000 && cameraOffset < 44 && eventIndex != 0
                                                    && eventIndex != 4) {
                                                cameraOffset += 2;
                                                if (cameraOffset >= 44) {
                                                    cameraOffset = 44;
                                                }
                                            }
                                            // trackPosition stops one past trackLength. The strict
                                            // trackPosition > trackLength tests that mark the end
                                            // can then fire, while this guard stops any further
                                            // movement.
                                            if (trackPosition <= trackLength && !standingState && !trialEnded) {
                                                trackPosition += speed;
                                                if (trackPosition > trackLength) {
                                                    trackPosition = trackLength + 1;
                                                }
                                            }
                                            // Events 1, 2 and 3 each have their own airborne
                                            // routine. Events 0 and 4 share updateCowEvent, which
                                            // also handles the obstacles of event 4.
                                            if (eventIndex != 0 && eventIndex != 4) {
                                                if (eventIndex == 1) {
                                                    updateHit();
                                                } else if (eventIndex == 2) {
                                                    updateSpin();
                                                } else if (eventIndex == 3) {
                                                    updateHighJump();
                                                }
                                            } else {
                                                updateCowEvent();
                                            }
                                        }
                                    }
                                }
                                // After an attempt ends, the result pose holds for 25 ticks, about
                                // two seconds, before the wipe-out starts; phaseTimer -1 stops the
                                // count.
                                if ((trialEnded || trialLost) && phaseTimer != -1) {
                                    phaseTimer++;
                                    if (phaseTimer > 24) {
                                        screenExit = true;
                                        phaseTimer = -1;
                                    }
                                }
                                if (finishing && phaseTimer != -1) {
                                    phaseTimer++;
                                    if (phaseTimer > 24) {
                                        screenExit = true;
                                        phaseTimer = -1;
                                    }
                                }
                                // The rest of this block only runs while the race view is fully
                                // shown.
                                if (slideX == 176) {
                                    // On the first tick after the wipe-out of a finished event,
                                    // the result is filed, progress is saved and the view returns
                                    // to the records panel, with levelDone set so the next confirm
                                    // key changes event.
                                    if (needsPostRace) {
                                        playSound(1);
                                        // On the furthest country the saved start event moves on
                                        // by one, wrapping from 4 to 0, so a later session resumes
                                        // there.
                                        if (countryIndex == ProgressData.maxCountry && !bonusMode && screenId == 90) {
                                            if (eventIndex < 4) {
                                                ProgressData.startEvent = eventIndex + 1;
                                            } else {
                                                ProgressData.startEvent = 0;
                                            }
                                        }
                                        if (!bonusMode) {
                                            // insert the result into the record table (lower is better for runs)
                                            for (int i = 0; i < 5; i++) {
                                                if (trialScore < ProgressData.records[countryIndex][eventIndex][i]
                                                        && (eventIndex == 0 || eventIndex == 4)) {
                                                    // Shifting from the bottom up keeps each value from
                                                    // overwriting the next one still to move; the old
                                                    // fifth row falls off.
                                                    for (int j = 3; j >= 0; j--) {
                                                        if (j >= i) {
                                                            ProgressData.records[countryIndex][eventIndex][j + 1] =
                                                                    ProgressData.records[countryIndex][eventIndex][j];
                                                        }
                                                    }
                                                    bestSlot = i;
                                                    ProgressData.totalScore += (5 - bestSlot) * (countryIndex + 1);
                                                    // firstPlaceFlags records that an event's top record
                                                    // has been taken; updateUnlocks reads these flags to
                                                    // open the bonus countries, and drawMapPanel shows a
                                                    // green square for them.
                                                    if (bestSlot == 0 && ProgressData.firstPlaceFlags[countryIndex][eventIndex] == 0) {
                                                        ProgressData.firstPlaceFlags[countryIndex][eventIndex] = 1;
                                                    }
                                                } else if (trialScore > ProgressData.records[countryIndex][eventIndex][i]
                                                        && eventIndex != 0 && eventIndex != 4) {
                                                    for (int j = 3; j >= 0; j--) {
                                                        if (j >= i) {
                                                            ProgressData.records[countryIndex][eventIndex][j + 1] =
                                                                    ProgressData.records[countryIndex][eventIndex][j];
                                                        }
                                                    }
                                                    bestSlot = i;
                                                    ProgressData.totalScore += (5 - bestSlot) * (countryIndex + 1);
                                                    if (bestSlot == 0 && ProgressData.firstPlaceFlags[countryIndex][eventIndex] == 0) {
                                                        ProgressData.firstPlaceFlags[countryIndex][eventIndex] = 1;
                                                    }
                                                }
                                                // A result that lands in the last row (i = 4) sets
                                                // bestSlot without being written into the table;
                                                // drawMapPanel shows trialScore in row 4 when
                                                // bestSlot is 4.
                                                if (bestSlot != -1 && i < 4) {
                                                    ProgressData.records[countryIndex][eventIndex][i] = trialScore;
                                                    break;
                                                }
                                            }
                                            // Levels are gained in order. The scan only raises
                                            // scoreLevel when i equals it, and because i climbs
                                            // along with it, one pass can award several levels.
                                            // Example: totalScore 160 at level 1 passes thresholds
                                            // 75 and 150, ending at level 3 with levelUpFlag set.
                                            for (int i = 0; i < 10; i++) {
                                                if (ProgressData.totalScore >= scoreThresholds[i] && i == scoreLevel) {
                                                    scoreLevel = i + 1;
                                                    levelUpFlag = true;
                                                    frameCounter = 0;
                                                    if (scoreLevel > 10) {
                                                        scoreLevel = 10;
                                                        levelUpFlag = false;
                                                        ProgressData.totalScore = scoreThresholds[scoreLevel];
                                                    }
                                                }
                                            }
                                            progress.saveProgress(0, scores, countryIndex);
                                        }
                                        // A bonus-mode result is kept per event in bonusScores,
                                        // and the running score is saved with it.
                                        if (bonusMode) {
                                            ProgressData.bonusScores[eventIndex] = trialScore;
                                            progress.saveProgress(score, scores, countryIndex);
                                        }
                                        // Back to the records panel: the race view slides off
                                        // (slideX 0), the banner is reset, attempts restart from
                                        // the first, and levelDone makes the next confirm key
                                        // start the event change.
                                        setSpriteState(1);
                                        standingFrame = 0;
                                        slideX = 0;
                                        screenEntering = true;
                                        needsPostRace = false;
                                        menuSlideWidth = 50;
                                        menuOffset = -74;
                                        onMap = true;
                                        targetOffset = 0;
                                        trialActive = false;
                                        trialIndex = 0;
                                        levelDone = true;
                                    }
                                    // The runner slides toward targetOffset at 11 pixels per tick
                                    // leftward, so entering from 176 takes sixteen ticks, and at
                                    // 22 per tick rightward, which carries it off to 352 after the
                                    // finish.
                                    if (targetOffset < frontOffset) {
                                        frontOffset -= 11;
                                        if (frontOffset <= targetOffset) {
                                            frontOffset = targetOffset;
                                        }
                                    }
                                    if (targetOffset > frontOffset) {
                                        // Sliding out cancels any event-4 jump, so the runner is
                                        // drawn at ground height.
                                        cowTimer = 0;
                                        frontOffset += 22;
                                        if (frontOffset >= targetOffset) {
                                            frontOffset = targetOffset;
                                        }
                                    }
                                    // Countdown of events 0 and 4. Every 12 ticks readyCount steps
                                    // through countdownTexts; at 4 the attempt starts and the
                                    // first step prompt is chosen, and 12 ticks later readyToStart
                                    // turns off and the banner goes. It waits while the runner is
                                    // still sliding in and while a menu or dialog is up.
                                    if (frontOffset == 0 && !finishing && !trialEnded && readyToStart && !pauseMenuOpen
                                            && !optionsOpen && !pausing && !pauseQuit
                                            && (eventIndex == 0 || eventIndex == 4) && !tutorialMode) {
                                        readyTicks++;
                                        if (readyTicks % 12 == 0) {
                                            // Event 4 sends the cow overlay target to 234 on the
                                            // first countdown step, so the panelOffset stepping
                                            // moves the cow away to the right.
                                            if (eventIndex == 4 && overlayOffset != 234) {
                                                overlayOffset = 234;
                                                setDogState(0);
                                            }
                                            if (readyCount == 4) {
                                                readyToStart = false;
                                            }
                                            if (readyCount < 4) {
                                                readyCount++;
                                                if (readyCount >= 4) {
                                                    readyCount = 4;
                                                    trialActive = true;
                                                    dogStandFrame = 1;
                                                    if (eventIndex != 4) {
                                                        standingFrame = 1;
                                                    }
                                                    frameCounter = 0;
                                                    // The first step prompt is chosen at random from 0
                                                    // to boostMax - 1; drawBoostMeter maps it to a side.
                                                    randomTrigger = Math.abs(random.nextInt() % boostMax);
                                                }
                                            }
                                        }
                                    }
                                    // panelOffset follows overlayOffset in 11-pixel steps, except
                                    // after a spin press and in events 1 and 3, where the airborne
                                    // routines drive panelOffset themselves. When it arrives while
                                    // moving left, the overlay target goes back to 0 (unless the
                                    // runner is past the end) and the dog starts running.
                                    if (overlayOffset > panelOffset && jumpCount == 0 && eventIndex != 1 && eventIndex != 3) {
                                        panelOffset += 11;
                                        if (overlayOffset <= panelOffset) {
                                            panelOffset = overlayOffset;
                                        }
                                    }
                                    if (overlayOffset < panelOffset && jumpCount == 0 && eventIndex != 1 && eventIndex != 3) {
                                        panelOffset -= 11;
                                        if (overlayOffset >= panelOffset) {
                                            panelOffset = overlayOffset;
                                            if (trackPosition <= trackLength) {
                                                overlayOffset = 0;
                                            }
                                            setDogState(6);
                                        }
                                    }
                                }
                            }
                        } else if (screenId != 31 && screenId != 32) {
                            // Screen 60 scrolls its text up by 2 pixels per tick until textOffset
                            // reaches scrollLimit. Screen 20 closes the program on tick 41 after
                            // it is shown, about three and a half seconds later, since
                            // setScreen(20) zeroes frameCounter.
                            if (screenId == 60 && textOffset > scrollLimit) {
                                textOffset -= 2;
                            } else if (screenId == 20 && frameCounter > 40) {
                                stopSounds();
                                midlet.destroyApp(false);
                                midlet.notifyDestroyed();
                            }
                        }
                    } else if (introActive) {
                        // The intro slide raises slideOffset from -204 to 0 by 25 per tick;
                        // drawPillarBorders is positioned by it.
                        slideOffset += 25;
                        if (slideOffset >= 0) {
                            slideOffset = 0;
                            introActive = false;
                        }
                    }
                    // Screen 10 moves on to 11 as soon as its wipe-out has fully covered the
                    // screen.
                    if (screenId == 10 && wipeProgress == 0) {
                        loadScreenAsync(11);
                    }
                    // Wipe-out: wipeProgress falls by 22 per tick, eight ticks from 176 to 0, as
                    // drawStripes closes over the frame. The repaint and serviceRepaints pair
                    // shows the fully covered frame before any screen change below.
                    if (screenExit && !screenEntering && wipeProgress > 0) {
                        wipeProgress -= 22;
                        if (wipeProgress <= 0) {
                            pauseMenuOpen = false;
                            wipeProgress = 0;
                            screenExit = false;
                            repaint();
                            serviceRepaints();
                            if (fadeAction) {
                                fadeAction = false;
                                raceActive = false;
                                endScreen = false;
                                // pauseQuit returns to the main menu, first saving the start event
                                // on the furthest country. Without pauseQuit the game screen is
                                // loaded afresh, which is how a retry from the lost-country screen
                                // and the start after the opening text both arrive.
                                if (pauseQuit) {
                                    selectedItem = 0;
                                    setSpriteState(0);
                                    pauseQuit = false;
                                    panelOffset = 88;
                                    menuOffset = -74;
                                    if (countryIndex == ProgressData.maxCountry && !bonusMode && screenId == 90) {
                                        ProgressData.startEvent = eventIndex;
                                        progress.saveProgress(0, scores, countryIndex);
                                    }
                                    // Leaves the race screen before its images are freed, so a
                                    // paint in between does not draw it with null images.
                                    screenId = 30;
                                    unloadImages();
                                    loadScreenAsync(12);
                                    screenEntering = true;
                                    playSound(0);
                                } else {
                                    loadScreenAsync(90);
                                }
                            }
                            // tutorialStep reaches 10 when the last tutorial page is passed; the
                            // tutorial flags are cleared and a normal game screen loads.
                            if (tutorialStep == 10) {
                                tutorialStep = 0;
                                tutorialMode = false;
                                tutorialSignal = false;
                                loadScreenAsync(90);
                            }
                            // Attempt bookkeeping after the wipe. A finished event, or any end in
                            // bonus mode, queues needsPostRace. A failed or measured attempt moves
                            // on to the next of three, and after the third the results decide
                            // between filing the event and the lost-country sequence.
                            if (!trialEnded && !trialLost || bonusMode) {
                                if (finishing) {
                                    resetLevel();
                                    finishing = false;
                                    needsPostRace = true;
                                    readyTicks = 0;
                                    frameCounter = 0;
                                    trialEnded = false;
                                    trialLost = false;
                                    phaseTimer = -1;
                                }
                            } else {
                                // trialIndex counts attempts 0 to 2; resetLevel puts the runner
                                // and dog back for the next one, and the wipe-in reveals it.
                                if (trialIndex < 2) {
                                    trialIndex++;
                                    resetLevel();
                                    screenEntering = true;
                                } else {
                                    resetLevel();
                                    // passed ends as 1 if any attempt passed and as 0 otherwise,
                                    // since only results equal to 1 are copied into it.
                                    int passed = 0;
                                    for (int i = 0; i < 3; i++) {
                                        if (trialResults[i] == 1) {
                                            passed = trialResults[i];
                                        }
                                    }
                                    // With no passing attempt outside bonus mode, the lost-country
                                    // sequence starts: raceActive set, the runner standing with
                                    // frame 3 at armY 166, and the dog standing at its base
                                    // position.
                                    if (passed == 0 && !bonusMode) {
                                        screenEntering = true;
                                        raceActive = true;
                                        if (countryIndex == ProgressData.maxCountry && !bonusMode && screenId == 90) {
                                            ProgressData.startEvent = eventIndex;
                                            progress.saveProgress(0, scores, countryIndex);
                                        }
                                        setSpriteState(1);
                                        standingFrame = 3;
                                        setDogState(5);
                                        panelOffset = 0;
                                        panelOffsetY = 0;
                                        sway = 0;
                                        armY = 166;
                                    } else {
                                        needsPostRace = true;
                                    }
                                }
                                readyTicks = 0;
                                frameCounter = 0;
                                trialEnded = false;
                                trialLost = false;
                                phaseTimer = -1;
                            }
                        }
                    } else if (screenEntering && !screenExit && wipeProgress < 176) {
                        wipeProgress += 22;
                        if (wipeProgress >= 176) {
                            wipeProgress = 176;
                            screenEntering = false;
                            phaseTimer = 0;
                        }
                    }
                    repaint();
                    serviceRepaints();
                }
            }, 0L, 83L);
        }

        app.splash.addProgress();
        if (pillarImages == null) {
            pillarImages = new Image[4];
            spritePalette = SpriteLoader.readBytes("/PillarTop.p");
            spriteData = SpriteLoader.readBytes("/PillarTop.d");
            for (int i = 0; i < 2; i++) {
                pillarImages[i] = SpriteLoader.createSprite(19, 16, 5, spriteData, spritePalette, 0, i * 4, 0, 0);
                pillarImages[i + 2] = SpriteLoader.createSprite(19, 16, 5, spriteData, spritePalette, 0, 6 - i * 4, 0, 0);
            }
            pillarHeight = pillarImages[0].getHeight();
        }
        if (buttonBgImages == null) {
            buttonBgImages = new Image[2];
            spritePalette = SpriteLoader.readBytes("/ButtonBG.p");
            spriteData = SpriteLoader.readBytes("/ButtonBG.d");
            for (int i = 0; i < 2; i++) {
                buttonBgImages[i] = SpriteLoader.createSprite(26, 19, 5, spriteData, spritePalette, 0, i * 4, 0, 0);
            }
        }
        if (scrollImages == null) {
            scrollImages = new Image[2];
            spritePalette = SpriteLoader.readBytes("/Scroll.p");
            spriteData = SpriteLoader.readBytes("/Scroll.d");
            for (int i = 0; i < 2; i++) {
                scrollImages[i] = SpriteLoader.createSprite(10, 36, 11, spriteData, spritePalette, 0, i * 4, 0, 0);
            }
            scrollHeight = scrollImages[0].getHeight();
        }
        if (num5Image == null) {
            num5Image = loadImage("/Num5.i");
            num5HalfH = num5Image.getHeight() / 2;
        }
        if (topBgImage == null) {
            topBgImage = loadImage("/Topbg.i");
            topBgHeight = topBgImage.getHeight();
        }
        if (mainMenuImage == null) {
            mainMenuImage = loadImage("/MainMenu.i");
        }
        if (buttonsImage == null) {
            buttonsImage = loadImage("/Buttons.i");
            buttonsWidth = buttonsImage.getWidth();
            buttonsFrameH = buttonsImage.getHeight() / 5;
        }
        if (runningImage == null) {
            runningImage = loadImage("/Running.i");
            runningWidth = runningImage.getWidth();
            runningFrameH = runningImage.getHeight() / 6;
        }
        if (headImage == null) {
            headImage = loadImage("/Head.i");
            headWidth = headImage.getWidth();
            headFrameH = headImage.getHeight() / 3;
        }
        if (numPressImages == null) {
            numPressImages = new Image[2];
            for (int i = 0; i < 2; i++) {
                numPressImages[i] = loadImage("/NumPress" + i + ".i");
            }
        }
        app.splash.addProgress();
        if (arrowImages == null) {
            arrowImages = new Image[2];
            spritePalette = SpriteLoader.readBytes("/LRUD.p");
            spriteData = SpriteLoader.readBytes("/LRUD.d");
            for (int i = 0; i < 2; i++) {
                arrowImages[i] = SpriteLoader.createSprite(17, 12, 7, spriteData, spritePalette, 0, i * 2, 0, 0);
            }
        }
        app.splash.addProgress();
        if (System.getProperty("microedition.profiles").indexOf("2.0", 0) >= 0) {
            midp2 = true;
        } else {
            midp2 = false;
        }
        try {
            email = app.getAppProperty("email");
        } catch (Exception e) {
            email = "";
        }
        app.splash.addProgress();
        gameUrl1 = app.getAppProperty("gameUrl1");
        gameUrl2 = app.getAppProperty("gameUrl2");
        gameUrl3 = app.getAppProperty("gameUrl3");
        gameUrl4 = app.getAppProperty("gameUrl4");
    }

    public static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Draws the frame into backBuffer in layers, from backgrounds through screen content, dialogs
     * and soft-key icons to the wipe stripes, then copies it to g. The order matters, because
     * later layers cover earlier ones and several helpers leave the clip changed until it is
     * reset.
     */
    public final void paint(Graphics g) {
        // Off the game screen, the logo sits over a tinted lower half while the menu slide is
        // moving or the intro runs; menuSlideY is -176 only at rest.
        if (screenId != 90 && (menuSlideY != -176 && mainLogoImage != null || introActive)) {
            backBuffer.setColor(222, 206, 222);
            backBuffer.fillRect(0, 102, 176, 102);
            backBuffer.drawImage(mainLogoImage, 88, 0, Graphics.TOP | Graphics.HCENTER);
        }
        // A black clear when the menu is at rest, and always under the lost-country and ending
        // screens.
        if (menuSlideY == -176 && dialogProgress == 0 && !screenExit && !introActive && screenId != 11 || raceActive || endScreen) {
            backBuffer.setColor(0, 0, 0);
            backBuffer.fillRect(0, 0, 176, 204);
        }
        // Pillar frame and scroll banner for menu-type screens. Under the banner goes the menu art
        // from drawBiteLeg, or the running player when runningState is set.
        if (screenId != 10 && screenId != 11 && screenId != 90 || raceActive || endScreen) {
            if (menuIndex != 3 || raceActive) {
                drawPillarBorders(0, 11 + slideOffset, 193 - pillarHeight + 16);
            }
            if (screenId != 20 && !raceActive && !endScreen) {
                drawScrollBanner(88, 74);
                if (!runningState) {
                    drawBiteLeg(88, 74);
                } else {
                    drawPlayerSprite(backBuffer, 88, 190, menuSlideY);
                }
            }
        }
        // Screens 10 to 12 draw the intro art. The game screen draws the race, or the result
        // screen when raceActive or endScreen is set.
        if (screenId != 10 && screenId != 11 && screenId != 12) {
            if (screenId == 90) {
                if (!raceActive && !endScreen) {
                    drawTrack();
                } else {
                    drawFinishScreen();
                }
                // The Please Wait box sits in the lower right corner, sized from the small font
                // height.
                if (pleaseWait) {
                    backBuffer.setColor(0, 0, 0);
                    backBuffer.fillRect(105, 204 - TextRenderer.smallCharHeight - 3, 70, TextRenderer.smallCharHeight + 3);
                    TextRenderer.drawText("Please Wait", 175, 204 - TextRenderer.smallCharHeight - 1, 1, 2, 0);
                }
            }
        } else {
            drawIntroScreen();
        }
        if (screenId == 82) {
            drawPosterScreen();
        }
        // Screen overlays appear only once the menu slide has settled and no dialog is growing or
        // shrinking.
        if (menuSlideY == -176 && dialogProgress == 0 && !screenExit) {
            if (screenId == 81) {
                drawSubmitStatus();
            } else if (screenId != 70 && !optionsOpen) {
                if (pauseMenuOpen) {
                    drawPauseMenu();
                } else if (screenId != 42 && screenId != 20) {
                    if (screenId == 50 && dialogProgress == 0) {
                        drawRankingInfo(44, 63);
                    } else if (!exitConfirm && dialogProgress == 0 && (screenId == 41 || screenId == 60)) {
                        drawTextArea();
                    }
                } else {
                    if (menuIndex == 3) {
                        drawLevelHud(0, 0, menuPanelY);
                    }
                    drawPressPrompt(98);
                }
            } else {
                drawOptionsMenu(58);
            }
        }
        // drawDialog is always called; its clip is dialogProgress pixels square, so nothing shows
        // at 0.
        drawDialog(59);
        // Soft-key icons are hidden while a dialog is up, while a wipe is closing and on the
        // ending screen; each condition below matches the screen states where the corresponding
        // key does something.
        if (!pausing && !exitConfirm && !exitDialog) {
            if ((screenId == 10 || screenId == 12 && menuSlideY == 0
                    || (screenId == 60 || screenId == 70 || optionsOpen) && menuSlideY == -176
                    || screenId == 41 && menuSlideY == -176 && !helpSectionOpen
                    || screenId == 90 && (!onMap && levelScrollY == mapScrollMax || onMap && levelScrollY == topBgHeight)
                    || pauseMenuOpen) && !screenExit && !endScreen) {
                drawButtonBar(1, 203, 0, 0);
            }
            if (screenId == 10 && !screenExit) {
                drawButtonBar(175, 203, 1, 1);
            }
            if (((screenId == 50 || screenId == 70 || screenId == 42 || endScreen || screenId == 60 || screenId == 41)
                    && menuSlideY == -176 || screenId == 82 || pauseMenuOpen
                    || screenId == 90 && (!onMap && levelScrollY == mapScrollMax || onMap && levelScrollY == topBgHeight && !levelDone))
                    && !screenExit) {
                drawButtonBar(175, 203, 4, 1);
            }
            // This icon appears only while the runner waits in place for an attempt of a normal
            // game.
            if (screenId == 90 && !raceActive && !endScreen && !onMap && !pauseMenuOpen && !pauseQuit && !pausing
                    && frontOffset == 0 && !trialEnded && !tutorialMode && !screenExit) {
                drawButtonBar(1, 203, 3, 0);
            }
        }
        // The cheat notice is shown on 5 of every 10 ticks.
        if (cheatEnabled && frameCounter % 10 < 5) {
            TextRenderer.drawText("cheat Enabled", 174, 194, 1, 2, 0);
        }
        // The clip is reset because helpers leave it set; the one-pixel black frame and the
        // stripes must cover the full area.
        backBuffer.setClip(0, 0, 176, 204);
        backBuffer.setColor(0, 0, 0);
        backBuffer.drawRect(0, 0, 175, 203);
        // The stripes go on top of everything, so a half-closed wipe hides whatever lies under
        // them.
        drawStripes();
        // While loading (screen 31 or 32) or fully wiped, the loading text is drawn over the
        // stripes.
        if (screenId == 31 || screenId == 32 || wipeProgress == 0) {
            drawStartHint();
        }
        g.drawImage(backImage, 0, 0, 0);
    }

    /**
     * Sound stops whenever the canvas is hidden.
     */
    public final void hideNotify() {
        stopSounds();
        repaint();
    }

    /**
     * Coming back during a running attempt on the game screen opens the pause menu at its first
     * row, so play does not resume on its own. The title, menu and poster screens restart the
     * looping music on channel 0.
     */
    public final void showNotify() {
        if (screenId == 90 && !raceActive && !endScreen && slideX == 176 && !tutorialMode && !bonusMode && !trialEnded
                && !finishing && !trialLost) {
            stopSounds();
            pauseMenuOpen = true;
            menuPanelY = 204;
            menuIndex = 0;
            optionsOpen = false;
        } else if (screenId == 11 || screenId == 12 || screenId == 82) {
            playSound(0);
        }
        repaint();
    }

    /**
     * Routes a key by screen. Keys are dropped while a wipe runs, and an open dialog takes every
     * key. On the game screen the panel position picks the handler: country map, records panel,
     * race or pause menu. Handlers compare raw codes for the arrow constants and soft keys, and
     * use getGameAction for directions and FIRE.
     */
    public final void keyPressed(int keyCode) {
        if (!screenEntering && !screenExit) {
            if ((pausing || exitConfirm || exitDialog) && screenId != 20 && menuSlideY == -176) {
                handleDialogKey(keyCode);
                return;
            }
            if (dialogProgress == 0) {
                if (screenId == 90 && !optionsOpen) {
                    if (!raceActive && !endScreen) {
                        if (!onMap && levelScrollY == mapScrollMax) {
                            handleCountryKey(keyCode);
                            return;
                        }
                        if (onMap && levelScrollY == topBgHeight) {
                            handleMapKey(keyCode);
                            return;
                        }
                        if (!pauseMenuOpen) {
                            handleRaceKey(keyCode);
                            return;
                        }
                        handlePauseKey(keyCode);
                        return;
                    }
                    // Leaving the ending screen with a soft key: the menu animation is set up for
                    // a return, race images are dropped, and the ranking screen (bonus mode) or
                    // the main menu loads.
                    if (endScreen && (keyCode == keySoftLeft || keyCode == keySoftRight)) {
                        endScreen = false;
                        setDogState(3);
                        setSpriteState(0);
                        transitionDir = 1;
                        menuSlideY = -176;
                        slideTarget = 0;
                        panelOffset = 88;
                        panelOffsetY = 88;
                        unloadImages();
                        if (bonusMode) {
                            selectedItem = 2;
                            loadScreenAsync(50);
                        } else {
                            selectedItem = 0;
                            loadScreenAsync(12);
                        }
                        playSound(0);
                    }
                } else {
                    if ((screenId == 70 || optionsOpen) && menuSlideY == -176) {
                        handleOptionsKey(keyCode);
                        return;
                    }
                    if (screenId == 10 || screenId == 11 || screenId == 12) {
                        handleMenuKey(keyCode);
                        return;
                    }
                    if (screenId == 82) {
                        handlePosterKey(keyCode);
                        return;
                    }
                    // On the ranking screen a soft key goes back once slideTarget is 0.
                    if (screenId == 50 && menuSlideY == -176) {
                        if ((keyCode == keySoftLeft || keyCode == keySoftRight) && menuSlideY == -176 && slideTarget == 0) {
                            loadScreenAsync(12);
                        } else if (keyCode == keyLeftCode || keyCode == keyRightCode || keyCode == keyUpCode || keyCode == keyDownCode
                                || getGameAction(keyCode) == FIRE || keyCode == KEY_NUM5) {
                            // Confirming opens the dialog that offers to connect to the ranking server.
                            pausing = true;
                            dialogActive = true;
                            exitDialog = true;
                        }
                    } else if ((screenId == 42 || screenId == 41 || screenId == 60 || bonusMode) && menuSlideY == -176) {
                        handleStoryKey(keyCode);
                    }
                }
            }
        }
    }

    public final void keyRepeated(int keyCode) {
    }

    public final void keyReleased(int keyCode) {
    }

    /**
     * Steps frameCounter, wrapping from 9999 to 0, and requests a garbage collection every 50
     * ticks, about every four seconds.
     */
    public static void advanceFrame() {
        if (++frameCounter == 9999) {
            frameCounter = 0;
        }
        if (frameCounter % 50 == 0) {
            System.gc();
        }
    }

    /**
     * Grows the dialog clip by 20 pixels per tick up to 122 while dialogActive and shrinks it back
     * to 0 otherwise, so opening takes seven ticks (0, 20, ... 120, 122). handleDialogKey acts
     * only at exactly 122.
     */
    public static void updateDialog() {
        if (dialogActive && dialogProgress < 122) {
            dialogProgress += 20;
            if (dialogProgress > 122) {
                dialogProgress = 122;
            }
        } else if (!dialogActive && dialogProgress > 0) {
            dialogProgress -= 20;
            if (dialogProgress < 0) {
                dialogProgress = 0;
            }
        }
    }

    /**
     * Runs the main-menu animation as a chain of phases, each ending by setting the next flag:
     * countdownActive (four ticks of bob), countdownEnded (panelOffset and panelOffsetY slide 88
     * pixels), slideInActive (the banner rises to -74), slideOutActive (it drops back, with
     * transitionDir 0 also returning the menu) and slideBackActive (the offsets return to 0).
     * wipeIn and wipeOut move menuSlideY on their own.
     */
    public static void updateSlide() {
        if (countdownActive) {
            bobFrame++;
            logoCounter++;
            if (bobFrame > 1) {
                bobFrame = 0;
            }
            // logoCounter passes 3 on the fourth tick, ending this phase.
            if (logoCounter > 3) {
                logoCounter = 0;
                countdownActive = false;
                countdownEnded = true;
            }
        } else if (countdownEnded) {
            panelOffset += 22;
            panelOffsetY += 22;
            // Halfway through the slide, meditateFrame switches to 2, which selects the third
            // biteImages frame for a biting dog.
            if (panelOffset >= 44) {
                meditateFrame = 2;
            }
            if (panelOffset >= 88) {
                slideInActive = true;
                slideState = 0;
                slideSpeed = 22;
                panelOffset = 88;
                panelOffsetY = 88;
                countdownEnded = false;
            }
        } else if (slideBackActive) {
            panelOffset -= 22;
            panelOffsetY -= 22;
            if (panelOffset <= 0) {
                panelOffset = 0;
                panelOffsetY = 0;
                slideBackActive = false;
            }
        } else if (slideInActive) {
            // transitionDir 1 means leaving the menu, so menuOffset travels with the banner to
            // -74. At 22 pixels per tick the banner needs four ticks from 0.
            if (transitionDir == 1 && menuOffset > -74) {
                menuOffset -= slideSpeed;
                if (menuOffset < -74) {
                    menuOffset = -74;
                }
            }
            menuSlide -= slideSpeed;
            if (menuSlide <= -74) {
                menuSlide = -74;
                // slideState picks which half of menuJumpUpImage drawBiteLeg shows on the way back
                // down.
                if (transitionDir == 1) {
                    slideState = 1;
                } else {
                    slideState = 0;
                }
                slideInActive = false;
                slideOutActive = true;
            }
        } else if (slideOutActive) {
            // transitionDir 0 means returning, so menuOffset comes back to 0 and the offset
            // slide-back starts.
            if (transitionDir == 0 && menuOffset < 0) {
                menuOffset += slideSpeed;
                if (menuOffset >= 0) {
                    menuOffset = 0;
                    slideBackActive = true;
                }
            }
            menuSlide += slideSpeed;
            if (menuSlide >= 0) {
                menuSlide = 0;
                slideOutActive = false;
                slideSpeed = 0;
                // A menuOffset still away from 0 when the banner lands means the menu is being
                // left, so the runner pose is set and the menuSlideY wipe-in begins.
                if (menuOffset != 0) {
                    setSpriteState(0);
                    wipeIn = true;
                }
            }
        }
        // When menuSlideY reaches slideTarget it parks at -176, the rest value that many draw and
        // key tests wait for, and slideTarget drops to 0.
        if (wipeIn) {
            menuSlideY += 22;
            if (menuSlideY >= slideTarget) {
                wipeIn = false;
                menuSlideY = -176;
                slideTarget = 0;
            }
        } else if (wipeOut) {
            menuSlideY += 22;
            if (menuSlideY >= slideTarget) {
                wipeOut = false;
                slideInActive = true;
                slideSpeed = 22;
                setSpriteState(-1);
                slideTarget = 176;
            }
        }
        // Every third tick the main menu accepts another move, and the banner reopens to full
        // width after handleMenuKey collapsed it.
        if (frameCounter % 3 == 0) {
            keyRepeatBlock = false;
            menuSlideWidth = 50;
        }
        // blinkCounter toggles during the first 12 of every 24 ticks while the offsets rest at 0;
        // drawBiteLeg turns it into a two-pixel shake.
        if (frameCounter % 24 < 12 && panelOffset == 0) {
            blinkCounter++;
            if (blinkCounter > 1) {
                blinkCounter = 0;
            }
        } else {
            blinkCounter = 0;
        }
    }

    /**
     * Adds 9 on ticks where frameCounter % 3 is 2 and 8 on the others, so 25 per three ticks. At
     * 83 ms per tick that is about 100 per second, and 600 ticks give 5000.
     */
    public static void advanceRunDistance() {
        if (frameCounter % 3 == 2) {
            runDistance += 9;
            return;
        }
        runDistance += 8;
    }

    /**
     * Head frames alternate between 0 and 1 every second tick, with frame 2 forced on every 60th
     * tick except in event 4. Run frames cycle 0 to 3, stepping every animSpeed ticks.
     */
    public static void updateAnimation() {
        if (frameCounter % 2 == 0) {
            headFrame++;
            if (headFrame > 1) {
                headFrame = 0;
            }
            if (frameCounter % 60 == 0 && eventIndex != 4) {
                headFrame = 2;
            }
        }
        if (frameCounter % animSpeed == 0) {
            runFrame++;
            if (runFrame > 3) {
                runFrame = 0;
            }
        }
    }

    /**
     * Drives the standing gesture. Frame 1 shakes through swayFrame until the next multiple of 6,
     * then frame 2 flaps the hands until a multiple of 12 returns it to frame 0, unless the
     * attempt has ended. Frame 3, the failed-attempt pose set by the event routines, is left
     * alone.
     */
    public static void updateHands() {
        if (standingFrame == 2 || highJumpFrame == 2) {
            if (handsFrame == 0) {
                handsFrame = 1;
            } else {
                handsFrame = 0;
            }
            if (frameCounter % 12 == 0 && !trialEnded) {
                standingFrame = 0;
            }
        }
        if (standingFrame == 1) {
            if (swayFrame == 0) {
                swayFrame = 1;
            } else {
                swayFrame = 0;
            }
            if (frameCounter % 6 == 0) {
                standingFrame = 2;
            }
        } else {
            swayFrame = 0;
        }
    }

    /**
     * Steps whichever dog pose is active: run frames 0 to 3 every animSpeed ticks, a meditation
     * bob between 0 and 10 by 2 every other tick, the stand sway and twitch, the bite frames and
     * the two cow frames.
     */
    public static void updateDogAnim() {
        if (dogRunState && frameCounter % animSpeed == 0) {
            dogFrame++;
            if (dogFrame > 3) {
                dogFrame = 0;
            }
        } else if (dogMeditateState && frameCounter % 2 == 0) {
            meditateBob += meditateStep;
            if (meditateBob >= 10 || meditateBob <= 0) {
                meditateStep = -meditateStep;
            }
        }
        if (dogStandState) {
            if (dogStandFrame == 0) {
                if (dogStandSway == 0) {
                    dogStandSway = 1;
                } else {
                    dogStandSway = 0;
                }
            } else if (dogStandFrame == 1) {
                dogStandFrame = 0;
            }
        } else if (dogBiteState && screenId != 12 && !countdownEnded) {
            if (trialActive) {
                setSpriteState(6);
            }
            dogStandSway = 0;
            if (frameCounter % 2 == 0) {
                if (meditateFrame == 0) {
                    meditateFrame = 1;
                } else {
                    meditateFrame = 0;
                }
            }
        }
        if (dogCowState) {
            if (cowFrame == 0) {
                cowFrame = 1;
            } else {
                cowFrame = 0;
            }
        }
    }

    /**
     * Airborne and foul logic for event 3, called once per tick. A jump started in handleRaceKey
     * sets jumpVelocity to 12, so jumpHeight rises 12, 23, 33 and so on to 78 after twelve ticks,
     * and falls below 0 about thirteen ticks later, when the landing is judged. A landing past
     * trackLength + 100 scores jumpDistance; a shorter one is a foul.
     */
    public static void updateHighJump() {
        if (!standingState && !trialEnded && !finishing && !trialLost) {
            if (highJumpState) {
                setDogState(5);
                trackPosition += speed;
                if (speed > 0) {
                    speed -= 2;
                }
                if (panelOffset > -88) {
                    panelOffset -= speed / 3;
                }
                // jumpDistance counts up by 8 per tick toward highJumpTarget while airborne; a
                // target of 150 is reached after nineteen ticks and reads 1.50M.
                if (jumpDistance < highJumpTarget) {
                    jumpDistance += 8;
                    if (jumpDistance > highJumpTarget) {
                        jumpDistance = highJumpTarget;
                    }
                }
                // Frames: 0 while rising, then 1, then 2 held for the descent.
                if (jumpVelocity > 0) {
                    highJumpFrame = 0;
                } else {
                    highJumpFrame++;
                    if (highJumpFrame >= 2) {
                        highJumpFrame = 2;
                    }
                }
                if (speed > 0) {
                    panelOffset -= speed / 4;
                }
                if (jumpHeight < 0) {
                    jumpHeight = 0;
                    if (trackPosition <= trackLength + 100) {
                        trialEnded = true;
                        vibrate();
                        trialActive = false;
                        trialResults[trialIndex] = 0;
                        phaseTimer = 0;
                        if (bonusMode) {
                            readyToStart = false;
                            finishing = true;
                            vibrate();
                            trialActive = false;
                        }
                    } else if (trackPosition > trackLength + 100) {
                        playSound(2);
                        // cheatEnabled forces a distance one better than the current top record.
                        if (cheatEnabled) {
                            jumpDistance = ProgressData.records[countryIndex][eventIndex][0] + 1;
                        }
                        // trialScore keeps the best of the three attempts.
                        if (jumpDistance >= trialScore) {
                            trialScore = jumpDistance;
                        }
                        // On the first two attempts a landing ends the attempt as measured
                        // (trialLost) and passes if it reaches the fifth record. The third either
                        // passes, which finishes the event and adds trialScore times (scoreLevel +
                        // 1) to score, or fails.
                        if (trialIndex < 2 && !bonusMode) {
                            trialLost = true;
                            vibrate();
                            trialActive = false;
                            phaseTimer = 0;
                            if (jumpDistance >= ProgressData.records[countryIndex][eventIndex][4]) {
                                trialResults[trialIndex] = 1;
                            } else {
                                trialResults[trialIndex] = 0;
                            }
                        } else {
                            phaseTimer = 0;
                            if (jumpDistance < ProgressData.records[countryIndex][eventIndex][4] && !bonusMode) {
                                if (!bonusMode) {
                                    trialResults[trialIndex] = 0;
                                    trialLost = true;
                                    vibrate();
                                    trialActive = false;
                                }
                            } else {
                                trialResults[trialIndex] = 1;
                                finishing = true;
                                vibrate();
                                trialActive = false;
                                score += trialScore * (scoreLevel + 1);
                            }
                        }
                    }
                    jumpVelocity = 0;
                    speed = 0;
                    setSpriteState(4);
                    return;
                }
                // Ballistic step: the height grows by the velocity and the velocity drops by 1. A
                // negative height is held at -1, so the landing test runs on the next tick.
                jumpHeight += jumpVelocity;
                jumpVelocity--;
                if (jumpHeight < 0) {
                    jumpHeight = -1;
                }
            } else if (trackPosition > trackLength - 200) {
                trialResults[trialIndex] = 0;
                phaseTimer = 0;
                setSpriteState(1);
                standingFrame = 3;
                setDogState(4);
                trialActive = false;
                trialEnded = true;
                vibrate();
                if (bonusMode) {
                    readyToStart = false;
                    finishing = true;
                    vibrate();
                    trialActive = false;
                }
            }
        }
    }

    /**
     * Airborne logic for event 2. Each FIRE in the last 1000 units relaunches the hop with
     * jumpVelocity 5, so armY goes 154, 150, 147, 145, 144, 144, 145, 147, 150, 154, 159 over
     * eleven ticks. Speed drops by 1 every tick and by 2 more on the ground. A landing short of
     * trackLength is a foul; past it, three or more presses are needed before jumpDistance is
     * scored.
     */
    public static void updateSpin() {
        if (!standingState && !trialEnded && !finishing && !trialLost) {
            if (spinState) {
                // The distance is how far the runner is past trackLength.
                if (trackPosition > trackLength) {
                    jumpDistance = trackPosition - trackLength;
                }
                armY -= jumpVelocity;
                if (cheatEnabled) {
                    jumpDistance = ProgressData.records[countryIndex][eventIndex][0] + 1;
                }
                speed--;
                if (speed < 0) {
                    speed = 0;
                }
                // Once speed has drained on the ground, too few presses or a distance under the
                // fifth record fails the attempt outside bonus mode.
                if (speed == 0 && armY == 159 && (jumpCount <= 2 || jumpDistance < ProgressData.records[countryIndex][eventIndex][4])
                        && !bonusMode) {
                    trialEnded = true;
                    vibrate();
                    trialActive = false;
                    trialResults[trialIndex] = 0;
                    playSound(3);
                    phaseTimer = 0;
                    speed = 0;
                    setSpriteState(4);
                    if (bonusMode) {
                        readyToStart = false;
                        finishing = true;
                        vibrate();
                        trialActive = false;
                    }
                }
                // The runner moves on and spins only while moving and airborne; otherwise speed
                // drains by 2 more.
                if (speed != 0 && armY != 159) {
                    trackPosition += speed;
                    biteFrame++;
                    if (biteFrame > 1) {
                        biteFrame = 0;
                    }
                    if (speed > 0) {
                        panelOffset -= speed / 4;
                    }
                } else {
                    speed -= 2;
                }
                if (armY < 159) {
                    jumpVelocity--;
                    return;
                }
                armY = 159;
                jumpVelocity = 0;
                if (trackPosition <= trackLength) {
                    trialEnded = true;
                    vibrate();
                    trialActive = false;
                    trialResults[trialIndex] = 0;
                    phaseTimer = 0;
                    speed = 0;
                    setSpriteState(4);
                    if (bonusMode) {
                        readyToStart = false;
                        finishing = true;
                        vibrate();
                        trialActive = false;
                    }
                } else if (jumpCount > 2) {
                    playSound(2);
                    speed = 0;
                    setSpriteState(4);
                    if (jumpDistance >= trialScore) {
                        trialScore = jumpDistance;
                    }
                    if (trialIndex < 2 && !bonusMode) {
                        trialLost = true;
                        vibrate();
                        trialActive = false;
                        phaseTimer = 0;
                        if (jumpDistance >= ProgressData.records[countryIndex][eventIndex][4]) {
                            trialResults[trialIndex] = 1;
                        } else {
                            trialResults[trialIndex] = 0;
                        }
                    } else {
                        phaseTimer = 0;
                        if (jumpDistance >= ProgressData.records[countryIndex][eventIndex][4] || bonusMode) {
                            trialResults[trialIndex] = 1;
                            finishing = true;
                            vibrate();
                            trialActive = false;
                            score += trialScore * (scoreLevel + 1);
                        } else if (!bonusMode) {
                            trialResults[trialIndex] = 0;
                            trialLost = true;
                            vibrate();
                            trialActive = false;
                        }
                    }
                }
            } else if (trackPosition > trackLength && armY == 159) {
                trialResults[trialIndex] = 0;
                phaseTimer = 0;
                setSpriteState(1);
                standingFrame = 3;
                setDogState(4);
                trialActive = false;
                trialEnded = true;
                vibrate();
                if (bonusMode) {
                    readyToStart = false;
                    finishing = true;
                    vibrate();
                    trialActive = false;
                }
            }
        }
    }

    /**
     * Airborne logic for event 1. The kick started in handleRaceKey sends the runner up with
     * jumpVelocity 5 while speed decays by 2 per tick. Landing back at armY 159 ends the attempt:
     * a foul if short of trackLength, otherwise measured as trackPosition - trackLength.
     */
    public static void updateHit() {
        if (!standingState && !trialEnded && !finishing && !trialLost) {
            if (hitState) {
                trackPosition += speed;
                speed -= 2;
                if (speed < 0) {
                    speed = 0;
                }
                // While the dog kicks it is pushed left by a third of the speed each tick, until
                // panelOffset reaches -88.
                if (dogKickState && panelOffset > -88) {
                    panelOffset -= speed / 3;
                }
                if (trackPosition > trackLength) {
                    jumpDistance = trackPosition - trackLength;
                }
                armY -= jumpVelocity;
                // Until armY is back at 159 the velocity only shrinks; the landing below runs
                // once.
                if (armY < 159) {
                    jumpVelocity--;
                    return;
                }
                armY = 159;
                speed = 0;
                setSpriteState(4);
                setDogState(5);
                panelOffsetY = 0;
                if (trackPosition <= trackLength) {
                    trialEnded = true;
                    vibrate();
                    trialActive = false;
                    trialResults[trialIndex] = 0;
                    phaseTimer = 0;
                    if (bonusMode) {
                        readyToStart = false;
                        finishing = true;
                        vibrate();
                        trialActive = false;
                    }
                } else if (trackPosition > trackLength) {
                    playSound(2);
                    if (cheatEnabled) {
                        jumpDistance = ProgressData.records[countryIndex][eventIndex][0] + 1;
                    }
                    if (jumpDistance >= trialScore) {
                        trialScore = jumpDistance;
                    }
                    // The first two attempts versus the third follow the same pass rule as
                    // updateHighJump, except that bonus mode always passes on the last.
                    if (trialIndex < 2 && !bonusMode) {
                        trialLost = true;
                        vibrate();
                        trialActive = false;
                        phaseTimer = 0;
                        if (jumpDistance >= ProgressData.records[countryIndex][eventIndex][4]) {
                            trialResults[trialIndex] = 1;
                        } else {
                            trialResults[trialIndex] = 0;
                        }
                    } else {
                        phaseTimer = 0;
                        if (jumpDistance >= ProgressData.records[countryIndex][eventIndex][4] || bonusMode) {
                            trialResults[trialIndex] = 1;
                            finishing = true;
                            vibrate();
                            trialActive = false;
                            score += trialScore * (scoreLevel + 1);
                        } else if (!bonusMode) {
                            trialResults[trialIndex] = 0;
                            trialLost = true;
                            vibrate();
                            trialActive = false;
                        }
                    }
                }
            } else if (trackPosition > trackLength) {
                trialResults[trialIndex] = 0;
                phaseTimer = 0;
                setSpriteState(1);
                standingFrame = 3;
                setDogState(4);
                trialActive = false;
                trialEnded = true;
                vibrate();
                if (bonusMode) {
                    readyToStart = false;
                    finishing = true;
                    vibrate();
                    trialActive = false;
                }
            }
        }
    }

    /**
     * Finish handling for the timed events 0 and 4, plus event 4's obstacles. Obstacle i, for i
     * from 1 to trackLength / 1000 - 1 (1 to 10 on an 11000 track), sits at screen x = 88 + 250i -
     * trackPosition / 4. It trips the runner while that x is between 88 - width and 88 and no jump
     * is active; for i = 1 that is from trackPosition 1004 up to about 1000 plus four times the
     * image width.
     */
    public static void updateCowEvent() {
        if (eventIndex == 4) {
            // A jump (cowTimer 30, set by FIRE) lasts nine ticks: shitTimer counts up and clears
            // both once it passes 8.
            if (cowTimer == 30) {
                shitTimer++;
                if (shitTimer > 8) {
                    cowTimer = 0;
                    shitTimer = 0;
                }
            }
            // After a trip, shitState climbs by one per tick to 5, the point at which hitStep lets
            // the runner get up.
            if (fallState && shitState != 5) {
                shitState++;
                if (shitState > 5) {
                    shitState = 5;
                }
            }
            for (int i = 1; i <= trackLength / 1000 - 1; i++) {
                if (88 + i * 250 - trackPosition / 4 < 88 && 88 + i * 250 - trackPosition / 4 > 88 - shitImages[0].getWidth()
                        && cowTimer == 0 && shitSpawned == 0) {
                    setSpriteState(4);
                    shitSpawned = 1;
                    speed = 0;
                    sway = 0;
                    shitState = 0;
                    shitIndex = i;
                }
                // Once the tripped obstacle has scrolled fully past the left edge, another trip is
                // possible.
                if (88 + shitIndex * 250 - trackPosition / 4 < -shitImages[0].getWidth() && !fallState && shitIndex != -1) {
                    shitSpawned = 0;
                    shitIndex = -1;
                }
            }
        }
        if (!standingState) {
            // In event 0 a runner slowed to 30 or less is caught by the dog; the bite lasts until
            // a full boost is spent in handleRaceKey.
            if (speed <= 30 && !dogBiteState && panelOffset == 0 && eventIndex == 0 && !dogStandState && dogStandFrame != 2) {
                setDogState(3);
            }
            // The finish is judged once, since targetOffset 352 marks it done and sends the runner
            // off screen. Lower is better, so outside bonus mode a time worse than the fifth
            // record fails.
            if (trackPosition >= trackLength && targetOffset != 352) {
                if (cheatEnabled) {
                    runDistance = ProgressData.records[countryIndex][eventIndex][0] - 1;
                }
                if (runDistance > ProgressData.records[countryIndex][eventIndex][4] && !bonusMode) {
                    trialLost = true;
                    vibrate();
                    trialActive = false;
                    trialResults[trialIndex] = 0;
                    phaseTimer = 0;
                } else {
                    trialScore = runDistance;
                    finishing = true;
                    vibrate();
                    trialActive = false;
                    phaseTimer = 0;
                    trialResults[trialIndex] = 1;
                    // Score bonus for quick runs: (2000 - time) times (scoreLevel + 1) in event 0,
                    // and (3000 - time) times the same in event 4. Example: a time of 1500 in
                    // event 0 at level 2 adds 1500.
                    if (trialScore < 2000 && eventIndex == 0) {
                        score += (2000 - trialScore) * (scoreLevel + 1);
                    } else if (trialScore < 3000 && eventIndex == 4) {
                        score += (3000 - trialScore) * (scoreLevel + 1);
                    }
                }
                sway = 0;
                cowTimer = 0;
                targetOffset = 352;
            }
        }
    }

    /**
     * Flips flickerFrame every second tick; drawSunburst swaps its two colours with it.
     */
    public static void toggleFlicker() {
        if (frameCounter % 2 == 0) {
            if (flickerFrame == 0) {
                flickerFrame = 1;
                return;
            }
            flickerFrame = 0;
        }
    }

    /**
     * Selects the player pose by clearing all seven pose flags and setting one: 0 running, 1
     * standing, 2 high jump, 3 hit, 4 fallen, 5 spin, 6 bitten run. Any other value, such as the
     * -1 that updateSlide passes, leaves none set, so drawPlayerSprite draws nothing.
     */
    public static void setSpriteState(int state) {
        biteRunState = false;
        runningState = false;
        standingState = false;
        highJumpState = false;
        hitState = false;
        fallState = false;
        spinState = false;
        switch (state) {
            case 0:
                runningState = true;
                return;
            case 1:
                standingState = true;
                return;
            case 2:
                highJumpState = true;
                return;
            case 3:
                hitState = true;
                return;
            case 4:
                fallState = true;
                return;
            case 5:
                spinState = true;
                return;
            case 6:
                biteRunState = true;
                break;
            default:
                break;
        }
    }

    /**
     * Same pattern for the dog: 0 cow, 1 trip, 2 kick, 3 bite, 4 meditate, 5 stand, 6 run.
     * dogStandFrame is zeroed on every call, because the stand flag has just been cleared.
     */
    public static void setDogState(int state) {
        dogRunState = false;
        dogStandState = false;
        dogMeditateState = false;
        dogBiteState = false;
        dogKickState = false;
        dogTripState = false;
        dogCowState = false;
        if (!dogStandState) {
            dogStandFrame = 0;
        }
        switch (state) {
            case 0:
                dogCowState = true;
                return;
            case 1:
                dogTripState = true;
                return;
            case 2:
                dogKickState = true;
                return;
            case 3:
                dogBiteState = true;
                return;
            case 4:
                dogMeditateState = true;
                return;
            case 5:
                dogStandState = true;
                return;
            case 6:
                dogRunState = true;
                break;
            default:
                break;
        }
    }

    /**
     * Prepares one attempt of the current event. It resets motion, timers and the countdown, sets
     * the speed cap and the country palette, loads the country text, and loads any missing images
     * for the event. It runs before each attempt and when the game screen loads; images load only
     * when null, because unloadImages clears them between screens.
     */
    public final void resetLevel() {
        cameraOffset = 0;
        idleTicks = 0;
        trackPosition = 0;
        keyPressState = -1;
        speed = 40;
        // With boostMax 5, randomTrigger falls in 0 to 4: 0 and 1 show the left prompt and 2 to 4
        // the right, since boostMax / 2 is 2.
        boostStep = 5;
        armY = 159;
        jumpDistance = 0;
        boostMeter = 0;
        dogStandFrame = 0;
        boostMax = 5;
        randomTrigger = -1;
        panelOffset = 0;
        panelOffsetY = 0;
        overlayOffset = 0;
        blinkFrame = 0;
        standingFrame = 0;
        targetOffset = 0;
        menuScrollOffset = 0;
        readyCount = 0;
        readyTicks = 0;
        jumpHeight = 0;
        jumpCount = 0;
        tutorialStep = 0;
        phaseTimer = 0;
        runDistance = 0;
        // Without a bonus unlock, the selectable range is held at ProgressData.maxCountry.
        if (ProgressData.bonus1Unlocked != 1 && ProgressData.bonus2Unlocked != 1) {
            unlockedCountry = ProgressData.maxCountry;
        }
        // Each score level raises the speed cap by 5; level 3 gives 65.
        speedLimit = 50 + scoreLevel * 5;
        // The first three bands are shared by countries 1, 2, 3, 5, 6 and 7 (country 0 keeps them
        // too), while the switch sets the other six per country. Countries 1, 5 and 6 share one
        // set, and country 4 replaces all nine.
        palette[0] = 4901631;
        palette[1] = 1685496;
        palette[2] = 2267594;
        switch (countryIndex) {
            case 0:
                palette[3] = 6049080;
                palette[4] = 8943197;
                palette[5] = 10982265;
                palette[6] = 13022364;
                palette[7] = 11372387;
                palette[8] = 12558980;
                break;
            case 1:
            case 5:
            case 6:
                palette[3] = 942343;
                palette[4] = 1280266;
                palette[5] = 1619468;
                palette[6] = 2807581;
                palette[7] = 13006137;
                palette[8] = 14590546;
                break;
            case 2:
                palette[3] = 6839874;
                palette[4] = 8418385;
                palette[5] = 10128741;
                palette[6] = 11839101;
                palette[7] = 14859077;
                palette[8] = 16769674;
                break;
            case 3:
                palette[3] = 6304531;
                palette[4] = 8472606;
                palette[5] = 9589798;
                palette[6] = 11166511;
                palette[7] = 13006137;
                palette[8] = 14590546;
                break;
            case 4:
                palette[0] = 12903146;
                palette[1] = 9614770;
                palette[2] = 7964258;
                palette[3] = 9982721;
                palette[4] = 10907137;
                palette[5] = 12943873;
                palette[6] = 12948481;
                palette[7] = 14657797;
                palette[8] = 16765254;
                break;
            case 7:
                palette[3] = 2658448;
                palette[4] = 3186856;
                palette[5] = 4239544;
                palette[6] = 5292232;
                palette[7] = 15177559;
                palette[8] = 16304248;
                break;
            default:
                break;
        }
        // Only the timed events, outside the tutorial, use the countdown; the jump events wait for
        // a FIRE press in handleRaceKey.
        if (eventIndex != 0 && eventIndex != 4 || tutorialMode) {
            readyToStart = false;
        } else {
            readyToStart = true;
        }
        frontOffset = 176;
        trialActive = false;
        trialEnded = false;
        trialLost = false;
        newUnlock = false;
        levelUpFlag = false;
        setSpriteState(1);
        setDogState(5);
        // Twelve lines of country text fit on the map view.
        visibleLines = 12;
        loadTextForScreen(countryIndex + 1);
        // The tutorial forces event 0, skips the map slide (slideX 176 with pleaseWait), and shows
        // three lines of tutorial text per page.
        if (tutorialMode) {
            eventIndex = 0;
            pleaseWait = true;
            onMap = false;
            slideX = 176;
            levelScrollY = topBgHeight;
            tutorialSignal = true;
            visibleLines = 3;
            loadTextForScreen(10);
            if (textOffset < 0) {
                textOffset += visibleLines * lineHeight;
            }
        }
        if (arrowImage == null) {
            arrowImage = loadImage("/Arrow.i");
        }
        if (hitButtonImages == null) {
            hitButtonImages = new Image[2];
            for (int i = 0; i < 2; i++) {
                hitButtonImages[i] = loadImage("/HitButton" + i + ".i");
            }
        }
        if (arrowSideImages == null) {
            arrowSideImages = new Image[2];
            spritePalette = SpriteLoader.readBytes("/ArrowSide.p");
            spriteData = SpriteLoader.readBytes("/ArrowSide.d");
            for (int i = 0; i < 2; i++) {
                arrowSideImages[i] = SpriteLoader.createSprite(3, 6, 2, spriteData, spritePalette, 0, i * 4, 0, 0);
            }
        }
        if (mapImage == null) {
            mapImage = loadImage("/Map.i");
            // The map is fully shown at this scroll: the map height plus the top background plus 6
            // pixels of margin.
            mapScrollMax = mapImage.getHeight() + topBgHeight + 6;
        }
        if (tutorImage == null) {
            tutorImage = loadImage("/Tutor.i");
            tutorWidth = tutorImage.getWidth();
        }
        if (standingImage == null) {
            standingImage = loadImage("/Standing.i");
            standingWidth = standingImage.getWidth();
            standingFrameH = standingImage.getHeight() / 4;
        }
        if (handsFlipImages == null) {
            handsFlipImages = new Image[4];
            spritePalette = SpriteLoader.readBytes("/HandsFlip.p");
            spriteData = SpriteLoader.readBytes("/HandsFlip.d");
            for (int i = 0; i < 2; i++) {
                handsFlipImages[i] = SpriteLoader.createSprite(29, 35, 6, spriteData, spritePalette, 0, 0, i, 0);
                handsFlipImages[i + 2] = SpriteLoader.createSprite(29, 35, 6, spriteData, spritePalette, 0, 4, i, 0);
            }
        }
        if (dogRunImage == null) {
            dogRunImage = loadImage("/DogRun.i");
            dogRunWidth = dogRunImage.getWidth();
            dogRunFrameH = dogRunImage.getHeight() / 4;
        }
        if (hitImage == null) {
            hitImage = loadImage("/Hit.i");
            hitImage.getHeight();
        }
        if (stageImage == null) {
            stageImage = loadImage("/stage" + countryIndex + ".i");
        }
        if (dogMeditateImage == null) {
            dogMeditateImage = loadImage("/DogMeditate.i");
        }
        if (dogStandImage == null) {
            dogStandImage = loadImage("/DogStand.i");
            dogStandWidth = dogStandImage.getWidth();
            dogStandFrameH = dogStandImage.getHeight() / 3;
        }
        if (dogKickImage == null) {
            dogKickImage = loadImage("/DogKick.i");
            dogKickHeight = dogKickImage.getHeight();
        }
        if (fall2GroundImage == null) {
            fall2GroundImage = loadImage("/Fall2Ground.i");
        }
        // Track length and assets per event: 10000 for event 0, 11000 for event 4 and 5000 for the
        // jump events. Event 2 starts its dog and overlay 176 pixels off to the left, and event 4
        // starts the cow at -117.
        switch (eventIndex) {
            case 0:
                animSpeed = 2;
                trackLength = 10000;
                if (biteRunHeadImage == null) {
                    biteRunHeadImage = loadImage("/BiteRunHead.i");
                    biteRunHeadWidth = biteRunHeadImage.getWidth();
                    biteRunHeadFrameH = biteRunHeadImage.getHeight() / 2;
                }
                if (biteRunImage == null) {
                    biteRunImage = loadImage("/BiteRun.i");
                    biteRunWidth = biteRunImage.getWidth();
                    biteRunFrameH = biteRunImage.getHeight() / 4;
                }
                if (biteImages == null) {
                    biteImages = new Image[3];
                    spritePalette = SpriteLoader.readBytes("/DogBite.p");
                    spriteData = SpriteLoader.readBytes("/DogBite.d");
                    for (int i = 0; i < 2; i++) {
                        biteImages[i] = SpriteLoader.createSprite(52, 39, 6, spriteData, spritePalette, 0, 0, i, 0);
                    }
                    biteImages[2] = SpriteLoader.createSprite(52, 39, 6, spriteData, spritePalette, 0, 3, 0, 0);
                }
                break;
            case 1:
                jumpVelocity = 5;
                trackLength = 5000;
                break;
            case 2:
                jumpVelocity = 5;
                panelOffset = -176;
                overlayOffset = -176;
                trackLength = 5000;
                if (dogTripImage == null) {
                    dogTripImage = loadImage("/DogTrip.i");
                }
                if (spinImages == null) {
                    spinImages = new Image[2];
                    spritePalette = SpriteLoader.readBytes("/Spin.p");
                    spriteData = SpriteLoader.readBytes("/Spin.d");
                    for (int i = 0; i < 2; i++) {
                        spinImages[i] = SpriteLoader.createSprite(58, 64, 11, spriteData, spritePalette, 0, i * 2, 0, 0);
                    }
                }
                break;
            case 3:
                highJumpTarget = 0;
                trackLength = 5000;
                if (wallImage == null) {
                    wallImage = loadImage("/Wall.i");
                }
                if (highJumpImage == null) {
                    highJumpImage = loadImage("/HighJump.i");
                    highJumpWidth = highJumpImage.getWidth();
                    highJumpFrameH = highJumpImage.getHeight() / 3;
                }
                break;
            case 4:
                setDogState(0);
                panelOffset = -117;
                overlayOffset = -117;
                animSpeed = 2;
                shitSpawned = 0;
                shitState = 0;
                trackLength = 11000;
                if (shitImages == null) {
                    shitImages = new Image[2];
                    for (int i = 0; i < 2; i++) {
                        shitImages[i] = loadImage("/Shit" + i + ".i");
                    }
                }
                if (jumpImage == null) {
                    jumpImage = loadImage("/Jump.i");
                    jumpImageHeight = jumpImage.getHeight();
                }
                if (cowImage == null) {
                    cowImage = loadImage("/Cow.i");
                    cowWidth = cowImage.getWidth();
                    cowHalfH = cowImage.getHeight() / 2;
                }
                break;
            default:
                break;
        }
        // updateUnlocks saves progress, so every reset also writes it.
        updateUnlocks();
    }

    /**
     * Fills textLines for a text key and resets the scroll. Keys 1 to 8 are the country lines
     * (countryIndex + 1), 10 the tutorial, 11 the ending, 49 to 52 the help pages (50 +
     * helpSection, or 49 in bonus mode), and 60 the opening text. An unknown key leaves textLines
     * unchanged.
     */
    public final void loadTextForScreen(int screen) {
        textOffset = 0;
        if (screen == 60) {
            textLines = new String[]{"Adonis' journey", "through the scorching", "sun and blistering cold",
                    "nights finally ends as", "he catches a ray of", "light from a cave, at",
                    "the highest peak of Mount", "Olympus.", "As he prepares to meet", "his future trainer, a",
                    "series of devilish howls", "from the cave causes him", "to dash forward to the",
                    "rescue. He finds himself", "shocked & speechless to", "find that Argos is,",
                    "actually a canine! As", "surprised as he his,", "Adonis is determined to", "train under Argos, no",
                    "matter how weird it", "may seem."};
        } else if (screen == 49) {
            textLines = new String[]{"Tournament", "You only have 1 chance", "in each event, so give", "it your best shot!",
                    "", "Improve your stamina by", "playing the story mode", "often."};
        } else if (screen == 50) {
            textLines = new String[]{"Story", "A long time ago in a farm", "not so far away from", "Greece, lived a peasant",
                    "boy who yearned to be the", "greatest of Olympians.", "Abandoning his pitchfork,",
                    "Adonis sets out to", "the highest mountains of", "Greece in search for the", "fabled yet elusive",
                    "trainer: Argos. Unfazed", "with what surprises the", "future might hold for",
                    "him, Adonis must traverse", " across alien lands and", "pit against the greats",
                    "in preparation for the", "great Games."};
        } else if (screen == 51) {
            textLines = new String[]{"Controls", "Keypad 4: Step left", "Keypad 6: Step right", "Keypad 5: Action"};
        } else if (screen == 52) {
            textLines = new String[]{"The numbers shown", "indicate when you'll", "have to press the", "keys 4/6.",
                    "Pressing it at the", "wrong time will decrease", "your speed.", "The 5 key is used to",
                    "perform various actions.", "It is used to release the", "fart in the 100 meter run",
                    "when the fart bar is", "fully charged. It is also", "used to jump or propel",
                    "the player across in", "other matches.", "", "For 100 Meters and Hurdles",
                    "Make it to the qualifying", "mark in order to proceed", "to the next event.", "",
                    "Long Jump, Triple Jump", "and High Jump", "Try achieving the best", "record possible in 3 tries!"};
        } else if (screen == 1) {
            textLines = new String[]{"Ok, here is where", "you'll begin your", "training. Prove", "yourself in your",
                    "own land or", "forsake your", "childish", "ambitions."};
        } else if (screen == 2) {
            textLines = new String[]{"Lose to the", "Romans, and I'll", "personally toss", "you into the", "Coliseum's pit",
                    "or sell you for", "some fine gourmet,", "if you're even", "worth it."};
        } else if (screen == 3) {
            textLines = new String[]{"Their strength", "is well known", "across the lands.", "If you do lose,",
                    "please don't", "tell them you", "know me."};
        } else if (screen == 4) {
            textLines = new String[]{"Just in time", "for the Olympic", "Idol! Don't", "bother about", "Simone. He just",
                    "talks and talks", "like my wife", "does."};
        } else if (screen == 5) {
            textLines = new String[]{"Beat them and I", "might just have", "my dashing looks", "on those erm...",
                    "really big lion", "statues. Hey, I", "know. I'll call", "them 'sphinxes'!"};
        } else if (screen == 6) {
            textLines = new String[]{"This is your", "final training", "ground. Beware!", "Tigers crouch,",
                    "ready to pounce", "while dragons", "are hidden in", "every corner."};
        } else if (screen == 7) {
            textLines = new String[]{"Ah...my secret", "training ground", "for you as it", "holds many", "secrets due to",
                    "the secretive", "nature of the", "people here. Be", "sure to keep", "this a secret", "between us."};
        } else if (screen == 8) {
            textLines = new String[]{"Have you seen", "a place with", "fishes more", "beautiful than", "the virgins of",
                    "Corinth? Oh,", "their golden", "hair draped", "against", "their *ahem*", "Aroooo... (Howling)"};
        } else if (screen == 10) {
            textLines = new String[]{"So, farm boy here", "wants to do a little", "warm up session eh?", "Ok, boot up and",
                    "listen here real", "well. The numbers", "that appear on the", "sides indicate when",
                    "you'll have to press", "the keys 4/6.", "Now give it a few", "runs.", "Psst...Give that dog",
                    "a lesson he'll never", "forget. Press 5 when", "your 'boost' bar is", "fully charged.", "",
                    "Super! That fart", "bar can also be", "used to propel", "yourself up the", "air when jumping.", "",
                    "Cough! Cough! What", "did you have for", "breakfast?! That's", "enough for now!"};
        } else if (screen == 11) {
            textLines = new String[]{"Congratulations", "for making it", "this far in your", "training! If", "you've not",
                    "unlocked the", "secret locations,", "try beating all", "the best records", "or put your",
                    "skills to the real", "test in the", "Tournament mode!"};
        }
    }

    /**
     * Sleeps for the given milliseconds; an interruption is ignored.
     */
    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    /**
     * Switches to a loading screen code at once, so the tick and paint stop serving the previous
     * screen, then loads the target's assets on a new thread and calls setScreen. Screens 90, 10
     * and 11 show code 31, the network screens 80 and 81 show 32, and the rest show 30;
     * drawStartHint picks its message from this.
     */
    public final void loadScreenAsync(final int target) {
        screenId = 30;
        if (target != 90 && target != 11 && target != 10) {
            if (target == 80 || target == 81) {
                screenId = 32;
            }
        } else {
            screenId = 31;
        }
        new Thread() {
            public int screen = target;

            public final void run() {
                try {
                    // Screens 12 and 50 share the menu asset set loaded in the else branch; the
                    // other targets are handled case by case.
                    if (screen != 12 && screen != 50) {
                        if (screen == 82) {
                            unloadImages();
                            if (posterImage1 == null) {
                                posterImage1 = loadImage("/poster1.i");
                            }
                            if (posterImage2 == null) {
                                posterImage2 = loadImage("/poster2.i");
                            }
                            if (posterImage3 == null) {
                                posterImage3 = loadImage("/poster3.i");
                            }
                            if (companyLogoImage == null) {
                                companyLogoImage = loadImage("/CompanyLogo.i");
                            }
                        } else if (screen == 90) {
                            TrainingCanvas.sleep(200);
                            // Loading the game screen clears every attempt and level flag and
                            // picks the start. Bonus mode begins at country 0, event 0, on the
                            // records panel. Otherwise play begins on the map at the furthest
                            // country (or country 0 once a bonus country is open) and the saved
                            // start event.
                            bestSlot = -1;
                            for (int i = 0; i < 3; i++) {
                                trialResults[i] = -1;
                            }
                            levelDone = false;
                            levelFinished = false;
                            transitionProgress = 0;
                            trialIndex = 0;
                            pauseMenuOpen = false;
                            raceActive = false;
                            endScreen = false;
                            menuPanelY = 37;
                            slideX = 0;
                            menuOffset = -74;
                            countryIndex = 0;
                            score = 0;
                            if (bonusMode) {
                                eventIndex = 0;
                                levelScrollY = topBgHeight;
                                onMap = true;
                            } else {
                                if (ProgressData.bonus1Unlocked != 1 && ProgressData.bonus2Unlocked != 1) {
                                    countryIndex = ProgressData.maxCountry;
                                } else {
                                    countryIndex = 0;
                                }
                                eventIndex = ProgressData.startEvent;
                                loadTextForScreen(countryIndex + 1);
                                levelScrollY = mapScrollMax;
                                onMap = false;
                            }
                            unloadImages();
                            resetLevel();
                            screenEntering = true;
                        } else if (screen == 80) {
                            try {
                                // Fetches the ranking; the screen becomes 50 whether the request
                                // succeeded or not, with connectionError and statusMessage
                                // recording the outcome.
                                scores = progress.fetchScores(progress.pendingRequest, 5);
                                if (scores[0][0].equals("true")) {
                                    connectionError = false;
                                    progress.pendingRequest = 0;
                                    progress.saveProgress(progress.ranking[1], scores, countryIndex);
                                } else {
                                    connectionError = true;
                                    statusMessage = scores[0][1];
                                }
                            } catch (Exception e) {
                                connectionError = true;
                                statusMessage = "Connection error...";
                            }
                            screen = 50;
                        } else if (screen == 81) {
                            try {
                                // Submits the stored name and password; connectionError starts as
                                // true and is cleared only when the reply's first cell says
                                // "true".
                                String[][] result = progress.submitScores(midlet.userName, midlet.userPassword);
                                connectionError = true;
                                if (result[0][0].equals("true")) {
                                    connectionError = false;
                                }
                                statusMessage = result[0][1];
                            } catch (Exception e) {
                                connectionError = true;
                                statusMessage = "Connection error...";
                            }
                        }
                    } else {
                        if (mainLogoImage == null) {
                            mainLogoImage = loadImage("/MainLogo.i");
                        }
                        if (menuOpenImage == null) {
                            menuOpenImage = loadImage("/MenuOpen.i");
                        }
                        if (menuCloseImage == null) {
                            menuCloseImage = loadImage("/MenuClose.i");
                        }
                        if (menuLegImage == null) {
                            menuLegImage = loadImage("/MenuLeg.i");
                        }
                        if (storyImages == null) {
                            storyImages = new Image[3];
                            for (int i = 0; i < 3; i++) {
                                storyImages[i] = loadImage("/Story" + (i + 1) + ".i");
                            }
                            storyHeight = storyImages[0].getHeight();
                        }
                        if (menuJumpUpImage == null) {
                            menuJumpUpImage = loadImage("/MenuJumpUp.i");
                            menuJumpWidth = menuJumpUpImage.getWidth();
                            menuJumpHalfH = menuJumpUpImage.getHeight() / 2;
                        }
                        if (biteLegImage == null) {
                            biteLegImage = loadImage("/BiteLeg.i");
                            biteLegHalfH = biteLegImage.getHeight() / 2;
                        }
                        if (biteImages == null) {
                            biteImages = new Image[3];
                            spritePalette = SpriteLoader.readBytes("/DogBite.p");
                            spriteData = SpriteLoader.readBytes("/DogBite.d");
                            for (int i = 0; i < 2; i++) {
                                biteImages[i] = SpriteLoader.createSprite(52, 39, 6, spriteData, spritePalette, 0, 0, i, 0);
                            }
                            biteImages[2] = SpriteLoader.createSprite(52, 39, 6, spriteData, spritePalette, 0, 3, 0, 0);
                        }
                        if (fingerImages == null) {
                            fingerImages = new Image[2];
                            spritePalette = SpriteLoader.readBytes("/Fingers.p");
                            spriteData = SpriteLoader.readBytes("/Fingers.d");
                            for (int i = 0; i < 2; i++) {
                                fingerImages[i] = SpriteLoader.createSprite(8, 18, 5, spriteData, spritePalette, 0, i * 4, 0, 0);
                            }
                            fingerHeight = fingerImages[0].getHeight();
                        }
                        // The title art is only needed before the menu, so it is released once the
                        // menu art is in.
                        mainMenuImage = null;
                    }
                } catch (Exception e) {
                }
                // Loading exceptions are swallowed, so setScreen still runs after a failed load.
                setScreen(screen);
            }
        }.start();
    }

    /**
     * Completes a screen switch with per-screen setup, then sets screenId last, so the tick and
     * paint only see the new code once that setup is done.
     */
    public final void setScreen(int id) {
        if (id == 90) {
            panelOffset = 0;
            playSound(1);
        } else if (id == 10) {
            // Screen 10 creates the sound player and builds the menu label lists from strings; the
            // display is switched to this canvas here.
            createHaptics();
            frameCounter = 0;
            if (mainLogoImage == null) {
                mainLogoImage = loadImage("/MainLogo.i");
            }
            menuItems = new String[]{strings[13], strings[14], strings[17], strings[15], strings[16], strings[19], strings[20]};
            pauseMenuItems = new String[]{strings[5], strings[42], strings[16], strings[20]};
            midlet.display.setCurrent(midlet.canvas);
        } else if (id == 11) {
            // ProgressData is first created here, at the title screen. Code that calls progress
            // before screen 11 would hit a null.
            progress = new ProgressData(midlet);
            scores = progress.scoreTable;
            screenEntering = true;
            playSound(0);
            // When companyLogoImage is still loaded, the splash objects are released: the splash's
            // thread reference, the splash itself, and the logo, loading and ring images.
            if (companyLogoImage != null) {
                midlet.splash.animThread = null;
                midlet.splash = null;
                companyLogoImage = null;
                loadingImage = null;
                SplashCanvas.ringImage = null;
            }
        } else if (id == 12) {
            // Entering the main menu clears the game-mode flags. Coming back from elsewhere with
            // transitionDir 1 starts the wipe-out that plays the menu slide in reverse.
            meditateFrame = 0;
            setDogState(3);
            bonusMode = false;
            endScreen = false;
            pauseMenuOpen = false;
            onMap = false;
            tutorialMode = false;
            tutorialSignal = false;
            raceActive = false;
            trialActive = false;
            panelOffset = 88;
            panelOffsetY = 88;
            if (transitionDir == 1) {
                transitionDir = 0;
                wipeOut = true;
            }
            frameCounter = 0;
        } else if (id != 42 && id != 81 && id != 80 && id != 41 && id != 60 && id != 50 && id != 70) {
            if (id == 20) {
                frameCounter = 0;
            }
        } else {
            // The help and opening text screens load their text, or the bonus-mode text when
            // bonusMode is set.
            if (id == 41 || id == 60) {
                if (!bonusMode) {
                    loadTextForScreen(id);
                } else {
                    loadTextForScreen(49);
                }
            }
            menuIndex = 0;
            frameCounter = 0;
        }
        screenId = id;
        repaint();
        System.gc();
    }

    /**
     * Buzzes for 300 ms on MIDP 2 devices unless vibration is switched off in options.
     */
    public static void vibrate() {
        if (midp2 && vibrationOff == 0) {
            midlet.display.vibrate(300);
        }
    }

    /**
     * Applies soundLevel: 0 disables the player; otherwise a sample plays on channel 2 from the
     * options screens, so the new level can be heard.
     */
    private void updateSoundSetting() {
        stopSounds();
        if (soundLevel == 0) {
            sound.enabled = false;
            return;
        }
        sound.enabled = true;
        if (screenId == 70 || pauseMenuOpen) {
            playSound(2);
        }
    }

    /**
     * Stops channels 0 to 2. playSound calls this first, so a new sound cuts off anything on those
     * channels.
     */
    public static void stopSounds() {
        for (int i = 0; i < 3; i++) {
            sound.stop(i);
        }
    }

    /**
     * Channel 0 loops (-1); the others play once. Volume is the level times 25, giving 0..100.
     */
    public static void playSound(int channel) {
        stopSounds();
        if (channel == 0) {
            sound.play(channel, soundLevel * 25, -1);
            return;
        }
        sound.play(channel, soundLevel * 25, 1);
    }

    /**
     * The sound player is created once, on screen 10; a failure to create it is ignored.
     */
    private static final void createHaptics() {
        try {
            sound = new Haptics();
        } catch (Exception e) {
        }
    }

    /**
     * Drops every screen- and event-specific image so the next screen can load its own, while the
     * shared set loaded in the constructor is kept. Each loader recreates what it needs, because
     * it tests for null.
     */
    public static void unloadImages() {
        mapImage = null;
        arrowImage = null;
        companyLogoImage = null;
        posterImage3 = null;
        posterImage2 = null;
        posterImage1 = null;
        mainLogoImage = null;
        biteLegImage = null;
        menuOpenImage = null;
        menuLegImage = null;
        menuJumpUpImage = null;
        menuCloseImage = null;
        standingImage = null;
        jumpImage = null;
        biteRunHeadImage = null;
        biteRunImage = null;
        hitImage = null;
        highJumpImage = null;
        fall2GroundImage = null;
        winGameImage = null;
        wallImage = null;
        tutorImage = null;
        dogTripImage = null;
        dogStandImage = null;
        dogRunImage = null;
        dogMeditateImage = null;
        dogKickImage = null;
        cowImage = null;
        if (shitImages != null) {
            shitImages = null;
        }
        if (fingerImages != null) {
            fingerImages = null;
        }
        if (arrowSideImages != null) {
            arrowSideImages = null;
        }
        if (spinImages != null) {
            spinImages = null;
        }
        if (stageImage != null) {
            stageImage = null;
        }
        if (storyImages != null) {
            storyImages = null;
        }
        if (biteImages != null) {
            biteImages = null;
        }
        if (handsFlipImages != null) {
            handsFlipImages = null;
        }
        if (hitButtonImages != null) {
            hitButtonImages = null;
        }
        System.gc();
    }

    /**
     * Eight 22-pixel columns: even ones are shifted left by wipeProgress and odd ones right. At 0
     * they tile the 176-pixel width exactly, and at 176 every column lies off screen.
     */
    private static void drawStripes() {
        backBuffer.setColor(50, 50, 50);
        for (int i = 0; i < 4; i++) {
            backBuffer.fillRect(i * 2 * 22 - wipeProgress, 0, 22, 204);
            backBuffer.fillRect((i * 2 + 1) * 22 + wipeProgress, 0, 22, 204);
        }
    }

    /**
     * Draws eleven 4-pixel rows, each one pixel further right than the last, giving a slanted bar
     * 44 pixels tall; used for track lines and board edges.
     */
    private static void drawSlantBars(int x, int y, int width, int r, int g, int b) {
        for (int i = 0; i < 11; i++) {
            backBuffer.setColor(r, g, b);
            backBuffer.fillRect(x + i, y + i * 4, width, 4);
        }
    }

    /**
     * Ending-screen backdrop: fills the box, paints six 15-degree wedges 30 degrees apart in the
     * other colour (the colours swap with flickerFrame), adds a half disc lower down, then draws
     * the win image.
     */
    private static void drawSunburst(int x, int y, int width, int height) {
        backBuffer.setClip(x, y, width, height);
        if (flickerFrame == 0) {
            backBuffer.setColor(254, 226, 3);
        } else {
            backBuffer.setColor(255, 183, 44);
        }
        backBuffer.fillRect(x, y, width, height);
        if (flickerFrame == 0) {
            backBuffer.setColor(255, 183, 44);
        } else {
            backBuffer.setColor(254, 226, 3);
        }
        for (int i = 0; i < 6; i++) {
            backBuffer.fillArc(x - width / 2, y - width / 2 + 3, width * 2, width * 2, 6 + i * 30, 15);
        }
        backBuffer.setColor(255, 183, 44);
        backBuffer.fillArc(x + (width - 92) / 2, y + 45, 92, 92, 0, 180);
        backBuffer.setClip(0, 0, 176, 204);
        backBuffer.drawImage(winGameImage, x, y + 4, Graphics.TOP | Graphics.LEFT);
    }

    private static void drawWall(int x, int y, int scroll, int offset) {
        backBuffer.drawImage(wallImage, x + scroll, y + offset, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Landing board for events 1 and 2: slanted edges, an 800-pixel strip with brown rails, and
     * eleven numbered squares every 50 pixels. The labels start at startMark + 1, so they run 3 to
     * 13 for event 1 and 13 to 23 for event 2, and everything moves with the scroll argument.
     */
    private void drawResultsPanel(int x, int y, int scroll, int startMark) {
        drawSlantBars(x + scroll - 50, y, 4, 255, 255, 255);
        drawSlantBars(x + startMark * 50 + scroll + 4, y, 8, 249, 206, 136);
        backBuffer.fillRect(x + startMark * 50 + scroll + 12, y + 4, 795, 34);
        backBuffer.setColor(117, 66, 28);
        backBuffer.fillRect(x + startMark * 50 + scroll, y, 800, 4);
        backBuffer.fillRect(x + startMark * 50 + 11 + scroll, y + 38, 800, 7);
        drawSlantBars(x + startMark * 50 + scroll, y, 4, 117, 66, 28);
        drawSlantBars(x + startMark * 50 + scroll + 800, y, 8, 117, 66, 28);
        for (int i = 0; i < 11; i++) {
            backBuffer.fillRect((startMark + 1) * 50 + x + i * 50 + scroll - 7, y - 14, 14, 14);
            TextRenderer.drawText("" + (i + startMark + 1), (startMark + 1) * 50 + x + i * 50 + scroll, y - 12, 2, 1, 0);
        }
    }

    /**
     * Paints horizontal colour bands from palette, moved down by offset (jumpHeight, so the scene
     * drops as the runner rises), then the stage image twice side by side. The image scrolls at
     * one sixteenth of trackPosition and wraps every 176 pixels: at trackPosition 3200 it is
     * shifted 200 % 176 = 24 pixels left.
     */
    private static void drawTrackBackground(int offset) {
        backBuffer.setColor(palette[0]);
        backBuffer.fillRect(0, 0, 176, 204);
        backBuffer.setColor(palette[1]);
        backBuffer.fillRect(0, 77 + offset, 176, 10);
        backBuffer.setColor(palette[2]);
        backBuffer.fillRect(0, 87 + offset, 176, 15);
        backBuffer.setColor(palette[3]);
        backBuffer.fillRect(0, 102 + offset, 176, 8);
        backBuffer.setColor(palette[4]);
        backBuffer.fillRect(0, 110 + offset, 176, 9);
        backBuffer.setColor(palette[5]);
        backBuffer.fillRect(0, 119 + offset, 176, 6);
        backBuffer.setColor(palette[6]);
        backBuffer.fillRect(0, 125 + offset, 176, 79);
        backBuffer.setColor(palette[7]);
        backBuffer.fillRect(0, 133 + offset, 176, 45);
        backBuffer.setColor(palette[8]);
        backBuffer.fillRect(0, 137 + offset, 176, 34);
        backBuffer.drawImage(stageImage, -(trackPosition / 16 % 176), 102 + offset, Graphics.BOTTOM | Graphics.LEFT);
        backBuffer.drawImage(stageImage, 176 - trackPosition / 16 % 176, 102 + offset, Graphics.BOTTOM | Graphics.LEFT);
        if (bonusMode) {
            TextRenderer.drawText("" + score, 174, 204 - TextRenderer.altCharHeight - 2, 2, 2, 0);
        }
    }

    /**
     * Draws the step prompt on the side chosen by randomTrigger with the hit or miss mark over it,
     * then the boost bar, the flashing num5 prompt and the speed warning. The bar is boostMeter *
     * 78 / 100 pixels wide, so 50 gives 39 pixels; a full bar blinks every other tick.
     */
    private static void drawBoostMeter(int y) {
        if (eventIndex != 0 && eventIndex != 4 && trackPosition < trackLength - 1000
                || (eventIndex == 0 || eventIndex == 4) && trackPosition < trackLength || tutorialMode) {
            backBuffer.setColor(0, 0, 0);
            backBuffer.fillRect(48, 184, 80, 5);
            backBuffer.fillRect(71, 189, 34, 7);
            if (randomTrigger < boostMax / 2) {
                backBuffer.drawImage(numPressImages[0], 0, y, Graphics.TOP | Graphics.LEFT);
                if (keyPressState != -1) {
                    backBuffer.drawImage(hitButtonImages[keyPressState], 0, y, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (randomTrigger >= boostMax / 2 && randomTrigger < boostMax) {
                backBuffer.drawImage(numPressImages[1], 175, y, Graphics.TOP | Graphics.RIGHT);
                if (keyPressState != -1 && keyPressState != -1) {
                    backBuffer.drawImage(hitButtonImages[keyPressState], 175, y, Graphics.TOP | Graphics.RIGHT);
                }
            }
            backBuffer.setColor(150, 150, 150);
            backBuffer.fillRect(49, 185, 78, 3);
            if (frameCounter % 2 == 0 && boostMeter == 100 || boostMeter < 100) {
                backBuffer.setColor(255, 0, 0);
                backBuffer.fillRect(49, 185, boostMeter * 78 / 100, 3);
            }
            TextRenderer.drawText("boost", 88, 189, 1, 1, 0);
        }
        // The num5 prompt flashes in the last 1000 units of a jump event, and in event 0 once the
        // boost is full.
        if ((eventIndex != 0 && eventIndex != 4 && trackPosition > trackLength - 1000 || boostMeter == 100 && eventIndex == 0)
                && !trialEnded) {
            backBuffer.setClip(0, y, 176, num5HalfH);
            backBuffer.drawImage(num5Image, 88, y - blinkFrame * num5HalfH, Graphics.TOP | Graphics.HCENTER);
            backBuffer.setClip(0, 0, 176, 204);
        }
        // The warning appears when speed exceeds speedLimit, which only a boost can do, because
        // hitStep caps at speedLimit.
        if (speed > speedLimit) {
            TextRenderer.drawText("Speed Up!", 88, 51, 2, 1, 0);
        }
    }

    /**
     * Prints time / 100 and time % 100, each padded to two digits: 1205 reads 12:05 and 7 reads
     * 00:07.
     */
    private static void drawTime(int x, int y, int time) {
        int minutes = time / 100;
        int seconds = time % 100;
        String minText = "" + minutes;
        String secText = "" + seconds;
        if (minutes < 10) {
            minText = "0" + minutes;
        }
        if (seconds < 10) {
            secText = "0" + seconds;
        }
        TextRenderer.drawText(minText + ":" + secText, x, y, 2, 1, 0);
    }

    /**
     * Prints hundredths as metres: 153 reads 1.53M and 1007 reads 10.07M, while 0 or less reads
     * 0.00M.
     */
    private static void drawDistance(int x, int y, int distance) {
        if (distance > 0) {
            int whole = distance / 100;
            int frac = distance % 100;
            String fracText = "" + frac;
            if (frac < 10) {
                fracText = "0" + frac;
            }
            TextRenderer.drawText("" + whole + "." + fracText + "M", x, y, 2, 1, 0);
            return;
        }
        TextRenderer.drawText("0.00M", x, y, 2, 1, 0);
    }

    /**
     * HUD bar at the top. In the tutorial it shows the tutor picture and text; otherwise it shows
     * the event name, a progress marker, a speed bar, three attempt dots and the distance or time.
     * The readouts are hidden while any menu or dialog is open.
     */
    private void drawLevelHud(int x, int y, int height) {
        backBuffer.setColor(248, 200, 120);
        backBuffer.fillRect(x, y + 2, 176, height - 3);
        backBuffer.setColor(231, 151, 87);
        backBuffer.fillRect(x, y + 1, 176, 1);
        backBuffer.fillRect(x, y + height - 1, 176, 1);
        backBuffer.setColor(0, 0, 0);
        backBuffer.fillRect(x, y, 176, 1);
        backBuffer.fillRect(x, y + height, 176, 1);
        if (tutorialSignal && frontOffset == 0) {
            // During tutorial steps 4 to 7 a question mark takes the tutor picture's place.
            if (tutorialStep >= 4 && tutorialStep <= 7) {
                TextRenderer.drawText("?", 9 + tutorWidth / 2, 21, 2, 1, 0);
            } else {
                backBuffer.drawImage(tutorImage, 9, 0, Graphics.TOP | Graphics.LEFT);
            }
            if (tutorialSignal && frontOffset == 0) {
                drawTextLines(-textOffset / lineHeight + visibleLines, 105, 10, 0);
                backBuffer.drawImage(arrowImages[1], 151 + frameCounter % 9 / 3, 189, Graphics.TOP | Graphics.LEFT);
            }
        } else if (tutorialMode) {
            TextRenderer.drawText("Tutorial", 88, 21, 2, 1, 0);
        }
        drawPillarBorders(x, y - 6, height + 6 - pillarHeight + 16);
        if (!optionsOpen && !pauseMenuOpen && !pausing && !exitConfirm && !exitDialog && !pauseQuit && !tutorialMode) {
            TextRenderer.drawText(strings[80], 73, y + 26 - 5, 1, 0, 0);
            TextRenderer.drawText(strings[78], 42, y + 5, 1, 1, 0);
            TextRenderer.drawText(strings[79], 22, y + 40, 1, 0, 0);
            backBuffer.setColor(0, 0, 0);
            backBuffer.fillRect(75, y + 40, 81, 8);
            backBuffer.fillRect(108, y + 26 - 5, 46, 7);
            backBuffer.setColor(239, 239, 247);
            backBuffer.fillRect(76, y + 41, 79, 3);
            backBuffer.fillRect(109, y + 27 - 5, 44, 5);
            backBuffer.setColor(180, 154, 194);
            backBuffer.fillRect(76, y + 44, 79, 3);
            int meterX;
            // Progress marker at trackPosition * 76 / trackLength, capped at 76; halfway along a
            // 10000 track it sits 38 pixels in.
            if ((meterX = trackPosition * 76 / trackLength) > 76) {
                meterX = 76;
            }
            // The speed bar is speed * 44 / 100 pixels, full at speed 100.
            int speedW = speed * 44 / 100;
            backBuffer.setColor(250, 0, 0);
            backBuffer.fillRect(84 + meterX - 8, y + 41, 4, 6);
            backBuffer.fillRect(109, y + 27 - 5, speedW, 5);
            if (!bonusMode) {
                // Attempt dots: green passed, red failed, grey not yet run.
                for (int i = 0; i < 3; i++) {
                    if (trialResults[i] == 1) {
                        backBuffer.setColor(0, 255, 0);
                    } else if (trialResults[i] == 0) {
                        backBuffer.setColor(255, 0, 0);
                    } else {
                        backBuffer.setColor(180, 158, 194);
                    }
                    backBuffer.fillArc(27 + i * 12, y + 26, 9, 9, 0, 360);
                    backBuffer.setColor(0, 0, 0);
                    backBuffer.drawArc(27 + i * 12, y + 26, 9, 9, 0, 360);
                }
            }
            if (eventIndex != 0 && eventIndex != 4) {
                drawDistance(42, y + 5 + 10, jumpDistance);
            } else {
                drawTime(42, y + 5 + 10, runDistance);
            }
            TextRenderer.drawText(strings[63 + eventIndex], 111, y + 5, 2, 1, 0);
        }
    }

    /**
     * The lost-country screen shows the runner and dog on a ground ellipse. The ending screen
     * shows the sunburst with either the score (bonus mode) or the scrolling ending text.
     */
    private void drawFinishScreen() {
        if (!endScreen) {
            backBuffer.setColor(222, 222, 222);
            backBuffer.fillArc(15, 153, 146, 18, 0, 360);
            drawPlayerSprite(backBuffer, 117 + sway, armY, 0);
            drawDogSprite(backBuffer, 58 + panelOffset, 166 + panelOffsetY);
            TextRenderer.drawText(strings[87], 88, 51, 2, 1, 0);
            return;
        }
        TextRenderer.drawText(strings[89], 88, 51, 2, 1, 0);
        drawSunburst(15, 68, 146, 76);
        if (bonusMode) {
            TextRenderer.drawText("Score: " + score, 88, 148, 2, 1, 0);
            return;
        }
        drawTextLines(-textOffset / lineHeight + visibleLines, 88, 153, 0);
    }

    /**
     * Draws the race scene while slideX > 0, and while slideX < 176 the black panel with the map
     * or records sliding over it. Horizontal positions combine sway, frontOffset (runner
     * slide-in), panelOffset (dog), cameraOffset (end pan) and speed.
     */
    private void drawTrack() {
        if (slideX > 0) {
            int dogX = 22 - sway + frontOffset + panelOffset - cameraOffset;
            int dogY = 159 - panelOffsetY + jumpHeight;
            int runOffset;
            // runOffset moves the runner right by half the speed: at speed 60 with no pan it is
            // 30. Its floor is 20 minus the pan.
            if ((runOffset = speed / 2 - cameraOffset) < 20) {
                runOffset = 20 - cameraOffset;
            }
            // A biting dog, or the event-2 overlay still at -176, is placed beside the runner;
            // past the end and not biting, the dog stays at its own offset.
            if (dogBiteState || overlayOffset == -176) {
                if (trackPosition > trackLength && !dogBiteState) {
                    dogX = 58 + panelOffset - cameraOffset;
                } else {
                    dogX = 58 + sway + frontOffset + runOffset - 20 + panelOffset - cameraOffset;
                }
                dogY = 149 - panelOffsetY + jumpHeight;
            }
            drawTrackBackground(jumpHeight);
            if (eventIndex != 1 && eventIndex != 2) {
                if (eventIndex == 3) {
                    for (int i = 0; i < 6; i++) {
                        drawWall(88 + trackLength / 4 - cameraOffset, 133 - i * 10, -trackPosition / 4, jumpHeight);
                    }
                }
            } else {
                int startMark = 2;
                if (eventIndex == 2) {
                    startMark = 12;
                }
                drawResultsPanel(88 + trackLength / 2 - cameraOffset, 133, -trackPosition / 2, startMark);
            }
            // Ground shadows are drawn only while runner or dog stands on the ground.
            if (armY == 159 && jumpHeight == 0) {
                backBuffer.setColor(164, 97, 47);
                backBuffer.fillArc(58 + sway + frontOffset + runOffset - 20 - 5, 153, 50, 12, 0, 360);
            }
            if (dogY == 159) {
                backBuffer.setColor(164, 97, 47);
                if (eventIndex != 2 && eventIndex != 4) {
                    backBuffer.fillArc(dogX - dogRunWidth / 2, dogY - 8, 50, 12, 0, 360);
                } else {
                    backBuffer.fillArc(58 - sway + runOffset + panelOffset - dogRunWidth / 2 - 30, dogY - 6 - 10, 50, 12, 0, 360);
                }
            }
            if (!tutorialMode) {
                // The start line scrolls at a quarter of trackPosition, and for the timed events a
                // finish line sits trackLength / 4 further on, 2500 pixels for a 10000 track.
                drawSlantBars(88 - trackPosition / 4 + frontOffset, 134 + jumpHeight, 8, 250, 250, 250);
                if (eventIndex == 0 || eventIndex == 4) {
                    drawSlantBars(88 + trackLength / 4 - trackPosition / 4 - cameraOffset, 134 + jumpHeight, 8, 250, 250, 250);
                }
            }
            // The screen flashes red on alternate ticks while the dog's vertical offset is
            // non-zero, as in the kick and hit sequences.
            if (panelOffsetY != 0 && frameCounter % 2 == 0) {
                backBuffer.setColor(255, 0, 0);
                backBuffer.fillRect(0, 0, 176, 204);
            }
            // In events 2 and 4 the dog or cow is drawn behind the runner; in the other events it
            // is drawn in front.
            if (eventIndex == 2 || eventIndex == 4) {
                drawDogSprite(backBuffer, 58 - sway + runOffset + panelOffset - 30, dogY - 10);
            }
            drawPlayerSprite(backBuffer, 58 + sway - cameraOffset, armY - cowTimer, 20 + frontOffset);
            if (eventIndex != 2 && eventIndex != 4) {
                drawDogSprite(backBuffer, dogX, dogY);
            }
            if (eventIndex == 4) {
                // Obstacles use the same x formula as the collision test in updateCowEvent.
                // shitSpawned selects the image, so every obstacle shows the tripped image while
                // one is tripped.
                for (int i = 1; i <= trackLength / 1000 - 1; i++) {
                    if (88 + i * 250 - trackPosition / 4 - cameraOffset < 176 + cameraOffset
                            && 88 + i * 250 - trackPosition / 4 - cameraOffset > -88 + cameraOffset) {
                        backBuffer.drawImage(shitImages[shitSpawned], 88 + i * 250 - trackPosition / 4, 170, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }
            }
            if ((eventIndex == 0 || eventIndex == 4) && !tutorialMode) {
                // Distance markers every 250 pixels, labelled 10, 20 and onward; a 10000 track has
                // ten of them.
                for (int i = 1; i <= trackLength / 1000; i++) {
                    if (88 + i * 250 - 10 - trackPosition / 4 < 176) {
                        backBuffer.fillRect(88 + i * 250 - trackPosition / 4 - cameraOffset, 158, 20, 20);
                        TextRenderer.drawText("" + i * 10, 88 + i * 250 - trackPosition / 4 + 10 - cameraOffset, 163, 2, 1, 0);
                    }
                }
            }
            // The boost meter shows only during an attempt while no tutorial text is up: in event
            // 2 on the ground with fewer than three spins, and in the other events until the end.
            if ((eventIndex == 2 && jumpHeight == 0 && armY == 159 && jumpCount < 3
                    || eventIndex != 2 && trackPosition < trackLength && jumpHeight == 0 || tutorialMode)
                    && !tutorialSignal && trialActive) {
                drawBoostMeter(102);
            }
            // The jump events blink a start prompt until FIRE starts the attempt; event 4 shows a
            // jump hint before the runner moves.
            if (eventIndex != 0 && eventIndex != 4 && !trialActive && frontOffset == 0 && !tutorialMode
                    && frameCounter % 10 < 5 && !trialEnded && !finishing && !trialLost) {
                TextRenderer.drawText("(" + strings[83] + ")", 88, 102, 1, 1, 0);
            } else if (eventIndex == 4 && !trialActive && trackPosition == 0) {
                TextRenderer.drawText("(press 5 to Jump)", 88, 102, 1, 1, 0);
            }
            if (tutorialMode) {
                drawLevelHud(0, 0, 50);
            } else {
                drawLevelHud(0, 0, menuPanelY);
            }
            // With the race view up, the banner is narrowed to 25 and held open; it shows the
            // countdown or the end message.
            if (slideX == 176 && !pauseMenuOpen && !tutorialMode) {
                menuOffset = 0;
                menuSlideWidth = 25;
                if ((readyToStart || trialEnded || finishing && bonusMode && trackPosition <= trackLength) && !pauseMenuOpen
                        && frontOffset == 0 && !pausing && !pauseQuit && !tutorialMode) {
                    drawScrollBanner(88, 51);
                }
            }
            // Blinks the attempt outcome; trialResults for the current attempt picks which text.
            if ((finishing || trialLost) && frameCounter % 10 < 5 && !bonusMode) {
                if (trialResults[trialIndex] != 0) {
                    TextRenderer.drawText(strings[82], 88, 68, 2, 1, 0);
                } else {
                    TextRenderer.drawText(strings[93], 88, 68, 2, 1, 0);
                }
            }
        }
        if (slideX < 176) {
            backBuffer.setColor(0, 0, 0);
            backBuffer.fillRect(slideX, 0, 176, 204);
            drawMapPanel(slideX, 0);
            drawScrollBanner(slideX + 88, 62 + levelScrollY);
        }
    }

    /**
     * Four pause rows 25 pixels apart starting at y 77. The selected row blinks on 5 of every 10
     * ticks, and two arrows beside it sit half its measured width plus 10 from the centre, bobbing
     * by up to 2 pixels.
     */
    private void drawPauseMenu() {
        if (dialogProgress == 0 && !optionsOpen) {
            menuSlideWidth = 50;
            drawScrollBanner(88, 10);
            for (int i = 0; i < 4; i++) {
                if (menuIndex != i) {
                    TextRenderer.drawText(pauseMenuItems[i], 88, 77 + i * 25, 2, 1, 0);
                }
            }
            if (frameCounter % 10 < 5) {
                TextRenderer.drawText(pauseMenuItems[menuIndex], 88, 77 + menuIndex * 25, 2, 1, 0);
            }
            backBuffer.drawImage(arrowImages[0], 88 + TextRenderer.measureWidth(pauseMenuItems[menuIndex], 2) / 2 + 10 - frameCounter % 9 / 3,
                    77 + menuIndex * 25, Graphics.TOP | Graphics.LEFT);
            backBuffer.drawImage(arrowImages[1], 88 - TextRenderer.measureWidth(pauseMenuItems[menuIndex], 2) / 2 - 10 + frameCounter % 9 / 3,
                    77 + menuIndex * 25, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Draws a soft-key icon: the background on the given side, then one frame of the five-frame
     * buttons strip, chosen by clipping to one frame height and shifting the image up by iconIndex
     * frames; logoFrame bobs it. side 1 anchors on the right of x.
     */
    private static void drawButtonBar(int x, int y, int iconIndex, int side) {
        int anchor = Graphics.TOP | Graphics.LEFT;
        int bgAnchor = Graphics.BOTTOM | Graphics.LEFT;
        if (side == 1) {
            anchor = Graphics.TOP | Graphics.RIGHT;
            bgAnchor = Graphics.BOTTOM | Graphics.RIGHT;
        }
        backBuffer.drawImage(buttonBgImages[side], x, y + 1, bgAnchor);
        backBuffer.setClip(x - side * buttonsWidth, y - buttonsFrameH - logoFrame, buttonsWidth, buttonsFrameH);
        backBuffer.drawImage(buttonsImage, x, y - buttonsFrameH - iconIndex * buttonsFrameH - logoFrame, anchor);
        backBuffer.setClip(0, 0, 176, 204);
    }

    /**
     * The scroll banner: two ends menuSlideWidth either side of cx, edge lines and fill between
     * them, fingers unless the banner sits at -74, and one label. Off the game screen the label is
     * the selected menu item clipped to the banner, so it vanishes as handleMenuKey shrinks the
     * width. On the game screen the label depends on state: event, country, end text, countdown or
     * pause.
     */
    private void drawScrollBanner(int cx, int y) {
        backBuffer.setColor(0, 0, 0);
        backBuffer.fillRect(cx - menuSlideWidth, y + 7 + logoFrame + menuOffset, menuSlideWidth * 2, 1);
        backBuffer.fillRect(cx - menuSlideWidth, y - 8 + 36 + logoFrame + menuOffset, menuSlideWidth * 2, 1);
        backBuffer.setColor(231, 151, 87);
        backBuffer.fillRect(cx - menuSlideWidth, y + 8 + logoFrame + menuOffset, menuSlideWidth * 2, 1);
        backBuffer.fillRect(cx - menuSlideWidth, y - 9 + 36 + logoFrame + menuOffset, menuSlideWidth * 2, 1);
        backBuffer.setColor(248, 200, 120);
        backBuffer.fillRect(cx - menuSlideWidth, y + 9 + logoFrame + menuOffset, menuSlideWidth * 2, 18);
        backBuffer.drawImage(scrollImages[0], cx - 10 - menuSlideWidth, y + logoFrame + menuOffset, Graphics.TOP | Graphics.LEFT);
        backBuffer.drawImage(scrollImages[1], cx + 10 + menuSlideWidth, y + logoFrame + menuOffset, Graphics.TOP | Graphics.RIGHT);
        if (menuOffset != -74 && fingerImages != null) {
            backBuffer.drawImage(fingerImages[0], cx + 10 + menuSlideWidth, y + (scrollHeight - fingerHeight) / 2 + logoFrame + menuOffset, Graphics.TOP | Graphics.RIGHT);
            backBuffer.drawImage(fingerImages[1], cx - 10 - menuSlideWidth, y + (scrollHeight - fingerHeight) / 2 + logoFrame + menuOffset, Graphics.TOP | Graphics.LEFT);
        }
        if (screenId != 90) {
            TextRenderer.drawTextClipped(menuItems[selectedItem], cx, y + 14 + logoFrame + menuOffset, 2, 1, 0, cx - menuSlideWidth,
                    y + 7 + logoFrame + menuOffset, menuSlideWidth * 2, 22);
            return;
        }
        if (slideX != 176 && levelScrollY == topBgHeight) {
            TextRenderer.drawText(strings[63 + eventIndex], cx, y + 14 + logoFrame + menuOffset, 2, 1, 0);
            return;
        }
        if (slideX < 176) {
            TextRenderer.drawText(strings[68 + countryIndex], cx, y + 14 + logoFrame + menuOffset, 2, 1, 0);
            return;
        }
        if (trialEnded) {
            TextRenderer.drawText(strings[81], cx, y + 14 + logoFrame + menuOffset, 2, 1, 0);
            return;
        }
        if (readyToStart && !pauseMenuOpen && !optionsOpen) {
            TextRenderer.drawText(countdownTexts[readyCount], cx, y + 14 + logoFrame + menuOffset, 2, 1, 0);
            return;
        }
        if (pauseMenuOpen || optionsOpen) {
            TextRenderer.drawText(strings[4], cx, y + 14 + logoFrame + menuOffset, 2, 1, 0);
        }
    }

    /**
     * Menu art under the banner. At rest (slideSpeed 0) it draws the half of biteLegImage picked
     * by bobFrame, shaken by blinkCounter, then the leg, the open or closed menu image (closed
     * while keyRepeatBlock is set) and the dog shifted by the panel offsets. While the slide runs
     * it draws one half of menuJumpUpImage, following menuSlide.
     */
    private static void drawBiteLeg(int x, int y) {
        if (slideSpeed == 0 && menuCloseImage != null) {
            backBuffer.setClip(x - 39, y + 36 + 39 + 18 - blinkCounter * 2, 41, 30);
            backBuffer.drawImage(biteLegImage, x - 39, y + 36 + 39 + 18 - blinkCounter * 2 - bobFrame * biteLegHalfH, Graphics.TOP | Graphics.LEFT);
            backBuffer.setClip(0, 0, 176, 204);
            if (screenId == 12 && bobFrame == 1) {
                bobFrame = 0;
            }
            backBuffer.drawImage(menuLegImage, x + 13, y - 8 + 36 + 39, Graphics.TOP | Graphics.HCENTER);
            if (!keyRepeatBlock) {
                backBuffer.drawImage(menuOpenImage, x, y - 8 + 36 + logoFrame, Graphics.TOP | Graphics.HCENTER);
            } else {
                backBuffer.drawImage(menuCloseImage, x, y - 8 + 36 - 19 + logoFrame, Graphics.TOP | Graphics.HCENTER);
            }
            drawDogSprite(backBuffer, x - 20 + blinkCounter * 2 - bobFrame * 10 - panelOffset, y + 127 - bobFrame * 15 - panelOffsetY);
            return;
        }
        if (menuJumpUpImage != null) {
            backBuffer.setClip(x - menuJumpWidth / 2, y - 8 + 36 + logoFrame - 17 + menuSlide, menuJumpWidth, menuJumpHalfH);
            backBuffer.drawImage(menuJumpUpImage, x - menuJumpWidth / 2, y - 8 + 36 + logoFrame - 17 + menuSlide - slideState * menuJumpHalfH, Graphics.TOP | Graphics.LEFT);
            backBuffer.setClip(0, 0, 176, 204);
        }
    }

    /**
     * Map coordinates for each country. Draws two side arrows that spread apart and a top arrow
     * that rises, both by arrowBob.
     */
    private static void drawCountryMarker(int country, int offsetY) {
        int x = 0;
        int y = 0;
        switch (country) {
            case 0:
                x = 94;
                y = 33;
                break;
            case 1:
                x = 84;
                y = 30;
                break;
            case 2:
                x = 92;
                y = 23;
                break;
            case 3:
                x = 35;
                y = 24;
                break;
            case 4:
                x = 87;
                y = 39;
                break;
            case 5:
                x = 125;
                y = 30;
                break;
            case 6:
                x = 24;
                y = 34;
                break;
            case 7:
                x = 58;
                y = 38;
                break;
            default:
                break;
        }
        backBuffer.drawImage(arrowSideImages[1], x - arrowBob - 1, y + offsetY, Graphics.BOTTOM | Graphics.RIGHT);
        backBuffer.drawImage(arrowSideImages[0], x + arrowBob + 2, y + offsetY, Graphics.BOTTOM | Graphics.LEFT);
        backBuffer.drawImage(arrowImage, x, y - arrowBob + offsetY - 2, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Green dots for countries 0 to unlockedCountry, each one pixel left of and four pixels above
     * its marker point.
     */
    private static void drawVisitedMarkers(int offsetY) {
        int x = 0;
        int y = 0;
        backBuffer.setColor(0, 255, 0);
        for (int country = 0; country < unlockedCountry + 1; country++) {
            switch (country) {
                case 0:
                    x = 93;
                    y = 29;
                    break;
                case 1:
                    x = 83;
                    y = 26;
                    break;
                case 2:
                    x = 91;
                    y = 19;
                    break;
                case 3:
                    x = 34;
                    y = 20;
                    break;
                case 4:
                    x = 86;
                    y = 35;
                    break;
                case 5:
                    x = 124;
                    y = 26;
                    break;
                case 6:
                    x = 23;
                    y = 30;
                    break;
                case 7:
                    x = 57;
                    y = 34;
                    break;
                default:
                    break;
            }
            backBuffer.fillRect(x, y + offsetY, 3, 2);
        }
    }

    /**
     * Left panel of the game screen. Scrolled below topBgHeight it shows the map with country text
     * and markers; at topBgHeight it shows the current event's records table, the level bar and
     * the total score. mapY places the map relative to the scroll.
     */
    private void drawMapPanel(int x, int y) {
        int mapY = levelScrollY - mapScrollMax;
        int lastLine = -textOffset / lineHeight + visibleLines;
        if (levelScrollY > topBgHeight) {
            drawBorderedBox(backBuffer, 1, mapY + 1, 174, 83, "239|239|247|217|205|222|180|154|194|31|79|191|&");
            backBuffer.drawImage(mapImage, 88, 4 + mapY, Graphics.TOP | Graphics.HCENTER);
            if (levelScrollY == mapScrollMax) {
                // Country text is drawn only once the map has stopped at mapScrollMax.
                drawTextLines(lastLine, 53, 174, 1);
            }
            // Grey dots at the points of countries 6 and 7, drawn first so the green visited dots
            // cover them once those countries open.
            backBuffer.setColor(50, 50, 50);
            backBuffer.fillRect(23, 30 + mapY + 1, 3, 2);
            backBuffer.fillRect(57, 34 + mapY + 1, 3, 2);
            drawVisitedMarkers(mapY + 1);
            drawCountryMarker(countryIndex, mapY + 1);
        }
        if (levelScrollY == topBgHeight) {
            int top = 40 + levelScrollY - topBgHeight - 2;
            backBuffer.setColor(248, 200, 120);
            backBuffer.fillRect(x, y + top + 2, 176, 66);
            backBuffer.setColor(231, 151, 87);
            backBuffer.fillRect(x, y + top + 1, 176, 1);
            backBuffer.fillRect(x, y + top + 69 - 1, 176, 1);
            backBuffer.setColor(0, 0, 0);
            backBuffer.fillRect(x, y + top, 176, 1);
            backBuffer.fillRect(x, y + top + 69, 176, 1);
            // Five rows. The labels come from strings: record labels normally, event names in
            // bonus mode, where the row equals the event index.
            for (int row = 0; row < 5; row++) {
                TextRenderer.drawText(!bonusMode ? strings[58 + row] : strings[63 + row], x + 22 - 5, y + top + 6 + row * 13, 1, 0, 0);
                // Value format: the timed events use drawTime and the jump events drawDistance,
                // and in bonus mode rows 0 and 4 are the timed events. The row holding bestSlot
                // blinks, drawn on 3 of every 5 ticks, and row 4 with bestSlot 4 shows trialScore,
                // since that result is not stored in the table.
                if ((eventIndex != 0 && eventIndex != 4 || bonusMode || (bestSlot != row || frameCounter % 5 >= 3 || bonusMode) && bestSlot == row)
                        && (row != 0 && row != 4 || !bonusMode)) {
                    if (eventIndex != 0 && eventIndex != 4 && !bonusMode && (bestSlot == row && frameCounter % 5 < 3 && !bonusMode || bestSlot != row)
                            || row != 0 && row != 4 && bonusMode) {
                        drawDistance(x + 132, y + top + 4 + row * 13,
                                !bonusMode ? row == 4 && bestSlot == 4 ? trialScore : ProgressData.records[countryIndex][eventIndex][row] : ProgressData.bonusScores[row]);
                    }
                } else {
                    drawTime(x + 132, y + top + 4 + row * 13,
                            !bonusMode ? row == 4 && bestSlot == 4 ? trialScore : ProgressData.records[countryIndex][eventIndex][row] : ProgressData.bonusScores[row]);
                }
                backBuffer.setColor(248, 200, 120);
                // Bars of transitionProgress height cover each row while an event change is under
                // way.
                backBuffer.fillRect(0, y + top + 4 + row * 13, 176, transitionProgress);
            }
            TextRenderer.drawText(strings[76], x + 22 - 5, y + top + 78, 1, 0, 0);
            backBuffer.setColor(250, 250, 250);
            backBuffer.fillRect(x + 22 - 5, y + top + 91, 71, 7);
            // Ten 7-pixel level cells, turned red once totalScore reaches their threshold; this
            // also recomputes scoreLevel from totalScore on every paint.
            for (int level = 0; level < 10; level++) {
                if (ProgressData.totalScore >= scoreThresholds[level]) {
                    backBuffer.setColor(255, 0, 0);
                    scoreLevel = level + 1;
                    if (scoreLevel > 10) {
                        scoreLevel = 10;
                    }
                } else {
                    backBuffer.setColor(0, 0, 0);
                }
                backBuffer.fillRect(x + 22 - 4 + level * 7, y + top + 1 + 91, 6, 5);
            }
            backBuffer.fillRect(x + 88 + 5, y + top, 1, 69);
            for (int i = 0; i < 4; i++) {
                backBuffer.fillRect(x, y + top + 15 + i * 13, 176, 1);
            }
            // A green square when this event's top record is held.
            if (ProgressData.firstPlaceFlags[countryIndex][eventIndex] == 1 && !bonusMode) {
                backBuffer.setColor(0, 255, 0);
                backBuffer.fillRect(x + 88 + 10, y + top + 4, 5, 5);
            }
            TextRenderer.drawText(strings[77], x + 22 - 5, y + top + 104, 1, 0, 0);
            // Total score against the next threshold: 80 at level 2 reads 80/150.
            TextRenderer.drawText("" + ProgressData.totalScore + "/" + scoreThresholds[scoreLevel], x + 22 - 5, y + top + 117, 1, 0, 0);
            if (bonusMode) {
                TextRenderer.drawText("" + score, x + 22 - 5, y + top + 130, 2, 0, 0);
            }
            drawPlayerSprite(backBuffer, x + 88, 202 + levelScrollY - topBgHeight, 20);
        }
        // On the map, the tutor picture plus left and right arrows when a lower or a higher
        // unlocked country exists.
        if (!onMap && levelScrollY == mapScrollMax) {
            backBuffer.drawImage(tutorImage, 14, 204, Graphics.BOTTOM | Graphics.LEFT);
            if (countryIndex > 0) {
                backBuffer.drawImage(arrowImages[0], x + 88 - 15 - frameCounter % 9 / 3, 188, Graphics.TOP | Graphics.RIGHT);
            }
            if (countryIndex < unlockedCountry) {
                backBuffer.drawImage(arrowImages[1], x + 88 + 15 + frameCounter % 9 / 3, 188, Graphics.TOP | Graphics.LEFT);
            }
        }
        drawPillarBorders(x, levelScrollY - 5, 204 - pillarHeight + 6);
        if (levelUpFlag && frameCounter < 30 && frameCounter % 5 < 3 && onMap) {
            TextRenderer.drawText("Level Up!", 88, 102, 2, 1, 0);
        }
        if (levelScrollY > topBgHeight) {
            // Countries 6 and 7 blink a bonus label, and newUnlock flashes for the first 30 ticks
            // after updateUnlocks zeroed frameCounter.
            if ((countryIndex == 6 || countryIndex == 7) && frameCounter % 5 < 3) {
                TextRenderer.drawText("Bonus Country", 88, mapY + mapImage.getHeight() + 10, 1, 1, 0);
            }
            if (newUnlock && frameCounter < 30 && frameCounter % 5 < 3) {
                if (unlockedCountry < 6) {
                    TextRenderer.drawText("Unlocked Country", 88, mapY + mapImage.getHeight(), 2, 1, 0);
                    return;
                }
                TextRenderer.drawText("Unlocked Bonus Country", 88, mapY + mapImage.getHeight(), 1, 1, 0);
            }
        }
    }

    /**
     * Column borders down both sides: ten stripes of one to three pixels per side, mirrored about
     * the centre, then pillar caps at the top and at y + height, and the top background image
     * above. height therefore places the lower caps.
     */
    private static void drawPillarBorders(int x, int y, int height) {
        for (int side = 0; side < 2; side++) {
            backBuffer.setColor(180, 154, 194);
            backBuffer.fillRect(x + 173 * side, y, 1, height);
            backBuffer.fillRect(x + 3 + 169 * side, y, 1, height);
            backBuffer.fillRect(x + 7 + 161 * side, y, 1, height);
            backBuffer.setColor(217, 205, 222);
            backBuffer.fillRect(x + 1 + 173 * side, y, 1, height);
            backBuffer.fillRect(x + 4 + 167 * side, y, 1, height);
            backBuffer.fillRect(x + 8 + 159 * side, y, 1, height);
            backBuffer.setColor(239, 239, 247);
            backBuffer.fillRect(x + 2 + 171 * side, y, 1, height);
            backBuffer.fillRect(x + 5 + 164 * side, y, 2, height);
            backBuffer.fillRect(x + 9 + 155 * side, y, 3, height);
            backBuffer.setColor(0, 0, 0);
            backBuffer.fillRect(x + 11 + 153 * side, y, 1, height);
        }
        for (int side = 0; side < 2; side++) {
            int anchor = Graphics.TOP | Graphics.LEFT;
            if (side == 1) {
                anchor = Graphics.TOP | Graphics.RIGHT;
            }
            backBuffer.drawImage(pillarImages[side], x + 176 * side, y, anchor);
            backBuffer.drawImage(pillarImages[side + 2], x + 176 * side, y + height - pillarHeight + 6, anchor);
        }
        backBuffer.drawImage(topBgImage, x, y - 11, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the current pose with its foot point at (x + dx, y). Animation strips stack their
     * frames vertically: the clip is set to one frame at the target and the image is drawn shifted
     * up by frame * frameHeight, so only that frame shows. Example: runFrame 2 with 40-pixel
     * frames draws the strip 80 pixels higher. The clip is reset at the end.
     */
    public static final void drawPlayerSprite(Graphics g, int x, int y, int dx) {
        if (runningState) {
            // During an event-4 jump (cowTimer 30) the jump image replaces the run strip; the y
            // tests skip parts that lie wholly below the 204-pixel screen.
            if (y - runningFrameH < 204 && cowTimer != 30) {
                g.setClip(x - runningWidth / 2 + dx, y - runningFrameH, runningWidth, runningFrameH);
                g.drawImage(runningImage, x + dx, y - runningFrameH - runFrame * runningFrameH, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawImage(jumpImage, x + dx - 5, y - jumpImageHeight + 5, Graphics.TOP | Graphics.HCENTER);
            }
            if (y - headFrameH - runningFrameH + 13 < 204) {
                g.setClip(x - headWidth / 2 + 11 + dx, y - headFrameH - runningFrameH + 15, headWidth, headFrameH);
                g.drawImage(headImage, x + 11 + dx, y - headFrameH - runningFrameH + 15 - headFrame * headFrameH, Graphics.TOP | Graphics.HCENTER);
            }
        } else if (standingState) {
            if (y - standingFrameH < 204) {
                g.setClip(x - standingWidth / 2 + dx, y - standingFrameH, standingWidth, standingFrameH);
                g.drawImage(standingImage, x + dx + swayFrame, y - standingFrameH - standingFrame * standingFrameH, Graphics.TOP | Graphics.HCENTER);
            }
            if (standingFrame == 2) {
                // Hand frames are placed relative to the standing frame, the second hand frame 20
                // pixels higher.
                g.drawImage(handsFlipImages[handsFrame], x - standingWidth / 2 + dx + 23, y - standingFrameH + 32 - handsFrame * 20, Graphics.TOP | Graphics.RIGHT);
            }
        } else if (highJumpState) {
            if (highJumpFrame == 2) {
                g.drawImage(handsFlipImages[handsFrame + 2], x - highJumpWidth / 2 + dx + 36, y - highJumpFrameH + 66 - handsFrame * 20, Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(x - highJumpWidth / 2 + dx, y - highJumpFrameH, highJumpWidth, highJumpFrameH);
            g.drawImage(highJumpImage, x + dx, y - highJumpFrameH - highJumpFrame * highJumpFrameH, Graphics.TOP | Graphics.HCENTER);
            g.setClip(0, 0, 176, 204);
            if (highJumpFrame == 2) {
                g.drawImage(handsFlipImages[handsFrame], x - highJumpWidth / 2 + dx + 26, y - highJumpFrameH + 66 - handsFrame * 20, Graphics.TOP | Graphics.RIGHT);
            }
        } else if (biteRunState) {
            if (y - biteRunFrameH < 204) {
                g.setClip(x - biteRunWidth / 2 + dx, y - biteRunFrameH, biteRunWidth, biteRunFrameH);
                g.drawImage(biteRunImage, x + dx, y - biteRunFrameH - runFrame * biteRunFrameH, Graphics.TOP | Graphics.HCENTER);
            }
            if (y - biteRunHeadFrameH - biteRunFrameH + 13 < 204) {
                g.setClip(x - biteRunHeadWidth / 2 + 13 + dx, y - biteRunHeadFrameH - runningFrameH + 18, biteRunHeadWidth, biteRunHeadFrameH);
                g.drawImage(biteRunHeadImage, x + 13 + dx, y - biteRunHeadFrameH - runningFrameH + 18 - headFrame % 2 * biteRunHeadFrameH, Graphics.TOP | Graphics.HCENTER);
            }
        } else if (hitState) {
            g.drawImage(hitImage, x + dx, y, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (fallState) {
            // Drawing the fallen pose also clears cowTimer, ending any event-4 jump.
            cowTimer = 0;
            g.drawImage(fall2GroundImage, x + dx, y, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (spinState) {
            g.drawImage(spinImages[biteFrame], x + dx, y, Graphics.BOTTOM | Graphics.HCENTER);
        }
        g.setClip(0, 0, 176, 204);
    }

    /**
     * Draws the dog pose at foot point (x, y), using the same one-frame clip technique for the
     * run, stand and cow strips.
     */
    private static void drawDogSprite(Graphics g, int x, int y) {
        if (dogRunState) {
            g.setClip(x - dogRunWidth / 2, y - dogRunFrameH, dogRunWidth, dogRunFrameH);
            g.drawImage(dogRunImage, x, y - dogRunFrameH - dogFrame * dogRunFrameH, Graphics.TOP | Graphics.HCENTER);
        } else if (dogStandState) {
            g.setClip(x - dogStandWidth / 2, y - dogStandFrameH, dogStandWidth, dogStandFrameH);
            g.drawImage(dogStandImage, x + dogStandSway, y - dogStandFrameH - dogStandFrame * dogStandFrameH, Graphics.TOP | Graphics.HCENTER);
        } else if (dogCowState) {
            backBuffer.setClip(x - cowWidth / 2, y - cowHalfH, cowWidth, cowHalfH);
            backBuffer.drawImage(cowImage, x, y - cowHalfH - cowFrame * cowHalfH, Graphics.TOP | Graphics.HCENTER);
        } else if (dogBiteState) {
            backBuffer.drawImage(biteImages[meditateFrame], x, y, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (dogMeditateState) {
            // The meditating dog floats one and a half stand frames above y, bobbing by
            // meditateBob.
            g.drawImage(dogMeditateImage, x, y - (dogStandFrameH + dogStandFrameH / 2) + meditateBob, Graphics.TOP | Graphics.HCENTER);
        } else if (dogKickState) {
            backBuffer.drawImage(dogKickImage, x, y - dogKickHeight, Graphics.TOP | Graphics.HCENTER);
        } else if (dogTripState) {
            g.drawImage(dogTripImage, x, y - 49, Graphics.TOP | Graphics.HCENTER);
        }
        g.setClip(0, 0, 176, 204);
    }

    /**
     * The dialog box grows from the centre: the clip is a dialogProgress square centred on (88,
     * 102). Text and the two soft-key icons appear only when it is fully open at 122, and the text
     * follows the first set flag among exitConfirm, pauseQuit and exitDialog, then menuIndex and
     * selectedItem.
     */
    private void drawDialog(int y) {
        if (screenId != 20) {
            backBuffer.setClip(88 - dialogProgress / 2, 102 - dialogProgress / 2, dialogProgress, dialogProgress);
            drawBorderedBox(backBuffer, 27, y, 122, 86, "113|0|0|229|211|185|0|0|0|229|211|185|&");
            backBuffer.setClip(0, 0, 176, 204);
            if (dialogProgress == 122) {
                if (exitConfirm) {
                    TextRenderer.drawText(strings[55], 88, y + 16, 2, 1, 0);
                    TextRenderer.drawText(strings[56] + "?", 88, y + 31, 2, 1, 0);
                } else if (pauseQuit) {
                    if (!raceActive && !endScreen) {
                        TextRenderer.drawText(strings[44], 88, y + 16, 2, 1, 0);
                        TextRenderer.drawText(strings[42], 88, y + 31, 2, 1, 0);
                    } else {
                        TextRenderer.drawText(strings[88], 88, y + 16, 2, 1, 0);
                    }
                } else if (exitDialog) {
                    TextRenderer.drawText(strings[57], 88, y + 16, 2, 1, 0);
                } else if (selectedItem != 6 && menuIndex != 3) {
                    if (menuIndex == 2) {
                        TextRenderer.drawText(strings[95], 88, y + 16, 2, 1, 0);
                    }
                } else {
                    TextRenderer.drawText(strings[36], 88, y + 16, 2, 1, 0);
                }
                drawButtonBar(30, y + 82, 0, 0);
                drawButtonBar(148, y + 82, 1, 1);
            }
        }
    }

    /**
     * Screen 10 is white with one centred line; screen 11 shows the title art with a blinking
     * line.
     */
    private static void drawIntroScreen() {
        if (screenId == 10) {
            backBuffer.setColor(255, 255, 255);
            backBuffer.fillRect(0, 0, 176, 204);
            TextRenderer.drawText(strings[43], 88, 102 - TextRenderer.smallCharHeight / 2, 1, 1, 0);
            return;
        }
        if (screenId == 11) {
            if (mainMenuImage != null) {
                backBuffer.drawImage(mainMenuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            if (frameCounter % 10 < 5) {
                TextRenderer.drawText(strings[12], 88, 164, 2, 1, 0);
            }
        }
    }

    /**
     * Pages 0 to 2 show posters on black and page 3 the logo on white. On MIDP 2 a blinking strip
     * accompanies the URL that confirm opens in handlePosterKey; on other devices a different
     * notice blinks. Arrows show when a page exists on that side.
     */
    private static void drawPosterScreen() {
        if (posterPage < 3) {
            backBuffer.setColor(0, 0, 0);
        } else {
            backBuffer.setColor(255, 255, 255);
        }
        backBuffer.fillRect(0, 0, 176, 204);
        TextRenderer.drawText(strings[48], 88, 12, 2, 1, 0);
        if (posterPage == 0) {
            backBuffer.drawImage(posterImage1, 88, 111, Graphics.HCENTER | Graphics.VCENTER);
        } else if (posterPage == 1) {
            backBuffer.drawImage(posterImage2, 88, 111, Graphics.HCENTER | Graphics.VCENTER);
        } else if (posterPage == 2) {
            backBuffer.drawImage(posterImage3, 88, 111, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            backBuffer.drawImage(companyLogoImage, 88, 102 - companyLogoImage.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        }
        if (midp2) {
            if (frameCounter % 10 < 5) {
                backBuffer.setColor(255, 0, 0);
                backBuffer.fillRect(28, 162, 120, 24);
                if (posterPage < 3) {
                    TextRenderer.drawText(strings[49], 88, 165, 1, 1, 0);
                    TextRenderer.drawText(strings[50], 88, 175, 1, 1, 0);
                } else {
                    TextRenderer.drawText(strings[49], 88, 165, 1, 1, 0);
                    TextRenderer.drawText(strings[51], 88, 175, 1, 1, 0);
                }
            }
        } else if (frameCounter % 15 < 10) {
            backBuffer.setColor(255, 0, 0);
            backBuffer.fillRect(20, 87, 136, 60);
            TextRenderer.drawText(strings[53], 88, 111, 1, 1, 0);
            TextRenderer.drawText(strings[41], 88, 121, 1, 1, 0);
        }
        if (posterPage > 0) {
            backBuffer.drawImage(arrowImages[0], 3 + frameCounter % 9 / 3, 97, Graphics.TOP | Graphics.LEFT);
        }
        if (posterPage < 3) {
            backBuffer.drawImage(arrowImages[1], 173 - frameCounter % 9 / 3, 97, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Shows the server message and, after an error, the email address from the application
     * properties.
     */
    private void drawSubmitStatus() {
        drawWrappedText(statusMessage, 72);
        if (connectionError) {
            drawWrappedText(email, 102);
        }
    }

    /**
     * Two label and value pairs centred at x * 2, moved down 15 pixels for each line
     * progress.lineCount has beyond the first.
     */
    private static void drawRankingInfo(int x, int y) {
        int offset = (progress.lineCount - 1) * 15;
        TextRenderer.drawText(strings[52], x * 2, y + offset - 40, 1, 1, 0);
        TextRenderer.drawText("" + progress.ranking[0], x * 2, y + offset - 25, 2, 1, 0);
        TextRenderer.drawText(strings[24], x * 2, y + offset, 1, 1, 0);
        TextRenderer.drawText("" + progress.ranking[1], x * 2, y + offset + 15, 2, 1, 0);
    }

    /**
     * Reads a resource one byte per char, drops carriage returns and counts line feeds to size the
     * array, then splits on line feeds and decodes backslash-u escapes. A path starting with /
     * resolves from the archive root whichever class loads it. A missing resource gives a one-slot
     * array whose slot stays null.
     */
    public static String[] readLines(String path) {
        InputStream in = path.getClass().getResourceAsStream(path);
        int lineCount = 1;
        StringBuffer buffer = new StringBuffer();
        try {
            if (in != null) {
                int read;
                while ((read = in.read()) != -1) {
                    if (read != 13) {
                        buffer.append((char) read);
                    }
                    if ((char) read == '\n') {
                        lineCount++;
                    }
                }
                in.close();
            }
        } catch (IOException e) {
            System.out.println("Error " + e);
        }
        String[] lines = new String[lineCount];
        int length = buffer.length();
        StringBuffer line = new StringBuffer();
        int index = 0;
        for (int i = 0; i < length; i++) {
            if (buffer.charAt(i) == '\n') {
                lines[index++] = line.toString();
                line = new StringBuffer();
            } else if (i == length - 1) {
                line.append(buffer.charAt(i));
                lines[index++] = line.toString();
                line = new StringBuffer();
            } else if (buffer.charAt(i) == '\\' && buffer.charAt(i + 1) == 'u') {
                // \\uXXXX escape in the resource text
                StringBuffer hex = new StringBuffer();
                hex.append(new char[]{buffer.charAt(i + 2), buffer.charAt(i + 3), buffer.charAt(i + 4), buffer.charAt(i + 5)});
                char decoded = (char) Integer.parseInt(hex.toString(), 16);
                // Skips the u and four hex digits; the loop's own increment steps past the last
                // one.
                i += 5;
                line.append(decoded);
            } else {
                line.append(buffer.charAt(i));
            }
        }
        return lines;
    }

    private static void drawWrappedText(String text, int y) {
        try {
            int length = text.length();
            int lineY = 0;
            int start = 0;
            while (start < length) {
                if (start + 18 < length) {
                    int cut;
                    if ((cut = text.lastIndexOf(' ', start + 18)) < start) {
                        cut = text.lastIndexOf('@', start + 18);
                        if (cut < start) {
                            // no break point in reach: split the word
                            cut = start + 17;
                        }
                        TextRenderer.drawText(text.substring(start, cut + 1), 87, y + lineY, 2, 1, 0);
                    } else {
                        TextRenderer.drawText(text.substring(start, cut), 87, y + lineY, 2, 1, 0);
                    }
                    start = cut + 1;
                    lineY += 15;
                    continue;
                }
                TextRenderer.drawText(text.substring(start), 87, y + lineY, 2, 1, 0);
                start = length;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Text screens. Page arrows show when scrolled back or when more lines remain. On screen 41 it
     * draws either the three section names, with bobbing arrows around the selected one, or the
     * open section's text, and section 2 adds the step and num5 key images.
     */
    private void drawTextArea() {
        int lastLine = -textOffset / lineHeight + visibleLines;
        if (screenId != 41 || helpSectionOpen) {
            if (textOffset < 0) {
                backBuffer.drawImage(arrowImages[0], 73 - frameCounter % 9 / 3, 188, Graphics.TOP | Graphics.RIGHT);
            }
            if (visibleLines - 1 - textOffset / lineHeight < textLines.length - 1) {
                backBuffer.drawImage(arrowImages[1], 103 + frameCounter % 9 / 3, 188, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (screenId == 41) {
            if (!helpSectionOpen) {
                for (int i = 0; i < 3; i++) {
                    TextRenderer.drawText(strings[84 + i], 88, 68 + i * 40, 2, 1, 0);
                }
                backBuffer.drawImage(arrowImages[0], 88 - frameCounter % 9 / 3 + TextRenderer.measureWidth(strings[84 + helpSection], 2) / 2 + 20,
                        68 + helpSection * 40, Graphics.TOP | Graphics.RIGHT);
                backBuffer.drawImage(arrowImages[1], 88 + frameCounter % 9 / 3 - TextRenderer.measureWidth(strings[84 + helpSection], 2) / 2 - 20,
                        68 + helpSection * 40, Graphics.TOP | Graphics.LEFT);
            }
            if (helpSectionOpen) {
                drawTextLines(lastLine, 88, 58, 0);
                if (helpSection == 2) {
                    if (frameCounter % 5 < 3) {
                        backBuffer.drawImage(numPressImages[0], 44, 151, Graphics.TOP | Graphics.LEFT);
                    } else {
                        backBuffer.drawImage(numPressImages[1], 132, 151, Graphics.TOP | Graphics.RIGHT);
                    }
                    backBuffer.setClip(0, 151, 176, num5HalfH);
                    backBuffer.drawImage(num5Image, 88, 153 - blinkFrame * num5HalfH - 2, Graphics.TOP | Graphics.HCENTER);
                    backBuffer.setClip(0, 0, 176, 204);
                }
            }
        } else {
            // Outside bonus mode, the picture for storyPageIndex sits above the text.
            if (!bonusMode) {
                backBuffer.drawImage(storyImages[storyPageIndex], 88, 38, Graphics.TOP | Graphics.HCENTER);
                drawTextLines(lastLine, 88, 40 + storyHeight + 10 - 2, 0);
                return;
            }
            drawTextLines(lastLine, 88, 58, 0);
        }
    }

    private void drawTextLines(int lastLine, int x, int y, int mode) {
        int align = 1;
        if (mode == 1) {
            align = 0;
        } else if (mode == 2) {
            align = 2;
        }
        if (lastLine > textLines.length) {
            lastLine = textLines.length;
        }
        for (int line = -textOffset / lineHeight; line < lastLine; line++) {
            // On the game screen the tutorial draws every line shifted by menuScrollOffset. The
            // map draws only lines whose shifted y lies between levelScrollY + 30 and y, giving a
            // scrolling window, and the ending screen only those between 143 and 184.
            if (!tutorialMode && (onMap || y + lineHeight * line + textOffset - 1 - menuScrollOffset <= levelScrollY + 30
                    || y + lineHeight * line + textOffset - 1 - menuScrollOffset >= y || endScreen)) {
                if (screenId != 90) {
                    TextRenderer.drawText(textLines[line], x, y + lineHeight * line + textOffset - 1, 1, align, 0);
                } else if (endScreen && y + lineHeight * line + textOffset - 1 - menuScrollOffset > 143
                        && y + lineHeight * line + textOffset - 1 - menuScrollOffset < 184) {
                    TextRenderer.drawText(textLines[line], x, y + lineHeight * line + textOffset - 1 - menuScrollOffset, 1, align, 0);
                }
            } else {
                TextRenderer.drawText(textLines[line], x, y + lineHeight * line + textOffset - 1 - menuScrollOffset, 1, align, 0);
            }
        }
    }

    /**
     * Volume as four boxes 15 pixels apart, each 10 pixels taller than the last; box i fills when
     * soundLevel > i, in bands coloured by level. The row for menuIndex blinks, and the reset row
     * is hidden on the game screen, where handleOptionsKey allows only two rows.
     */
    private void drawOptionsMenu(int y) {
        if (optionsOpen) {
            drawScrollBanner(88, 10);
        }
        for (int i = 0; i < 4; i++) {
            backBuffer.setColor(255, 255, 255);
            backBuffer.drawRect(97 + i * 15, y + 30 - i * 10, 10, 10 + i * 10);
            if (soundLevel > i && (menuIndex != 0 || frameCounter % 10 < 8)) {
                backBuffer.setColor(255, 117, 0);
                backBuffer.fillRect(98 + i * 15, y + 31, 9, 9);
                if (soundLevel > 1 && i > 0) {
                    backBuffer.setColor(255, 212, 0);
                    backBuffer.fillRect(98 + i * 15, y + 31 - 10, 9, 10);
                }
                if (soundLevel > 2 && i > 1) {
                    backBuffer.setColor(255, 255, 26);
                    backBuffer.fillRect(98 + i * 15, y + 31 - 20, 9, 10);
                }
                if (soundLevel > 3 && i > 2) {
                    backBuffer.setColor(255, 255, 204);
                    backBuffer.fillRect(98 + i * 15, y + 31 - 30, 9, 10);
                }
            }
        }
        if (menuIndex != 0 || frameCounter % 10 < 5) {
            TextRenderer.drawText(strings[26], 17, y + 18, 2, 0, 0);
        }
        TextRenderer.drawText(strings[37], 17, y + 53, 2, 0, 0);
        if (menuIndex != 1 || frameCounter % 10 < 5) {
            TextRenderer.drawText(vibrationOff == 0 ? strings[27] : strings[28], 120, y + 53, 2, 0, 0);
        }
        if ((menuIndex != 2 || frameCounter % 10 < 5) && screenId != 90) {
            TextRenderer.drawText(strings[94], 17, y + 72, 2, 0, 0);
        }
        TextRenderer.drawText(strings[45], 88, y + 92, 1, 1, 0);
        TextRenderer.drawText(strings[46], 88, y + 102, 1, 1, 0);
        TextRenderer.drawText(strings[47], 88, y + 112, 1, 1, 0);
    }

    /**
     * Shows the loading text with its last three characters revealed one every 3 ticks; the second
     * line differs for network loading code 32.
     */
    private static void drawStartHint() {
        if (wipeProgress == 0 || selectedItem == 2) {
            String loading = strings[33];
            TextRenderer.drawText(loading.substring(0, loading.length() - 3 + frameCounter % 12 / 3), 50, 112, 1, 0, 0);
            TextRenderer.drawText(screenId == 32 ? strings[34] : strings[35], 88, 97, 2, 1, 0);
        }
    }

    /**
     * Screen 20 adds three lines and moves the prompt down 19 pixels.
     */
    private static void drawPressPrompt(int y) {
        int shift = 0;
        if (screenId == 20) {
            shift = 19;
            TextRenderer.drawText(strings[90], 88, 51, 2, 1, 0);
            TextRenderer.drawText(strings[91], 88, 66, 2, 1, 0);
            TextRenderer.drawText(strings[92], 88, 81, 2, 1, 0);
        }
        TextRenderer.drawText(strings[29], 88, y + shift, 1, 1, 0);
        TextRenderer.drawText(strings[40], 88, y + 10 + shift, 2, 1, 0);
        TextRenderer.drawText(strings[41], 88, y + 25 + shift, 2, 1, 0);
    }

    // spec is "r|g|b|" triples ending with '&'; each triple fills one rectangle inset by one more pixel
    private static void drawBorderedBox(Graphics g, int x, int y, int width, int height, String spec) {
        String token = "";
        short[] rgb = new short[3];
        short count = 0;
        short inset = 0;
        for (int i = 0; spec.charAt(i) != '&'; i++) {
            if (spec.charAt(i) == '|') {
                rgb[count++] = Short.parseShort(token);
                if (count == 3) {
                    g.setColor(rgb[0], rgb[1], rgb[2]);
                    backBuffer.fillRect(x + inset, y + inset, width - inset * 2, height - inset * 2);
                    count = 0;
                    inset++;
                }
                token = "";
            } else {
                token = token + spec.charAt(i);
            }
        }
    }

    /**
     * Answers the open dialog once it has fully grown. Soft keys decline; the four arrow codes,
     * FIRE and 5 confirm; other keys are ignored. The dialog flags that are set decide the
     * outcome.
     */
    private void handleDialogKey(int keyCode) {
        int action = getGameAction(keyCode);
        if (dialogProgress == 122) {
            if (keyCode != keyLeftCode && keyCode != keyRightCode && keyCode != keyUpCode && keyCode != keyDownCode
                    && action != FIRE && keyCode != KEY_NUM5) {
                if (keyCode == keySoftLeft || keyCode == keySoftRight) {
                    // Declining exitConfirm still fades out and loads the game screen, with
                    // tutorialMode off; confirming it, below, turns tutorialMode on.
                    if (exitConfirm) {
                        fadeAction = true;
                        exitConfirm = false;
                        dialogActive = false;
                        tutorialMode = false;
                        screenExit = true;
                        return;
                    }
                    // Declining exit from the main menu goes back there; declining a pause-menu
                    // dialog reopens the pause menu if the race view is up; declining connect or
                    // reset just closes the dialog.
                    if (selectedItem == 6) {
                        loadScreenAsync(12);
                    } else if (!exitDialog && !resetConfirm) {
                        if (slideX == 176) {
                            pauseMenuOpen = true;
                        }
                    } else {
                        dialogActive = false;
                        exitDialog = false;
                        resetConfirm = false;
                        dialogProgress = 0;
                    }
                    pausing = false;
                    dialogActive = false;
                    pauseQuit = false;
                    // Declining on the lost-country or ending screen leaves for the main menu,
                    // because pauseQuit stays set for the wipe-out handler.
                    if (raceActive || endScreen) {
                        fadeAction = true;
                        dialogActive = false;
                        screenExit = true;
                        phaseTimer = -1;
                        pauseQuit = true;
                    }
                }
            } else {
                if (exitConfirm) {
                    fadeAction = true;
                    exitConfirm = false;
                    dialogActive = false;
                    tutorialMode = true;
                    screenExit = true;
                    return;
                }
                // Confirming exit goes to screen 20, which closes the program after its delay.
                if (selectedItem == 6 || menuIndex == 3) {
                    dialogProgress = 0;
                    dialogActive = false;
                    loadScreenAsync(20);
                    return;
                }
                // A confirmed quit fades out. From the lost-country screen pauseQuit is cleared,
                // so the wipe reloads the game screen as a retry; otherwise it returns to the main
                // menu.
                if (pauseQuit) {
                    fadeAction = true;
                    pausing = false;
                    dialogActive = false;
                    screenExit = true;
                    phaseTimer = -1;
                    if (raceActive || endScreen) {
                        pauseQuit = false;
                    }
                } else {
                    if (exitDialog) {
                        pausing = false;
                        dialogActive = false;
                        exitDialog = false;
                        loadScreenAsync(80);
                        return;
                    }
                    // A confirmed reset clears the unlocks in memory and sets
                    // ProgressData.resetRequested before saving.
                    if (resetConfirm) {
                        dialogProgress = 0;
                        pausing = false;
                        dialogActive = false;
                        resetConfirm = false;
                        unlockedCountry = 0;
                        countryIndex = 0;
                        ProgressData.resetRequested = 1;
                        progress.saveProgress(0, scores, countryIndex);
                    }
                }
            }
        }
    }

    /**
     * Keys for screens 10, 11 and 12. On 10 an arrow code continues with sound and a soft key
     * continues muted; any key on 11 opens the menu with the intro slide. On 12, directions move
     * selectedItem with wrap-around and confirm starts the chosen entry.
     */
    private void handleMenuKey(int keyCode) {
        int action = getGameAction(keyCode);
        if (screenId == 10) {
            if (keyCode == keyLeftCode || keyCode == keyRightCode || keyCode == keyUpCode || keyCode == keyDownCode) {
                screenExit = true;
                return;
            }
            if (keyCode == keySoftLeft || keyCode == keySoftRight) {
                soundLevel = 0;
                updateSoundSetting();
                screenExit = true;
            }
        } else {
            if (screenId == 11) {
                introActive = true;
                loadScreenAsync(12);
                return;
            }
            if (screenId == 12) {
                if (keyCode == KEY_NUM0) {
                    return;
                }
                if (action != FIRE && keyCode != KEY_NUM5 && keyCode != keyLeftCode && keyCode != keyRightCode && keyCode != keyUpCode
                        && keyCode != keyDownCode) {
                    // A move is taken only with the banner fully open and in place. It collapses
                    // the banner and sets keyRepeatBlock, and updateSlide reopens both on the next
                    // third tick, limiting moves to one per three ticks.
                    if (menuSlideWidth == 50 && menuOffset == 0 && (action == LEFT || keyCode == KEY_NUM4 || action == UP || keyCode == KEY_NUM2)) {
                        if (!keyRepeatBlock) {
                            selectedItem--;
                            if (selectedItem < 0) {
                                selectedItem = (byte) (menuItems.length - 1);
                            }
                            keyRepeatBlock = true;
                            menuSlideWidth = 0;
                            frameCounter = 0;
                        }
                        if (!keyLocked) {
                            keyLocked = true;
                        }
                    } else if (menuSlideWidth == 50 && menuOffset == 0 && (action == RIGHT || keyCode == KEY_NUM6 || action == DOWN || keyCode == KEY_NUM8)) {
                        if (!keyRepeatBlock) {
                            selectedItem++;
                            if (selectedItem > menuItems.length - 1) {
                                selectedItem = 0;
                            }
                            keyRepeatBlock = true;
                            menuSlideWidth = 0;
                            frameCounter = 0;
                        }
                        if (!keyLocked) {
                            keyLocked = true;
                        }
                    }
                } else if (!countdownActive && panelOffset == 0) {
                    countdownActive = true;
                    transitionDir = 1;
                    if (selectedItem != 0 && selectedItem != 1) {
                        if (selectedItem == 2) {
                            loadScreenAsync(50);
                            return;
                        }
                        if (selectedItem == 3) {
                            menuScrollOffset = 0;
                            helpSectionOpen = false;
                            helpSection = 0;
                            storyPageIndex = 0;
                            visibleLines = 10;
                            loadTextForScreen(50);
                            loadScreenAsync(41);
                            return;
                        }
                        if (selectedItem == 4) {
                            stopSounds();
                            loadScreenAsync(70);
                            return;
                        }
                        if (selectedItem == 5) {
                            loadScreenAsync(42);
                            return;
                        }
                        pausing = true;
                        dialogActive = true;
                        return;
                    }
                    menuScrollOffset = 0;
                    if (selectedItem == 1) {
                        bonusMode = true;
                        for (int i = 0; i < 5; i++) {
                            ProgressData.bonusScores[i] = 0;
                        }
                        progress.saveProgress(0, scores, countryIndex);
                        visibleLines = 10;
                    } else {
                        bonusMode = false;
                        visibleLines = 5;
                        storyPageIndex = 0;
                    }
                    loadScreenAsync(60);
                }
            }
        }
    }

    /**
     * Left and right page through 0 to 3. Confirm on MIDP 2 hands the page's URL property to the
     * platform when it is set. A soft key frees the poster images and returns to the menu.
     */
    private void handlePosterKey(int keyCode) {
        int action = getGameAction(keyCode);
        if (keyCode != keySoftLeft && keyCode != keySoftRight) {
            if (action != LEFT && keyCode != KEY_NUM4) {
                if (action != RIGHT && keyCode != KEY_NUM6) {
                    if ((action == FIRE || keyCode == KEY_NUM5) && midp2) {
                        try {
                            if (posterPage == 0) {
                                if (gameUrl1 != null) {
                                    midlet.platformRequest(gameUrl1);
                                }
                            } else if (posterPage == 1) {
                                if (gameUrl2 != null) {
                                    midlet.platformRequest(gameUrl2);
                                }
                            } else if (posterPage == 2) {
                                if (gameUrl3 != null) {
                                    midlet.platformRequest(gameUrl3);
                                }
                            } else if (gameUrl4 != null) {
                                midlet.platformRequest(gameUrl4);
                            }
                        } catch (Exception e) {
                        }
                    }
                } else if (posterPage < 3) {
                    posterPage++;
                }
            } else if (posterPage > 0) {
                posterPage--;
            }
            return;
        }
        companyLogoImage = null;
        posterImage3 = null;
        posterImage2 = null;
        posterImage1 = null;
        loadScreenAsync(12);
    }

    /**
     * Up and down cycle the rows, three off the game screen and two on it. Left and right set
     * soundLevel from 0 to 4 on row 0. Other keys toggle vibration with a test buzz on row 1, or
     * open the reset dialog on row 2. A soft key leaves, to the menu once slideTarget is 0, or
     * back to the pause menu on its options row.
     */
    private void handleOptionsKey(int keyCode) {
        int action = getGameAction(keyCode);
        if (keyCode != keySoftLeft && keyCode != keySoftRight) {
            if (action != UP && keyCode != KEY_NUM2) {
                if (action != DOWN && keyCode != KEY_NUM8) {
                    if (menuIndex == 0) {
                        if (keyCode != KEY_NUM4 && action != LEFT) {
                            if (keyCode == KEY_NUM6 || action == RIGHT) {
                                soundLevel++;
                                if (soundLevel > 4) {
                                    soundLevel = 4;
                                }
                                updateSoundSetting();
                            }
                        } else {
                            soundLevel--;
                            if (soundLevel < 0) {
                                soundLevel = 0;
                            }
                            updateSoundSetting();
                        }
                    } else if (menuIndex == 1) {
                        vibrationOff = (byte) (1 - vibrationOff);
                        vibrate();
                    } else if (menuIndex == 2) {
                        pausing = true;
                        dialogActive = true;
                        resetConfirm = true;
                    }
                } else {
                    menuIndex++;
                    if (menuIndex > 2 && screenId != 90 || menuIndex > 1 && screenId == 90) {
                        menuIndex = 0;
                    }
                }
            } else {
                menuIndex--;
                if (menuIndex < 0) {
                    if (screenId != 90) {
                        menuIndex = 2;
                    } else {
                        menuIndex = 1;
                    }
                }
            }
        } else if (screenId != 90) {
            if (slideTarget == 0) {
                loadScreenAsync(12);
                playSound(0);
            }
        } else {
            menuIndex = 2;
            optionsOpen = false;
        }
        frameCounter = 0;
        repaint();
    }

    /**
     * Paging for screens 41 and 60 and for bonus-mode text. Right pages forward by visibleLines *
     * lineHeight while lines remain and left pages back, with storyPageIndex following between 0
     * and 2. On help, up and down choose a section and confirm opens it. On screen 60 a confirm
     * key ends the text: outside bonus mode it asks exitConfirm, and in bonus mode it starts the
     * game.
     */
    private void handleStoryKey(int keyCode) {
        int action = getGameAction(keyCode);
        if (screenId == 60 && (keyCode == keyLeftCode || keyCode == keyRightCode || keyCode == keyUpCode || keyCode == keyDownCode
                || action == FIRE || keyCode == KEY_NUM5)) {
            if (!bonusMode) {
                exitConfirm = true;
                dialogActive = true;
            } else {
                fadeAction = true;
                screenExit = true;
            }
        }
        if (keyCode != keySoftLeft && keyCode != keySoftRight) {
            if (screenId == 41 || screenId == 60 || bonusMode) {
                if (action != RIGHT && keyCode != KEY_NUM6) {
                    if (action != LEFT && keyCode != KEY_NUM4) {
                        if (action != UP && keyCode != KEY_NUM2 || screenId != 41 || helpSectionOpen) {
                            if (action != DOWN && keyCode != KEY_NUM8 || screenId != 41 || helpSectionOpen) {
                                if ((action == FIRE || keyCode == KEY_NUM5 || keyCode == keyLeftCode || keyCode == keyRightCode
                                        || keyCode == keyUpCode || keyCode == keyDownCode) && !helpSectionOpen && screenId == 41) {
                                    helpSectionOpen = true;
                                }
                            } else {
                                // Section 2 is the longest page, so it shows seven lines; sections
                                // 0 and 1 use ten.
                                helpSection++;
                                if (helpSection >= 2) {
                                    helpSection = 2;
                                    visibleLines = 7;
                                }
                                loadTextForScreen(50 + helpSection);
                                if (textOffset < 0) {
                                    textOffset += visibleLines * lineHeight;
                                }
                            }
                        } else {
                            helpSection--;
                            if (helpSection <= 0) {
                                helpSection = 0;
                                visibleLines = 10;
                            }
                            loadTextForScreen(50 + helpSection);
                        }
                    } else {
                        if (textOffset < 0) {
                            textOffset += visibleLines * lineHeight;
                        }
                        // The picture only steps back while the text is within its first pages
                        // (textOffset above -120).
                        if (textOffset > -120) {
                            storyPageIndex--;
                            if (storyPageIndex < 0) {
                                storyPageIndex = 0;
                            }
                        }
                    }
                } else {
                    if (visibleLines - textOffset / lineHeight < textLines.length) {
                        textOffset -= visibleLines * lineHeight;
                    }
                    storyPageIndex++;
                    if (storyPageIndex > 2) {
                        storyPageIndex = 2;
                    }
                }
            }
        } else if (slideTarget == 0 && screenId != 41 || !helpSectionOpen) {
            loadScreenAsync(12);
        } else if (helpSectionOpen) {
            helpSectionOpen = false;
        }
        repaint();
    }

    /**
     * Rows: 0 resume, 1 quit dialog, 2 options, 3 exit dialog. Up and down wrap, and a soft key
     * resumes at row 0. menuPanelY 37 restores the HUD height.
     */
    private void handlePauseKey(int keyCode) {
        int action = getGameAction(keyCode);
        if (keyCode != keySoftLeft && keyCode != keySoftRight) {
            if (action != UP && keyCode != KEY_NUM2) {
                if (action != DOWN && keyCode != KEY_NUM8) {
                    if (action == FIRE || keyCode == KEY_NUM5 || keyCode == keyLeftCode || keyCode == keyRightCode || keyCode == keyUpCode
                            || keyCode == keyDownCode) {
                        if (menuIndex == 0) {
                            pauseMenuOpen = false;
                            menuPanelY = 37;
                            return;
                        }
                        if (menuIndex == 1) {
                            pauseMenuOpen = false;
                            pausing = true;
                            pauseQuit = true;
                            dialogActive = true;
                            return;
                        }
                        if (menuIndex == 2) {
                            menuIndex = 0;
                            optionsOpen = true;
                            return;
                        }
                        if (menuIndex == 3) {
                            pauseMenuOpen = false;
                            pausing = true;
                            dialogActive = true;
                        }
                    }
                } else {
                    menuIndex++;
                    if (menuIndex > 3) {
                        menuIndex = 0;
                    }
                }
            } else {
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = 3;
                }
            }
            return;
        }
        menuIndex = 0;
        pauseMenuOpen = false;
        menuPanelY = 37;
    }

    /**
     * Keys on the records panel. Confirm starts an attempt of the current event, sliding the race
     * in, unless a result is waiting; after a result it starts the event change, and after event 4
     * it completes the country. A soft key goes to the country map, or in bonus mode opens the
     * quit dialog.
     */
    private void handleMapKey(int keyCode) {
        int action = getGameAction(keyCode);
        if (keyCode != keyLeftCode && keyCode != keyRightCode && keyCode != keyUpCode && keyCode != keyDownCode
                && action != FIRE && keyCode != KEY_NUM5) {
            if ((keyCode == keySoftLeft || keyCode == keySoftRight) && !levelDone) {
                if (!bonusMode) {
                    onMap = false;
                    return;
                }
                if (bonusMode) {
                    pausing = true;
                    pauseQuit = true;
                    dialogActive = true;
                }
            }
        } else {
            if (!levelDone && transitionProgress == 0) {
                pleaseWait = true;
                onMap = false;
                repaint();
                serviceRepaints();
                // repaint and serviceRepaints show the Please Wait frame first; then the current
                // images are dropped before resetLevel loads the event's set.
                unloadImages();
                resetLevel();
                playSound(1);
                return;
            }
            if (levelDone) {
                levelFinished = true;
                if (eventIndex == 4) {
                    if (bonusMode) {
                        endScreen = true;
                        playSound(1);
                        unloadImages();
                        if (winGameImage == null) {
                            winGameImage = loadImage("/WinGame.i");
                        }
                    } else {
                        // Finishing the newest country unlocks the next; clearing country 5 with
                        // it the newest also shows the ending text and marks the game completed.
                        if (countryIndex == unlockedCountry) {
                            updateUnlocks();
                        }
                        if (countryIndex == 5 && unlockedCountry == 5) {
                            endScreen = true;
                            ProgressData.gameCompleted = 1;
                            playSound(1);
                            visibleLines = 13;
                            menuScrollOffset = 0;
                            loadTextForScreen(11);
                            unloadImages();
                            if (winGameImage == null) {
                                winGameImage = loadImage("/WinGame.i");
                            }
                        }
                        countryIndex++;
                        if (countryIndex > unlockedCountry) {
                            countryIndex = unlockedCountry;
                        }
                        if (!endScreen) {
                            loadTextForScreen(countryIndex + 1);
                        }
                        if (countryIndex > unlockedCountry) {
                            countryIndex = unlockedCountry;
                        }
                        onMap = false;
                        progress.saveProgress(0, scores, unlockedCountry);
                    }
                }
                levelDone = false;
            }
        }
    }

    /**
     * Advances unlocks. Finishing a country below 5 opens the next. Once the game is completed
     * with country 5 reached, first places in every event of countries 0 to 2 open bonus country
     * 6, and first places across countries 0 to 5 open 7 as well. Either bonus flag lifts
     * unlockedCountry to 6 or 7, and progress is saved on every call.
     */
    private void updateUnlocks() {
        int firstSetDone = 1;
        int secondSetDone = 1;
        frameCounter = 0;
        if (unlockedCountry >= 5 && !levelFinished && ProgressData.gameCompleted == 1) {
            for (int country = 0; country < 6; country++) {
                for (int event = 0; event < 5; event++) {
                    if (country < 3 && ProgressData.firstPlaceFlags[country][event] != 1) {
                        firstSetDone = 0;
                    } else if (country >= 3 && firstSetDone == 1 && ProgressData.firstPlaceFlags[country][event] != 1) {
                        secondSetDone = 0;
                    }
                }
            }
            if (firstSetDone == 1 && secondSetDone != 1) {
                if (ProgressData.bonus1Unlocked != 1) {
                    ProgressData.bonus1Unlocked = 1;
                    newUnlock = true;
                }
            } else if (firstSetDone == 1 && secondSetDone == 1) {
                if (ProgressData.bonus2Unlocked != 1) {
                    ProgressData.bonus1Unlocked = 1;
                    ProgressData.bonus2Unlocked = 1;
                    newUnlock = true;
                }
            } else {
                unlockedCountry = 5;
            }
        } else if (levelFinished && unlockedCountry < 5) {
            unlockedCountry++;
            newUnlock = true;
        }
        if (ProgressData.bonus1Unlocked == 1) {
            unlockedCountry = 6;
        }
        if (ProgressData.bonus2Unlocked == 1) {
            unlockedCountry = 7;
        }
        progress.saveProgress(progress.ranking[1], scores, unlockedCountry);
    }

    /**
     * Country map keys. Left and right move within 0 to unlockedCountry while the banner is fully
     * open, loading that country's text and event: the saved start event on the newest country,
     * event 0 on earlier ones. Confirm scrolls to the records panel, and a soft key opens the quit
     * dialog.
     */
    private void handleCountryKey(int keyCode) {
        int action = getGameAction(keyCode);
        if (keyCode != keyLeftCode && keyCode != keyRightCode && keyCode != keyUpCode && keyCode != keyDownCode
                && action != FIRE && keyCode != KEY_NUM5) {
            if (keyCode == keySoftLeft || keyCode == keySoftRight) {
                pausing = true;
                pauseQuit = true;
                dialogActive = true;
                return;
            }
            if ((action == LEFT || keyCode == KEY_NUM4) && countryIndex > 0 && menuSlideWidth == 50) {
                menuScrollOffset = 0;
                countryIndex--;
                if (countryIndex < 0) {
                    countryIndex = 0;
                }
                loadTextForScreen(countryIndex + 1);
                if (countryIndex == unlockedCountry) {
                    eventIndex = ProgressData.startEvent;
                    return;
                }
                eventIndex = 0;
                return;
            }
            if ((action == RIGHT || keyCode == KEY_NUM6) && countryIndex < unlockedCountry && menuSlideWidth == 50) {
                menuScrollOffset = 0;
                countryIndex++;
                if (countryIndex > unlockedCountry) {
                    countryIndex = unlockedCountry;
                }
                loadTextForScreen(countryIndex + 1);
                if (countryIndex == unlockedCountry) {
                    eventIndex = ProgressData.startEvent;
                    return;
                }
                eventIndex = 0;
            }
        } else {
            onMap = true;
            if (standingFrame != 0) {
                setSpriteState(1);
                standingFrame = 0;
            }
        }
    }

    /**
     * Race keys. An arrow code during a live attempt opens the pause menu. Otherwise FIRE spends a
     * full boost or performs the event's action (start, jump, kick or spin), left and right go to
     * handleStepKey while on the track, and in the tutorial a soft key advances the text.
     */
    private void handleRaceKey(int keyCode) {
        int action = getGameAction(keyCode);
        if (keyCode != keyLeftCode && keyCode != keyRightCode && keyCode != keyUpCode && keyCode != keyDownCode
                || frontOffset != 0 || trackPosition > trackLength || trialEnded || tutorialMode) {
            if (keyCode != keySoftLeft && keyCode != keySoftRight || !tutorialMode) {
                if (action != FIRE && keyCode != KEY_NUM5) {
                    if (frontOffset == 0 && (eventIndex != 0 && eventIndex != 4 && trackPosition < trackLength - 1000
                            || (eventIndex == 0 || eventIndex == 4) && trackPosition < trackLength) || tutorialMode) {
                        if (action != LEFT && keyCode != KEY_NUM4) {
                            if (action == RIGHT || keyCode == KEY_NUM6) {
                                handleStepKey(keyCode);
                            }
                        } else {
                            handleStepKey(keyCode);
                        }
                    }
                } else if (trialActive && !trialEnded && !finishing && !trialLost) {
                    // A full boost adds 5 speed, up to 100, and empties the meter; in event 0 or
                    // the tutorial it also shakes off a biting dog.
                    if (boostMeter == 100 && eventIndex != 3 && !fallState && !tutorialSignal) {
                        boostMeter = 0;
                        speed += 5;
                        if (speed > 100) {
                            speed = 100;
                        }
                        if (dogBiteState && (eventIndex == 0 || tutorialMode)) {
                            vibrate();
                            setDogState(5);
                            setSpriteState(0);
                            overlayOffset = -176;
                            dogStandFrame = 2;
                            if (tutorialMode) {
                                tutorialSignal = true;
                            }
                        }
                    }
                    if (!tutorialMode && frontOffset == 0 && !screenExit && !screenEntering) {
                        phaseTimer = 0;
                        // Events 1 and 2 act only on the ground, and event 2 only with fewer than
                        // three spins; every other case goes to the high-jump and event-4 jump
                        // checks.
                        if (eventIndex != 1 && eventIndex != 2 || jumpCount >= 3 || armY != 159) {
                            if (eventIndex == 3 && !highJumpState && trackPosition <= trackLength - 200) {
                                playSound(9);
                                setSpriteState(2);
                                jumpVelocity = 12;
                                // Jump target: twice the speed plus 50, less a penalty of 0 to 9
                                // from the distance to the take-off point. Example: speed 50 at
                                // trackPosition 4760 on a 5000 track gives 150 - (4800 - 4760) %
                                // 10 = 150.
                                highJumpTarget = speed * 2 + 50 - (trackLength - 200 - trackPosition) % 10;
                            } else if (eventIndex == 4 && cowTimer == 0 && !fallState && trackPosition != 0) {
                                playSound(9);
                                shitTimer = 0;
                                cowTimer = 30;
                            }
                        } else if (eventIndex == 1 && !hitState && trackPosition <= trackLength) {
                            setSpriteState(3);
                            setDogState(2);
                            // The kick hands runner and dog to updateHit; panelOffset and
                            // panelOffsetY place the kicking dog.
                            panelOffset = 60;
                            panelOffsetY = 20;
                            frameCounter = 0;
                        } else if (eventIndex == 2 && trackPosition >= trackLength - 1000) {
                            // Each spin press counts toward the three needed and relaunches the
                            // hop.
                            jumpCount++;
                            setSpriteState(5);
                            setDogState(1);
                            jumpVelocity = 5;
                        }
                    }
                } else if (eventIndex != 0 && eventIndex != 4 && !tutorialMode && frontOffset == 0 && slideX == 176
                        && !trialEnded && !finishing && !trialLost) {
                    trialActive = true;
                    frameCounter = 0;
                    randomTrigger = Math.abs(random.nextInt() % boostMax);
                }
            } else if (tutorialSignal && tutorialStep < 10) {
                // Each soft key advances the tutorial by one page of visibleLines lines. Steps 4
                // and 6 hand control to the player, and step 10 ends the tutorial through the
                // wipe.
                tutorialStep++;
                if (visibleLines - textOffset / lineHeight < textLines.length) {
                    textOffset -= visibleLines * lineHeight;
                }
                if (tutorialStep > 9) {
                    tutorialStep = 10;
                    screenExit = true;
                } else if (tutorialStep == 4 || tutorialStep == 6) {
                    tutorialSignal = false;
                    if (tutorialStep == 4) {
                        setDogState(6);
                    }
                    setSpriteState(0);
                    trialActive = true;
                    frameCounter = 0;
                    randomTrigger = Math.abs(random.nextInt() % boostMax);
                }
            }
        } else {
            stopSounds();
            pauseMenuOpen = true;
            menuIndex = 0;
            menuPanelY = 204;
        }
        repaint();
    }

    /**
     * A 4 or 6 press. During an attempt, the first press sets runner and dog moving; a press is a
     * hit when its side matches randomTrigger's prompt, after which a new prompt is drawn. A press
     * before the countdown finishes in a timed event is a false start and fails the attempt.
     */
    private void handleStepKey(int keyCode) {
        idleTicks = 0;
        int action = getGameAction(keyCode);
        if (trialActive) {
            if (standingFrame != 3 && trackPosition == 0 && !tutorialMode) {
                if (eventIndex != 4) {
                    setDogState(6);
                } else {
                    setDogState(0);
                }
                setSpriteState(0);
            }
            if (!trialEnded && !tutorialMode || tutorialMode && !tutorialSignal) {
                // the key must match the side of the prompt shown on screen
                if (randomTrigger < boostMax / 2 && (action == LEFT || keyCode == KEY_NUM4)
                        || randomTrigger >= boostMax / 2 && randomTrigger < boostMax && (action == RIGHT || keyCode == KEY_NUM6)) {
                    hitStep();
                    randomTrigger = Math.abs(random.nextInt() % boostMax);
                    return;
                }
                missStep();
            }
        } else if (!trialActive && !trialEnded && !tutorialMode && (eventIndex == 0 || eventIndex == 4) && slideX == 176) {
            trialResults[trialIndex] = 0;
            phaseTimer = 0;
            setSpriteState(1);
            standingFrame = 3;
            if (eventIndex == 0) {
                setDogState(4);
            }
            trialActive = false;
            trialActive = false;
            trialEnded = true;
            vibrate();
            if (bonusMode) {
                readyToStart = false;
                finishing = true;
                vibrate();
                trialActive = false;
            }
        }
    }

    /**
     * A wrong step shows the miss mark, cuts speed by 12 and the boost by 5 (both floored at 0),
     * and costs 5 score while score is above 5. In the tutorial a miss makes the dog bite and the
     * text return.
     */
    private static void missStep() {
        idleTicks = 0;
        keyPressState = 0;
        if (tutorialMode && !dogBiteState) {
            vibrate();
            setDogState(3);
            tutorialSignal = true;
            playSound(2);
        }
        speed -= 12;
        if (speed < 0) {
            speed = 0;
        }
        boostMeter -= 5;
        if (boostMeter < 0) {
            boostMeter = 0;
        }
        if (score > 5) {
            score -= 5;
        }
    }

    /**
     * A correct step shows the hit mark, adds 10 score and 5 boost up to 100, and below speedLimit
     * adds boostStep. Example: speed 58 with limit 60 and step 5 ends at 60, not 63. A fallen
     * event-4 runner gets up once the trip animation reaches shitState 5.
     */
    private static void hitStep() {
        keyPressState = 1;
        if (eventIndex == 2 && overlayOffset != 0) {
            overlayOffset = 0;
        }
        score += 10;
        if (boostMeter < 100) {
            boostMeter += 5;
            if (boostMeter > 100) {
                boostMeter = 100;
            }
        }
        if (trackPosition <= trackLength && speed < speedLimit) {
            if (fallState && eventIndex == 4 && shitState == 5) {
                setSpriteState(0);
                shitState = 0;
            }
            if (eventIndex == 4 && !fallState || eventIndex != 4) {
                speed += boostStep;
                if (speed > speedLimit) {
                    speed = speedLimit;
                }
            }
        }
    }
}
