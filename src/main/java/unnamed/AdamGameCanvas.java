/*
 * Runs a whole virtual-pet game on one MIDP GameCanvas. paint draws the screen chosen by screen:
 * splash, loading, home menu, instructions, three mini-games and their scores, report card, game
 * over and the pet playfield. It then passes the canvas to Display.callSerially, so run() asks for
 * the next repaint, and that chain is the main loop. keyPressed moves between screens and starts
 * pet actions, while the playfield decays six stats every 20 s, turns them into moods and scripted
 * actions, and opens a report card at each 24-hour boundary. Activity use is counted per quarter
 * hour, and saveGame and loadGame keep the game in RMS record 1, replaying missed decay on load.
 * Methods pass results through shared fields (drawX, drawY, temp, scoreTemp, textBuffer), so the
 * order of calls within a frame matters.
 */
package unnamed;

import control.MidletControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * run() is queued by paint through Display.callSerially and only requests the next repaint. Every
 * piece of game state is an instance field shared by the drawing and key-handling methods.
 */
public final class AdamGameCanvas extends GameCanvas
        implements Runnable {

    private AdamAngel midlet;

    public Display display;
    /**
     * When null, paint draws straight onto the screen's Graphics; when set, each frame is drawn
     * into this image and copied to the screen at the end of paint.
     */
    public Image offscreen;

    public int screen = 0;
    //0=splash,1=intro,
    //2=loading,3=home menu,
    //4=instructions,
    //5=skittle game,6=skittle score,
    //7=brick tower game,8=brick score,
    //9=duck shoot game,10=duck score,
    //11=report card,
    //12=game over,
    //13=activity menu
    //activity ids
    private byte
            stateFeed = 8,
            stateSleep = 9,
            statePlay = 10,
            stateBath = 11,
            stateTrain = 12,
            stateMedicine = 13,
            stateDuck = 16,
            stateBrick = 17,
            stateHome = 18,
            stateSkittle = 19,
            stateSkittles = 22,
            stateBrickTower = 23,
            stateDuckShoot = 24,
            stateYard = 30,
            stateHouse = 31,
            stateBed = 32;
    //sprite sheet indices
    private byte
            frameIdle = 2, frameBlink = 1, frameWalk = 3,
            frameSit = 3,
            frameJump = 4,
            frameEat = 9, frameWash = 10, frameRead = 10, frameSleepA = 11, frameSleepB = 11,
            frameHappy = 2, frameSad = 8, frameTired = 9, frameSick = 7,
            frameCheer = 2, frameWave = 2, frameSpin = 3, frameLie = 6, frameHurt = 2, frameDrink = 6, frameHug = 7, frameNod = 2, frameBow = 12,
            frameScale = 5,
            sheetMain = 0, sheetFx = 1,
        //mini-games unlocked
            unlockLevel = 0;
    /**
     * Pixel sizes and sprite-sheet offsets, menu positions, pet stats and mini-game state. stats
     * holds six values, indexed by statConfidence..statPatience, that decayStats clamps to 0..100.
     * statAverage holds running sums that updateStats divides by statSamples. scores has 96
     * quarter-hour cells (hour × 4 + minute / 15). Each cell packs decimal counters: ones feed,
     * tens sleep, hundreds play, thousands train, ten-thousands the toy actions, hundred-thousands
     * the mini-games. Every mini-game reuses the four length-10 arrays.
     */
    private int
        //sizes
            iconSize = 0,
            scoreTemp = 0, assetCount = 13, smallGap = 1, bounceAmount = 4, cursorRadius = 6, introSlideX = 7, bubbleOffsetX = 8, labelOffsetY = 9, iconOffsetY = 10, footerOffsetY = 13, flashOffsetY = 14, ribbonOffsetY = 15, bodyOffsetX = 17, bodyOffsetY = 17, bodyGapY = 19, bodyOffsetZ = 20, bodyTopY = 23, bodyBottomY = 28, bodyWidthA = 32, spriteHeightC = 33, bodyHeightA = 35, bodyHeightB = 39, iconWidth = 41, iconHeightA = 42, barHeight = 44, iconHeight = 45, iconHeightB = 47, iconHeightC = 48, spriteTopA = 51, spriteWidthA = 52, spriteHeightA = 54, spriteWidthB = 55, panelHeight = 57, spriteTopB = 58, spriteOffsetB = 59, spriteOffsetC = 60, spriteOffsetD = 68, spriteOffsetE = 71, spriteOffsetF = 81, spriteWidthC = 85, spriteSrcA = 93, spriteSrcB = 96, spriteHeightB = 95, spriteSrcC = 105, spriteSrcD = 116, spriteSrcE = 119, spriteWidthD = 128, spriteSrcF = 157,
            cursorX = 0, cursorPrevIndex = 0, cursorTargetX = 0, recordSkittles = 0, recordBricks = 0, recordDucks = 0, ageTicks = 0,
        //home buttons
            homeMenuIndex = 0,
        //activity menu
            activityMenuIndex = 0,
        //report
            reportTierA = 0, reportTierB = 0,
        //mood
            moodMode = 0, moodTimer = 5, moodMinDelay = 20, moodMaxDelay = 100, moodIntervalMs = 50, randomMinMs = 3000, randomMaxMs = 9000, sleepTimer = 0, unusedCounterA = 0,
        //mood states
            moodHappy = 1, moodSad = 2, moodSleepy = 3, missedActions = 0, penaltyFlag = 0, daysPlayed = 0, happinessTier = 3,
        //activities
            menuBaseY = 0, animDelayMs = 50, currentAction = 0, lastAction = 0, animFrame = 0, animStep = 0,
        //stats
            statSamples = 0, statHighLimit = 60, statLowLimit = 30, statCritLimit = 15, statSmallStep = 1, statMediumStep = 5, statLargeStep = 10,
        //stat indices
            statConfidence = 0, statAlertness = 1, statHappiness = 2, statFitness = 3, statCuriosity = 4, statPatience = 5,
        //mini-game
            ballX = 1, ballY = 1, ballSize = 1, ballScale = 1, gameMode = 0, moveDirection = 0, ballSpeedY = 0, ballSpeedX = 0, targetX = 0, targetY = 0, randomMove = 0, duckCount = 0, roundCount = 0, brickCount = 0,
        //tables
            stats[] = new int[6],
            statAverage[] = new int[6],
            statDecayTable[][] = new int[6][5],
            scores[] = new int[96],
            targetAlive[] = new int[10],
            objX[] = new int[10],
            objY[] = new int[10],
            objHeight[] = new int[10];

    /**
     * Time of the next day boundary in ms. resetGame and dismissing the report card set it 24 h
     * ahead, and drawPlayfield moves it on in 24 h steps once passed. saveGame and loadGame keep
     * it, so every day missed while the game was closed is counted on return.
     */
    private long dayDeadline = 0;

    /**
     * Times in ms. maxAgeMs is 10 h (36,000,000 ms) of sleep, less after an oversleep, and
     * decayIntervalMs is 20 s. lastActionMs is the mini-game step clock, except right after
     * loadGame, when it holds the time away.
     */
    private long
        //timers
            lastActionMs, lastDecayMs, decayIntervalMs = 20000, maxAgeMs = 36000000, lastBlinkMs = 0, soundEndMs = 0, nextEventMs = 0, lastSlideMs = 0, animTicksLeft = 0, lastMoveMs = 0, moveInterval = 0;

    /**
     * menuLabels holds the four home-menu captions and iconLabels the activity-menu captions, both
     * parsed from comma-terminated resource text. instructions holds the instruction text, which
     * drawInstructions trims page by page.
     */
    private String
        //text
            instructions = "",
            menuLabels[] = new String[4],
            iconLabels[] = new String[28];

    /**
     * Opened by openSaveStore and closed again at the end of each saveGame or loadGame; the save
     * lives in record 1.
     */
    private RecordStore saveStore = null;

    //sounds
    private Player
            maaPlayer, baaPlayer, waaPlayer, alaPlayer, iaaPlayer, haoPlayer, hahaPlayer, sniffPlayer, suckPlayer, rabbitMusic;
    private InputStream maaStream, baaStream, waaStream, alaStream, iaaStream, haoStream, hahaStream, sniffStream, suckStream, rabbitStream;
    /**
     * Volume controls taken from each prefetched player. One stays null when its player could not
     * be built, so the later uses test for null.
     */
    private VolumeControl maaVolume, baaVolume, waaVolume, alaVolume, iaaVolume, haoVolume, hahaVolume, sniffVolume, suckVolume, rabbitVolume;
    /**
     * gameSprites holds the assetCount (13) sheets /gfx/aa0.png..aa12.png, loaded one per paint by
     * loadSprite; the byte frame* and sheet* fields index into it.
     */
    private Image gameSprites[] = new Image[assetCount], logoImage, backdropImage;
    /**
     * fadeFrame counts the timed steps of the two splash animations and is reset to 0 when each
     * ends. introX and introY are the moving positions those animations reuse: vertical in
     * zippitFade, horizontal in iqFade. blinkFrame picks one of eight 32-px cells.
     */
    public int fadeFrame = 0, blinkFrame = 3, introX = 160, introY = -50;
    /**
     * The splash animations advance one step only when more than frameDelayMs (30 ms) has passed
     * since lastFrameMs, so their speed does not depend on the paint rate.
     */
    public long lastFrameMs = System.currentTimeMillis();
    public int frameDelayMs = 30;
    //images & graphics
    private Image gameSheet, fadeImage;
    public boolean running = false;
    /**
     * Perspective factor used by projectPoint: screen offset = world coordinate × zoom / z. It is
     * 0 until resetGame sets 50, and while it is 0 every projected point lands at the centre.
     */
    public int zoom = 0;
    /**
     * These initialisers run before the constructor body. The constructor reads the size again
     * after switching to full-screen mode.
     */
    public int frameCount = 0, idleTicks = 0, secondsElapsed = 0, loadProgress = 0, screenWidth = this
                .getWidth(), screenHeight = this
                .getHeight(), centerX = screenWidth >> 1, centerY = screenHeight >> 1;
    /**
     * Seeded from the clock, so each run draws a different sequence.
     */
    public Random rng = new Random(System.currentTimeMillis());
    /**
     * Sound level 0..100. The home menu steps it by 25 and wraps from 100 to 0. A failure to build
     * or start a player also forces 0, and 0 makes the pet show text speech bubbles in place of
     * sounds.
     */
    public int volumeLevel = 100;
    public ByteArrayOutputStream saveBuffer;
    public DataOutputStream saveOut;
    public ByteArrayInputStream loadBuffer;
    public DataInputStream loadIn;
    /**
     * Screen-pixel shifts added by projectPoint. drawSkittleGame sets offsetY to -centerY, which
     * moves the projection's centre up to the top edge; the other mini-games set both back to 0.
     */
    public int offsetY = 0, offsetX = 0;
    /**
     * Shared scratch value. Many methods overwrite it: currentHour, currentMinute, the projection
     * helpers, drawStatBar and others. Yet some read it across calls: tallyCell reads the scores
     * cell index from it, and drawInstructions keeps the last page count in it between paints.
     */
    public int temp = 0;
    public String textBuffer = "", tempText = "";
    public Font font;
    /**
     * lineHeight is taken from the current font at every paint. skipCount is the number of pages
     * already turned on the instruction and report screens.
     */
    public int lineHeight, skipCount = 0;

    /**
     * Set by drawWrappedText when text remained after the page. FIRE on the instruction and report
     * screens then turns the page instead of leaving.
     */
    public boolean textOverflow = false;
    /**
     * Shared pen position. Most drawing helpers read it as their anchor and leave it changed, so
     * each caller sets it just before use. Callers of drawSpeechBubble save and restore it through
     * temp and scoreTemp.
     */
    public int drawX = 0, drawY = 0;
    /**
     * Fires once a second. secondsElapsed counts seconds, and idleTicks, which paint increments,
     * is zeroed, so idleTicks counts the paints made in the current second.
     */
    public TimerTask frameTask = new TimerTask() {
        private final AdamGameCanvas owner;

        {
            owner = AdamGameCanvas.this;
        }

        public final void run() {
            owner.secondsElapsed++;
            owner.idleTicks = 0;
        }
    };
    public Timer frameTimer = new Timer();

    /**
     * Builds the full-screen canvas, caches its size and centre, and starts the one-second timer
     * task. Assets are not loaded here; the splash and loading screens do that during the first
     * paints.
     */
    public AdamGameCanvas(Display display, AdamAngel midlet) {
        // false keeps the normal key events, so keyPressed receives the keys.
        super(false);
        this.midlet = midlet;
        this.display = display;
        setFullScreenMode(true);
        running = true;
        // Read again because full-screen mode can change the canvas size from what the field
        // initialisers saw.
        screenWidth = getWidth();
        screenHeight = getHeight();
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        // First run after 1 s, then every 1 s.
        frameTimer.schedule(frameTask, 1000, 1000);
        isDoubleBuffered();
    }

    /**
     * Loads the sprite sheet numbered loadProgress and advances loadProgress on success. A failure
     * leaves loadProgress unchanged, so the next paint tries the same file again and loading does
     * not move past it.
     */
    private void loadSprite() {
        try {
            gameSprites[loadProgress] = Image
                    .createImage("/gfx/aa" + loadProgress + ".png");
            loadProgress++;
            System.gc();
        } catch (Exception e) {
            System.out.println("SPL ERROR " + loadProgress);
        }
    }

    /**
     * Builds and prefetches one AMR player per sound effect and a MIDI player for the music, each
     * with its own volume control. Without the media API property no players are made and
     * volumeLevel becomes 0. An exception while building an effect sets volumeLevel to 0, so the
     * game falls back to text bubbles, but the remaining players are still attempted. A music
     * failure leaves the volume alone.
     */
    private void loadSounds() {
        String s = System.getProperty("microedition.media.version");
        if (s == null) {
            volumeLevel = 0;
        } else {
            maaPlayer = null;
            try {
                // The name has no leading slash, so Class.getResourceAsStream resolves it inside
                // this class's package, unlike the /gfx images, which use absolute paths.
                maaStream = this.getClass().getResourceAsStream("maa.amr");
                maaPlayer = Manager.createPlayer(maaStream, "audio/amr");
                if (maaPlayer != null) {
                    // prefetch acquires the player's resources up front, so later start() calls do
                    // not wait for them.
                    maaPlayer.prefetch();
                    maaVolume = (VolumeControl) maaPlayer.getControl("VolumeControl");
                    maaVolume.setLevel(volumeLevel);
                }
            } catch (Exception e) {
                volumeLevel = 0;
            }
            baaPlayer = null;
            try {
                baaStream = this.getClass().getResourceAsStream("baa.amr");
                baaPlayer = Manager.createPlayer(baaStream, "audio/amr");
                if (baaPlayer != null) {
                    baaPlayer.prefetch();
                    baaVolume = (VolumeControl) baaPlayer.getControl("VolumeControl");
                    baaVolume.setLevel(volumeLevel);
                }
            } catch (Exception e) {
                volumeLevel = 0;
            }
            waaPlayer = null;
            try {
                waaStream = this.getClass().getResourceAsStream("waa.amr");
                waaPlayer = Manager.createPlayer(waaStream, "audio/amr");
                if (waaPlayer != null) {
                    waaPlayer.prefetch();
                    waaVolume = (VolumeControl) waaPlayer.getControl("VolumeControl");
                    waaVolume.setLevel(volumeLevel);
                }
            } catch (Exception e) {
                volumeLevel = 0;
            }
            alaPlayer = null;
            try {
                alaStream = this.getClass().getResourceAsStream("ala.amr");
                alaPlayer = Manager.createPlayer(alaStream, "audio/amr");
                if (alaPlayer != null) {
                    alaPlayer.prefetch();
                    alaVolume = (VolumeControl) alaPlayer.getControl("VolumeControl");
                    alaVolume.setLevel(volumeLevel);
                }
            } catch (Exception e) {
                volumeLevel = 0;
            }
            iaaPlayer = null;
            try {
                iaaStream = this.getClass().getResourceAsStream("iaa.amr");
                iaaPlayer = Manager.createPlayer(iaaStream, "audio/amr");
                if (iaaPlayer != null) {
                    iaaPlayer.prefetch();
                    iaaVolume = (VolumeControl) iaaPlayer.getControl("VolumeControl");
                    iaaVolume.setLevel(volumeLevel);
                }
            } catch (Exception e) {
                volumeLevel = 0;
            }
            haoPlayer = null;
            try {
                haoStream = this.getClass().getResourceAsStream("hao.amr");
                haoPlayer = Manager.createPlayer(haoStream, "audio/amr");
                if (haoPlayer != null) {
                    haoPlayer.prefetch();
                    haoVolume = (VolumeControl) haoPlayer.getControl("VolumeControl");
                    haoVolume.setLevel(volumeLevel);
                }
            } catch (Exception e) {
                volumeLevel = 0;
            }
            hahaPlayer = null;
            try {
                hahaStream = this.getClass().getResourceAsStream("haha.amr");
                hahaPlayer = Manager.createPlayer(hahaStream, "audio/amr");
                if (hahaPlayer != null) {
                    hahaPlayer.prefetch();
                    hahaVolume = (VolumeControl) hahaPlayer.getControl("VolumeControl");
                    hahaVolume.setLevel(volumeLevel);
                }
            } catch (Exception e) {
                volumeLevel = 0;
            }
            sniffPlayer = null;
            try {
                sniffStream = this.getClass().getResourceAsStream("sniff.amr");
                sniffPlayer = Manager.createPlayer(sniffStream, "audio/amr");
                if (sniffPlayer != null) {
                    sniffPlayer.prefetch();
                    sniffVolume = (VolumeControl) sniffPlayer.getControl("VolumeControl");
                    sniffVolume.setLevel(volumeLevel);
                }
            } catch (Exception e) {
                volumeLevel = 0;
            }
            suckPlayer = null;
            try {
                suckStream = this.getClass().getResourceAsStream("suck.amr");
                suckPlayer = Manager.createPlayer(suckStream, "audio/amr");
                if (suckPlayer != null) {
                    suckPlayer.prefetch();
                    suckVolume = (VolumeControl) suckPlayer.getControl("VolumeControl");
                    suckVolume.setLevel(volumeLevel);
                }
            } catch (Exception e) {
                volumeLevel = 0;
            }
            rabbitMusic = null;
            try {
                rabbitStream = this.getClass().getResourceAsStream("rabb.mid");
                rabbitMusic = Manager.createPlayer(rabbitStream, "audio/midi");
                if (rabbitMusic != null) {
                    rabbitMusic.prefetch();
                    rabbitVolume = (VolumeControl) rabbitMusic.getControl("VolumeControl");
                    // A null control is skipped here. For the effects above, a null control ends
                    // in the catch and sets volumeLevel to 0.
                    if (rabbitVolume != null) {
                        rabbitVolume.setLevel(volumeLevel);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads the logo, backdrop, splash sheet and interlaced fade image. They share one try, so one
     * failure leaves that image and every later one null.
     */
    private void loadBackgrounds() {
        try {
            logoImage = Image.createImage("/gfx/l.png");
            backdropImage = Image.createImage("/gfx/s.png");
            gameSheet = Image.createImage("/gfx/lg.png");
            fadeImage = Image.createImage("/gfx/otf.png");
        } catch (Exception e) {
            System.out.println("OOPS");
        }
    }

    /**
     * Starts a fresh pet: clock markers, the decay table, random stats and the skittle targets.
     * Fields it does not touch, such as daysPlayed, happinessTier, unlockLevel, scores and the
     * records, keep their values, including when the game-over screen calls it.
     */
    private void resetGame() {
        temp = currentHour();
        // 0 means no time away, so drawTitle does not treat a fresh game as abandoned.
        lastActionMs = 0;
        // Decay is measured from now, and the first day boundary is 24 h away.
        lastDecayMs = System.currentTimeMillis();
        dayDeadline = System.currentTimeMillis() + 86400000L;
        // Rows are stats and columns are daysPlayed 0..4. Every 20 s awake, decayStats subtracts
        // statDecayTable[stat][daysPlayed]. Confidence loses 1 on day 0, rising to 5. Alertness
        // starts at 3 and eases to 1. Patience goes from 5 down to 1. daysPlayed must stay within
        // 0..4 to index this table.
        statDecayTable[statConfidence][0] = 1;
        statDecayTable[statConfidence][1] = 2;
        statDecayTable[statConfidence][2] = 3;
        statDecayTable[statConfidence][3] = 4;
        statDecayTable[statConfidence][4] = 5;
        statDecayTable[statAlertness][0] = 3;
        statDecayTable[statAlertness][1] = 2;
        statDecayTable[statAlertness][2] = 2;
        statDecayTable[statAlertness][3] = 1;
        statDecayTable[statAlertness][4] = 1;
        statDecayTable[statHappiness][0] = 1;
        statDecayTable[statHappiness][1] = 1;
        statDecayTable[statHappiness][2] = 2;
        statDecayTable[statHappiness][3] = 2;
        statDecayTable[statHappiness][4] = 3;
        statDecayTable[statFitness][0] = 4;
        statDecayTable[statFitness][1] = 3;
        statDecayTable[statFitness][2] = 2;
        statDecayTable[statFitness][3] = 1;
        statDecayTable[statFitness][4] = 1;
        statDecayTable[statCuriosity][0] = 1;
        statDecayTable[statCuriosity][1] = 2;
        statDecayTable[statCuriosity][2] = 3;
        statDecayTable[statCuriosity][3] = 4;
        statDecayTable[statCuriosity][4] = 4;
        statDecayTable[statPatience][0] = 5;
        statDecayTable[statPatience][1] = 4;
        statDecayTable[statPatience][2] = 3;
        statDecayTable[statPatience][3] = 2;
        statDecayTable[statPatience][4] = 1;
        // Each stat starts at randomRange(40, 65), both ends included, and its running sum is
        // seeded with the same value.
        for (int i = 0; i < 6; i++) {
            temp = randomRange(40, 65);
            stats[i] = temp;
            statAverage[i] = temp;
        }
        // Any positive value marks a skittle as standing.
        for (int i = 0; i < targetAlive.length; i++) {
            targetAlive[i] = 10;
        }
        // zoom 50 enables projectPoint's scaling. The cursors start at the centre, so no menu
        // slide runs.
        zoom = 50;
        cursorX = centerX;
        cursorTargetX = centerX;
    }

    public final void paint(Graphics screenGraphics) {
        // Draws into offscreen when it is set; otherwise drawing goes straight to the screen's
        // Graphics.
        Graphics g = offscreen == null ? screenGraphics : offscreen.getGraphics();
        // The font and line height are refreshed at every paint because drawWrappedText, textWidth
        // and the layout code read these fields.
        font = g.getFont();
        lineHeight = font.getHeight();
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // These are plain ifs, not else-if. A screen that raises `screen` during its draw lets the
        // next screen in this chain draw in the same paint. drawSplash setting 1 runs drawIntro at
        // once, drawTitle setting 3 runs drawHome, and drawSkittleGame setting 6 runs the score
        // screen before anything else is drawn.
        if (screen == 0) {
            drawSplash(g);
        }
        if (screen == 1) {
            drawIntro(g);
        }
        if (screen == 2) {
            drawTitle(g);
        }
        if (screen == 3) {
            drawHome(g);
        }
        if (screen == 4) {
            drawInstructions(g);
        }
        if (screen == 5) {
            drawSkittleGame(g);
        }
        if (screen == 6) {
            drawSkittleScore(g);
        }
        if (screen == 7) {
            drawBrickGame(g);
        }
        if (screen == 8) {
            drawBrickScore(g);
        }
        if (screen == 9) {
            drawDuckGame(g);
        }
        if (screen == 10) {
            drawDuckScore(g);
        }
        if (screen == 11) {
            drawReportCard(g);
        }
        if (screen == 12) {
            drawGameOver(g);
        }
        if (screen == 13) {
            drawPlayfield(g);
        }
        if (offscreen != null) {
            screenGraphics.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        // idleTicks counts the paints since frameTask last zeroed it, which happens once a second.
        idleTicks++;
        frameCount++;
        // Queues run() to execute after this paint, and run() calls repaint, so each frame
        // requests the next one and this chain is the game loop. All animation timing therefore
        // compares System.currentTimeMillis with stored times.
        display.callSerially(this);
    }

    /**
     * Second splash. It draws fadeImage as alternating rows: even rows anchored at introX slide
     * left from beyond the right edge, and odd rows at introY slide right from the left, until
     * both meet at centerX. It returns true while showing and false after step 150, when it frees
     * fadeImage and resets fadeFrame. On a 176-px screen both halves travel 216 px at 4 px a step
     * and meet after 54 steps.
     */
    private boolean iqFade(Graphics g) {
        boolean showing = true;
        if (fadeFrame == 0) {
            introY = -128;
            introX = screenWidth + 128;
        }
        if (System.currentTimeMillis() > lastFrameMs + frameDelayMs) {
            fadeFrame++;
            lastFrameMs = System.currentTimeMillis();
            introX -= 4;
            introY += 4;
            if (introX < centerX) {
                introX = centerX;
            }
            // introY is a horizontal position here, so it is clamped at centerX like introX.
            if (introY > centerX) {
                introY = centerX;
            }
        }
        // Each call copies one 1-px row of fadeImage, placed 70 px above the centre plus its row
        // index.
        for (int i = 0; i < fadeImage.getHeight(); i += 2) {
            drawSpriteCentered(g, fadeImage, 0, i, fadeImage.getWidth(), 1, introX, centerY - 70 + i);
        }
        for (int i = 1; i < fadeImage.getHeight(); i += 2) {
            drawSpriteCentered(g, fadeImage, 0, i, fadeImage.getWidth(), 1, introY, centerY - 70 + i);
        }
        // Step 151 ends the animation. At more than 30 ms per step, that takes at least about 4.5
        // s.
        if (fadeFrame > 150) {
            fadeImage = null;
            System.gc();
            showing = false;
            fadeFrame = 0;
        }
        return showing;
    }

    /**
     * First splash. Two pieces slide vertically toward a logo while blinkFrame cycles the 32-px
     * cells of the sheet's top row. Steps 70..150 hold the finished layout with the frame-0 cell
     * and a wide strip, and from step 81 two more parts appear. It returns false after step 150
     * and frees gameSheet. The first piece starts at centerY + 96 and climbs 2 px a step to its
     * stop at centerY - 42 on step 69; the second falls 1 px a step from centerY - 113 and reaches
     * centerY - 44 by then.
     */
    private boolean zippitFade(Graphics g) {
        boolean showing = true;
        if (fadeFrame == 0) {
            introX = centerY + 96;
            introY = centerY - 113;
        }
        if (System.currentTimeMillis() > lastFrameMs + frameDelayMs) {
            fadeFrame++;
            lastFrameMs = System.currentTimeMillis();
            // Only the first 69 steps move the pieces and advance the blink; later steps just
            // count toward the end.
            if (fadeFrame < 70) {
                introX -= 2;
                if (introX < centerY - 42) {
                    introX = centerY - 42;
                }
                introY++;
                if (introY > centerY - 41) {
                    introY = centerY - 41;
                }
                // blinkFrame cycles 1..8, and the cell drawn starts (blinkFrame - 1) × 32 px
                // across the sheet's top row.
                blinkFrame++;
                if (blinkFrame > 8) {
                    blinkFrame = 1;
                }
            }
        }
        if (fadeFrame < 70) {
            drawSpriteCentered(g, gameSheet, 120, 42, 34, 30, centerX - 11, introX + 15);
            drawSpriteCentered(g, gameSheet, 155, 41, 28, 31, centerX + 46, introY + 15);
            drawSpriteCentered(g, gameSheet, (blinkFrame - 1) * 32, 0, 32, 32, centerX + 20, centerY - 21);
        }
        if (fadeFrame > 69 && fadeFrame < 151) {
            drawSpriteCentered(g, gameSheet, 120, 42, 34, 30, centerX - 11, introX + 15);
            drawSpriteCentered(g, gameSheet, 155, 41, 28, 31, centerX + 46, introY + 15);
            drawSpriteCentered(g, gameSheet, 0, 0, 32, 32, centerX + 20, centerY - 21);
            drawSpriteCentered(g, gameSheet, 0, 42, 118, 42, centerX - 3, centerY + 11);
        }
        if (fadeFrame > 80) {
            // The small piece sits 64 px right of centre but no closer than 4 px to the right
            // edge, for narrow screens.
            temp = centerX + 64;
            if (temp > screenWidth - 4) {
                temp = screenWidth - 4;
            }
            drawSpriteCentered(g, gameSheet, 0, 32, 124, 10, centerX + 1, centerY + 38);
            drawSpriteCentered(g, gameSheet, 124, 32, 15, 8, temp, centerY - 56);
        }
        if (fadeFrame > 150) {
            gameSheet = null;
            System.gc();
            showing = false;
            fadeFrame = 0;
        }
        return showing;
    }

    /**
     * First screen. On the very first paint (frameCount 0) it resets the game and loads the
     * backgrounds. It then runs zippitFade at each paint and moves to the intro when that ends.
     */
    private void drawSplash(Graphics g) {
        if (frameCount == 0) { //reset
            resetGame();
        }
        if (frameCount == 0) { //background
            loadBackgrounds();
            // The backdrop is scaled to the full screen only when it is narrower than the screen.
            // A larger backdrop is left as it is and drawn centred.
            if (backdropImage.getWidth() < screenWidth) {
                backdropImage = scaleImage(backdropImage, screenWidth, screenHeight);
            }
        }
        drawX = centerX;
        drawY = centerY;
        if (!zippitFade(g)) {
            screen = 1;
        }
    }

    /**
     * White background under iqFade; moves to the loading screen when the fade ends.
     */
    private void drawIntro(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        drawX = centerX;
        drawY = centerY;
        if (!iqFade(g)) {
            screen = 2;
        }
    }

    /**
     * Loading screen. Each paint draws the logo, a progress bar at loadProgress + 20 percent and a
     * status line, then runs the loading stages. The stages are plain ifs that test loadProgress
     * after the previous stage raised it. So the paint that loads the last sprite also loads
     * menus, icons, sounds and instructions: 12 → 13 → 23 → 33 → 43 → 53 → 63. Four more paints
     * give 73, 83, 93 and 103, and 103 finishes loading.
     */
    private void drawTitle(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        drawX = centerX;
        drawY = screenHeight / 3;
        // The logo is shrunk to the screen width on screens narrower than 128 px. The test runs
        // while loadProgress is 0, before the first sprite has loaded.
        if (loadProgress == 0 && screenWidth < 128) {
            logoImage = scaleImage(logoImage, screenWidth, centerX);
        }
        g.drawImage(logoImage, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
        drawX = centerX;
        drawY = screenHeight - screenHeight / 10;
        textBuffer = "\u00a9 2006 Example Games";
        g.setColor(0x000000);
        g.drawString(textBuffer, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        textBuffer = null;
        System.gc();
        drawX = 0;
        drawY = screenHeight - screenHeight / 4 - 6;
        // Bar across the full width at the drawY set above; loadProgress + 20 is read as a
        // percentage, so 13 loaded sprites fill 33% of the bar.
        drawStatBar(g, 0x0FFFF0, 0xFF00FF, 0xFFFF00, screenWidth, 16, loadProgress + 20);
        g.setColor(0xFFFFFF);
        drawX = centerX;
        if (loadProgress < assetCount) {
            loadSprite();
            g.drawString("Loading-Graphics", drawX, drawY, Graphics.HCENTER | Graphics.TOP);
            System.gc();
        }
        if (loadProgress == assetCount) {
            // iconSize is set here, before any screen that lays out icons is shown.
            iconSize = iconHeightB;
            loadMenuLabels();
            loadProgress += 10;
            g.drawString("Loading-Menus", drawX, drawY, Graphics.HCENTER | Graphics.TOP);
            System.gc();
        }
        if (loadProgress == assetCount + 10) {
            loadIconLabels();
            loadProgress += 10;
            g.drawString("Loading-Icons", drawX, drawY, Graphics.HCENTER | Graphics.TOP);
            System.gc();
        }
        if (loadProgress == assetCount + 20) {
            loadSounds();
            g.drawString("Loading-SoundFX", drawX, drawY, Graphics.HCENTER | Graphics.TOP);
            loadProgress += 10;
            System.gc();
        }
        if (loadProgress == assetCount + 30) {
            instructions = readResourceText("ins.utf");
            g.drawString("Loading-Instructions", drawX, drawY, Graphics.HCENTER | Graphics.TOP);
            loadProgress += 10;
            System.gc();
        }
        if (loadProgress > assetCount + 30) {
            loadProgress += 10;
        }
        // Finishing step: computes menuBaseY, restores the save, applies the restored volume to
        // every player and starts the looping music if sound is on. On a 208-px screen menuBaseY
        // is (208 - 47) / 2 + (57 + 41) / 3 = 80 + 32 = 112.
        if (loadProgress > 100) {
            temp = panelHeight + iconWidth;
            menuBaseY = ((screenHeight - iconSize) / 2) + temp / 3;
            // loadGame runs after all players exist because it may restore volumeLevel, which the
            // following calls then apply.
            loadGame();
            if (rabbitMusic != null) {
                // -1 loops the music forever.
                rabbitMusic.setLoopCount(-1);
            }
            // The restored volume goes to the music and to every effect player. Each control is
            // null-checked because its player may have failed to build.
            try {
                if (rabbitVolume != null) {
                    rabbitVolume.setLevel(volumeLevel);
                }
            } catch (Exception e) {
            }
            try {
                if (maaVolume != null) {
                    maaVolume.setLevel(volumeLevel);
                }
            } catch (Exception e) {
            }
            try {
                if (waaVolume != null) {
                    waaVolume.setLevel(volumeLevel);
                }
            } catch (Exception e) {
            }
            try {
                if (baaVolume != null) {
                    baaVolume.setLevel(volumeLevel);
                }
            } catch (Exception e) {
            }
            try {
                if (alaVolume != null) {
                    alaVolume.setLevel(volumeLevel);
                }
            } catch (Exception e) {
            }
            try {
                if (iaaVolume != null) {
                    iaaVolume.setLevel(volumeLevel);
                }
            } catch (Exception e) {
            }
            try {
                if (haoVolume != null) {
                    haoVolume.setLevel(volumeLevel);
                }
            } catch (Exception e) {
            }
            try {
                if (hahaVolume != null) {
                    hahaVolume.setLevel(volumeLevel);
                }
            } catch (Exception e) {
            }
            try {
                if (sniffVolume != null) {
                    sniffVolume.setLevel(volumeLevel);
                }
            } catch (Exception e) {
            }
            try {
                if (suckVolume != null) {
                    suckVolume.setLevel(volumeLevel);
                }
            } catch (Exception e) {
            }
            // The music starts only with sound on; a failure here turns sound off.
            if (volumeLevel > 0) {
                try {
                    if (rabbitMusic != null) {
                        rabbitMusic.start();
                    }
                } catch (Exception e) {
                    volumeLevel = 0;
                }
            }
            // After loadGame, lastActionMs holds the time since the last save. More than
            // 259,200,000 ms (72 h) away leads to the game-over screen; otherwise lastActionMs
            // becomes the mini-game step clock again. A fresh game has 0 here and goes to the home
            // menu.
            if (lastActionMs > 259200000L) {
                screen = 12;
            } else {
                lastActionMs = System.currentTimeMillis();
                screen = 3;
            }
        }
    }

    /**
     * Home menu: backdrop, logo above centre, the sliding button carousel and the two corner
     * icons.
     */
    private void drawHome(Graphics g) {
        drawX = centerX;
        drawY = centerY;
        g.drawImage(backdropImage, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
        drawX = centerX;
        drawY = (screenHeight - iconSize) / 2;
        g.drawImage(logoImage, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
        drawButtons(g);
        drawMenuBar(g);
    }

    /**
     * Instruction pages; temp keeps the page count drawn last. When FIRE raises skipCount, one
     * paint redraws the current page and stores the unprinted remainder back in instructions.
     * Later paints show that remainder as the new first page. Nothing else may write temp while
     * this screen shows.
     */
    private void drawInstructions(Graphics g) {
        drawX = centerX;
        drawY = centerY;
        g.drawImage(backdropImage, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
        drawY = 0;
        g.setColor(0);
        if (skipCount == temp) {
            drawWrappedText(g, instructions);
        } else {
            instructions = drawWrappedText(g, instructions);
            drawY = 0;
            temp = skipCount;
        }
        System.gc();
    }

    /**
     * Skittles mini-game, drawn in perspective and advanced every animDelayMs (50 ms) according to
     * gameMode. In mode 0 the ball sways ±60, 1 runs a power meter, 2 an aiming marker, 3 turns
     * the aim into sideways speed, and 4 and up roll the ball; FIRE raises gameMode. ballSize is
     * the ball's depth, and ballScale moves the camera with it by being subtracted from every z.
     * Six pins stand at depth 250 (x -200, 0, 200), 220 (x 80, -80) and 190 (x 0).
     */
    private void drawSkittleGame(Graphics g) {
        g.setColor(0xCD9B12);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Puts the projection centre on the top edge, so points with negative y, like the lane at
        // y -100, land below it.
        offsetY = -centerY;
        g.setColor(0x000000);
        // Lane lines every 50 units from x -550 to 550 run from depth 1 to the far end, then the
        // far cross line is drawn. That last projection leaves drawY at the far edge, which the
        // sky fill below uses as its height.
        for (int i = -550; i < 551; i += 50) {
            drawProjectedLine(g, i, -100 - ballScale, 1, i,
                    -100, 300 - ballScale);
        }
        drawProjectedLine(g, -550, -100, 300 - ballScale, 550,
                -100, 300 - ballScale);
        g.setColor(0xDEDEFF);
        g.fillRect(0, 0, screenWidth, drawY);
        // The ball is drawn at the point in the sequence that matches its depth, so nearer things
        // cover farther ones: 250 and up first, 220..249 inside the pin loop, 190..219 before the
        // front pin, and below 190 last.
        if (ballSize >= 250) {
            g.setColor(0x000000);
            drawProjectedDisc(g, ballX, ballY, ballSize - ballScale, 32, 32);

            g.setColor(0xEFEFEF);
            drawProjectedDisc(g, ballX + 8, ballY + 8, ballSize - ballScale, 4, 4);

        }
        g.setColor(0xFF0000);
        for (int i = 0; i < targetAlive.length; i++) {
            if (i < 3 && targetAlive[i] > 0) {
                g.setColor(0xFF0000);
                drawProjectedBox(g, -200 + i * 200, -68, 250 - ballScale, 16, 16);
                g.setColor(0x00FF00);
                drawProjectedBox(g, -200 + i * 200, -68 - 16, 250 - ballScale, 16, 16);
                g.setColor(0x0000FF);
                drawProjectedBox(g, -200 + i * 200, -68 - 32, 250 - ballScale, 16, 16);
            }
            if (ballSize >= 220 && ballSize < 250) {
                g.setColor(0x000000);
                drawProjectedDisc(g, ballX, ballY, ballSize - ballScale, 32, 32);

                g.setColor(0xEFEFEF);
                drawProjectedDisc(g, ballX + 8, ballY + 8, ballSize - ballScale, 4, 4);

            }
            if (i > 2 && i < 5 && targetAlive[i] > 0) {
                g.setColor(0x00FF00);
                drawProjectedBox(g, -80 - (i - 4) * 160, -68, 220 - ballScale, 16, 16);
                g.setColor(0x0000FF);
                drawProjectedBox(g, -80 - (i - 4) * 160, -68 - 16, 220 - ballScale, 16, 16);
                g.setColor(0xFF0000);
                drawProjectedBox(g, -80 - (i - 4) * 160, -68 - 32, 220 - ballScale, 16, 16);
            }
        }
        if (ballSize >= 190 && ballSize < 220) {
            g.setColor(0x000000);
            drawProjectedDisc(g, ballX, ballY, ballSize - ballScale, 32, 32);
            g.setColor(0xEFEFEF);
            drawProjectedDisc(g, ballX + 8, ballY + 8, ballSize - ballScale, 4, 4);
        }
        if (targetAlive[5] > 0) {
            g.setColor(0x0000FF);
            drawProjectedBox(g, 0, -68, 190 - ballScale, 16, 16);
            g.setColor(0xFF0000);
            drawProjectedBox(g, 0, -68 - 16, 190 - ballScale, 16, 16);
            g.setColor(0x00FF00);
            drawProjectedBox(g, 0, -68 - 32, 190 - ballScale, 16, 16);
        }
        if (ballSize < 190) {
            g.setColor(0x000000);
            drawProjectedDisc(g, ballX, ballY, ballSize - ballScale, 32, 32);
            g.setColor(0xEFEFEF);
            drawProjectedDisc(g, ballX + 8, ballY + 8, ballSize - ballScale, 4, 4);
        }
        // Power meter: a vertical bar at the right edge filled to ballSpeedY percent.
        if (gameMode == 1) {
            drawX = screenWidth - screenWidth / 10;
            drawY = 0;
            drawStatBar(g, 0xFFFF00, 0x7F7F00, 0xFF0000, screenWidth / 10, screenHeight, ballSpeedY);
        }
        // Aim bar across the top, with a 3-px white marker at column ballSpeedX.
        if (gameMode == 2) {
            drawX = 0;
            drawY = 0;
            drawStatBar(g, 0xFFFF00, 0xFF0000, 0x0FFFF000, screenWidth, screenHeight / 10, 100);
            g.setColor(0xFFFFFF);
            g.drawLine(ballSpeedX, 0, ballSpeedX, screenHeight / 10);
            g.drawLine(ballSpeedX - 1, 0, ballSpeedX - 1, screenHeight / 10);
            g.drawLine(ballSpeedX + 1, 0, ballSpeedX + 1, screenHeight / 10);
        }
        if (System.currentTimeMillis() > lastActionMs + animDelayMs) { //animation
            lastActionMs = System.currentTimeMillis();
            // Sway: 5 units per step, turning back past x 60 and x -60.
            if (gameMode == 0) {
                if (moveDirection == 0) {
                    ballX -= 5;
                }
                if (moveDirection == 1) {
                    ballX += 5;
                }
                if (ballX > 60) {
                    moveDirection = 0;
                }
                if (ballX < -60) {
                    moveDirection = 1;
                }
            }
            // Power moves by 1 per step, by 7 above 30 and by 17 above 60, so it moves fastest
            // near the top; it turns at 0 and 100.
            if (gameMode == 1) {
                if (moveDirection == 0) {
                    ballSpeedY--;
                    if (ballSpeedY > 30) {
                        ballSpeedY -= 6;
                    }
                    if (ballSpeedY > 60) {
                        ballSpeedY -= 10;
                    }
                }
                if (moveDirection == 1) {
                    ballSpeedY++;
                    if (ballSpeedY > 30) {
                        ballSpeedY += 6;
                    }
                    if (ballSpeedY > 60) {
                        ballSpeedY += 10;
                    }
                }
                if (ballSpeedY < 0) {
                    ballSpeedY = 0;
                    moveDirection = 1;
                }
                if (ballSpeedY > 100) {
                    ballSpeedY = 100;
                    moveDirection = 0;
                }
            }
            // The marker moves screenWidth / 30 per step, twice that in the middle half and four
            // times that in the middle fifth, bouncing between 0 and screenWidth. On a 176-px
            // screen that is 5, 10 and 20 px.
            if (gameMode == 2) {
                temp = screenWidth / 30;
                if (moveDirection == 0) {
                    ballSpeedX -= temp;
                    if (ballSpeedX > screenWidth / 4 && ballSpeedX < (screenWidth / 4) * 3) {
                        ballSpeedX -= temp;
                    }
                    if (ballSpeedX > (screenWidth / 10) * 4 && ballSpeedX < (screenWidth / 10) * 6) {
                        ballSpeedX -= temp * 2;
                    }
                }
                if (moveDirection == 1) {
                    ballSpeedX += temp;
                    if (ballSpeedX > screenWidth / 4 && ballSpeedX < (screenWidth / 4) * 3) {
                        ballSpeedX += temp;
                    }
                    if (ballSpeedX > (screenWidth / 10) * 4 && ballSpeedX < (screenWidth / 10) * 6) {
                        ballSpeedX += temp * 2;
                    }
                }
                if (ballSpeedX < 0) {
                    ballSpeedX = 0;
                    moveDirection = 1;
                }
                if (ballSpeedX > screenWidth) {
                    ballSpeedX = screenWidth;
                    moveDirection = 0;
                }
            }
            // Turns the aim into sideways speed relative to the centre and counts the throw: a
            // marker at 132 on a 176-px screen gives (132 - 88) / 10 = 4.
            if (gameMode == 3) {
                temp = centerX;
                ballSpeedX -= temp;
                ballSpeedX /= 10;
                gameMode++;
                roundCount++;
            }
            if (gameMode > 3) {
                // Sideways drift is divided by (300 - ballSize) / 30 + 1, so it grows with depth:
                // speed 4 moves 4 / 10 = 0 units a step at depth 30 and 4 / 2 = 2 near depth 270.
                // Depth grows by ballSpeedY / 20 + 1, which is 6 per step at full power.
                temp = ((300 - ballSize) / 30) + 1;
                ballX += ballSpeedX / temp;
                ballSize += (ballSpeedY / 20) + 1;
                // The ball's drawn z is ballSize - ballScale = ballSize / 3 + 13. So it rises by a
                // third of each depth step while every pin's z falls by two thirds.
                ballScale = ballSize - ((ballSize / 3) + 13);
                // A throw ends past depth 290, beyond ±500 sideways, or at once when thrown with
                // zero power. The ball is reset and scoreTemp becomes the number of the six pins
                // down. Pins are not stood up again between throws, so after five throws the score
                // counts every pin felled in the game.
                if (ballSize > 290 || ballX < -500 || ballX > 500 || ballSpeedY == 0) {
                    ballSize = 30;
                    ballX = 0;
                    gameMode = 0;
                    ballScale = 1;
                    temp = 0;
                    for (int i = 0; i < 6; i++) {
                        if (targetAlive[i] > 0) {
                            temp++;
                        }
                    }
                    scoreTemp = 6 - temp;
                    // Screen 6 is drawn later in this same paint, before any projection call can
                    // overwrite scoreTemp, and the score screen itself projects nothing.
                    if (roundCount == 5) {
                        roundCount = 0;
                        screen = 6;
                    }
                }
            }
            // While the ball rolls, the shared animation counter advances with a 6-frame loop.
            if (ballScale == 1) {
                animFrame = 1;
            }
            if (ballScale > 1) {
                tickAnimation(6);
            }
            // Collision tests compare only x and depth, since ballScale is subtracted from both z
            // values. A pin falls when the two 8-unit circles touch, that is within 16 units. A
            // hit deflects the ball: ballSpeedX changes by the x offset from the pin, with the
            // sign chosen by which side of the centre line the ball is on.
            for (int i = 0; i < 6; i++) {
                if (i < 3) {
                    temp = -200 + i * 200;
                    if (targetAlive[i] > 0 && inCircle(temp, 250 - ballScale, 8, ballX, ballSize - ballScale, 8)) {
                        targetAlive[i] = 0;
                        if (ballX > 0) {
                            if (ballX < temp) {
                                ballSpeedX += ballX - temp;
                            }
                            if (ballX > temp) {
                                ballSpeedX += temp - ballX;
                            }
                        }
                        if (ballX < 0) {
                            if (ballX < temp) {
                                ballSpeedX += temp - ballX;
                            }
                            if (ballX > temp) {
                                ballSpeedX += ballX - temp;
                            }
                        }
                    }
                }
                if (i > 2 && i < 5) {
                    temp = -80 - (i - 4) * 160;
                    if (targetAlive[i] > 0 && inCircle(-80 - (i - 4) * 160, 220 - ballScale, 8, ballX, ballSize - ballScale, 8)) {
                        targetAlive[i] = 0;
                        if (ballX > 0) {
                            if (ballX < temp) {
                                ballSpeedX += ballX - temp;
                            }
                            if (ballX > temp) {
                                ballSpeedX += temp - ballX;
                            }
                        }
                        if (ballX < 0) {
                            if (ballX < temp) {
                                ballSpeedX += temp - ballX;
                            }
                            if (ballX > temp) {
                                ballSpeedX += ballX - temp;
                            }
                        }
                    }
                }
            }
            // When hit, the front pin at x 0 replaces the sideways speed with the ball's x
            // position.
            if (targetAlive[5] > 0 && inCircle(0, 190 - ballScale, 8, ballX, ballSize - ballScale, 8)) {
                targetAlive[5] = 0;
                ballSpeedX = ballX;
            }
        }
    }

    /**
     * Shows the last game's pins down and the best so far. The record is raised while drawing, and
     * saveGame stores it as one byte.
     */
    private void drawSkittleScore(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        drawX = centerX;
        drawY = centerY / 2;
        g.setColor(0);
        g.drawString("Skittle=" + scoreTemp, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        System.gc();
        if (scoreTemp > recordSkittles) {
            recordSkittles = scoreTemp;
        }
        drawY = centerY;
        g.drawString("Record=" + recordSkittles, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        System.gc();
    }

    /**
     * Brick tower mini-game. objX, objY and objHeight hold a history of bricks: slot 0 is the
     * brick still moving and slots 1..9 are the dropped ones. objY is the colour row (1..4) in
     * gameSprites[12], and objHeight a depth, with 0 meaning an empty slot. The moving brick
     * wanders in one of eight directions, or stays put for 0, chosen afresh every 50..300 ms.
     */
    private void drawBrickGame(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        offsetY = 0;
        // Dropped bricks are drawn from slot 8 down to slot 1, each slot 23 px lower than the one
        // before it. The newest brick, slot 1, therefore sits on top and is drawn last.
        for (int i = 8; i > 0; i--) {
            projectPoint(objX[i], 0, objHeight[i]);
            if (objHeight[i] > 0) {
                drawSpriteCentered(g, gameSprites[12], spriteWidthD + 1, (objY[i] - 1) * iconHeight, iconHeightB, iconHeight, drawX, drawY + (i * bodyTopY + 2) - bodyTopY + 2);
            }
        }
        g.setColor(0xFF0000);
        // The red marker and the moving brick use a depth reflected about 200, that is 400 -
        // objHeight[0].
        projectPoint(objX[0] - 16, 80, 200 + (200 - objHeight[0]));
        g.fillArc(drawX - 4, drawY - 4, 8, 8, 0, 360);
        drawSpriteCentered(g, gameSprites[12], spriteWidthD + 1, (objY[0] - 1) * iconHeight, iconHeightB, iconHeight, drawX, drawY - bodyHeightA);
        if (System.currentTimeMillis() > lastActionMs + animDelayMs) { //animation
            lastActionMs = System.currentTimeMillis();
            // A new random direction (0..8) and duration (50..300 ms) are chosen whenever the last
            // duration has run out.
            if (System.currentTimeMillis() > lastMoveMs + moveInterval) {
                randomMove = randomRange(0, 8);
                moveInterval = randomRange(50, 300);
                lastMoveMs = System.currentTimeMillis();
            }
            // Directions 1..8 step 10 units: 1 +depth, 2 +x +depth, 3 +x, 4 +x -depth, 5 -depth, 6
            // -x -depth, 7 -x, 8 -x +depth.
            if (randomMove == 1) {
                objHeight[0] += 10;
            }
            if (randomMove == 2) {
                objX[0] += 10;
                objHeight[0] += 10;
            }
            if (randomMove == 3) {
                objX[0] += 10;
            }
            if (randomMove == 4) {
                objX[0] += 10;
                objHeight[0] -= 10;
            }
            if (randomMove == 5) {
                objHeight[0] -= 10;
            }
            if (randomMove == 6) {
                objX[0] -= 10;
                objHeight[0] -= 10;
            }
            if (randomMove == 7) {
                objX[0] -= 10;
            }
            if (randomMove == 8) {
                objX[0] -= 10;
                objHeight[0] += 10;
            }
            // The clamp keeps the brick within x -64..64 and depth 136..264, the same ranges new
            // bricks are drawn from.
            if (objX[0] < -64) {
                objX[0] = -64;
            }
            if (objX[0] > 64) {
                objX[0] = 64;
            }
            if (objHeight[0] < 136) {
                objHeight[0] = 136;
            }
            if (objHeight[0] > 264) {
                objHeight[0] = 264;
            }
        }
    }

    /**
     * Score screen for the brick tower, built like the skittle score.
     */
    private void drawBrickScore(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        drawX = centerX;
        drawY = centerY / 2;
        g.setColor(0);
        g.drawString("Bricks=" + brickCount, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        System.gc();
        if (brickCount > recordBricks) {
            recordBricks = brickCount;
        }
        drawY = centerY;
        g.drawString("Record=" + recordBricks, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        System.gc();
    }

    /**
     * Duck shoot mini-game. The crosshair (ballX, ballY) always moves 16 units a step in the
     * directions the arrow keys last set. A duck at (targetX, targetY) wanders like the moving
     * brick, every 500..3000 ms, within ±500. Each shot in objX, objY and objHeight flies 10 depth
     * units per 50-ms step. Shots deeper than 300 are drawn before the duck and crosshair, the
     * rest after them.
     */
    private void drawDuckGame(Graphics g) {
        g.setColor(0xCD9B12);
        drawX = centerX;
        drawY = centerY;
        g.drawImage(backdropImage, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
        offsetY = 0;
        offsetX = 0;
        g.setColor(0xFF0000);
        for (int i = 0; i < objHeight.length; i++) {
            if (objHeight[i] > 300) {
                drawProjectedDisc(g, objX[i], objY[i], objHeight[i], 32, 32);
            }
        }
        projectPoint(targetX, targetY, 300);
        drawSpriteCentered(g, gameSprites[5], spriteSrcA, spriteSrcC, bodyTopY, bodyTopY, drawX, drawY);
        projectPoint(ballX, ballY, 300);
        drawSpriteCentered(g, gameSprites[5], spriteSrcD, spriteSrcC, bodyTopY, bodyTopY, drawX, drawY);
        g.setColor(0xFF0000);
        for (int i = 0; i < objHeight.length; i++) {
            if (objHeight[i] < 301) {
                drawProjectedDisc(g, objX[i], objY[i], objHeight[i], 32, 32);
            }
        }
        if (System.currentTimeMillis() > lastActionMs + animDelayMs) {
            lastActionMs = System.currentTimeMillis();
            // Direction flags: ballSpeedY 1 moves up and 0 down, ballSpeedX 1 moves right and 0
            // left, so the crosshair never stops.
            if (ballSpeedY > 0) {
                ballY += 16;
            }
            if (ballSpeedY == 0) {
                ballY -= 16;
            }
            if (ballSpeedX > 0) {
                ballX += 16;
            }
            if (ballSpeedX == 0) {
                ballX -= 16;
            }
            // Reaching ±500 reverses that direction.
            if (ballX < -500) {
                ballSpeedX = 1;
            }
            if (ballX > 500) {
                ballSpeedX = 0;
            }
            if (ballY < -500) {
                ballSpeedY = 1;
            }
            if (ballY > 500) {
                ballSpeedY = 0;
            }
            // Every shot advances, including parked ones at 1000 and above, which never equal 300
            // again.
            for (int i = 0; i < objHeight.length; i++) {
                objHeight[i] += 10;
            }
            for (int i = 0; i < objHeight.length; i++) {
                // A shot can hit only on the step its depth equals exactly 300, which is 30 steps
                // after firing since it starts at 0 and gains 10 a step. It must also lie within
                // 96 + 16 = 112 units of the duck. A hit parks the shot at 1000, moves the duck to
                // a random spot and counts it.
                if (objHeight[i] == 300 && inCircle(targetX, targetY, 96, objX[i], objY[i], 16)) {
                    objHeight[i] = 1000;
                    targetX = randomRange(-500, 500);
                    targetY = randomRange(-500, 500);
                    duckCount++;
                }
            }
            if (System.currentTimeMillis() > lastMoveMs + moveInterval) {
                randomMove = randomRange(0, 8);
                moveInterval = randomRange(500, 3000);
                lastMoveMs = System.currentTimeMillis();
            }
            if (randomMove == 1) {
                targetY += 10;
            }
            if (randomMove == 2) {
                targetX += 10;
                targetY += 10;
            }
            if (randomMove == 3) {
                targetX += 10;
            }
            if (randomMove == 4) {
                targetX += 10;
                targetY -= 10;
            }
            if (randomMove == 5) {
                targetY -= 10;
            }
            if (randomMove == 6) {
                targetX -= 10;
                targetY -= 10;
            }
            if (randomMove == 7) {
                targetX -= 10;
            }
            if (randomMove == 8) {
                targetX -= 10;
                targetY += 10;
            }
            // The duck is kept inside ±500 on both axes.
            if (targetX < -500) {
                targetX = -500;
            }
            if (targetX > 500) {
                targetX = 500;
            }
            if (targetY < -500) {
                targetY = -500;
            }
            if (targetY > 500) {
                targetY = 500;
            }
        }
    }

    /**
     * Score screen for the duck shoot, built like the skittle score.
     */
    private void drawDuckScore(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        drawX = centerX;
        drawY = centerY / 2;
        g.setColor(0);
        g.drawString("Ducks=" + duckCount, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        System.gc();
        if (duckCount > recordDucks) {
            recordDucks = duckCount;
        }
        drawY = centerY;
        g.drawString("Record=" + recordDucks, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        System.gc();
    }

    /**
     * Rebuilt every frame from the current averages and tier. Tiers map to the overlay levels used
     * by drawStandingFigure: 1 → A1 B1, 2 → B1, 3 → none, 4 → B2, 5 → A2 B2.
     */
    private void drawReportCard(Graphics g) {
        drawX = centerX;
        drawY = centerY;
        g.drawImage(backdropImage, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
        drawY = 0;
        g.setColor(0);
        g.drawString("Report Card", drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        System.gc();
        drawY += lineHeight * 2;
        // happinessTier picks the pair of overlay levels that drawStandingFigure and the effect
        // methods read.
        if (happinessTier == 1) {
            reportTierB = 1;
            reportTierA = 1;
        }
        if (happinessTier == 2) {
            reportTierB = 1;
            reportTierA = 0;
        }
        if (happinessTier == 3) {
            reportTierB = 0;
            reportTierA = 0;
        }
        if (happinessTier == 4) {
            reportTierB = 2;
            reportTierA = 0;
        }
        if (happinessTier == 5) {
            reportTierB = 2;
            reportTierA = 2;
        }
        // Positive sentence: each stat whose running average is above 60 adds a word and a comma.
        // temp keeps the length before any word was added.
        textBuffer = "Adam is";
        temp = textBuffer.length();
        if (statAverage[statConfidence] > statHighLimit) {
            textBuffer += " confident,";
        }
        if (statAverage[statAlertness] > statHighLimit) {
            textBuffer += " alert,";
        }
        if (statAverage[statHappiness] > statHighLimit) {
            textBuffer += " happy,";
        }
        if (statAverage[statFitness] > statHighLimit) {
            textBuffer += " healthy,";
        }
        if (statAverage[statCuriosity] > statHighLimit) {
            textBuffer += " inquisitive,";
        }
        if (statAverage[statPatience] > statHighLimit) {
            textBuffer += " patient,";
        }
        // The backslash-p in the string is the paragraph escape handled by drawWrappedText.
        tempText = " \\pUnfortunately Adam";
        // With no positive word, the positive sentence is dropped, and the negative one begins
        // with a newline character in place of the escape.
        if (textBuffer.length() == temp) {
            textBuffer = "";
            tempText = " \nUnfortunately Adam";
        }
        // The trailing comma becomes a full stop.
        if (textBuffer.length() > 0) {
            textBuffer = textBuffer.
                    substring(0, textBuffer.length() - 1) + ".";
        }
        // The last remaining comma becomes " and": " confident, happy," ends as " confident and
        // happy.". A single word has no comma left and is unchanged.
        temp = textBuffer.lastIndexOf(',');
        if (temp > 0) {
            textBuffer = textBuffer.substring(0, temp) +
                    " and" + textBuffer.substring(temp + 1);
        }
        // Negative sentence, built the same way for averages below 30.
        temp = tempText.length();
        if (statAverage[statConfidence] < statLowLimit) {
            tempText += " lacks confidence,";
        }
        if (statAverage[statAlertness] < statLowLimit) {
            tempText += " is a slow learner,";
        }
        if (statAverage[statHappiness] < statLowLimit) {
            tempText += " is quite unhappy,";
        }
        if (statAverage[statFitness] < statLowLimit) {
            tempText += " is unfit ,";
        }
        if (statAverage[statCuriosity] < statLowLimit) {
            tempText += " shows very little interest,";
        }
        if (statAverage[statPatience] < statLowLimit) {
            tempText += " has a short attention span,";
        }
        // With no negative word, the whole negative sentence is dropped, including its opening
        // text.
        if (tempText.length() == temp) {
            tempText = "";
        }
        textBuffer += tempText;

        if (tempText.length() > 0) {
            textBuffer = textBuffer.
                    substring(0, textBuffer.length() - 1) + ".";
        }
        // Only a comma inside the negative part becomes " and". The test compares its index with
        // where tempText starts in textBuffer, whose length the full-stop swap did not change.
        temp = textBuffer.lastIndexOf(',');
        if (temp > textBuffer.length() - tempText.length() && tempText.length() > 0) {
            textBuffer = textBuffer.substring(0, temp) +
                    " and" + textBuffer.substring(temp + 1);
        }
        // The unlock sentence follows after a paragraph break.
        if (unlockLevel == 0) {
            textBuffer += " \\pYou have not unlocked any mini-games yet.";
        }
        if (unlockLevel == 1) {
            textBuffer += " \\pYou have unlocked the Brick Tower mini-game.";
        }
        if (unlockLevel == 2) {
            textBuffer += " \\pYou have unlocked the Brick Tower & Duck Shoot mini-games.";
        }
        if (unlockLevel == 3) {
            textBuffer += " \\pYou have unlocked all the mini-games.";
        }
        // The first page is always drawn, from the drawY just below the title.
        textBuffer = drawWrappedText(g, textBuffer);
        System.gc();
        // drawWrappedText returns what it did not print, so calling it again drops one page per
        // call until skipCount pages are consumed. The backdrop then covers the pages passed.
        if (skipCount > 0) {
            for (int i = 1; i < skipCount; i++) {
                drawY = 24;
                textBuffer = drawWrappedText(g, textBuffer);
                System.gc();
            }
            drawX = centerX;
            drawY = centerY;
            g.drawImage(backdropImage, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(0);
            drawY = 24;
            textBuffer = drawWrappedText(g, textBuffer);
            System.gc();
        }
        textBuffer = null;
        tempText = null;
        System.gc();
    }

    /**
     * Game-over screen: the message and the pet lying down, drawn with the same body and head
     * sprites as drawLyingFigure.
     */
    private void drawGameOver(Graphics g) {
        drawX = centerX;
        drawY = centerY;
        g.drawImage(backdropImage, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
        drawX = centerX;
        drawY = lineHeight;
        g.setColor(0);
        drawWrappedText(g,
                "Adam has gone to heaven. You didn't give him enough attention.");
        System.gc();
        drawX = centerX;
        drawY = centerY + centerY / 4;
        drawSpriteCentered(g, gameSprites[frameLie], 0, 0, spriteWidthD,
                spriteHeightA, drawX, drawY);
        drawX -= bodyHeightB - smallGap;
        drawSpriteCentered(g, gameSprites[frameHurt], 176 + bodyHeightB / 3 * 2, 0,
                bodyHeightB / 3, bodyHeightB, drawX, drawY);
    }

    /**
     * Main pet screen. It draws the pet for the current action or for sleep, then the activity
     * carousel and the clock. It decays the stats every 20 s, and at a day boundary it processes
     * every day passed and opens the report card.
     */
    private void drawPlayfield(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Medicine wakes the pet and plays the waking animation (mode 1). With sleepTimer back at
        // 0, none of the branches below draws anything more for it.
        if (currentAction == stateMedicine) {
            sleepTimer = 0;
            drawLyingFigure(g, 1);
        }
        // Asleep: the lying figure with its fixed sleeping head (mode 3).
        if (sleepTimer > 0) {
            drawLyingFigure(g, 3);
        } else {//alive
            // Idle (0) and the feed, sleep, play and bath actions (8..11) use the standing figure.
            if (currentAction < stateTrain) {
                drawStandingFigure(g);
            }
            // Train shows the lying-down animation, which ends by setting sleepTimer.
            if (currentAction == stateTrain) {
                drawLyingFigure(g, 0);
            }
            // Toy actions 16..19 use the standing figure plus the toy overlay, with the mood
            // capped at moodHappy (1).
            if (currentAction >= stateDuck && currentAction <= stateSkittle) {
                if (moodMode > moodHappy) {
                    moodMode = moodHappy;
                }
                drawStandingFigure(g);
                drawToyEffects(g);
            }
            // Yard plays its five-frame effect for 8 cycles.
            if (currentAction == stateYard) {
                drawTiredEffects(g);
            }
            // House: animStep starts at 1 and rises at each cycle wrap. Steps 1..6 show the health
            // effect and step 7 the duck effect for the final cycle. The wrap into step 8 also
            // ends the action (animTicksLeft 7 → 0), and animStep is then reset.
            if (currentAction == stateHouse) { //animation
                if (animStep < 7 && animStep > 0) {
                    drawHealthEffects(g);
                }
                if (animStep > 6 && daysPlayed > 0) {
                    drawDuckEffects(g);
                }
                if (animStep > 7) {
                    animStep = 0;
                }

            }
            // Bed shows the health effect for its 8 cycles.
            if (currentAction == stateBed) { //animation
                drawHealthEffects(g);
            }
        }
        drawMenuIcons(g);
        drawMenuBar(g);
        // The clock is centred at 3/16 of the width: on a 176-px screen that is 88 - 44 - 11 = 33.
        drawX = centerX - centerX / 2 - centerX / 8;
        drawY = 0;
        g.setColor(0);
        g.drawString(formatTime(0), drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        System.gc();
        // decayStats runs only here and in loadGame. Time spent on other screens is therefore not
        // decayed; the next playfield paint takes just one step.
        if (System.currentTimeMillis() > lastDecayMs + decayIntervalMs) {
            lastDecayMs = System.currentTimeMillis();
            decayStats();
        }
        // Passing the day boundary resets the report paging and counts every day passed, so after
        // two days closed the loop runs twice.
        if (System.currentTimeMillis() > dayDeadline) {
            skipCount = 0;
            while (System.currentTimeMillis() > dayDeadline) {
                ageTicks++;
                // Every seventh day the averages are computed, the tier moves, daysPlayed advances
                // (capped at 4, the decay table's last column) and unlocks are checked. From
                // daysPlayed 0 with tier 3: day 7 raises daysPlayed to 1. Day 14 finds it at 1, so
                // the tier does not change, raises it to 2 and unlocks Brick Tower.
                if (ageTicks % 7 == 0) {
                    updateStats();
                    temp = (statAverage[statConfidence] + statAverage[statAlertness] +
                            statAverage[statHappiness] + statAverage[statFitness] +
                            statAverage[statCuriosity] + statAverage[statPatience]) / 6;
                    // Once daysPlayed is past 1, an overall average above 60 lowers the tier
                    // toward 1 and one below 30 raises it toward 5.
                    if (daysPlayed > 1) {
                        if (temp > statHighLimit) {
                            happinessTier--;
                        }
                        if (temp < statLowLimit) {
                            happinessTier++;
                        }
                    }
                    if (happinessTier < 1) {
                        happinessTier = 1;
                    }
                    if (happinessTier > 5) {
                        happinessTier = 5;
                    }
                    daysPlayed++;
                    if (daysPlayed > 4) {
                        daysPlayed = 4;
                    }
                    if (daysPlayed > 1 && happinessTier < 4 && unlockLevel == 0) {
                        unlockLevel++;
                    }
                    if (daysPlayed > 2 && happinessTier < 3 && unlockLevel == 1) {
                        unlockLevel++;
                    }
                    if (daysPlayed > 3 && happinessTier < 3 && unlockLevel == 2) {
                        unlockLevel++;
                    }
                }
                dayDeadline += 86400000L;
            }
            // The report card opens after every boundary, not only on the seventh day.
            screen = 11;
        }
    }

    /**
     * Runs from Display.callSerially after each paint and asks for the next one.
     */
    public final void run() {
        repaint();
    }

    /**
     * Clears running; the 0 key calls this.
     */
    public final void stopLoop() {
        running = false;
    }

    /**
     * Handles all keys according to the current screen. LEFT and RIGHT move the home and activity
     * carousels or steer the duck crosshair. UP and DOWN nudge the skittle depth or steer the
     * crosshair, and FIRE does each screen's main action. The screens read the changed fields at
     * the next paint.
     */
    public final void keyPressed(int keyCode) {
        char c = (char) keyCode;
        // MIDP key codes for the digit keys equal their character codes, so this matches the 0
        // key.
        if (c == '0') {
            stopLoop();
        }
        if (getGameAction(keyCode) == Canvas.LEFT) {
            if (screen == 3) {
                cursorPrevIndex = homeMenuIndex;
                homeMenuIndex--;
                // The new item slides in from the left edge while the old one, drawn at
                // cursorTargetX, leaves from the centre.
                cursorX = 0;
                cursorTargetX = centerX;
                if (homeMenuIndex < 0) {
                    homeMenuIndex = 3;
                }
            }
            if (screen == 9) {
                ballSpeedX = 0;
            }
            // The activity menu is five rings of ids: 0..2, 4..6, 8..14, 16..20 and 22..25.
            // Stepping past either end of a ring wraps to its other end; left from 8 gives 7,
            // which becomes 14.
            if (screen == 13) {
                cursorPrevIndex = activityMenuIndex;
                activityMenuIndex--;
                cursorX = 0;
                cursorTargetX = centerX;
                if (activityMenuIndex < 0) {
                    activityMenuIndex = 2;
                }
                if (activityMenuIndex == 3) {
                    activityMenuIndex = 6;
                }
                if (activityMenuIndex == 7) {
                    activityMenuIndex = 14;
                }
                if (activityMenuIndex == 15) {
                    activityMenuIndex = 20;
                }
                if (activityMenuIndex == 21) {
                    activityMenuIndex = 25;
                }
                // From daysPlayed 2 on, highlighting an item lets the pet react to how often it
                // was used this quarter hour.
                if (daysPlayed > 1) {
                    reactToUsage();
                }
            }
        }
        // The new item enters from the right edge; the rings wrap as for LEFT.
        if (getGameAction(keyCode) == Canvas.RIGHT) {
            if (screen == 3) {
                cursorPrevIndex = homeMenuIndex;
                homeMenuIndex++;
                cursorX = screenWidth;
                cursorTargetX = centerX;
                if (homeMenuIndex > 3) {
                    homeMenuIndex = 0;
                }
            }
            if (screen == 9) {
                ballSpeedX = 1;
            }
            if (screen == 13) {
                cursorPrevIndex = activityMenuIndex;
                activityMenuIndex++;
                cursorX = screenWidth;
                cursorTargetX = centerX;
                if (activityMenuIndex == 3) {
                    activityMenuIndex = 0;
                }
                if (activityMenuIndex == 7) {
                    activityMenuIndex = 4;
                }
                if (activityMenuIndex == 15) {
                    activityMenuIndex = 8;
                }
                if (activityMenuIndex == 21) {
                    activityMenuIndex = 16;
                }
                if (activityMenuIndex == 26) {
                    activityMenuIndex = 22;
                }
                if (daysPlayed > 1) {
                    reactToUsage();
                }
            }
        }
        // On the skittle screen UP and DOWN change the ball's depth by one. On the duck screen
        // they set the crosshair's vertical direction.
        if (getGameAction(keyCode) == Canvas.UP) {
            if (screen == 5) {
                ballSize++;
            }
            if (screen == 9) {
                ballSpeedY = 1;
            }
        }
        if (getGameAction(keyCode) == Canvas.DOWN) {
            if (screen == 5) {
                ballSize--;
            }
            if (screen == 9) {
                ballSpeedY = 0;
            }
        }
        // FIRE. The else-if chain tests screen before any branch changes it, so one press acts on
        // one screen only.
        if (getGameAction(keyCode) == Canvas.FIRE) {
            // Skips the splash, freeing the splash sheet; the next branch skips the intro.
            if (screen == 0) {
                gameSheet = null;
                System.gc();
                fadeFrame = 0;
                screen = 1;
            } else if (screen == 1) {
                gameSheet = null;
                System.gc();
                screen = 2;
            } else if (screen == 2) {
            } else if (screen == 3) {
                // Home item 0 stops the music and opens the activity menu. Item 1 opens the
                // instructions, zeroing skipCount and temp as drawInstructions expects.
                if (homeMenuIndex == 0) {
                    try {
                        if (rabbitMusic != null) {
                            rabbitMusic.stop();
                        }
                    } catch (Exception e) {
                    }
                    screen = 13;
                }
                if (homeMenuIndex == 1) {
                    skipCount = 0;
                    temp = 0;
                    screen = 4;
                }
                // Volume steps through 0, 25, 50, 75, 100 and back to 0; after each change to a
                // non-zero level the music is restarted.
                if (homeMenuIndex == 2) {
                    volumeLevel += 25;
                    if (volumeLevel > 100) {
                        volumeLevel = 0;
                    }
                    try {
                        if (rabbitVolume != null) {
                            rabbitVolume.setLevel(volumeLevel);
                        }
                    } catch (Exception e) {
                    }
                    if (volumeLevel > 0) {
                        try {
                            if (rabbitMusic != null) {
                                rabbitMusic.stop();
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (rabbitMusic != null) {
                                rabbitMusic.start();
                            }
                        } catch (Exception e) {
                            volumeLevel = 0;
                        }
                    }
                }
                // Stops the music and exits through MidletControl without saving.
                if (homeMenuIndex == 3) {
                    try {
                        if (rabbitMusic != null) {
                            rabbitMusic.stop();
                        }
                    } catch (Exception e) {
                    }
                    MidletControl.exitApp(4);
                }
            } else if (screen == 4) {
                // Another page if text remained. Otherwise back to the home menu, with the full
                // text reloaded because drawInstructions consumed it page by page.
                if (textOverflow) {
                    skipCount++;
                } else {
                    skipCount = 0;
                    instructions = readResourceText("ins.utf");
                    screen = 3;
                }
            } else if (screen == 5) {
                // Each press moves the skittle throw to its next phase.
                gameMode++;
            } else if (screen == 6) {
                // Back to the activity menu with the Skittles item highlighted.
                activityMenuIndex = stateSkittles;
                screen = 13;
            } else if (screen == 7) {
                // Drops the moving brick. brickCount counts it, and ballSpeedX and ballSpeedY add
                // up how far each drop lay from the centre (x from 0, depth from 200). The history
                // shifts one slot down, losing slot 9, and a new random brick enters slot 0. Once
                // either total passes ±64 the tower falls: drops at x 40 then x 30 total 70 and
                // end the game after two bricks.
                brickCount++;
                ballSpeedX += objX[0];
                ballSpeedY += (objHeight[0] - 200);
                for (int i = 9; i > 0; i--) {
                    objX[i] = objX[i - 1];
                    objY[i] = objY[i - 1];
                    objHeight[i] = objHeight[i - 1];
                }
                objY[0] = randomRange(1, 4);
                objX[0] = randomRange(-64, 64);
                objHeight[0] = randomRange(136, 264);
                if (ballSpeedY > 64 || ballSpeedX > 64 || ballSpeedY < -64 || ballSpeedX < -64) {
                    screen = 8;
                }
            } else if (screen == 8) {
                activityMenuIndex = stateBrickTower;
                screen = 13;
            } else if (screen == 9) {
                brickCount++;
                roundCount++;
                if (brickCount > 9) {
                    brickCount = 0;
                }
                objX[brickCount] = ballX;
                objY[brickCount] = ballY;
                objHeight[brickCount] = 0;
                if (roundCount > 50) {
                    screen = 10;
                }
            } else if (screen == 10) {
                activityMenuIndex = stateDuckShoot;
                screen = 13;
            } else if (screen == 11) {
                if (textOverflow) {
                    skipCount++;
                } else {
                    skipCount = 0;
                    dayDeadline = System.currentTimeMillis() + 86400000L;
                    screen = 13;
                }
            } else if (screen == 12) {
                resetGame();
                screen = 3;
            } else if (screen == 13) {
                // Medicine is accepted only while the train action runs. Sleep past maxAgeMs
                // shortens the next allowance by the time overslept; else it is 10 h again.
                if (currentAction == stateTrain && activityMenuIndex == stateMedicine) {
                    currentAction = stateMedicine;
                    animFrame = 7;
                    animTicksLeft = 5;
                    stats[statFitness] += statMediumStep;
                    stats[statPatience] += statLargeStep;
                    maxAgeMs = sleepTimer > maxAgeMs
                            ? maxAgeMs - (sleepTimer - maxAgeMs) : 36000000L;
                }
                // Bath, only when idle. A patience above 60 costs 10 confidence and 1 patience;
                // otherwise both rise by 5. Happiness always drops by 10, and missedActions counts
                // down.
                if (activityMenuIndex == stateBath && currentAction == 0) {
                    currentAction = stateBath;
                    animFrame = 25;
                    animTicksLeft = 3;
                    if (stats[statPatience] > statHighLimit) {
                        stats[statConfidence] -= statLargeStep;
                        stats[statPatience] = stats[statPatience] - statSmallStep;
                    } else {
                        stats[statConfidence] += statMediumStep;
                        stats[statPatience] = stats[statPatience] + statMediumStep;
                    }
                    stats[statHappiness] -= statLargeStep;
                    missedActions--;
                    if (missedActions < 0) {
                        missedActions = 0;
                    }
                    // penaltyFlag is set once missedActions is back at 0 after daysPlayed 2. This
                    // keeps the check below from charging a penalty on this same press.
                    if (missedActions == 0 && daysPlayed > 2) {
                        penaltyFlag = 1;
                    }
                }
                // Play, only when idle. It ends the mood 4 and 5 reactions (moodMode > 3 becomes
                // 0), changes four stats and counts the hundreds digit of this quarter hour's
                // cell.
                if (activityMenuIndex == statePlay && currentAction == 0) {
                    if (moodMode > 3) {
                        moodMode = 0;
                    }
                    currentAction = statePlay;
                    animFrame = 2;
                    animTicksLeft = 16;
                    stats[statConfidence] += statMediumStep;
                    stats[statAlertness] -= statSmallStep;
                    stats[statHappiness] += statMediumStep;
                    stats[statPatience] += statMediumStep;
                    // Both calls write temp, but the assignment comes after them, leaving the cell
                    // index for tallyCell to read; 13:40 gives 13 × 4 + 2 = 54.
                    temp = currentHour() * 4 + currentMinute() / 15;
                    // A full digit (9) first goes through tallyCell, which lowers every non-zero
                    // digit by one. The digit is then 8, and the next line adds it back to 9.
                    if (digitAt(scores[temp], 100) == 9) {
                        tallyCell();
                    }
                    if (digitAt(scores[temp], 100) < 9) {
                        scores[temp] += 100;
                    }
                    missedActions--;
                    if (missedActions < 0) {
                        missedActions = 0;
                    }
                    if (missedActions == 0 && daysPlayed > 2) {
                        penaltyFlag = 1;
                    }
                }
                // animDelayMs is 40 only right after reactToUsage saw a digit of 0 or 9 for the
                // highlighted item. In that case, from daysPlayed 3 on, two missed actions are
                // charged. The gate below then blocks every other activity until baths or play
                // bring missedActions back to 0.
                if (animDelayMs == 40 && missedActions == 0 && penaltyFlag == 0 && daysPlayed > 2) {
                    missedActions += 2;
                }
                // Sleep, feed, train, the toys and the mini-games all need missedActions 0 and no
                // running action.
                if (missedActions == 0 && currentAction == 0) {
                    // Sleep counts the tens digit, feed the ones and train the thousands. Duck,
                    // brick, home and skittle share the ten-thousands digit.
                    if (activityMenuIndex == stateSleep) {
                        currentAction = stateSleep;
                        animFrame = 7;
                        animTicksLeft = 4;
                        stats[statFitness] += statMediumStep;
                        temp = currentHour() * 4 + currentMinute() / 15;
                        if (digitAt(scores[temp], 10) == 9) {
                            tallyCell();
                        }
                        if (digitAt(scores[temp], 10) < 9) {
                            scores[temp] += 10;
                        }
                    }
                    if (activityMenuIndex == stateFeed) {
                        if (moodMode > 3) {
                            moodMode = 0;
                        }
                        currentAction = stateFeed;
                        animFrame = 7;
                        animTicksLeft = 4;
                        stats[statFitness] += statMediumStep;
                        temp = currentHour() * 4 + currentMinute() / 15;
                        if (digitAt(scores[temp], 1) == 9) {
                            tallyCell();
                        }
                        if (digitAt(scores[temp], 1) < 9) {
                            scores[temp] += 1;
                        }
                    }
                    if (activityMenuIndex == stateTrain) {
                        currentAction = stateTrain;
                        animFrame = 7;
                        animTicksLeft = 5;
                        temp = currentHour() * 4 + currentMinute() / 15;
                        if (digitAt(scores[temp], 1000) == 9) {
                            tallyCell();
                        }
                        if (digitAt(scores[temp], 1000) < 9) {
                            scores[temp] += 1000;
                        }
                    }
                    if (activityMenuIndex == stateDuck) {
                        currentAction = stateDuck;
                        animFrame = 7;
                        animTicksLeft = 5;
                        stats[statConfidence] += statSmallStep;
                        stats[statAlertness] += statMediumStep;
                        stats[statHappiness] += statMediumStep;
                        stats[statCuriosity] += statMediumStep;
                        temp = currentHour() * 4 + currentMinute() / 15;
                        if (digitAt(scores[temp], 10000) == 9) {
                            tallyCell();
                        }
                        if (digitAt(scores[temp], 10000) < 9) {
                            scores[temp] += 10000;
                        }
                    }
                    if (activityMenuIndex == stateBrick) {
                        currentAction = stateBrick;
                        animFrame = 7;
                        animTicksLeft = 5;
                        stats[statConfidence] += statSmallStep;
                        stats[statAlertness] += statMediumStep;
                        stats[statHappiness] += statMediumStep;
                        stats[statCuriosity] += statMediumStep;
                        temp = currentHour() * 4 + currentMinute() / 15;
                        if (digitAt(scores[temp], 10000) == 9) {
                            tallyCell();
                        }
                        if (digitAt(scores[temp], 10000) < 9) {
                            scores[temp] += 10000;
                        }
                    }
                    if (activityMenuIndex == stateHome) {
                        currentAction = stateHome;
                        animFrame = 7;
                        animTicksLeft = 5;
                        stats[statConfidence] += statSmallStep;
                        stats[statAlertness] += statMediumStep;
                        stats[statHappiness] += statMediumStep;
                        stats[statCuriosity] += statMediumStep;
                        temp = currentHour() * 4 + currentMinute() / 15;
                        if (digitAt(scores[temp], 10000) == 9) {
                            tallyCell();
                        }
                        if (digitAt(scores[temp], 10000) < 9) {
                            scores[temp] += 10000;
                        }
                    }
                    if (activityMenuIndex == stateSkittle) {
                        currentAction = stateSkittle;
                        animFrame = 3;
                        animTicksLeft = 5;
                        stats[statConfidence] += statSmallStep;
                        stats[statAlertness] += statMediumStep;
                        stats[statHappiness] += statMediumStep;
                        stats[statCuriosity] += statMediumStep;
                        temp = currentHour() * 4 + currentMinute() / 15;
                        if (digitAt(scores[temp], 10000) == 9) {
                            tallyCell();
                        }
                        if (digitAt(scores[temp], 10000) < 9) {
                            scores[temp] += 10000;
                        }
                    }
                    // Each mini-game needs its unlockLevel (Skittles 3, Brick Tower 1, Duck Shoot
                    // 2), matching the LOCKED labels in drawMenuIcons. Each resets its own state
                    // before switching screens.
                    if (activityMenuIndex == stateSkittles && unlockLevel > 2) {
                        temp = currentHour() * 4 + currentMinute() / 15;
                        if (digitAt(scores[temp], 100000) == 9) {
                            tallyCell();
                        }
                        if (digitAt(scores[temp], 100000) < 9) {
                            scores[temp] += 100000;
                        }
                        // Stands every pin (any positive value) and puts the ball on the centre
                        // line at depth 30 for the first throw.
                        for (int i = 0; i < targetAlive.length; i++) {
                            targetAlive[i] = 8;
                        }
                        animDelayMs = 50;
                        roundCount = 0;
                        ballX = 0;
                        ballY = -84;
                        ballSize = 30;
                        ballScale = 1;
                        stats[statConfidence] += statLargeStep;
                        stats[statAlertness] += statMediumStep;
                        stats[statHappiness] += statLargeStep;
                        stats[statCuriosity] += statLargeStep;
                        screen = 5;
                    }
                    if (activityMenuIndex == stateBrickTower && unlockLevel > 0) {
                        temp = currentHour() * 4 + currentMinute() / 15;
                        if (digitAt(scores[temp], 100000) == 9) {
                            tallyCell();
                        }
                        if (digitAt(scores[temp], 100000) < 9) {
                            scores[temp] += 100000;
                        }
                        brickCount = 0;
                        animDelayMs = 50;
                        // Clears all ten slots, since targetAlive.length equals the slot arrays'
                        // length. It then leaves one base brick at depth 200 in slot 1, so the
                        // tower starts from a single brick.
                        for (int i = 0; i < targetAlive.length; i++) {
                            objX[i] = 0;
                            objY[i] = 0;
                            objHeight[i] = 0;
                        }
                        objHeight[1] = 200;
                        objY[0] = randomRange(1, 4);
                        objY[1] = randomRange(1, 4);
                        ballSpeedX = 0;
                        ballSpeedY = 0;
                        stats[statConfidence] += statLargeStep;
                        stats[statAlertness] += statMediumStep;
                        stats[statHappiness] += statLargeStep;
                        stats[statCuriosity] += statLargeStep;
                        screen = 7;
                    }
                    if (activityMenuIndex == stateDuckShoot && unlockLevel > 1) {
                        temp = currentHour() * 4 + currentMinute() / 15;
                        if (digitAt(scores[temp], 100000) == 9) {
                            tallyCell();
                        }
                        if (digitAt(scores[temp], 100000) < 9) {
                            scores[temp] += 100000;
                        }
                        ballX = 0;
                        ballY = 0;
                        ballSpeedY = 0;
                        ballSpeedX = 0;
                        animDelayMs = 50;
                        for (int i = 0; i < targetAlive.length; i++) {
                            // Depth 1000 parks every shot past the hit depth of 300.
                            objHeight[i] = 1000;
                        }
                        roundCount = 0;
                        duckCount = 0;
                        stats[statConfidence] += statLargeStep;
                        stats[statAlertness] += statMediumStep;
                        stats[statHappiness] += statLargeStep;
                        stats[statCuriosity] += statLargeStep;
                        screen = 9;
                    }
                    // Cleared whenever the idle gate was passed, whether or not an item started.
                    penaltyFlag = 0;
                }
                temp = currentHour() * 4 + currentMinute() / 15;
                advanceMenu();
            }
        }
    }

    /**
     * Opens the save store, creating it when absent. A new, empty store gets a one-space
     * placeholder record so that record 1 exists, and false is returned to tell loadGame there is
     * nothing to read; otherwise the result is true.
     */
    private boolean openSaveStore() {
        boolean done = true;
        try {
            saveStore = RecordStore.openRecordStore("adamSave", true);
            if (saveStore.getNumRecords() == 0) {
                writeSave(" ");
                done = false;
            }
        } catch (Exception e) {
            System.out.println("RMS ERROR " + e.toString());
        }
        return done;
    }

    private void closeSaveStore() {
        try {
            saveStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("close " + e.toString());
        }
    }

    /**
     * Writes the save into record 1: added when the store is empty (a new store's first record id
     * is 1), replaced otherwise. This overload stores the string's bytes in the platform encoding.
     */
    private void writeSave(String rmsRecord) {
        byte[] data = rmsRecord.getBytes();
        try {
            if (saveStore.getNumRecords() == 0) {
                saveStore.addRecord(data, 0, data.length);
            } else {
                saveStore.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            System.out.println("write " + e.toString());
        }
    }

    /**
     * The same for raw bytes; saveGame uses this one.
     */
    private void writeSave(byte[] data) {
        try {
            if (saveStore.getNumRecords() == 0) {
                saveStore.addRecord(data, 0, data.length);
            } else {
                saveStore.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            System.out.println("write " + e.toString());
        }
    }

    /**
     * Returns record 1 in an array of its size, at least one byte. When the store is empty or
     * reading fails it returns a single zero byte.
     */
    private byte[] readSave() {
        byte[] data = new byte[1];
        try {
            if (saveStore.getNumRecords() > 0) {
                if (saveStore.getRecordSize(1) > data.length) {
                    data = new byte[saveStore.getRecordSize(1)];
                }
                saveStore.getRecord(1, data, 0);
            }
        } catch (Exception e) {
            System.out.println("read " + e.toString());
        }
        return data;
    }

    /**
     * Nearest-neighbour resize in two passes, columns then rows, using 16.16 fixed-point steps.
     * Each output column or row is drawn by clipping to a 1-px strip and shifting the source under
     * it. Widening 100 px to 200 px gives scale_x 32768 (0.5), so source columns 0, 0, 1, 1, 2 and
     * so on fill the output. A size below 1 returns the source unchanged.
     */
    private static Image scaleImage(Image src, int newWidth, int newHeight) {
        if (newWidth < 1) {
            return src;
        }
        if (newHeight < 1) {
            return src;
        }
        int width = src.getWidth();
        int height = src.getHeight();

        Image tmp;
        Graphics g;
        int scale_x, x0, y0, scale_y;
        // Both images made here are mutable, and MIDP fills a new mutable image with white, so
        // transparent source pixels come out white.
        tmp = Image.createImage(newWidth, height);
        g = tmp.getGraphics();
        scale_x = (width << 16) / newWidth;
        x0 = scale_x >> 1;
        for (int x = 0; x < newWidth; x++) {
            g.setClip(x, 0, 1, height);
            g.drawImage(src, x - (x0 >> 16), 0, Graphics.LEFT | Graphics.TOP);
            x0 += scale_x;
        }
        Image dst;

        dst = Image.createImage(newWidth, newHeight);
        g = dst.getGraphics();
        scale_y = (height << 16) / newHeight;
        y0 = scale_y >> 1;
        for (int y = 0; y < newHeight; y++) {
            g.setClip(0, y, newWidth, 1);
            g.drawImage(tmp, 0, y - (y0 >> 16), Graphics.LEFT | Graphics.TOP);
            y0 += scale_y;
        }
        return dst;
    }

    /**
     * Draws the src_w × src_h region at (src_x, src_y) of a sheet, centred on (dest_x, dest_y). It
     * clips to the destination rectangle and draws the whole sheet shifted so the region lands
     * inside it. Afterwards the clip is widened to 1000 × 1000 px, replacing any clip the caller
     * had.
     */
    private static void drawSpriteCentered(Graphics g, Image image, int src_x, int src_y, int src_w, int src_h, int dest_x, int dest_y) {
        int dx = dest_x - (src_w >> 1);
        int dy = dest_y - (src_h >> 1);
        g.setClip(dx, dy, src_w, src_h);
        g.drawImage(image, dx - src_x, dy - src_y,
                Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, 1000, 1000);
    }

    /**
     * Reads a whole resource into memory in 512-byte chunks and decodes it with the platform's
     * default encoding. A missing resource gives a null stream, which ends in the catch and yields
     * an empty string.
     */
    private String readResourceText(String path) {
        InputStream stream = this.getClass().getResourceAsStream(path);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
        byte[] chunk = new byte[512];
        try {
            int n;
            while ((n = stream.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            stream.close();
        } catch (Exception e) {
        }
        return buffer.toString();
    }

    /**
     * Random int from lowest to highest, both included. The remainder of nextInt by the range size
     * lies in -(size - 1)..size - 1, and Math.abs folds it to 0..size - 1, so randomRange(1, 4)
     * gives 1..4.
     */
    private int randomRange(int lowest, int highest) {
        return Math.abs(rng.nextInt() % (highest - lowest + 1)) + lowest;
    }

    /**
     * Hour of the day in the phone's time zone; also overwrites temp.
     */
    private int currentHour() {
        temp = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return temp;
    }

    /**
     * Minute of the hour; also overwrites temp.
     */
    private int currentMinute() {
        temp = Calendar.getInstance().get(Calendar.MINUTE);
        return temp;
    }

    /**
     * Clock text. kind 0 gives 12-hour time with am/pm, where hours 0 and 12 print as 12: 13:05
     * becomes "1:05 pm" and 0:30 "12:30 am". Any other kind gives 24-hour "13:05". The text is
     * built in textBuffer, and temp is overwritten.
     */
    private String formatTime(int kind) {
        if (kind == 0) {
            textBuffer = "" + (currentHour() % 12) + ":";
            if (currentHour() == 0 || currentHour() == 12) {
                textBuffer = "12:";
            }
            if (currentMinute() < 10) {
                textBuffer += "0";
            }
            textBuffer += currentMinute();
            if (currentHour() >= 12) {
                textBuffer += " pm";
            } else {
                textBuffer += " am";
            }
        } else {
            textBuffer = "" + currentHour() + ":";
            if (currentMinute() < 10) {
                textBuffer += "0";
            }
            textBuffer += currentMinute();
        }
        return textBuffer;
    }

    /**
     * Decimal digit of value at place divisor (1, 10, 100 and so on): (4321 % 1000 - 4321 % 100) /
     * 100 = (321 - 21) / 100 = 3.
     */
    private static int digitAt(int value, int divisor) {
        return (value % (divisor * 10) - value % divisor) / divisor;
    }

    // Clears every digit of the current quarter-hour cell once one activity counter is full.
    private void tallyCell() {
        // Reads the cell index from temp, which the caller sets just before. Each test lowers a
        // non-zero digit by one unit of its place: cell 905 becomes 804, and the play press that
        // called it then adds 100, giving 904.
        if (digitAt(scores[temp], 1) > 0) {
            scores[temp]--;
        }
        if (digitAt(scores[temp], 10) > 0) {
            scores[temp] -= 10;
        }
        if (digitAt(scores[temp], 100) > 0) {
            scores[temp] -= 100;
        }
        if (digitAt(scores[temp], 1000) > 0) {
            scores[temp] -= 1000;
        }
        if (digitAt(scores[temp], 10000) > 0) {
            scores[temp] -= 10000;
        }
        if (digitAt(scores[temp], 100000) > 0) {
            scores[temp] -= 100000;
        }
    }

    /**
     * Draws the pet lying down: the body sprite, then a head frame chosen from animFrame. Mode 0
     * is train: each of its five cycles is slower (80, 160, 320, 640, 1280 ms), the head frames
     * narrow toward 4, and the last cycle sets sleepTimer to 1. Mode 1 is medicine, the same in
     * reverse with sleepTimer held at 0. Mode 3 is sleep: animFrame is pinned at 5, so the cycle
     * never wraps and the head stays at frame 4.
     */
    private void drawLyingFigure(Graphics g, int mode) {
        drawX = centerX - smallGap;
        drawY = menuBaseY - bodyTopY;
        drawSpriteCentered(g, gameSprites[frameLie], 0, 0, spriteWidthD,
                spriteHeightA, drawX, drawY);
        drawX -= bodyHeightB - smallGap;
        // temp takes the head frame before tickAnimation moves animFrame; the clamps below replace
        // it during the slower cycles.
        temp = animFrame;
        if (mode == 0) {
            animDelayMs = 80;
            if (animTicksLeft == 4) {
                animDelayMs = 80 * 2;
            }
            if (animTicksLeft == 3) {
                animDelayMs = 80 * 4;
                if (animFrame < 2) {
                    temp = 2;
                }
                if (animFrame > 6) {
                    temp = 6;
                }
            }
            if (animTicksLeft == 2) {
                animDelayMs = 80 * 8;
                if (animFrame < 3) {
                    temp = 3;
                }
                if (animFrame > 5) {
                    temp = 5;
                }
            }
            if (animTicksLeft == 1) {
                animDelayMs = 80 * 16;
                if (animFrame < 4) {
                    temp = 4;
                }
                if (animFrame > 5) {
                    temp = 4;
                }
                sleepTimer = 1;
            }
        }
        if (mode == 1) {
            sleepTimer = 0;
            animDelayMs = 80 * 16;
            if (animTicksLeft == 5) {
                if (animFrame > 4) {
                    temp = 4;
                }
                if (animFrame < 2) {
                    temp = 2;
                }
            }
            if (animTicksLeft == 4) {
                animDelayMs = 80 * 8;
                if (animFrame > 5) {
                    temp = 5;
                }
                if (animFrame < 2) {
                    temp = 2;
                }
            }
            if (animTicksLeft == 3) {
                animDelayMs = 80 * 4;
                if (animFrame > 6) {
                    temp = 6;
                }
                if (animFrame < 1) {
                    temp = 1;
                }
            }
            if (animTicksLeft == 2) {
                animDelayMs = 80 * 2;
            }
            if (animTicksLeft == 1) {
                animDelayMs = 80;
            }
        }
        if (mode == 3) {
            animFrame = 5;
        }
        tickAnimation(7);
        // While asleep, including the paints in which train's last cycle started sleep, the head
        // is always frame 4.
        if (sleepTimer > 0) {
            temp = 4;
        }
        // Head frames: 6 or 2 use the first third of the head strip, 5 or 3 the second, 4 the
        // last; other values draw no head.
        if (temp == 6 || temp == 2) {
            drawSpriteCentered(g, gameSprites[frameHurt], spriteWidthD, 0,
                    bodyHeightB / 3, bodyHeightB, drawX + 1, drawY);
        }
        if (temp == 5 || temp == 3) {
            drawSpriteCentered(g, gameSprites[frameHurt],
                    spriteWidthD + bodyHeightB / 3, 0, bodyHeightB / 3,
                    bodyHeightB, drawX + 1, drawY);
        }
        if (temp == 4) {
            drawSpriteCentered(g, gameSprites[frameHurt],
                    spriteWidthD + bodyHeightB / 3 * 2, 0, bodyHeightB / 3,
                    bodyHeightB, drawX + 1, drawY);
        }
    }

    /**
     * Draws a framed gradient bar at drawX/drawY and fills it to amount percent. It is horizontal
     * when size > height and vertical, filling from the bottom, when size < height. The colour
     * runs from color1 to color2 over the first half and from there toward color3 over the second.
     * size and height must both be at least 2, because every call divides by size >> 1 and height
     * >> 1.
     */
    private void drawStatBar(Graphics g, int color1, int color2, int color3, int size, int height, int amount) {
        g.setColor(color1);
        int r2 = g.
                getRedComponent();
        int g2 = g.
                getGreenComponent();
        int b2 = g.
                getBlueComponent();
        g.setColor(color2);
        int r3 = g.
                getRedComponent();
        int g3 = g.
                getGreenComponent();
        int b3 = g.
                getBlueComponent();
        int d = (r3 - r2) / (size >> 1);
        int d1 = (g3 - g2) / (size >> 1);
        int d2 = (b3 - b2) / (size >> 1);
        if (size < 0) {
            size = 0;
        }
        // Black fill, then a white 1-px frame around it.
        g.setColor(0);
        for (int o = 0; o < height; o++) {
            g.drawLine(drawX, drawY + (o + 1),
                    drawX + size, drawY + (o + 1));
        }
        g.setColor(0xFFFFFF);
        g.drawLine(drawX, drawY, drawX + size, drawY);
        g.drawLine(drawX, drawY + height + 1, drawX + size,
                drawY + height + 1);
        g.drawLine(drawX, drawY + 1, drawX, drawY + height + 1);
        g.drawLine(drawX + size, drawY + 1, drawX + size, drawY +
                height + 1);
        temp = (color1 - color2) / (size >> 1);
        if (size > height) {
            // The filled width and the column test use absolute x, so the fill starts at x 0; both
            // horizontal callers pass drawX 0. Loading at 33% on a 176-px screen fills 176 × 33 /
            // 100 = 58 columns.
            amount = size * amount / 100;
            for (int o = drawX; o < drawX + size; o++) {
                g.setColor(r2, g2, b2);
                if (o < amount) {
                    g.drawLine(o, drawY, o, drawY + height);
                }
                r2 += d;
                g2 += d1;
                b2 += d2;
                if (r2 > 255) {
                    r2 = 255;
                }
                if (g2 > 255) {
                    g2 = 255;
                }
                if (b2 > 255) {
                    b2 = 255;
                }
                if (r2 < 0) {
                    r2 = 0;
                }
                if (g2 < 0) {
                    g2 = 0;
                }
                if (b2 < 0) {
                    b2 = 0;
                }
                // At the middle column the colour step is recomputed from the current colour
                // toward color3.
                if (o == size >> 1) {
                    g.setColor(color3);
                    r3 = g.getRedComponent();
                    g3 = g.
                            getGreenComponent();
                    b3 = g.
                            getBlueComponent();
                    d = (r3 - r2) / (size >> 1);
                    d1 = (g3 - g2) / (size >> 1);
                    d2 = (b3 - b2) / (size >> 1);
                }
            }
        }
        g.setColor(color2);
        r3 = g.getRedComponent();
        g3 = g.
                getGreenComponent();
        b3 = g.
                getBlueComponent();
        d = (r3 - r2) / (height >> 1);
        d1 = (g3 - g2) / (height >> 1);
        d2 = (b3 - b2) / (height >> 1);
        // Vertical: rows run from the bottom up, and a row is filled when it lies below height -
        // amount measured from y 0; the skittle power meter passes drawY 0.
        if (size < height) {
            amount = height * amount / 100;
            for (int p = drawY + height; p > drawY; p--) {
                g.setColor(r2, g2, b2);
                if (p > height - amount) {
                    g.drawLine(drawX, p, drawX + size, p);
                }
                r2 += d;
                g2 += d1;
                b2 += d2;
                if (r2 > 255) {
                    r2 = 255;
                }
                if (g2 > 255) {
                    g2 = 255;
                }
                if (b2 > 255) {
                    b2 = 255;
                }
                if (r2 < 0) {
                    r2 = 0;
                }
                if (g2 < 0) {
                    g2 = 0;
                }
                if (b2 < 0) {
                    b2 = 0;
                }
                if (p == height >> 1) {
                    g.setColor(color3);
                    r3 = g.
                            getRedComponent();
                    g3 = g.
                            getGreenComponent();
                    b3 = g.
                            getBlueComponent();
                    d = (r3 - r2) / (height >> 1);
                    d1 = (g3 - g2) / (height >> 1);
                    d2 = (b3 - b2) / (height >> 1);
                }
            }
        }
    }

    /**
     * Fills an ellipse of w × h world units centred on (x, y) at depth z. The first two
     * projections give the on-screen width and height, kept in temp and scoreTemp and overwriting
     * both; the third gives the top-left corner. With zoom 50 at z 100, a 32-unit disc is 16 px
     * across.
     */
    private void drawProjectedDisc(Graphics g, int x, int y, int z, int w, int h) {
        projectPoint(x + w, y - h, z);
        temp = drawX;
        scoreTemp = drawY;
        projectPoint(x, y, z);
        temp = temp - drawX;
        scoreTemp = scoreTemp - drawY;
        projectPoint(x - (w >> 1), y + (h >> 1), z);
        g.fillArc(drawX, drawY, temp, scoreTemp, 0, 360);
    }

    /**
     * Projects both ends and joins them.
     */
    private void drawProjectedLine(Graphics g, int x1, int y1, int z1, int x2, int y2, int z2) {
        projectPoint(x1, y1, z1);
        x1 = drawX;
        y1 = drawY;
        projectPoint(x2, y2, z2);
        g.drawLine(x1, y1, drawX, drawY);
    }

    /**
     * Same as drawProjectedDisc, but fills a rectangle.
     */
    private void drawProjectedBox(Graphics g, int x, int y, int z, int w, int h) {
        projectPoint(x + w, y - h, z);
        temp = drawX;
        scoreTemp = drawY;
        projectPoint(x, y, z);
        temp = temp - drawX;
        scoreTemp = scoreTemp - drawY;
        projectPoint(x - (w >> 1), y + (h >> 1), z);
        g.fillRect(drawX, drawY, temp, scoreTemp);
    }

    /**
     * Perspective projection into drawX/drawY: x × zoom / z to the right of the centre and y ×
     * zoom / z above it, both shifted by offsetX and offsetY. Zero coordinates become 1, which
     * keeps z from dividing by zero. With zoom 50, a point at x 200 and depth 250 lands 40 px
     * right of the centre.
     */
    private void projectPoint(int x, int y, int z) {
        if (x == 0) {
            x = 1;
        }
        if (y == 0) {
            y = 1;
        }
        if (z == 0) {
            z = 1;
        }
        drawX = (x * zoom / z) + centerX + offsetX;
        drawY = -(y * zoom) / z + centerY + offsetY;
    }

    /**
     * True when two circles touch or overlap, that is when the squared distance between centres is
     * at most the squared sum of the radii. Centres 12 apart with radii 8 and 8 give 144 ≤ 256.
     */
    private static boolean inCircle(int x1, int y1, int r2, int x2, int y2, int r3) {
        if ((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) <= (r2 + r3) * (r2 + r3)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Word-wraps text centred on drawX from drawY, advancing drawY, and returns the part not
     * shown. A line breaks at the space before the word that would pass the screen width. The
     * escapes backslash-n (next line), backslash-p (one blank line) and backslash-P (to the
     * bottom, forcing a page break) are read as a backslash plus a letter. When fewer than two
     * lines remain it draws "[>>]", sets textOverflow and stops; if all the text fits it draws
     * "[X]" at the bottom.
     */
    private String drawWrappedText(Graphics g, String textline) {
        char chArray[] = new char[textline.length()];
        textline.getChars(0, textline.length(), chArray, 0);
        System.gc();
        int lineWidth = 0, wordWidth = 0;
        String line = "", word = "", drawnText = "";
        textOverflow = false;
        for (int i = 0; i < chArray.length; i++) {
            char ch = chArray[i];
            if (ch == '\\' && !textOverflow) {
                if (lineWidth > 0) {
                    g.drawString(line + word, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
                    // drawnText collects what was printed, adding "**" for each escape's backslash
                    // and letter, so drawnText.length() keeps counting source characters. The
                    // returned substring then starts at the first character not shown.
                    drawnText = drawnText + line + word;
                    System.gc();
                }
                // A backslash must be followed by its letter and at least one more character,
                // since both are read without a bounds check.
                i++;
                ch = chArray[i];
                if (ch == 'n') {
                    lineWidth = 0;
                    drawY += lineHeight;
                }
                if (ch == 'p') {
                    lineWidth = 0;
                    drawY += lineHeight * 2;
                }
                if (ch == 'P') {
                    lineWidth = 0;
                    drawY = screenHeight;
                }
                // Moves past the letter, so the character after the escape is processed in this
                // same pass.
                i++;
                ch = chArray[i];
                line = "";
                word = "";
                drawnText = drawnText + "**";
            }
            int wch = font.charWidth(ch);
            lineWidth += wch;
            wordWidth += wch;
            // Tested per character. Once another two lines would not fit, the unprinted current
            // line is left for the returned remainder.
            if (drawY + lineHeight * 2 > screenHeight) {
                lineWidth = 0;
                drawY = screenHeight - lineHeight;
                g.drawString("[>>]", centerX, drawY, Graphics.HCENTER | Graphics.TOP);
                System.gc();
                textOverflow = true;
                i = chArray.length;
            } else if (lineWidth > screenWidth) {
                g.drawString(line, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
                drawnText = drawnText + line;
                System.gc();
                drawY += lineHeight;
                line = word + ch;
                word = "";
                lineWidth = wordWidth;
            } else {
                // A space closes the word and makes its end a permitted break; the space stays at
                // the end of the line.
                word = word + ch;
                if (ch == ' ') {
                    line = line + word;
                    word = "";
                    wordWidth = 0;
                }
            }
        }
        // The leftover text fits on this page, so it is drawn and the end marker shown.
        if (lineWidth > 0) {
            g.drawString(line + word, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
            drawnText = drawnText + line + word;
            System.gc();
            drawY = screenHeight - lineHeight;
            g.drawString("[X]", centerX, drawY, Graphics.HCENTER | Graphics.TOP);
            System.gc();
        }
        // drawnText.length() counts the source characters printed, so this substring is exactly
        // the text still to show.
        return textline.substring(drawnText.length());
    }

    /**
     * Pixel width of text in the current paint font; 0 for null.
     */
    private int textWidth(String text) {
        int width = 0;
        if (text != null) {
            char chArray[] = new char[text.length()];
            text.getChars(0, text.length(), chArray, 0);
            for (int i = 0; i < chArray.length; i++) {
                char ch = chArray[i];
                width += font.charWidth(ch);
            }
        }
        return width;
    }

    /**
     * Draws a speech bubble around content, centred at drawX/drawY. The ellipse is 1.5 × the text
     * width and 1.5 lines high, pushed inside the screen with a 3-px margin, with a tail fanned
     * from below its left side. Clamping moves drawX/drawY, so callers save and restore them.
     */
    private void drawSpeechBubble(Graphics g, String content) {
        int h = lineHeight + lineHeight / 2;
        int w = textWidth(content);
        w = w + w / 2;
        if (drawX - w / 2 - 3 < 0) {
            drawX = w / 2 + 3;
        }
        if (drawX + w / 2 + 3 > screenWidth) {
            drawX = screenWidth - w / 2 - 3;
        }
        if (drawY - h / 2 - 3 < 0) {
            drawY = h / 2 + 3;
        }
        if (drawY + h / 2 + 3 > screenHeight) {
            drawY = screenHeight - h / 2 - 3;
        }
        // The tail is a fan of lines from one point below the left side to points along the
        // bubble's middle row, which the ellipse then covers. The first and last few lines are
        // black to outline it.
        for (int j = 0; j < w / 3; j++) {
            g.setColor(0xFFFFFF);
            if (j < 3 || j > w / 3 - 3) {
                g.setColor(0);
            }
            g.drawLine(drawX - w / 2, drawY + h, drawX + j, drawY);
        }
        g.setColor(0x000000);
        // A black ellipse 2 px larger, then a white one, gives the outline.
        g.fillArc(drawX - w / 2 - 2, drawY - h / 2 - 2, w + 4, h + 4, 0, 360);
        g.setColor(0xFFFFFF);
        g.fillArc(drawX - w / 2, drawY - h / 2, w, h, 0, 360);
        g.setColor(0x000000);
        g.drawString(content, drawX, drawY - lineHeight / 2,
                Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Splits menus.utf into labels that each end with a comma; text after the last comma is
     * ignored. The file must hold at most four labels, the size of menuLabels.
     */
    private void loadMenuLabels() {
        textBuffer = readResourceText("menus.utf");
        temp = 0;
        for (int i = 0; i < menuLabels.length; i++) {
            menuLabels[i] = "";
        }
        tempText = "";
        for (int i = 0; i < textBuffer.length(); i++) {
            tempText += textBuffer.charAt(i);
            // The comma is the last character added, so dropping the last character gives the
            // label.
            if (tempText.indexOf(",") > -1) {
                menuLabels[temp] = tempText.substring(0, tempText.length() - 1);
                temp++;
                tempText = null;
                System.gc();
                tempText = "";
            }
        }
        textBuffer = null;
        tempText = null;
        System.gc();
    }

    /**
     * Same format from icons.utf. iconLabels is indexed by activityMenuIndex up to 25, so every id
     * used there needs an entry.
     */
    private void loadIconLabels() {
        textBuffer = readResourceText("icons.utf");
        temp = 0;
        for (int i = 0; i < iconLabels.length; i++) {
            iconLabels[i] = "";
        }
        tempText = "";
        for (int i = 0; i < textBuffer.length(); i++) {
            tempText += textBuffer.charAt(i);
            if (tempText.indexOf(",") > -1) {
                iconLabels[temp] = tempText.substring(0, tempText.length() - 1);
                temp++;
                tempText = null;
                System.gc();
                tempText = "";
            }
        }
        textBuffer = null;
        tempText = null;
        System.gc();
    }

    /**
     * animFrame counts down from loop to 1, one step per animDelayMs. Each wrap lowers
     * animTicksLeft and raises animStep, and the action ends (currentAction 0) when animTicksLeft
     * reaches exactly 0, with animFrame back at 0 so that ambient sounds come again. Play's 16
     * cycles of 2 frames at 150 ms last about 4.8 s.
     */
    private void tickAnimation(int loop) {
        // The clamp keeps animFrame inside the new loop when a shorter loop takes over from a
        // longer one.
        if (animFrame > loop) {
            animFrame = loop;
        }
        // At most one frame step per call, however long it has been since the last one.
        if (System.currentTimeMillis() > lastSlideMs + animDelayMs) {
            lastSlideMs = System.currentTimeMillis();
            animFrame--;
        }
        // The wrap happens on the same call as the step that reached 0.
        if (animFrame <= 0) {
            animFrame = loop;
            animTicksLeft -= 1;
            if (animTicksLeft == 0) {
                currentAction = 0;
                animFrame = 0;
            }
            animStep++;

        }
    }

    /**
     * Two softkey icons from the bottom row of gameSprites[sheetFx]: its first cell at the
     * bottom-left corner and its second at the bottom-right.
     */
    private void drawMenuBar(Graphics g) {
        drawX = iconSize / 2;
        drawY = screenHeight - iconSize / 2;
        drawSpriteCentered(g, gameSprites[sheetFx], iconSize *
                0, gameSprites[sheetFx].getHeight() - iconSize + 1, iconSize,
                iconSize, drawX, drawY);
        drawX = screenWidth - iconSize / 2;
        drawSpriteCentered(g, gameSprites[sheetFx], iconSize * 1,
                gameSprites[sheetFx].getHeight() - iconSize + 1, iconSize,
                iconSize, drawX, drawY);
    }

    /**
     * Follows the activity-menu item chosen by FIRE. 0 opens ring 4..6, 1 opens ring 8..14, 2
     * saves and returns to the home menu, and 5 opens ring 22..25. 6 and 14 go back to item 0, and
     * 20 and 25 to item 4. Id 4 opens ring 16..20 and is tested before id 0, so the move from 0 to
     * 4 does not carry on to 16 in the same call.
     */
    private void advanceMenu() {
        if (activityMenuIndex == 4) {
            activityMenuIndex = 16;
        }
        if (activityMenuIndex == 0) {
            activityMenuIndex = 4;
        }
        if (activityMenuIndex == 1) {
            activityMenuIndex = 8;
        }
        // Leaving the menu restarts the music that opening it stopped, slides the home carousel in
        // from the right and saves.
        if (activityMenuIndex == 2) {
            cursorX = screenWidth;
            if (volumeLevel > 0) {
                try {
                    if (rabbitMusic != null) {
                        rabbitMusic.start();
                    }
                } catch (Exception e) {
                    volumeLevel = 0;
                }
            }
            saveGame();
            screen = 3;
        }
        if (activityMenuIndex == 5) {
            activityMenuIndex = 22;
        }
        if (activityMenuIndex == 6) {
            activityMenuIndex = 0;
        }
        if (activityMenuIndex == 14) {
            activityMenuIndex = 0;
        }
        if (activityMenuIndex == 20) {
            activityMenuIndex = 4;
        }
        if (activityMenuIndex == 25) {
            activityMenuIndex = 4;
        }
    }

    /**
     * Home carousel. Each paint moves cursorX toward the centre by 1/20 of the width and
     * cursorTargetX the same way by 1/10. The new item thus settles at the centre while the
     * previous one (cursorPrevIndex) slides out twice as fast and stops off-screen. On a 176-px
     * screen the slide takes 11 paints of 8 px.
     */
    private void drawButtons(Graphics g) {
        if (cursorX > centerX) {
            cursorX -= screenWidth / 20;
            cursorTargetX -= screenWidth / 10;
        }
        if (cursorX < centerX) {
            cursorX += screenWidth / 20;
            cursorTargetX += screenWidth / 10;
        }
        drawX = cursorX;
        drawY = screenHeight - iconSize / 2;
        if (homeMenuIndex == 0 || cursorPrevIndex == 0) {
            if (cursorPrevIndex == 0) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[sheetFx],
                    iconSize * 2 - 1,
                    gameSprites[sheetFx].getHeight() - iconSize,
                    iconSize, iconSize, drawX, drawY);
        }
        drawX = cursorX;
        if (homeMenuIndex == 1 || cursorPrevIndex == 1) {
            if (cursorPrevIndex == 1) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[sheetFx], iconSize * 3 - 1,
                    gameSprites[sheetFx].getHeight() - iconSize, iconSize,
                    iconSize, drawX, drawY);
        }
        drawX = cursorX;
        if (homeMenuIndex == 2 || cursorPrevIndex == 2) {
            if (cursorPrevIndex == 2) {
                drawX = cursorTargetX;
            }
            // The sound item shows the volume level; only the exact levels 0, 25, 50, 75 and 100
            // have an icon.
            if (volumeLevel == 0) {
                drawSpriteCentered(g, gameSprites[sheetMain], 0, 0, iconSize, iconSize, drawX, drawY);
            }
            if (volumeLevel == 25) {
                drawSpriteCentered(g, gameSprites[sheetMain], iconSize * 1, 0, iconSize, iconSize, drawX, drawY);
            }
            if (volumeLevel == 50) {
                drawSpriteCentered(g, gameSprites[sheetMain], iconSize * 2, 0, iconSize, iconSize, drawX, drawY);
            }
            if (volumeLevel == 75) {
                drawSpriteCentered(g, gameSprites[sheetMain], iconSize * 3, 0, iconSize, iconSize, drawX, drawY);
            }
            if (volumeLevel == 100) {
                drawSpriteCentered(g, gameSprites[sheetMain], 0, iconSize, iconSize, iconSize, drawX, drawY);
            }
        }
        drawX = cursorX;
        if (homeMenuIndex == 3 || cursorPrevIndex == 3) {
            if (cursorPrevIndex == 3) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[sheetMain],
                    iconSize, iconSize, iconSize, iconSize, drawX, drawY);
        }
        // Caption of the selected item, just above the icon row.
        drawX = centerX;
        drawY = screenHeight - iconSize - 10;
        g.setColor(0);
        g.drawString(menuLabels[homeMenuIndex], drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        System.gc();
    }

    /**
     * Activity carousel, sliding in the same way as drawButtons. Each id has its own icon, except
     * 6, 14, 20 and 25, which share one. The caption comes from iconLabels, with " - LOCKED" added
     * for mini-games not yet unlocked.
     */
    private void drawMenuIcons(Graphics g) {
        if (cursorX > centerX) {
            cursorX -= screenWidth / 20;
            cursorTargetX -= screenWidth / 10;
        }
        if (cursorX < centerX) {
            cursorX += screenWidth / 20;
            cursorTargetX += screenWidth / 10;
        }
        drawX = cursorX;
        drawY = screenHeight - iconSize / 2;
        if (activityMenuIndex == 0 || cursorPrevIndex == 0) {
            if (cursorPrevIndex == 0) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[sheetMain], 0, iconSize *
                    2, iconSize, iconSize, drawX, drawY);
        }
        drawX = cursorX;
        if (activityMenuIndex == 1 || cursorPrevIndex == 1) {
            if (cursorPrevIndex == 1) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[sheetMain], iconSize, iconSize *
                    2, iconSize, iconSize, drawX, drawY);
        }
        drawX = cursorX;
        if (activityMenuIndex == 2 || cursorPrevIndex == 2) {
            if (cursorPrevIndex == 2) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[sheetMain], iconSize,
                    iconSize, iconSize, iconSize, drawX, drawY);
        }
        drawX = cursorX;
        if (activityMenuIndex == 4 || cursorPrevIndex == 4) {
            if (cursorPrevIndex == 4) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[sheetMain], iconSize * 2,
                    iconSize * 2, iconSize, iconSize, drawX, drawY);
        }
        drawX = cursorX;
        if (activityMenuIndex == 5 || cursorPrevIndex == 5) {
            if (cursorPrevIndex == 5) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[sheetMain], iconSize * 3,
                    iconSize * 2, iconSize, iconSize, drawX, drawY);
        }
        drawX = cursorX;
        if (activityMenuIndex == 6 || cursorPrevIndex == 6) {
            if (cursorPrevIndex == 6) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[sheetMain], iconSize * 2,
                    iconSize, iconSize - 1, iconSize, drawX, drawY);
        }
        drawX = cursorX;
        if (activityMenuIndex == stateFeed || cursorPrevIndex == stateFeed) {
            if (cursorPrevIndex == stateFeed) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[sheetMain], 0, iconSize * 3,
                    iconSize, iconSize, drawX, drawY);
        }
        drawX = cursorX;
        if (activityMenuIndex == stateSleep || cursorPrevIndex == stateSleep) {
            if (cursorPrevIndex == stateSleep) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[sheetMain], iconSize, iconSize * 3,
                    iconSize, iconSize, drawX, drawY);
        }
        drawX = cursorX;
        if (activityMenuIndex == statePlay || cursorPrevIndex == statePlay) {
            if (cursorPrevIndex == statePlay) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[sheetMain], iconSize * 2,
                    iconSize * 3, iconSize, iconSize, drawX, drawY);
        }
        drawX = cursorX;
        if (activityMenuIndex == stateBath || cursorPrevIndex == stateBath) {
            if (cursorPrevIndex == stateBath) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[sheetMain], iconSize * 3,
                    iconSize * 3, iconSize, iconSize, drawX, drawY);
        }
        drawX = cursorX;
        if (activityMenuIndex == stateTrain || cursorPrevIndex == stateTrain) {
            if (cursorPrevIndex == stateTrain) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[sheetFx], iconSize * 3,
                    0, iconSize, iconSize, drawX, drawY);
        }
        drawX = cursorX;
        if (activityMenuIndex == stateMedicine || cursorPrevIndex == stateMedicine) {
            if (cursorPrevIndex == stateMedicine) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[sheetFx], iconSize * 3,
                    iconSize, iconSize, iconSize, drawX, drawY);
        }
        drawX = cursorX;
        if (activityMenuIndex == 14 || cursorPrevIndex == 14) {
            if (cursorPrevIndex == 14) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[sheetMain], iconSize * 2,
                    iconSize, iconSize - 1, iconSize, drawX, drawY);
        }
        drawX = cursorX;
        if (activityMenuIndex == stateDuck || cursorPrevIndex == stateDuck) {
            if (cursorPrevIndex == stateDuck) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[sheetMain], iconSize * 3, iconSize,
                    iconSize, iconSize, drawX, drawY);
        }
        drawX = cursorX;
        if (activityMenuIndex == stateBrick || cursorPrevIndex == stateBrick) {
            if (cursorPrevIndex == stateBrick) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[frameBow],
                    gameSprites[frameBow].getWidth() - iconHeightA, 0,
                    iconHeightA, iconHeight, drawX, drawY);
        }
        drawX = cursorX;
        if (activityMenuIndex == stateHome || cursorPrevIndex == stateHome) {
            if (cursorPrevIndex == stateHome) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[frameBow], 0,
                    0, iconWidth, iconHeight, drawX, drawY);
        }
        drawX = cursorX;
        if (activityMenuIndex == stateSkittle || cursorPrevIndex == stateSkittle) {
            if (cursorPrevIndex == stateSkittle) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[sheetMain], iconSize * 1,
                    iconSize * 3, iconSize, iconSize, drawX, drawY);
        }
        drawX = cursorX;
        if (activityMenuIndex == 20 || cursorPrevIndex == 20) {
            if (cursorPrevIndex == 20) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[sheetMain], iconSize * 2,
                    iconSize, iconSize - 1, iconSize, drawX, drawY);
        }
        drawX = cursorX;
        if (activityMenuIndex == stateSkittles || cursorPrevIndex == stateSkittles) {
            if (cursorPrevIndex == stateSkittles) {
                drawX = cursorTargetX;
            }
            g.setColor(0x000000);
            // The Skittles item is drawn as two circles rather than from a sprite.
            g.fillArc(drawX - iconWidth / 2, drawY - iconWidth / 2, iconWidth, iconWidth, 0, 360);
            g.setColor(0xFFFFFF);
            drawY -= 12;
            drawX += 12;
            g.fillArc(drawX - cursorRadius / 2, drawY - cursorRadius / 2, cursorRadius, cursorRadius, 0, 360);
            drawY += 12;
        }
        drawX = cursorX;
        if (activityMenuIndex == stateBrickTower || cursorPrevIndex == stateBrickTower) {
            if (cursorPrevIndex == stateBrickTower) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[frameBow],
                    gameSprites[frameBow].getWidth() - iconHeightA, 0,
                    iconHeightA, iconHeight, drawX, drawY);
        }
        drawX = cursorX;
        if (activityMenuIndex == stateDuckShoot || cursorPrevIndex == stateDuckShoot) {
            if (cursorPrevIndex == stateDuckShoot) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[sheetMain], iconSize * 1,
                    iconSize * 3, iconSize, iconSize, drawX, drawY);
        }
        drawX = cursorX;
        if (activityMenuIndex == 25 || cursorPrevIndex == 25) {
            if (cursorPrevIndex == 25) {
                drawX = cursorTargetX;
            }
            drawSpriteCentered(g, gameSprites[sheetMain], iconSize * 2,
                    iconSize, iconSize - 1, iconSize, drawX, drawY);
        }
        drawX = centerX;
        drawY = screenHeight - iconSize - 10;
        g.setColor(0);
        textBuffer = iconLabels[activityMenuIndex];
        if (activityMenuIndex == stateBrickTower && unlockLevel < 1) {
            textBuffer += " - LOCKED";
        }
        if (activityMenuIndex == stateDuckShoot && unlockLevel < 2) {
            textBuffer += " - LOCKED";
        }
        if (activityMenuIndex == stateSkittles && unlockLevel < 3) {
            textBuffer += " - LOCKED";
        }
        g.drawString(textBuffer, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
        System.gc();
    }

    /**
     * Draws the standing pet and runs its idle behaviour. Layers go back to front: the reportTierA
     * overlay, the body, the head by mood with a blinking eye strip, then the reportTierB
     * overlays. After them come the mood-3 cycle, the bath, sleep, feed and play animations,
     * ambient sounds every 3..9 s while idle, and speech bubbles when muted.
     */
    private void drawStandingFigure(Graphics g) {
        drawX = centerX;
        drawY = menuBaseY;
        if (reportTierA == 1) {
            drawSpriteCentered(g, gameSprites[frameBlink], 0, spriteTopA,
                    spriteWidthD, iconHeightC, drawX, drawY - panelHeight / 2);
        }
        if (reportTierA == 2) {
            drawSpriteCentered(g, gameSprites[frameBlink], 0, 0, spriteWidthD,
                    spriteTopA, drawX, drawY - panelHeight / 2);
        }
        // Body: the first row normally, the second row while feeding or during toy actions 16..19.
        if (currentAction != stateFeed && currentAction < stateDuck) {
            drawSpriteCentered(g, gameSprites[frameIdle], 0, 0,
                    spriteWidthD, panelHeight, drawX, drawY);
        }
        if (currentAction == stateFeed ||
                currentAction >= stateDuck && currentAction <= stateSkittle) {
            drawSpriteCentered(g, gameSprites[frameIdle], 0,
                    panelHeight, spriteWidthD, panelHeight, drawX, drawY);
        }
        drawX += 2;
        drawY = drawY - iconWidth - barHeight / 6 - smallGap;
        if (currentAction != stateBath) {
            // Mood heads 0..2 also set the blink timing: five steps of blinking, then a random
            // pause of moodMinDelay..moodMaxDelay steps of moodIntervalMs. Mood 0 waits 20..100
            // steps of 50 ms (1..5 s), mood 1 10..50 steps of 30 ms, mood 2 5..30 steps of 80 ms.
            if (moodMode == 0) {
                drawSpriteCentered(g, gameSprites[frameIdle], 0,
                        panelHeight * 2, iconWidth, barHeight - 1, drawX, drawY);
                moodMinDelay = 20;
                moodMaxDelay = 100;
                moodIntervalMs = 50;
            }
            if (moodMode == 1) {
                drawSpriteCentered(g, gameSprites[frameIdle], iconWidth,
                        panelHeight * 2, iconWidth, barHeight - 1, drawX, drawY);
                moodMinDelay = 10;
                moodMaxDelay = 50;
                moodIntervalMs = 30;
            }
            if (moodMode == 2) {
                drawSpriteCentered(g, gameSprites[frameIdle], iconWidth * 2,
                        panelHeight * 2, iconWidth, barHeight - 1, drawX, drawY);
                moodMinDelay = 5;
                moodMaxDelay = 30;
                moodIntervalMs = 80;
            }
            // Moods 4 and 5 are the reactions started by reactToUsage.
            if (moodMode == 4) {
                drawCommentEffects(g, 0);
            }
            if (moodMode == 5) {
                drawCommentEffects(g, 1);
            }
            drawY -= bodyOffsetZ;
            if (reportTierB == 1) {
                drawSpriteCentered(g, gameSprites[frameCheer],
                        spriteWidthD, spriteTopB, bodyBottomY, iconOffsetY, drawX,
                        menuBaseY - spriteOffsetF);
            }
            if (reportTierB == 2 && moodMode < 3 && currentAction != stateBath) {
                drawSpriteCentered(g, gameSprites[frameCheer],
                        spriteWidthD, spriteOffsetD, bodyWidthA,
                        footerOffsetY, drawX, drawY);
            }
            drawX--;
            if (moodMode < 2) {
                temp = spriteSrcF;
            }
            if (moodMode == 2) {
                temp = spriteSrcF + bodyOffsetY / 2;
            }
            drawY = menuBaseY - iconWidth - panelHeight / 7 - smallGap - 1;
            if (moodMode < 3 && currentAction != stateBath) {
                // moodTimer counts down. Values 5 to 1 draw the blink strip (5 and 1, 4 and 2, and
                // 3 use its three cells), 0 and values above 5 draw none, and below 0 it restarts
                // at a random pause length.
                if (moodTimer == 5 || moodTimer == 1) {
                    drawSpriteCentered(g, gameSprites[frameIdle], 0, temp,
                            iconWidth, bubbleOffsetX, drawX, drawY);
                }
                if (moodTimer == 4 || moodTimer == 2) {
                    drawSpriteCentered(g, gameSprites[frameIdle], iconWidth, temp,
                            iconWidth, bubbleOffsetX, drawX, drawY);
                }
                if (moodTimer == 3) {
                    drawSpriteCentered(g, gameSprites[frameIdle], iconWidth * 2,
                            temp, iconWidth, bubbleOffsetX, drawX, drawY);
                }
                if (System.currentTimeMillis() > lastBlinkMs + moodIntervalMs) {
                    lastBlinkMs = System.currentTimeMillis();
                    moodTimer--;
                    if (moodTimer < 0) {
                        moodTimer = randomRange(moodMinDelay, moodMaxDelay);
                    }
                }
            }
        }
        drawX = centerX + 2;
        drawY = menuBaseY;
        drawY = drawY - iconWidth - iconOffsetY;
        // Mood 3 while idle: a 7-frame head cycle at 80 ms per frame. At its middle frame the pet
        // plays the sound tied to its lowest stat.
        if (moodMode == moodSleepy && currentAction == 0) {
            animDelayMs = 80;
            tickAnimation(7);
            if (animFrame == 7 || animFrame == 1) {
                drawSpriteCentered(g, gameSprites[frameWalk], 0,
                        spriteOffsetE, iconWidth, iconHeight, drawX, drawY);
                drawY -= (iconWidth + panelHeight) / 5;
                if (reportTierB == 2) {
                    drawSpriteCentered(g, gameSprites[frameWave],
                            spriteWidthD, spriteOffsetD, bodyWidthA,
                            footerOffsetY, drawX, drawY);
                }
            }
            if (animFrame == 6 || animFrame == 2) {
                drawSpriteCentered(g, gameSprites[frameWalk],
                        iconWidth, spriteOffsetE, iconWidth, iconHeight, drawX,
                        drawY);
                drawY -= iconWidth / 2;
                if (reportTierB == 2) {
                    drawSpriteCentered(g, gameSprites[frameWave],
                            spriteWidthD, spriteOffsetD, bodyWidthA,
                            footerOffsetY, drawX, drawY);
                }
            }
            if (animFrame == 5 || animFrame == 3) {
                drawSpriteCentered(g, gameSprites[frameWalk],
                        iconWidth * 2, spriteOffsetE, iconWidth, iconHeight, drawX,
                        drawY);
                drawY -= panelHeight / 3 + panelHeight / 19 - 1;
                if (reportTierB == 2) {
                    drawSpriteCentered(g, gameSprites[frameWave],
                            spriteWidthD, spriteOffsetD, bodyWidthA,
                            footerOffsetY, drawX, drawY);
                }
            }
            // Finds the lowest stat, with ties going to the lower index because the tests are
            // strict. Index 0..5 picks maa, baa, waa, a-la, i-aa or ha-o.
            if (animFrame == 4) {
                temp = 0;
                scoreTemp = stats[statConfidence];
                if (stats[statAlertness] < scoreTemp) {
                    temp = 1;
                    scoreTemp = stats[statAlertness];
                }
                if (stats[statHappiness] < scoreTemp) {
                    temp = 2;
                    scoreTemp = stats[statHappiness];
                }
                if (stats[statFitness] < scoreTemp) {
                    temp = 3;
                    scoreTemp = stats[statFitness];
                }
                if (stats[statCuriosity] < scoreTemp) {
                    temp = 4;
                    scoreTemp = stats[statCuriosity];
                }
                if (stats[statPatience] < scoreTemp) {
                    temp = 5;
                }
                tempText = "";
                if (temp == 0) {
                    // temp saves the volume. The sound plays at the volume minus the stat, unless
                    // that falls below two thirds of the volume, when full volume is used. Volume
                    // 100 with confidence 20 gives 80; confidence 50 gives 50, below 66, so 100.
                    temp = volumeLevel;
                    if (volumeLevel > 0) {
                        volumeLevel -= stats[statConfidence];
                        if (volumeLevel < temp / 3 * 2) {
                            volumeLevel = temp;
                        }
                    }
                    tempText = "Maa!";
                    try {
                        if (maaVolume != null) {
                            maaVolume.setLevel(volumeLevel);
                        }
                    } catch (Exception e) {
                    }
                    // The shared volume is restored after the control is set; only a failure to
                    // start the sound changes it, to 0.
                    volumeLevel = temp;
                    try {
                        if (maaPlayer != null) {
                            maaPlayer.stop();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (maaPlayer != null) {
                            maaPlayer.start();
                        }
                    } catch (Exception e) {
                        volumeLevel = 0;
                    }
                    // 999 keeps the later tests from matching temp, which now holds the volume.
                    temp = 999;
                }
                if (temp == 1) {
                    temp = volumeLevel;
                    if (volumeLevel > 0) {
                        volumeLevel -= stats[statAlertness];
                        if (volumeLevel < temp / 3 * 2) {
                            volumeLevel = temp;
                        }
                    }
                    tempText = "Baa!";
                    try {
                        if (baaVolume != null) {
                            baaVolume.setLevel(volumeLevel);
                        }
                    } catch (Exception e) {
                    }
                    volumeLevel = temp;
                    try {
                        if (baaPlayer != null) {
                            baaPlayer.stop();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (baaPlayer != null) {
                            baaPlayer.start();
                        }
                    } catch (Exception e) {
                        volumeLevel = 0;
                    }
                    temp = 999;
                }
                if (temp == 2) {
                    temp = volumeLevel;
                    if (volumeLevel > 0) {
                        volumeLevel -= stats[statHappiness];
                        if (volumeLevel < temp / 3 * 2) {
                            volumeLevel = temp;
                        }
                    }
                    tempText = "Waa!";
                    try {
                        if (waaVolume != null) {
                            waaVolume.setLevel(volumeLevel);
                        }
                    } catch (Exception e) {
                    }
                    volumeLevel = temp;
                    try {
                        if (waaPlayer != null) {
                            waaPlayer.stop();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (waaPlayer != null) {
                            waaPlayer.start();
                        }
                    } catch (Exception e) {
                        volumeLevel = 0;
                    }
                    temp = 999;
                }
                if (temp == 3) {
                    temp = volumeLevel;
                    if (volumeLevel > 0) {
                        volumeLevel -= stats[statFitness];
                        if (volumeLevel < temp / 3 * 2) {
                            volumeLevel = temp;
                        }
                    }
                    tempText = "A-la!";
                    try {
                        if (alaVolume != null) {
                            alaVolume.setLevel(volumeLevel);
                        }
                    } catch (Exception e) {
                    }
                    volumeLevel = temp;
                    try {
                        if (alaPlayer != null) {
                            alaPlayer.stop();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (alaPlayer != null) {
                            alaPlayer.start();
                        }
                    } catch (Exception e) {
                        volumeLevel = 0;
                    }
                    temp = 999;
                }
                if (temp == 4) {
                    temp = volumeLevel;
                    if (volumeLevel > 0) {
                        volumeLevel -= stats[statCuriosity];
                        if (volumeLevel < temp / 3 * 2) {
                            volumeLevel = temp;
                        }
                    }
                    tempText = "I-aa!";
                    try {
                        if (iaaVolume != null) {
                            iaaVolume.setLevel(volumeLevel);
                        }
                    } catch (Exception e) {
                    }
                    volumeLevel = temp;
                    try {
                        if (iaaPlayer != null) {
                            iaaPlayer.stop();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (iaaPlayer != null) {
                            iaaPlayer.start();
                        }
                    } catch (Exception e) {
                        volumeLevel = 0;
                    }
                }
                if (temp == 5) {
                    temp = volumeLevel;
                    if (volumeLevel > 0) {
                        volumeLevel -= stats[statPatience];
                        if (volumeLevel < temp / 3 * 2) {
                            volumeLevel = temp;
                        }
                    }
                    tempText = "Ha-o!";
                    try {
                        if (haoVolume != null) {
                            haoVolume.setLevel(volumeLevel);
                        }
                    } catch (Exception e) {
                    }
                    volumeLevel = temp;
                    try {
                        if (haoPlayer != null) {
                            haoPlayer.stop();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (haoPlayer != null) {
                            haoPlayer.start();
                        }
                    } catch (Exception e) {
                        volumeLevel = 0;
                    }
                }
                drawSpriteCentered(g, gameSprites[frameWalk], iconWidth * 3,
                        spriteOffsetE, iconWidth, iconHeight, drawX, drawY);
                drawY -= panelHeight / 3 + panelHeight / 15 - smallGap;
                if (reportTierB == 2) {
                    drawSpriteCentered(g, gameSprites[frameWave],
                            spriteWidthD, spriteOffsetD, bodyWidthA,
                            footerOffsetY, drawX, drawY);
                }
            }
            // With sound off, the call's text is shown in a bubble for frames 4..7. tempText is
            // null after the report card, hence the test.
            if (animFrame > 3 && volumeLevel == 0 && tempText != null) {
                temp = drawX;
                scoreTemp = drawY;
                drawX = centerX + bodyTopY;
                drawY = menuBaseY - spriteOffsetE;
                drawSpeechBubble(g, tempText);
                drawX = temp;
                drawY = scoreTemp;
            }
        }
        // Bath: a 25-frame cycle at 150 ms per frame, played three times (about 11 s). It is
        // symmetric around the held frames 4..22, with a sniff at frames 23 and 3.
        if (currentAction == stateBath) { //animation
            animDelayMs = 150;
            tickAnimation(25);
            if (reportTierB == 1) {
                drawSpriteCentered(g, gameSprites[frameCheer],
                        spriteWidthD, spriteTopB, bodyBottomY,
                        iconOffsetY, drawX, menuBaseY - spriteOffsetF);
            }
            drawY = menuBaseY - iconHeightC;
            if (animFrame == 25 || animFrame == 1) {
                drawY = drawY - smallGap;
                drawSpriteCentered(g, gameSprites[frameIdle], iconWidth,
                        panelHeight * 2, iconWidth, barHeight - 1, drawX, drawY);
                drawY -= iconWidth / 2;
                if (reportTierB == 2) {
                    drawSpriteCentered(g, gameSprites[frameWave],
                            spriteWidthD, spriteOffsetD, bodyWidthA,
                            footerOffsetY, drawX, drawY);
                }
            }
            if (animFrame == 24 || animFrame == 2) {
                drawY += smallGap;
                drawSpriteCentered(g, gameSprites[frameSit], 0,
                        spriteSrcD, iconHeightA,
                        spriteHeightA, drawX, drawY);
                drawY -= panelHeight / 4 + panelHeight / 14;
                drawX++;
                if (reportTierB == 2) {
                    drawSpriteCentered(g, gameSprites[frameWave],
                            spriteWidthD, spriteOffsetD, bodyWidthA,
                            footerOffsetY, drawX, drawY);
                }
            }
            if (animFrame == 23 || animFrame == 3) {
                drawY += smallGap;
                drawSpriteCentered(g, gameSprites[frameSit], iconHeightA,
                        spriteSrcD, iconHeightA, spriteHeightA, drawX, drawY);
                drawY -= panelHeight / 5 + panelHeight / 12;
                drawX += 2;
                if (reportTierB == 2) {
                    drawSpriteCentered(g, gameSprites[frameWave],
                            spriteWidthD, spriteOffsetD, bodyWidthA,
                            footerOffsetY, drawX, drawY);
                }
                if (volumeLevel > 0 && System.currentTimeMillis() > soundEndMs) {
                    try {
                        if (sniffVolume != null) {
                            sniffVolume.setLevel(volumeLevel);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (sniffPlayer != null) {
                            sniffPlayer.stop();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (sniffPlayer != null) {
                            sniffPlayer.start();
                        }
                    } catch (Exception e) {
                        volumeLevel = 0;
                    }
                }
                // soundEndMs opens a 700 ms window in which the muted text bubble is shown, and
                // in which the later paints of this frame do not start the sound again.
                soundEndMs = System.currentTimeMillis() + 700;
            }
            if (animFrame > 3 && animFrame < 23) {
                drawY += smallGap;
                drawSpriteCentered(g, gameSprites[frameSit],
                        iconHeightA * 2, spriteSrcD, iconHeightA, spriteHeightA,
                        drawX, drawY);
                drawY -= panelHeight / 7 + panelHeight / 16;
                drawX += 2;
                if (reportTierB == 2) {
                    drawSpriteCentered(g, gameSprites[frameWave], spriteWidthD,
                            spriteOffsetD, bodyWidthA,
                            footerOffsetY,
                            drawX, drawY);
                }

            }
        }
        // Sleep action: a 7-frame cycle at 80 ms, played four times and drawn from thirds of
        // gameSprites[4]. At frame 4 the ha-ha sound plays in mood 0.
        if (currentAction == stateSleep) { //animations
            if (moodMode == moodSleepy) {
                moodMode = moodHappy;
            }
            // The same vertical anchor as menuBaseY: (screenHeight - iconSize) / 2 + (57 + 41) /
            // 3.
            temp = panelHeight + iconWidth;
            drawY = ((screenHeight - iconSize) / 2) + temp / 3;
            animDelayMs = 80;
            tickAnimation(7);
            if (animFrame == 7 || animFrame == 1) {
                drawSpriteCentered(g, gameSprites[frameJump], 0, 0,
                        gameSprites[frameJump].getWidth(), gameSprites[
                        frameJump].getHeight() / 3, drawX, drawY);
            }
            if (animFrame == 6 || animFrame == 2) {
                drawSpriteCentered(g, gameSprites[frameJump], 0, gameSprites[
                        frameJump].getHeight() / 3, gameSprites[frameJump].
                        getWidth(), gameSprites[frameJump].getHeight() / 3,
                        drawX,
                        drawY);
            }
            if (animFrame == 5 || animFrame == 3) {
                drawSpriteCentered(g, gameSprites[frameJump], 0,
                        gameSprites[frameJump].getHeight() / 3 * 2 + 1,
                        gameSprites[frameJump].getWidth(),
                        gameSprites[frameJump].getHeight() / 3, drawX, drawY);
            }
            if (animFrame == 4) {
                drawSpriteCentered(g, gameSprites[frameJump], 0, 0,
                        gameSprites[frameJump].getWidth(), gameSprites[
                        frameJump].getHeight() / 3, drawX, drawY);
                if (volumeLevel > 0 && moodMode == 0 && System.currentTimeMillis() > soundEndMs) {
                    try {
                        if (hahaVolume != null) {
                            hahaVolume.setLevel(volumeLevel);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (hahaPlayer != null) {
                            hahaPlayer.stop();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (hahaPlayer != null) {
                            hahaPlayer.start();
                        }
                    } catch (Exception e) {
                        volumeLevel = 0;
                    }
                }
                soundEndMs = System.currentTimeMillis() + 700;
            }
        }
        // Feed: a 15-frame cycle at 80 ms, played four times (about 4.8 s), with the suck sound at
        // frames 13 and 3.
        if (currentAction == stateFeed) {
            if (moodMode == moodSleepy) {
                moodMode = moodHappy;
            }
            drawX = centerX + 1;
            temp = panelHeight + iconWidth;
            drawY = ((screenHeight - iconSize) / 2) + temp / 3;
            drawY = drawY - (panelHeight + iconWidth) / 4;
            animDelayMs = 80;
            tickAnimation(15);
            if (animFrame == 15 || animFrame == 1) {
                drawSpriteCentered(g, gameSprites[frameSick], 0,
                        spriteSrcE, gameSprites[frameSick].getWidth() / 2,
                        spriteHeightC, drawX, drawY);
            }
            if (animFrame == 14 || animFrame == 2) {
                drawSpriteCentered(g, gameSprites[frameSick],
                        gameSprites[frameSick].getWidth() / 2 + 2,
                        spriteSrcE,
                        gameSprites[frameSick].getWidth() / 2, spriteHeightC, drawX,
                        drawY);
            }
            if (animFrame == 13 || animFrame == 3) {
                drawSpriteCentered(g, gameSprites[frameSick], 0,
                        spriteSrcE + spriteHeightC, gameSprites[frameSick].
                        getWidth() / 2, spriteHeightC, drawX, drawY);
                if (volumeLevel > 0 && System.currentTimeMillis() > soundEndMs) {
                    try {
                        if (suckVolume != null) {
                            suckVolume.setLevel(volumeLevel);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (suckPlayer != null) {
                            suckPlayer.stop();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (suckPlayer != null) {
                            suckPlayer.start();
                        }
                    } catch (Exception e) {
                        volumeLevel = 0;
                    }
                }
                soundEndMs = System.currentTimeMillis() + 700;
            }
            if (animFrame > 3 && animFrame < 13) {
                drawSpriteCentered(g, gameSprites[frameSick],
                        gameSprites[frameSick].getWidth() / 2 + 2,
                        spriteSrcE + spriteHeightC,
                        gameSprites[frameSick].getWidth() / 2, spriteHeightC, drawX,
                        drawY);
            }
        }
        // Play: two frames of 150 ms alternating, with the suck sound on frame 1.
        if (currentAction == statePlay) {
            if (moodMode == moodSleepy) {
                moodMode = moodHappy;
            }
            temp = panelHeight + iconWidth;
            drawY = ((screenHeight - iconSize) / 2) + temp / 3;
            drawY -= panelHeight / 2 + panelHeight / 11;
            drawX++;
            animDelayMs = 150;
            tickAnimation(2);
            if (animFrame == 2) {
                drawSpriteCentered(g, gameSprites[frameHappy], spriteWidthD,
                        spriteOffsetF, bodyHeightB, ribbonOffsetY - 1, drawX, drawY);
            }
            if (animFrame == 1) {
                drawSpriteCentered(g, gameSprites[frameHappy], spriteWidthD,
                        spriteSrcB, bodyHeightB, ribbonOffsetY - 1, drawX, drawY);
                if (volumeLevel > 0 && System.currentTimeMillis() > soundEndMs) {
                    try {
                        if (suckVolume != null) {
                            suckVolume.setLevel(volumeLevel);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (suckPlayer != null) {
                            suckPlayer.stop();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (suckPlayer != null) {
                            suckPlayer.start();
                        }
                    } catch (Exception e) {
                        volumeLevel = 0;
                    }
                }
                soundEndMs = System.currentTimeMillis() + 700;
            }
        }
        // Ambient sound while no action animates: every 3..9 s, ha-ha in mood 0 or sniff in mood
        // 1. The 700 ms window opens even when muted, so the bubble below shows in its place.
        if (System.currentTimeMillis() > nextEventMs && animFrame == 0) {
            nextEventMs = System.currentTimeMillis() + randomRange(
                    randomMinMs, randomMaxMs);
            soundEndMs = System.currentTimeMillis() + 700;
            if (volumeLevel > 0) {
                if (moodMode == 0) {
                    try {
                        if (hahaVolume != null) {
                            hahaVolume.setLevel(volumeLevel);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (hahaPlayer != null) {
                            hahaPlayer.stop();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (hahaPlayer != null) {
                            hahaPlayer.start();
                        }
                    } catch (Exception e) {
                        volumeLevel = 0;
                    }
                }
                if (moodMode == 1) {
                    try {
                        if (sniffVolume != null) {
                            sniffVolume.setLevel(volumeLevel);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (sniffPlayer != null) {
                            sniffPlayer.stop();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (sniffPlayer != null) {
                            sniffPlayer.start();
                        }
                    } catch (Exception e) {
                        volumeLevel = 0;
                    }
                }
            }
        }
        // Muted: the text of whichever sound would have played is shown for the 700 ms window.
        // drawX/drawY are saved in temp and scoreTemp and restored afterwards.
        if (System.currentTimeMillis() < soundEndMs && volumeLevel == 0) {
            temp = drawX;
            scoreTemp = drawY;
            drawX = centerX + bodyTopY;
            drawY = menuBaseY - spriteOffsetE;
            if (currentAction == 0) {
                if (moodMode == 0) {
                    drawSpeechBubble(g, "ha-ha");
                }
                if (moodMode == 1) {
                    drawSpeechBubble(g, "sniff");
                }
            }
            if (currentAction == statePlay) {
                drawSpeechBubble(g, "suck");
            }
            if (currentAction == stateFeed) {
                drawSpeechBubble(g, "suck");
            }
            if (currentAction == stateSleep && moodMode == 0) {
                drawSpeechBubble(g, "ha-ha");
            }
            if (currentAction == stateBath) {
                drawSpeechBubble(g, "sniff");
            }
            drawX = temp;
            drawY = scoreTemp;
        }
    }

    /**
     * Toy overlay for actions 16..19: a four-pose, 7-frame cycle at 80 ms, with ha-ha at the
     * middle frame in mood 0. The toy itself is drawn at the drawY those poses leave.
     */
    private void drawToyEffects(Graphics g) {
        drawX = centerX + 3;
        drawY = menuBaseY;
        drawY -= panelHeight / 8 + panelHeight / 18;
        animDelayMs = 80;
        tickAnimation(7);
        if (animFrame == 7 || animFrame == 1) {
            drawSpriteCentered(g, gameSprites[frameSpin], 0, 0, spriteWidthA,
                    bodyHeightA, drawX, drawY);
            drawY -= iconWidth / 10;
        }
        if (animFrame == 6 || animFrame == 2) {
            drawSpriteCentered(g, gameSprites[frameSpin], spriteWidthA, 0,
                    spriteWidthA, bodyHeightA, drawX, drawY);
            drawY -= iconWidth / 20;
        }
        if (animFrame == 5 || animFrame == 3) {
            drawSpriteCentered(g, gameSprites[frameSpin], 0, bodyHeightA + 1,
                    spriteWidthA, bodyHeightA, drawX, drawY);
        }
        if (animFrame == 4) {
            drawSpriteCentered(g, gameSprites[frameSpin], spriteWidthA,
                    bodyHeightA + 1, spriteWidthA, bodyHeightA, drawX, drawY);
            drawY -= iconWidth / 20;
            if (volumeLevel > 0 && moodMode == 0) {
                try {
                    if (hahaVolume != null) {
                        hahaVolume.setLevel(volumeLevel);
                    }
                } catch (Exception e) {
                }
                try {
                    if (hahaPlayer != null) {
                        hahaPlayer.stop();
                    }
                } catch (Exception e) {
                }
                try {
                    if (hahaPlayer != null) {
                        hahaPlayer.start();
                    }
                } catch (Exception e) {
                    volumeLevel = 0;
                }
            }
            soundEndMs = System.currentTimeMillis() + 700;
        }
        if (currentAction == stateDuck) {
            drawSpriteCentered(g, gameSprites[sheetMain], iconSize * 3,
                    iconSize, iconSize, iconSize, drawX, drawY);
        }
        if (currentAction == stateBrick) {
            drawSpriteCentered(g, gameSprites[frameBow],
                    gameSprites[frameBow].getWidth() - iconHeightA, 0,
                    iconHeightA, iconHeight, drawX, drawY);
        }
        if (currentAction == stateHome) {
            drawSpriteCentered(g, gameSprites[frameBow], 0, 0, iconWidth,
                    iconHeight, drawX, drawY);
        }
        if (currentAction == stateSkittle) {
            drawSpriteCentered(g, gameSprites[sheetMain], iconSize * 1,
                    iconSize * 3, iconSize, iconSize, drawX, drawY);
        }
        if (System.currentTimeMillis() < soundEndMs && volumeLevel == 0 && moodMode == 0) {
            temp = drawX;
            scoreTemp = drawY;
            drawX = centerX + bodyTopY;
            drawY = menuBaseY - spriteOffsetE;
            drawSpeechBubble(g, "ha-ha");
            drawX = temp;
            drawY = scoreTemp;
        }
    }

    /**
     * Yard effect: a 5-frame cycle at 200 ms. Each frame shows an image from gameSprites[9..11],
     * shifted by bounceAmount (4 px) or introSlideX.
     */
    private void drawTiredEffects(Graphics g) {
        drawX = centerX;
        drawY = centerY - bodyTopY;
        animDelayMs = 200;
        tickAnimation(5);
        if (animFrame == 1) {
            drawX += introSlideX;
            drawSpriteCentered(g, gameSprites[frameEat], 0, spriteHeightB,
                    spriteWidthD, spriteWidthC, drawX, drawY);
        }
        if (animFrame == 2) {
            drawY -= bounceAmount;
            drawSpriteCentered(g, gameSprites[frameWash], 0, 0,
                    gameSprites[frameWash].getWidth(),
                    gameSprites[frameWash].getHeight() / 2, drawX, drawY);
        }
        if (animFrame == 3) {
            drawY += bounceAmount;
            drawX -= bounceAmount;
            drawSpriteCentered(g, gameSprites[frameRead], 0,
                    gameSprites[frameRead].getHeight() / 2,
                    gameSprites[frameWash].getWidth(),
                    gameSprites[frameWash].getHeight() / 2, drawX, drawY);
        }
        if (animFrame == 4) {
            drawSpriteCentered(g, gameSprites[frameSleepA], 0, 0,
                    gameSprites[frameSleepA].getWidth(),
                    gameSprites[frameWash].getHeight() / 2, drawX, drawY);
        }
        if (animFrame == 5) {
            drawY += bounceAmount;
            drawSpriteCentered(g, gameSprites[frameSleepB], 0,
                    gameSprites[frameSleepB].getHeight() / 2,
                    gameSprites[frameWash].getWidth(),
                    gameSprites[frameWash].getHeight() / 2, drawX, drawY);
        }
    }

    /**
     * Health effect: a 5-frame cycle at 200 ms. Frames 5..3 take thirds of gameSprites[6] from
     * left to right, and frames 2 and 1 take cells of gameSprites[7], nudged sideways and moved
     * back. The reportTierB and reportTierA overlays then step through cells of gameSprites[2] and
     * gameSprites[12] frame by frame.
     */
    private void drawHealthEffects(Graphics g) {
        drawX = centerX;
        temp = gameSprites[frameEat].getHeight();
        drawY = (screenHeight - iconSize) / 2;
        animDelayMs = 200;
        tickAnimation(5);
        if (animFrame > 2) {
            // (5 - animFrame) picks the third: frame 5 → 0, 4 → 1, 3 → 2.
            drawSpriteCentered(g, gameSprites[frameDrink],
                    gameSprites[frameDrink].getWidth() / 3 * (5 - animFrame),
                    spriteHeightA, gameSprites[frameDrink].getWidth() / 3,
                    spriteSrcE, drawX, drawY);
        }
        if (animFrame < 3) {
            if (animFrame == 2) {
                drawX += smallGap;
            }
            if (animFrame == 1) {
                drawX -= bounceAmount;
            }
            drawSpriteCentered(g, gameSprites[frameHug],
                    spriteWidthB * (2 - animFrame), 0,
                    spriteWidthB + (4 - animFrame), spriteSrcE, drawX, drawY);
            if (animFrame == 2) {
                drawX -= smallGap;
            }
            if (animFrame == 1) {
                drawX += bounceAmount;
            }
        }
        if (reportTierB == 1) {
            drawSpriteCentered(g, gameSprites[frameCheer], spriteWidthD,
                    spriteTopB, bodyBottomY, iconOffsetY, drawX,
                    drawY - spriteOffsetD);
        }
        if (reportTierB == 2) {
            if (animFrame == 5) {
                drawY -= spriteOffsetC;
                drawX += ribbonOffsetY;
                drawSpriteCentered(g, gameSprites[frameNod], spriteWidthD,
                        bodyHeightB, bodyHeightB / 5, bodyGapY, drawX, drawY);
            }
            if (animFrame == 4) {
                drawY -= spriteOffsetC;
                drawX += flashOffsetY;
                drawSpriteCentered(g, gameSprites[frameNod],
                        spriteWidthD + bodyHeightB / 5, bodyHeightB,
                        bodyHeightB / 5, bodyGapY, drawX, drawY);
            }
            if (animFrame == 3) {
                drawY -= spriteOffsetB;
                drawX += bubbleOffsetX;
                drawSpriteCentered(g, gameSprites[frameNod],
                        spriteWidthD + bodyHeightB / 5 * 2 + 1, bodyHeightB,
                        bodyHeightB / 5, bodyGapY, drawX, drawY);
            }
            if (animFrame == 2) {
                drawY -= spriteOffsetC;
                drawX += bodyOffsetX;
                drawSpriteCentered(g, gameSprites[frameNod],
                        spriteWidthD + bodyHeightB / 5 * 3 + 1, bodyHeightB,
                        bodyHeightB / 5 + 2, bodyGapY, drawX, drawY);
            }
            if (animFrame == 1) {
                drawY -= spriteOffsetC;
                drawX += labelOffsetY;
                drawSpriteCentered(g, gameSprites[frameNod],
                        spriteWidthD + bodyHeightB / 5 * 4 + 3, bodyHeightB,
                        bodyHeightB / 5, bodyGapY, drawX, drawY);
            }
        }
        drawX = centerX;
        temp = gameSprites[frameEat].getHeight();
        drawY = (screenHeight - iconSize) / 2;
        drawY -= bodyOffsetY;
        drawX -= bodyBottomY - 1;
        if (reportTierA == 2) {
            if (animFrame == 5) {
                drawSpriteCentered(g, gameSprites[frameBow], spriteWidthD / 3 * 0,
                        gameSprites[frameBow].getHeight() / 4 * 2, spriteWidthD / 3,
                        gameSprites[frameBow].getHeight() / 4, drawX, drawY);
            }
            if (animFrame == 4) {
                drawSpriteCentered(g, gameSprites[frameBow], spriteWidthD / 3 * 1,
                        gameSprites[frameBow].getHeight() / 4 * 2, spriteWidthD / 3,
                        gameSprites[frameBow].getHeight() / 4, drawX, drawY);
            }
            if (animFrame == 3) {
                drawSpriteCentered(g, gameSprites[frameBow], spriteWidthD / 3 * 2 + 1,
                        gameSprites[frameBow].getHeight() / 4 * 2, spriteWidthD / 3,
                        gameSprites[frameBow].getHeight() / 4, drawX, drawY);
            }
            if (animFrame == 2) {
                drawX -= 2;
                drawSpriteCentered(g, gameSprites[frameBow], spriteWidthD / 3 * 0,
                        gameSprites[frameBow].getHeight() / 4 * 3, spriteWidthD / 3,
                        gameSprites[frameBow].getHeight() / 4, drawX, drawY);
            }
            if (animFrame == 1) {
                drawSpriteCentered(g, gameSprites[frameBow], spriteWidthD / 3 * 1 + 1,
                        gameSprites[frameBow].getHeight() / 4 * 3, spriteWidthD / 3,
                        gameSprites[frameBow].getHeight() / 4, drawX, drawY);
            }
        }
        if (reportTierA == 1) {
            if (animFrame == 5) {
                drawSpriteCentered(g, gameSprites[frameBow], spriteWidthD / 3 * 1,
                        gameSprites[frameBow].getHeight() / 4 * 0, spriteWidthD / 3,
                        gameSprites[frameBow].getHeight() / 4, drawX, drawY);
            }
            if (animFrame == 4) {
                drawSpriteCentered(g, gameSprites[frameBow], spriteWidthD / 3 * 2 + 1,
                        gameSprites[frameBow].getHeight() / 4 * 0, spriteWidthD / 3,
                        gameSprites[frameBow].getHeight() / 4, drawX, drawY);
            }
            if (animFrame == 3) {
                drawSpriteCentered(g, gameSprites[frameBow], spriteWidthD / 3 * 0,
                        gameSprites[frameBow].getHeight() / 4 * 1, spriteWidthD / 3,
                        gameSprites[frameBow].getHeight() / 4, drawX, drawY);
            }
            if (animFrame == 2) {
                drawX -= 2;
                drawSpriteCentered(g, gameSprites[frameBow], spriteWidthD / 3 * 1 + 1,
                        gameSprites[frameBow].getHeight() / 4 * 1, spriteWidthD / 3,
                        gameSprites[frameBow].getHeight() / 4, drawX, drawY);
            }
            if (animFrame == 1) {
                drawSpriteCentered(g, gameSprites[frameBow], spriteWidthD / 3 * 2 + 1,
                        gameSprites[frameBow].getHeight() / 4 * 1, spriteWidthD / 3,
                        gameSprites[frameBow].getHeight() / 4 - 2, drawX, drawY);
            }
        }
    }

    /**
     * Duck effect, shown for the house action's last cycle. Frame 5 shows the first third of
     * gameSprites[6], frames 4 and 3 halves of gameSprites[8], and frames 2 and 1 cells of
     * gameSprites[9], frame 1 dropped by 4 px.
     */
    private void drawDuckEffects(Graphics g) {
        drawX = centerX;
        temp = gameSprites[frameEat].getHeight();
        drawY = (screenHeight - iconSize) / 2;
        animDelayMs = 200;
        tickAnimation(5);
        if (animFrame == 5) {
            drawSpriteCentered(g, gameSprites[frameDrink],
                    gameSprites[frameDrink].getWidth() / 3 * (5 - animFrame),
                    spriteHeightA, gameSprites[frameDrink].getWidth() / 3,
                    spriteSrcE, drawX, drawY);
        }
        if (animFrame < 5 && animFrame > 2) {
            drawX -= iconOffsetY;
            drawSpriteCentered(g, gameSprites[frameSad],
                    gameSprites[frameSad].getWidth() / 2 * (4 - animFrame), 0,
                    gameSprites[frameSad].getWidth() / 2,
                    gameSprites[frameSad].getHeight(), drawX, drawY);
        }
        if (animFrame < 3) {
            drawX -= iconOffsetY;
            drawY += (2 - animFrame) * bounceAmount;
            drawSpriteCentered(g, gameSprites[frameTired],
                    spriteWidthC * (2 - animFrame), 0, spriteWidthC,
                    spriteHeightB, drawX, drawY);
        }
    }

    /**
     * Reaction head for moods 4 (kind 0) and 5 (kind 1): a 4-frame cycle at the speed reactToUsage
     * chose. Frames 3 and 1 differ by kind, frames 2 and 4 share one image, and reportTierB adds
     * its overlay.
     */
    private void drawCommentEffects(Graphics g, int kind) {
        drawX = centerX + 2;
        temp = panelHeight + iconWidth;
        drawY = ((screenHeight - iconSize) / 2) + temp / 3;
        drawY = drawY - iconWidth - iconWidth / 6 - smallGap;

        tickAnimation(4);
        if (kind == 0) {
            if (animFrame == 3) {
                drawSpriteCentered(g, gameSprites[frameScale], 0,
                        panelHeight + 1, gameSprites[frameScale].getWidth() / 3,
                        spriteHeightB / 2, drawX, drawY);
                drawY -= bodyOffsetZ + smallGap + 1;
                if (reportTierB == 2) {
                    drawSpriteCentered(g, gameSprites[frameCheer],
                            spriteWidthD, spriteOffsetD, bodyWidthA,
                            footerOffsetY, drawX, drawY);
                }
            }
            if (animFrame == 1) {
                drawSpriteCentered(g, gameSprites[frameScale],
                        gameSprites[frameScale].getWidth() / 3 * 2,
                        panelHeight + 1,
                        gameSprites[frameScale].getWidth() / 3, spriteHeightB / 2, drawX - 2, drawY);
                drawY -= bodyOffsetZ - smallGap - 1;
                drawX++;
                if (reportTierB == 2) {
                    drawSpriteCentered(g, gameSprites[frameCheer],
                            spriteWidthD, spriteOffsetD, bodyWidthA,
                            footerOffsetY, drawX, drawY);
                }
            }
        }
        if (kind == 1) {
            if (animFrame == 3) {
                drawSpriteCentered(g, gameSprites[frameScale], 0,
                        panelHeight + spriteHeightB / 2 + 1,
                        gameSprites[frameScale].getWidth() / 3,
                        spriteHeightB / 2, drawX, drawY);
                drawX -= smallGap + 1;
                drawY -= bodyOffsetZ;
                if (reportTierB == 2) {
                    drawSpriteCentered(g, gameSprites[frameCheer],
                            spriteWidthD, spriteOffsetD, bodyWidthA,
                            footerOffsetY, drawX, drawY);
                }
            }
            if (animFrame == 1) {
                drawSpriteCentered(g, gameSprites[frameScale],
                        gameSprites[frameScale].getWidth() / 3,
                        panelHeight + spriteHeightB / 2 + 1,
                        gameSprites[frameScale].getWidth() / 3,
                        spriteHeightB / 2,
                        drawX,
                        drawY);
                drawX += smallGap + 2;
                drawY -= bodyOffsetZ;
                if (reportTierB == 2) {
                    drawSpriteCentered(g, gameSprites[frameCheer],
                            spriteWidthD, spriteOffsetD, bodyWidthA,
                            footerOffsetY, drawX, drawY);
                }
            }
        }
        if (animFrame == 2 || animFrame == 4) {
            drawSpriteCentered(g, gameSprites[frameScale],
                    gameSprites[frameScale].getWidth() / 3,
                    panelHeight + 1, gameSprites[frameScale].getWidth() / 3,
                    spriteHeightB / 2, drawX, drawY);
            drawY -= bodyOffsetZ;
            if (reportTierB == 2) {
                drawSpriteCentered(g, gameSprites[frameCheer],
                        spriteWidthD, spriteOffsetD, bodyWidthA,
                        footerOffsetY, drawX, drawY);
            }
        }
        if (reportTierB == 1) {
            drawY -= bodyOffsetZ;
            drawX = centerX + 2;
            drawSpriteCentered(g, gameSprites[frameCheer], spriteWidthD,
                    spriteTopB, bodyBottomY, iconOffsetY, drawX,
                    menuBaseY -
                            spriteOffsetF);
        }
    }

    /**
     * Lets the pet react to the highlighted item, using that item's digit in the current
     * quarter-hour cell of scores. Digits 0..3 start mood 5 at (digit + 1) × 40 ms per frame, and
     * digits 7..9 start mood 4 at (10 - digit) × 40 ms, so the rarest and the most frequent uses
     * react fastest. Digits 4..6, or a running action, leave the mood alone.
     */
    private void reactToUsage() {
        temp = currentHour() * 4 + currentMinute() / 15;
        scoreTemp = 0;
        if (activityMenuIndex == stateFeed) {
            scoreTemp = 1;
        }
        if (activityMenuIndex == stateSleep) {
            scoreTemp = 10;
        }
        if (activityMenuIndex == statePlay) {
            scoreTemp = 100;
        }
        if (activityMenuIndex == stateTrain) {
            scoreTemp = 1000;
        }
        // All four toy items share one digit, as do the three mini-games.
        if (activityMenuIndex >= stateDuck && activityMenuIndex <= stateSkittle) {
            scoreTemp = 10000;
        }
        if (activityMenuIndex >= stateSkittles && activityMenuIndex <= stateDuckShoot) {
            scoreTemp = 100000;
        }
        if (scoreTemp > 0) {
            if (digitAt(scores[temp], scoreTemp) < 4 && currentAction == 0) {
                animDelayMs = (digitAt(scores[temp], scoreTemp) + 1) * 40;
                animFrame = 4;
                moodMode = 5;
            }
            if (digitAt(scores[temp], scoreTemp) > 6 && currentAction == 0) {
                animDelayMs = (10 - digitAt(scores[temp], scoreTemp)) * 40;
                animFrame = 4;
                moodMode = 4;
            }
        }
    }

    /**
     * Turns the running sums into averages and restarts the count at 1, so each average is also
     * the first term of the next sum; sums of 3000 over 60 samples give 50. A statSamples of 0 is
     * read as 1.
     */
    private void updateStats() {
        if (statSamples == 0) {
            statSamples = 1;
        }
        statAverage[statConfidence] = statAverage[statConfidence] / statSamples;
        statAverage[statAlertness] = statAverage[statAlertness] / statSamples;
        statAverage[statHappiness] = statAverage[statHappiness] / statSamples;
        statAverage[statFitness] = statAverage[statFitness] / statSamples;
        statAverage[statCuriosity] = statAverage[statCuriosity] / statSamples;
        statAverage[statPatience] = statAverage[statPatience] / statSamples;
        statSamples = 1;
    }

    /**
     * Writes the whole game to record 1, in a field order and with types that loadGame must match
     * exactly. Stats and several counters are written as single bytes, so they survive only within
     * -128..127. The current time is stored so that loadGame can tell how long the game was
     * closed.
     */
    private void saveGame() {
        saveBuffer = new ByteArrayOutputStream();
        saveOut = new DataOutputStream(saveBuffer);
        // A new store gets its placeholder record first, which writeSave then replaces.
        openSaveStore();
        try {
            for (int i = 0; i < 6; i++) {
                saveOut.writeByte(stats[i]);
                saveOut.writeInt(statAverage[i]);
            }
            for (int i = 0; i < scores.length; i++) {
                saveOut.writeInt(scores[i]);
            }
            saveOut.writeInt(statSamples);
            saveOut.writeByte(recordSkittles);
            saveOut.writeByte(recordBricks);
            saveOut.writeByte(recordDucks);
            saveOut.writeByte(daysPlayed);
            saveOut.writeByte(happinessTier);
            saveOut.writeByte(reportTierA);
            saveOut.writeByte(reportTierB);
            saveOut.writeByte(moodMode);
            saveOut.writeByte(moodTimer);
            saveOut.writeByte(unusedCounterA);
            saveOut.writeByte(missedActions);
            saveOut.writeByte(penaltyFlag);
            saveOut.writeInt(sleepTimer);
            saveOut.writeLong(maxAgeMs);
            saveOut.writeInt(volumeLevel);
            saveOut.writeLong(System.currentTimeMillis());
            saveOut.writeByte(currentAction);
            saveOut.writeByte(unlockLevel);
            saveOut.writeLong(dayDeadline);
            saveOut.writeInt(ageTicks);
            // Any exception skips the write, leaving the previous save in place.
            writeSave(saveBuffer.toByteArray());
        } catch (Exception e) {
        }
        closeSaveStore();
        System.gc();
    }

    /**
     * Restores the save when one exists, then replays the decay for the time away. Fields are read
     * in saveGame's order; an exception stops reading and leaves the remaining fields at their
     * current values.
     */
    private void loadGame() {
        if (openSaveStore()) {
            try {
                byte[] data = readSave();
                loadBuffer = new ByteArrayInputStream(data);
                loadIn = new DataInputStream(loadBuffer);
                for (int i = 0; i < 6; i++) {
                    stats[i] = loadIn.readByte();
                    statAverage[i] = loadIn.readInt();
                }
                for (int i = 0; i < scores.length; i++) {
                    scores[i] = loadIn.readInt();
                }
                statSamples = loadIn.readInt();
                recordSkittles = loadIn.readByte();
                recordBricks = loadIn.readByte();
                recordDucks = loadIn.readByte();
                daysPlayed = loadIn.readByte();
                happinessTier = loadIn.readByte();
                reportTierA = loadIn.readByte();
                reportTierB = loadIn.readByte();
                moodMode = loadIn.readByte();
                moodTimer = loadIn.readByte();
                unusedCounterA = loadIn.readByte();
                missedActions = loadIn.readByte();
                penaltyFlag = loadIn.readByte();
                sleepTimer = loadIn.readInt();
                maxAgeMs = loadIn.readLong();
                volumeLevel = loadIn.readInt();
                // lastActionMs now holds the time since saving, which drawTitle checks against the
                // 72-hour limit.
                lastActionMs = System.currentTimeMillis() - loadIn.
                        readLong();
                currentAction = loadIn.readByte();
                unlockLevel = loadIn.readByte();
                dayDeadline = loadIn.readLong();
                ageTicks = loadIn.readInt();
                // One decay step per full 20 s away, each with its sleep, mood and action rules:
                // one hour away runs 3,600,000 / 20,000 = 180 steps.
                temp = (int) (lastActionMs / decayIntervalMs);
                for (int i = 0; i < temp; i++) {
                    decayStats();
                }
            } catch (Exception e) {
            }
        }
        closeSaveStore();
    }

    /**
     * One 20-second step. Awake, each stat drops by its table entry. Asleep (sleepTimer > 0),
     * sleepTimer grows by 20,000 ms instead. Past maxAgeMs (10 h) of sleep, confidence, happiness
     * and curiosity each lose 5. Afterwards the stats push each other at the 60/30/15 limits, are
     * clamped to 0..100, set the mood, may start a scripted action, and are added to the running
     * sums.
     */
    private void decayStats() {
        // sleepTimer 0 means awake; while asleep it counts sleep time in ms instead.
        if (sleepTimer == 0) {
            stats[statConfidence] -= statDecayTable[statConfidence][daysPlayed];
            stats[statAlertness] -= statDecayTable[statAlertness][daysPlayed];
            stats[statHappiness] -= statDecayTable[statHappiness][daysPlayed];
            stats[statFitness] -= statDecayTable[statFitness][daysPlayed];
            stats[statCuriosity] -= statDecayTable[statCuriosity][daysPlayed];
            stats[statPatience] -= statDecayTable[statPatience][daysPlayed];
        } else {
            sleepTimer += decayIntervalMs;
        }
        if (sleepTimer > maxAgeMs) {
            stats[statConfidence] -= statMediumStep;
            stats[statHappiness] -= statMediumStep;
            stats[statCuriosity] -= statMediumStep;
        }
        // Cross effects: each stat above 60 or below 30 (15 in some rules) nudges others. The
        // rules run in order, each reading values that earlier rules already changed. The results
        // may leave 0..100 until the clamps below.
        if (stats[statHappiness] > statHighLimit) {
            stats[statConfidence] = stats[statConfidence] + statSmallStep;
        }
        if (stats[statHappiness] < statLowLimit) {
            stats[statConfidence] = stats[statConfidence] - statSmallStep;
        }
        if (stats[statFitness] > statHighLimit) {
            stats[statAlertness] = stats[statAlertness] + statSmallStep;
        }
        // Fitness below 60, not below 30, already lowers alertness; exactly 60 changes it neither
        // way.
        if (stats[statFitness] < statHighLimit) {
            stats[statAlertness] = stats[statAlertness] - statSmallStep;
        }
        if (stats[statCuriosity] > statHighLimit) {
            stats[statAlertness] = stats[statAlertness] + statSmallStep;
        }
        if (stats[statCuriosity] < statCritLimit) {
            stats[statAlertness] = stats[statAlertness] - statSmallStep;
        }
        if (stats[statConfidence] > statHighLimit) {
            stats[statHappiness] = stats[statHappiness] + statSmallStep;
        }
        if (stats[statConfidence] < statLowLimit) {
            stats[statHappiness] = stats[statHappiness] - statSmallStep;
        }
        if (stats[statFitness] > statHighLimit) {
            stats[statHappiness] = stats[statHappiness] + statSmallStep;
        }
        if (stats[statFitness] < statLowLimit) {
            stats[statHappiness] = stats[statHappiness] - statSmallStep;
        }
        if (stats[statFitness] < statCritLimit) {
            stats[statHappiness] = stats[statHappiness] - statSmallStep;
        }
        if (stats[statCuriosity] > statHighLimit) {
            stats[statHappiness] = stats[statHappiness] + statSmallStep;
        }
        if (stats[statCuriosity] < statLowLimit) {
            stats[statHappiness] = stats[statHappiness] - statSmallStep;
        }
        if (stats[statConfidence] > statHighLimit) {
            stats[statCuriosity] = stats[statCuriosity] + statSmallStep;
        }
        if (stats[statConfidence] < statLowLimit) {
            stats[statCuriosity] = stats[statCuriosity] - statSmallStep;
        }
        if (stats[statAlertness] > statHighLimit) {
            stats[statCuriosity] = stats[statCuriosity] + statSmallStep;
        }
        if (stats[statHappiness] > statHighLimit) {
            stats[statCuriosity] = stats[statCuriosity] + statSmallStep;
        }
        if (stats[statHappiness] < statLowLimit) {
            stats[statCuriosity] = stats[statCuriosity] - statSmallStep;
        }
        if (stats[statFitness] > statHighLimit) {
            stats[statCuriosity] = stats[statCuriosity] + statSmallStep;
        }
        if (stats[statFitness] < statLowLimit) {
            stats[statCuriosity] = stats[statCuriosity] - statSmallStep;
        }
        if (stats[statPatience] > statHighLimit) {
            stats[statCuriosity] = stats[statCuriosity] + statSmallStep;
        }
        if (stats[statPatience] < statLowLimit) {
            stats[statCuriosity] = stats[statCuriosity] - statSmallStep;
        }
        if (stats[statConfidence] > statHighLimit) {
            stats[statPatience] = stats[statPatience] + statMediumStep;
        }
        if (stats[statConfidence] < statLowLimit) {
            stats[statPatience] = stats[statPatience] - statSmallStep;
        }
        if (stats[statAlertness] > statHighLimit) {
            stats[statPatience] = stats[statPatience] + statMediumStep;
        }
        if (stats[statHappiness] > statHighLimit) {
            stats[statPatience] = stats[statPatience] + statSmallStep;
        }
        if (stats[statCuriosity] > statHighLimit) {
            stats[statPatience] = stats[statPatience] + statLargeStep;
        }
        if (stats[statCuriosity] < statLowLimit) {
            stats[statPatience] = stats[statPatience] - statSmallStep;
        }
        // Every stat is clamped to 0..100 before the mood and actions are chosen.
        if (stats[statConfidence] < 0) {
            stats[statConfidence] = 0;
        }
        if (stats[statAlertness] < 0) {
            stats[statAlertness] = 0;
        }
        if (stats[statHappiness] < 0) {
            stats[statHappiness] = 0;
        }
        if (stats[statFitness] < 0) {
            stats[statFitness] = 0;
        }
        if (stats[statCuriosity] < 0) {
            stats[statCuriosity] = 0;
        }
        if (stats[statPatience] < 0) {
            stats[statPatience] = 0;
        }
        if (stats[statConfidence] > 100) {
            stats[statConfidence] = 100;
        }
        if (stats[statAlertness] > 100) {
            stats[statAlertness] = 100;
        }
        if (stats[statHappiness] > 100) {
            stats[statHappiness] = 100;
        }
        if (stats[statFitness] > 100) {
            stats[statFitness] = 100;
        }
        if (stats[statCuriosity] > 100) {
            stats[statCuriosity] = 100;
        }
        if (stats[statPatience] > 100) {
            stats[statPatience] = 100;
        }
        // Mood follows happiness: above 60 gives 0, below 60 gives moodHappy (1), below 15 gives
        // moodSad (2). Exactly 60 leaves it unchanged. Below 30 sets moodSleepy further on, which
        // overrides 1 and 2.
        if (stats[statHappiness] > statHighLimit) {
            moodMode = 0;
        }
        if (stats[statHappiness] < statHighLimit) {
            moodMode = moodHappy;
        }
        if (stats[statHappiness] < statCritLimit) {
            moodMode = moodSad;
        }
        // Curiosity strictly between 30 and 60 starts one scripted action by stage. That is yard
        // at daysPlayed 0, house at 1 (costing more happiness the less patient), and bed after
        // that.
        // lastAction keeps the same one from starting twice in a row.
        if (stats[statCuriosity] < statHighLimit && stats[statCuriosity] > statLowLimit) {
            if (daysPlayed == 0 && lastAction != stateYard) {
                animTicksLeft = 8;
                currentAction = stateYard;
                lastAction = currentAction;
            }
            if (daysPlayed == 1 && lastAction != stateHouse) {
                animStep = 1;
                animTicksLeft = 7;
                currentAction = stateHouse;
                lastAction = currentAction;
                if (stats[statPatience] > statLowLimit && stats[statPatience] < statHighLimit) {
                    stats[statHappiness] -= statMediumStep;
                    stats[statFitness] -= statSmallStep;
                    stats[statConfidence] -= statSmallStep;
                }
                if (stats[statPatience] > statCritLimit && stats[statPatience] < statLowLimit) {
                    stats[statHappiness] -= statLargeStep;
                    stats[statFitness] -= statSmallStep;
                    stats[statConfidence] -= statMediumStep;
                }
                if (stats[statPatience] < statCritLimit) {
                    stats[statHappiness] -= statLargeStep;
                    stats[statFitness] -= statMediumStep;
                    stats[statConfidence] -= statLargeStep;
                }
            }
            if (daysPlayed > 1 && lastAction != stateBed) {
                animTicksLeft = 8;
                currentAction = stateBed;
                lastAction = currentAction;
            }
        }
        // Curiosity from 16 to 29 starts the duck action. Below 15, train starts, and train's
        // animation ends by setting sleepTimer to 1.
        if (stats[statCuriosity] < statLowLimit && stats[statCuriosity] > statCritLimit && lastAction != stateDuck) {
            currentAction = stateDuck;
            animTicksLeft = 5;
            lastAction = currentAction;
        }
        if (stats[statCuriosity] < statCritLimit && lastAction != stateTrain) {
            currentAction = stateTrain;
            animTicksLeft = 5;
            lastAction = currentAction;
        }
        // Happiness below 30 overrides the mood set above with moodSleepy (3).
        if (stats[statHappiness] < statLowLimit) {
            moodMode = moodSleepy;
        }
        if (statAverage[statConfidence] + stats[statConfidence] > Integer.MAX_VALUE) {
            updateStats();
        }
        if (statAverage[statAlertness] + stats[statAlertness] > Integer.MAX_VALUE) {
            updateStats();
        }
        if (statAverage[statHappiness] + stats[statHappiness] > Integer.MAX_VALUE) {
            updateStats();
        }
        if (statAverage[statFitness] + stats[statFitness] > Integer.MAX_VALUE) {
            updateStats();
        }
        if (statAverage[statCuriosity] + stats[statCuriosity] > Integer.MAX_VALUE) {
            updateStats();
        }
        if (statAverage[statPatience] + stats[statPatience] > Integer.MAX_VALUE) {
            updateStats();
        }
        // Adds this step's stats to the running sums and counts the sample.
        statAverage[statConfidence] += stats[statConfidence];
        statAverage[statAlertness] += stats[statAlertness];
        statAverage[statHappiness] += stats[statHappiness];
        statAverage[statFitness] += stats[statFitness];
        statAverage[statCuriosity] += stats[statCuriosity];
        statAverage[statPatience] += stats[statPatience];
        statSamples++;
        // More than 1.5 × maxAgeMs asleep (15 h) ends the sleep through the medicine action. A
        // curiosity of 0 is restored to 60.
        if (sleepTimer > (maxAgeMs + maxAgeMs / 2)) {
            if (stats[statCuriosity] == 0) {
                stats[statCuriosity] = statHighLimit;
            }
            sleepTimer = 0;
            currentAction = stateMedicine;
        }
        // While asleep, the action is held at train at every step, which is the state medicine
        // needs.
        if (sleepTimer > 0 && currentAction != stateMedicine) {
            currentAction = stateTrain;
        }
    }
}
