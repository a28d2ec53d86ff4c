import java.io.ByteArrayOutputStream;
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

import unnamed.AdamAngel;

public final class PetCanvas extends GameCanvas implements Runnable {

	/**
	 * Owning MIDlet; used only to call notifyDestroyed when Exit is chosen on the home menu.
	 */
	private AdamAngel midlet;
	/**
	 * Display whose callSerially queue drives the frame loop in run().
	 */
	public Display display;
	// optional off screen buffer
	public Image offscreenImage;

	// 0 splash, 1 title, 2 loading, 3 home menu, 4 instructions,
	// 5 report card, 6 death, 7 game
	public int screenState = 0;

	// icon ids in the game menu
	private byte feedIcon = 8;
	/**
	 * These ids are selectedIcon values and therefore also indices into iconLabels: feed (8) to
	 * clean (13) sit in the care group, toss to duck (16 to 19) in the next group, and tower,
	 * brick and duck shoot (22 to 24) in the mini-game group.
	 */
	private byte playIcon = 9;
	private byte bathIcon = 10;
	private byte sleepIcon = 11;
	private byte medicineIcon = 12;
	private byte cleanIcon = 13;
	private byte tossIcon = 16;
	private byte hitIcon = 17;
	private byte shootIcon = 18;
	private byte duckIcon = 19;
	private byte towerIcon = 22;
	private byte brickIcon = 23;
	private byte duckShootIcon = 24;
	private byte mapIcon = 30;
	private byte showerIcon = 31;
	private byte endIcon = 32;

	// indices into gfxImages
	private byte panelTop = 2;
	/**
	 * Indices into gfxImages. Several names share an index (sweatIcon and tickIcon are both 3,
	 * bodyFrameB and bodyFrameC both 10), and each must stay below gfxCount.
	 */
	private byte moodFaceA = 1;
	private byte sweatIcon = 3;
	private byte tickIcon = 3;
	private byte sleepFrame = 4;
	private byte bodyFrameA = 9;
	private byte bodyFrameB = 10;
	private byte bodyFrameC = 10;
	private byte bodyFrameD = 11;
	private byte bodyFrameE = 11;
	private byte speechFrame = 2;
	private byte childFrame = 8;
	private byte childFrameB = 9;
	private byte smallFrame = 7;
	private byte bubbleFrame = 2;
	private byte thoughtFrame = 2;
	private byte faceFrame = 3;
	private byte statusFrame = 6;
	private byte statFrame = 2;
	private byte adultFrame = 6;
	private byte adultFrameB = 7;
	private byte reportFrame = 2;
	private byte iconSheetFrame = 12;
	private byte soundFrame = 5;
	private byte zeroFrame = 0;
	private byte buttonFrame = 1;

	/**
	 * Number of unlocked mini-games, 0 to 3, raised only by the weekly review in drawGame; brick
	 * needs 1, duck shoot 2 and tower 3.
	 */
	private byte gamesUnlocked = 0;

	/**
	 * Side of one square icon cell in the sprite images; 0 until the loading screen sets it to
	 * cellGapY (64) once the graphics are in.
	 */
	private int iconSize = 0;
	private int tempValue = 0;

	/**
	 * Number of aa<N>.png graphics loaded one per frame, and the length of gfxImages.
	 */
	private int gfxCount = 13;
	private int smallGap = 2;

	private int bobStep = 6;
	private int crossSize = 8;

	/**
	 * The int constants from here to panelHeight are pixel sizes and offsets into the sprite
	 * images, read only as sprite measures by the drawing methods whatever their names say:
	 * volumeLevel, for example, is the 56 pixel width of one head or eye frame and has nothing to
	 * do with the sound level in volume.
	 */
	private int bodyOffsetX = 10;
	private int pixelBarWidth = 11;
	private int speechOffsetX = 14;

	private int bubbleHeight = 18;
	private int iconRowOffset = 20;
	private int tailWidth = 24;

	private int reportRowHeight = 26;

	private int lineStep = 28;

	private int bubbleOffsetY = 32;
	private int bubbleWidth = 38;
	private int thoughtWidth = 44;

	private int soundHeight = 45;

	private int menuSpacing = 48;
	private int soundWidth = 54;
	private int volumeLevel = 56;
	private int pieceWidth = 58;
	private int cellSize = 60;
	private int iconHeight = 62;
	private int cellGapY = 64;
	private int cellOffsetY = 66;
	private int reportOffsetY = 70;
	private int halfWidth = 72;
	private int titleOffsetY = 74;
	private int sideOffsetX = 76;
	private int sideOffsetY = 78;
	private int noteOffsetY = 80;
	private int noteOffsetX = 94;
	private int barOffsetY = 98;
	private int sleepOffsetY = 112;
	private int sideHeight = 117;
	private int sideOffsetE = 132;
	private int bodyHeight = 131;
	private int roomOffsetY = 160;
	private int wideIconHeight = 164;
	private int iconWidth = 176;
	private int panelHeight = 216;

	/**
	 * Horizontal centre of the icon sliding in; drawMenuIcons and drawIcons move it toward centerX
	 * each frame.
	 */
	private int slideOffset = 0;
	/**
	 * Index of the icon shown before the last LEFT or RIGHT; it is drawn at slideTarget so it
	 * slides out.
	 */
	private int previousSlide = 0;
	/**
	 * Centre of the outgoing icon; it moves twice as fast as slideOffset and in the same
	 * direction.
	 */
	private int slideTarget = 0;
	/**
	 * Days rolled over since start; every seventh triggers the weekly review.
	 */
	private int tickCounter = 0;
	/**
	 * Home menu entry 0 to 3, acted on by FIRE as play, instructions, volume and exit.
	 */
	private int menuIndex = 0;
	/**
	 * Game menu icon; stays within the groups 0-2, 4-6, 8-14, 16-20 and 22-25, each of which LEFT
	 * and RIGHT wrap around.
	 */
	private int selectedIcon = 0;
	/**
	 * Set from moodLevel by drawReport; 1 and 2 add mood overlays to the pet in drawCharacter and
	 * drawAdult.
	 */
	private int reportMood = 0;
	/**
	 * Set from moodLevel by drawReport; 1 and 2 add badge overlays above the pet.
	 */
	private int reportBadge = 0;
	/**
	 * 0 to 2 choose the head frame and blink speed, 3 (frozenState) plays the crying cycle while
	 * idle, 4 and 5 are the habit reactions set by reactToUsage.
	 */
	private int animState = 0;
	/**
	 * Blink countdown: 5 down to 1 draw the eye frames, larger values are a pause, and each step
	 * takes blinkStep ms.
	 */
	private int blinkFrame = 5;
	private int blinkMinDelay = 20;
	private int blinkMaxDelay = 100;
	private int blinkStep = 50;
	/**
	 * Range in ms for the random gap between idle sounds.
	 */
	private int eventMinDelay = 3000;
	private int eventMaxDelay = 9000;

	/**
	 * Set on medicine's last repeat; while it is set, drawGame shows only the held status frame
	 * instead of the pet.
	 */
	private int sleepFlag = 0;
	/**
	 * animState targets: toss to duck cap the state at idleState, and play, feed and bath lift it
	 * out of frozenState to idleState.
	 */
	private int idleState = 1;
	private int frozenState = 3;
	/**
	 * Actions that sleep or bath must use up before any other action is accepted.
	 */
	private int actionsLeft = 0;
	private int penaltyFlag = 0;
	/**
	 * Number of weekly reviews so far, capped at 4; mood changes, unlocks and the shower child
	 * depend on it.
	 */
	private int daysPlayed = 0;
	/**
	 * 1 to 5; the weekly review lowers it when the stat average is above 60 and raises it below
	 * 30, and only low values unlock mini-games.
	 */
	private int moodLevel = 3;
	/**
	 * Vertical anchor of the pet, set once when loading ends.
	 */
	private int baseY = 0;
	/**
	 * Milliseconds per animation stage for tickStat; each animation sets its own value just before
	 * ticking.
	 */
	private int animDelay = 50;
	/**
	 * Icon id of the running action, 0 when idle.
	 */
	private int currentEvent = 0;
	/**
	 * Stage counter driven down by tickStat; 0 means no stage animation is running, which the idle
	 * sounds wait for.
	 */
	private int eventStage = 0;
	/**
	 * Completed animation cycles, counted by tickStat.
	 */
	private int eventTicks = 0;

	/**
	 * Divisor used by updateAverages.
	 */
	private int statSamples = 0;
	/**
	 * Indices 0 to 5 into stats, statsDisplay and statWeights.
	 */
	private int statConfidence = 0;
	private int statAlertness = 1;
	private int statHappiness = 2;
	private int statFitness = 3;
	private int statCuriosity = 4;
	private int statPatience = 5;
	/**
	 * Current stat values, 40 to 65 at start; the weekly review averages these raw values.
	 */
	private int[] stats = new int[6];
	/**
	 * Values the report card reads, refreshed from stats by updateAverages.
	 */
	private int[] statsDisplay = new int[6];
	/**
	 * Five weights per stat, filled in by initGame.
	 */
	private int[][] statWeights = new int[6][5];
	// one slot per quarter hour of the day, one decimal digit per kind of care
	private int[] careLog = new int[96];
	/**
	 * Ten values for a mini-game: 10 from initGame, 8 when the tower icon is chosen.
	 */
	private int[] targetAlive = new int[10];

	/**
	 * Per-object state for a mini-game, reset when brick or duck shoot is chosen.
	 */
	private int[] objX = new int[10];
	private int[] objY = new int[10];
	private int[] objHeight = new int[10];
	/**
	 * Time in ms of the next daily rollover; drawGame advances it in whole days and then shows the
	 * report card.
	 */
	private long dayDeadline = 0;
	/**
	 * Compared with 259200000 ms when loading ends; above it the death screen is shown, otherwise
	 * it is set to the current time.
	 */
	private long absenceTime;
	/**
	 * Advanced by drawGame each time tickInterval ms have passed.
	 */
	private long lastTickTime;
	private long tickInterval = 20000;
	/**
	 * Reset to 36000000 when clean is chosen, unless sleepFlag exceeds it.
	 */
	private long maxAge = 36000000;
	/**
	 * Time of the last blink step; the next step comes blinkStep ms later.
	 */
	private long nextFlickerTime = 0;
	/**
	 * Until this time a muted sound shows as a bubble and stage sounds are not started again.
	 */
	private long soundUntilTime = 0;
	/**
	 * Time after which the next idle sound may play.
	 */
	private long nextEventTime = 0;
	/**
	 * Time of the last stage step in tickStat.
	 */
	private long lastStatTime = 0;
	/**
	 * Repeats of the current animation still to run; tickStat ends the event when it reaches
	 * exactly 0.
	 */
	private long eventDuration = 0;
	/**
	 * Text not yet paged past on the instructions screen.
	 */
	private String currentText = "";

	/**
	 * Filled from menus.utf; indexed by menuIndex.
	 */
	private String[] menuLabels = new String[4];
	/**
	 * Filled from icons.utf; indexed by selectedIcon.
	 */
	private String[] iconLabels = new String[28];

	/**
	 * Each sound keeps its Player, the stream it was created from and its VolumeControl; any of
	 * them may be null when that sound failed to load.
	 */
	private Player maaPlayer;
	private InputStream maaStream;
	private VolumeControl maaVolume;

	private Player baaPlayer;
	private InputStream baaStream;
	private VolumeControl baaVolume;

	private Player waaPlayer;
	private InputStream waaStream;
	private VolumeControl waaVolume;

	private Player alaPlayer;
	private InputStream alaStream;
	private VolumeControl alaVolume;

	private Player iaaPlayer;
	private InputStream iaaStream;
	private VolumeControl iaaVolume;

	private Player haoPlayer;
	private InputStream haoStream;
	private VolumeControl haoVolume;

	private Player hahaPlayer;
	private InputStream hahaStream;
	private VolumeControl hahaVolume;

	private Player sniffPlayer;
	private InputStream sniffStream;
	private VolumeControl sniffVolume;

	private Player suckPlayer;
	private InputStream suckStream;
	private VolumeControl suckVolume;

	// music loop
	private Player rabbitPlayer;
	private InputStream rabbitStream;
	private VolumeControl rabbitVolume;

	/**
	 * Filled one entry per frame by loadGraphic, in file order aa0 to aa12.
	 */
	private Image[] gfxImages = new Image[gfxCount];
	/**
	 * Image centred on the loading and home screens; scaled down on screens narrower than 128
	 * pixels.
	 */
	private Image lightImage;

	/**
	 * Background behind the home, instructions, report and death screens; stretched to the screen
	 * when narrower.
	 */
	private Image backdropImage;
	/**
	 * Steps of the two intro animations; reset to 0 when each one ends.
	 */
	public int phaseCounter = 0;
	/**
	 * Walk cycle frame 1 to 8 used by playTitle.
	 */
	public int walkFrame = 3;
	/**
	 * Positions of the two sliding parts: playIntro uses them as x values, playTitle as y values.
	 */
	public int leftSlideX = 160;
	public int rightSlideX = -50;
	/**
	 * Time of the last intro animation step; a step comes at most every frameDelay ms.
	 */
	public long lastFrameTime = System.currentTimeMillis();
	public int frameDelay = 30;

	/**
	 * Released when playTitle ends, or when FIRE skips the first screens, to free memory.
	 */
	private Image spriteSheet;
	private Image sunsetImage;
	public boolean running = false;
	/**
	 * Frames painted so far; drawSplash does its one-time set-up while it is 0.
	 */
	public int paintCount = 0;

	/**
	 * Reset every second by tickTask and raised by paint, so it holds the frames drawn in the
	 * current second.
	 */
	public int idleTicks = 0;
	public int secondsElapsed = 0;

	/**
	 * Index of the next graphic to load, then a stage counter for the rest of loading.
	 */
	public int loadProgress = 0;
	public int screenWidth = getWidth();
	public int screenHeight = getHeight();

	public int centerX = screenWidth >> 1;
	public int centerY = screenHeight >> 1;

	/**
	 * Seeded with the start time, so each run gets a different sequence.
	 */
	public Random random = new Random(System.currentTimeMillis());

	/**
	 * 0 to 100 in steps of 25; any failed player start sets it to 0, which turns sounds into
	 * speech bubbles.
	 */
	public int volume = 100;
	/**
	 * Shared temporary used by nearly every method, including currentHour and currentMinute, so a
	 * value left in it lasts only until the next such call.
	 */
	public int scratch = 0;
	/**
	 * Shared string buffers for labels, clock text and the report card; cleared after use in
	 * several places.
	 */
	public String textBuffer = "";
	public String secondText = "";
	public Font font;
	/**
	 * Height of the current font, refreshed by paint every frame.
	 */
	public int lineHeight;
	/**
	 * Page index for the instructions and report screens, raised by FIRE while pages remain.
	 */
	public int repeatCount = 0;
	/**
	 * Set by drawWrapped when text did not fit on the page.
	 */
	public boolean pageOverflow = false;
	/**
	 * Shared pen position: drawing helpers read it as an anchor, and drawBar, drawWrapped and
	 * drawBubble also move it.
	 */
	public int drawX = 0;
	public int drawY = 0;

	/**
	 * Runs on the Timer's own thread, not the event thread, and only touches these two counters.
	 */
	public TimerTask tickTask = new TimerTask() {

		public final void run() {
			secondsElapsed++;
			idleTicks = 0;
		}

	};

	/**
	 * Timer that runs tickTask once a second.
	 */
	public Timer timer = new Timer();

	public PetCanvas(Display display, AdamAngel app) {
		// Passing false keeps key presses arriving in keyPressed instead of suppressing them for
		// polling.
		super(false);
		midlet = app;
		this.display = display;
		setFullScreenMode(true);
		running = true;
		// Field initialisers ran before full-screen mode was set, which can change the canvas
		// size, so the size and centre are read again.
		screenWidth = getWidth();
		screenHeight = getHeight();
		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;
		// The task first fires one second after construction and then every second.
		timer.schedule(tickTask, 1000, 1000);
		isDoubleBuffered();
		// Queues run() on the event thread; run() re-queues itself, so this one call keeps paint
		// running frame after frame.
		this.display.callSerially(this);
	}

	/**
	 * Each key is tested by separate if blocks, so one key code can match the '0' test and a game
	 * action; LEFT and RIGHT only act on the home menu and game screens, and FIRE acts according
	 * to screenState.
	 */
	public final void keyPressed(int keyCode) {

		// Compared as a character, so only a key code equal to '0' (48) calls stopGame, which just
		// clears running; the checks below still run for this key.
		if ((char) keyCode == '0') {
			stopGame();
		}

		if (getGameAction(keyCode) == Canvas.LEFT) {
			// On the home menu the new entry starts at the left edge (slideOffset 0) and slides
			// right to the centre, while the old one, drawn at slideTarget, leaves to the right;
			// the index wraps from 0 to 3.
			if (screenState == 3) {
				previousSlide = menuIndex;
				menuIndex--;
				slideOffset = 0;
				slideTarget = centerX;
				if (menuIndex < 0) {
					menuIndex = 3;
				}
			}
			// The game menu is split into groups that each wrap on their own: 0-2, 4-6, 8-14,
			// 16-20 and 22-25; ids 3, 7, 15 and 21 are never kept.
			if (screenState == 7) {
				previousSlide = selectedIcon;
				selectedIcon--;
				slideOffset = 0;
				slideTarget = centerX;
				if (selectedIcon < 0) {
					selectedIcon = 2;
				}
				// Stepping left from a group's first icon gives the unused id just below it, which
				// is mapped to that group's last icon: 8 becomes 7 and then 14.
				if (selectedIcon == 3) {
					selectedIcon = 6;
				}
				if (selectedIcon == 7) {
					selectedIcon = 14;
				}
				if (selectedIcon == 15) {
					selectedIcon = 20;
				}
				if (selectedIcon == 21) {
					selectedIcon = 25;
				}
				// The habit reaction in reactToUsage only starts once daysPlayed passes 1, that is,
				// after two weekly reviews.
				if (daysPlayed > 1) {
					reactToUsage();
				}
			}
		}

		if (getGameAction(keyCode) == Canvas.RIGHT) {
			// The new entry starts at the right edge (slideOffset screenWidth) and slides left
			// while the old one leaves leftwards; 4 wraps to 0.
			if (screenState == 3) {
				previousSlide = menuIndex;
				menuIndex++;
				slideOffset = screenWidth;
				slideTarget = centerX;
				if (menuIndex > 3) {
					menuIndex = 0;
				}
			}
			if (screenState == 7) {
				previousSlide = selectedIcon;
				selectedIcon++;
				slideOffset = screenWidth;
				slideTarget = centerX;
				// Stepping right past a group's last icon gives the id just above it, mapped back
				// to the group's first: 14 becomes 15 and then 8, and 25 becomes 26 and then 22.
				if (selectedIcon == 3) {
					selectedIcon = 0;
				}
				if (selectedIcon == 7) {
					selectedIcon = 4;
				}
				if (selectedIcon == 15) {
					selectedIcon = 8;
				}
				if (selectedIcon == 21) {
					selectedIcon = 16;
				}
				if (selectedIcon == 26) {
					selectedIcon = 22;
				}
				if (daysPlayed > 1) {
					reactToUsage();
				}
			}
		}

		if (getGameAction(keyCode) == Canvas.UP) {
		}

		if (getGameAction(keyCode) == Canvas.DOWN) {
		}

		if (getGameAction(keyCode) == Canvas.FIRE) {

			// FIRE on the first animation skips it: the sprite sheet is dropped and phaseCounter
			// reset so the next animation starts at its first step.
			if (screenState == 0) {
				spriteSheet = null;
				System.gc();

				phaseCounter = 0;
				screenState = 1;
				return;
			}

			// FIRE on the second animation goes straight to the loading screen.
			if (screenState == 1) {
				spriteSheet = null;
				System.gc();

				screenState = 2;
				return;
			}

			if (screenState == 2) {
				// still loading
				return;
			}

			if (screenState == 3) {

				// Play: the background music is stopped before entering the game screen; any
				// exception, including one from a player that failed to load, is ignored.
				if (menuIndex == 0) {
					try {
						rabbitPlayer.stop();
					} catch (Exception e) {
					}
					screenState = 7;
				}
				if (menuIndex == 1) {
					// repeatCount and scratch both at 0 make drawText keep drawing the first page
					// until FIRE asks for the next.
					repeatCount = 0;
					scratch = 0;
					screenState = 4;
				}
				if (menuIndex == 2) {
					// Volume steps 0, 25, 50, 75, 100 and wraps: 100 + 25 = 125 is over 100, so it
					// becomes 0. Stop followed by start restarts the music at the new level; if
					// start throws, for example on a null player, volume drops back to 0.
					volume += 25;
					if (volume > 100) {
						volume = 0;
					}
					if (rabbitVolume != null) {
						rabbitVolume.setLevel(volume);
					}
					if (volume > 0) {
						try {
							rabbitPlayer.stop();
						} catch (Exception e) {
						}
						try {
							rabbitPlayer.start();
						} catch (Exception e) {
							volume = 0;
						}
					}
				}
				// Exit: stops the music and asks the MIDlet to end; the return skips the rest of
				// the handler.
				if (menuIndex == 3) {
					try {
						rabbitPlayer.stop();
					} catch (Exception e) {
					}
					midlet.notifyDestroyed();
					return;
				}

			} else {

				if (screenState == 4) {
					// pageOverflow was set by the last drawWrapped call when text remained, so
					// raising repeatCount makes drawText step to the next page. On the last page
					// FIRE goes home, and the instructions are read again because paging consumed
					// currentText.
					if (pageOverflow) {
						repeatCount++;
						return;
					} else {
						repeatCount = 0;
						currentText = readResource("ins.utf");
						screenState = 3;
						return;
					}
				}
				if (screenState == 5) {
					// Report card: repeatCount tells drawReport how many pages to skip; leaving
					// sets the next rollover 24 hours (86400000 ms) from now, replacing the
					// deadline drawGame had advanced.
					if (pageOverflow) {
						repeatCount++;
						return;
					} else {
						repeatCount = 0;
						dayDeadline = System.currentTimeMillis() + 86400000;
						screenState = 7;
						return;
					}
				}
				// Death screen: FIRE re-initialises stats and timers through initGame and returns
				// home; moodLevel, daysPlayed, gamesUnlocked and careLog are left as they are by
				// initGame.
				if (screenState == 6) {
					initGame();
					screenState = 3;
					return;
				}

				if (screenState == 7) {

					// Clean is accepted only while medicine's event is the current one; it
					// replaces that event with five repeats of clean, and drawGame then clears
					// sleepFlag and runs drawStatus in its reverse mode.
					if (currentEvent == this.medicineIcon
							&& this.selectedIcon == this.cleanIcon) {

						currentEvent = cleanIcon;
						eventStage = 7;
						eventDuration = 5;

						// sleepFlag is only ever set to 0 or 1, so while maxAge is 36000000 the
						// else branch runs and keeps it there.
						if (sleepFlag > maxAge) {
							maxAge = maxAge - sleepFlag;
						} else {
							maxAge = 36000000;
						}

					}
					// Sleep starts only when nothing else is playing; drawCharacter plays it as
					// three 25-stage cycles at 150 ms per stage, about 11.25 s.
					if (selectedIcon == this.sleepIcon && currentEvent == 0) {

						currentEvent = this.sleepIcon;
						eventStage = 25;
						eventDuration = 3;

						// Sleep and bath each use up one granted action, never going below 0. Once
						// daysPlayed passes 2, reaching 0 this way sets penaltyFlag.
						actionsLeft--;
						if (actionsLeft < 0) {
							actionsLeft = 0;
						}
						if (actionsLeft == 0 && daysPlayed > 2) {
							penaltyFlag = 1;
						}

					}
					if (selectedIcon == this.bathIcon && currentEvent == 0) {

						// Clears the habit reaction states 4 and 5 so the normal head is drawn
						// during the bath.
						if (animState > 3) {
							animState = 0;
						}

						// Bath runs 16 cycles of 2 stages at 150 ms, about 4.8 s, and is logged in
						// the hundreds digit of the slot.
						currentEvent = this.bathIcon;
						eventStage = 2;
						eventDuration = 16;

						// Quarter-hour slot of the day, 0 to 95: at 14:37 it is 14 * 4 + 37 / 15 =
						// 56 + 2 = 58. currentHour and currentMinute also write scratch, but the
						// assignment of the sum happens last, so scratch ends as the slot that
						// decayDigit reads.
						scratch = (currentHour() * 4) + (currentMinute() / 15);
						// A digit never passes 9: at 9 the whole slot decays one step first, so
						// the other kinds of care lose weight against this one. Example: 30912
						// decays to 20801, and adding 100 gives 20901.
						if (digitAt(careLog[scratch], 100) == 9) {
							decayDigit();
						}
						if (digitAt(careLog[scratch], 100) < 9) {
							careLog[scratch] += 100;
						}

						actionsLeft--;
						if (actionsLeft < 0) {
							actionsLeft = 0;
						}
						if (actionsLeft == 0 && daysPlayed > 2) {
							penaltyFlag = 1;
						}

					}
					// animDelay is 40 only after reactToUsage found the slot digit at 0 or 9,
					// since (0 + 1) * 40 and (10 - 9) * 40 are the only ways to get it. Once
					// daysPlayed passes 2, this grants two actions that only sleep or bath can use
					// up, and nothing else is accepted until they are spent. penaltyFlag stops the
					// pair from being granted again right after it was worked off. It is cleared
					// once an action is taken below.
					if (animDelay == 40 && actionsLeft == 0 && penaltyFlag == 0
							&& daysPlayed > 2) {
						actionsLeft += 2;
					}

					// Every other action needs no pending actions and no running event; the
					// mini-game icons also check gamesUnlocked, so a locked one does nothing here.
					if (actionsLeft == 0 && currentEvent == 0) {

						if (selectedIcon == this.playIcon) {
							// Play runs four 7-stage cycles at 80 ms, about 2.2 s, and is logged
							// in the tens digit.
							currentEvent = playIcon;
							eventStage = 7;
							eventDuration = 4;

							scratch = (currentHour() * 4) + (currentMinute() / 15);
							if (digitAt(careLog[scratch], 10) == 9) {
								decayDigit();
							}
							if (digitAt(careLog[scratch], 10) < 9) {
								careLog[scratch] += 10;
							}
						}
						// Feed is logged in the units digit; like bath it clears a habit reaction
						// before starting.
						if (selectedIcon == this.feedIcon) {
							if (animState > 3) {
								animState = 0;
							}

							currentEvent = this.feedIcon;
							eventStage = 7;
							eventDuration = 4;

							scratch = (currentHour() * 4) + (currentMinute() / 15);
							if (digitAt(careLog[scratch], 1) == 9) {
								decayDigit();
							}
							if (digitAt(careLog[scratch], 1) < 9) {
								careLog[scratch] += 1;
							}
						}
						// Medicine is logged in the thousands digit; drawStatus sets its timing,
						// slower on each of the five repeats.
						if (selectedIcon == this.medicineIcon) {
							currentEvent = this.medicineIcon;
							eventStage = 7;
							eventDuration = 5;

							scratch = (currentHour() * 4) + (currentMinute() / 15);
							if (digitAt(careLog[scratch], 1000) == 9) {
								decayDigit();
							}
							if (digitAt(careLog[scratch], 1000) < 9) {
								careLog[scratch] += 1000;
							}
						}
						// Toss, hit, shoot and duck all share the ten-thousands digit, so
						// reactToUsage treats them as one kind of care.
						if (selectedIcon == this.tossIcon) {
							currentEvent = this.tossIcon;
							eventStage = 7;
							eventDuration = 5;

							scratch = (currentHour() * 4) + (currentMinute() / 15);
							if (digitAt(careLog[scratch], 10000) == 9) {
								decayDigit();
							}
							if (digitAt(careLog[scratch], 10000) < 9) {
								careLog[scratch] += 10000;
							}

						}
						if (selectedIcon == this.hitIcon) {
							currentEvent = this.hitIcon;
							eventStage = 7;
							eventDuration = 5;

							scratch = (currentHour() * 4) + (currentMinute() / 15);
							if (digitAt(careLog[scratch], 10000) == 9) {
								decayDigit();
							}
							if (digitAt(careLog[scratch], 10000) < 9) {
								careLog[scratch] += 10000;
							}

						}
						if (selectedIcon == this.shootIcon) {
							currentEvent = this.shootIcon;
							eventStage = 7;
							eventDuration = 5;

							scratch = (currentHour() * 4) + (currentMinute() / 15);
							if (digitAt(careLog[scratch], 10000) == 9) {
								decayDigit();
							}
							if (digitAt(careLog[scratch], 10000) < 9) {
								careLog[scratch] += 10000;
							}
						}
						// Duck starts at stage 3 rather than 7, so its first cycle is shorter: 3 +
						// 4 * 7 = 31 stages at 80 ms, about 2.5 s, against 35 stages for toss.
						if (selectedIcon == this.duckIcon) {
							currentEvent = this.duckIcon;
							eventStage = 3;
							eventDuration = 5;

							scratch = (currentHour() * 4) + (currentMinute() / 15);
							if (digitAt(careLog[scratch], 10000) == 9) {
								decayDigit();
							}
							if (digitAt(careLog[scratch], 10000) < 9) {
								careLog[scratch] += 10000;
							}
						}

						// The mini-games are logged in the hundred-thousands digit but leave
						// currentEvent at 0; each resets its own state arrays and sets animDelay
						// to 50.
						if (selectedIcon == this.towerIcon && gamesUnlocked > 2) {
							scratch = (currentHour() * 4) + (currentMinute() / 15);
							if (digitAt(careLog[scratch], 100000) == 9) {
								decayDigit();
							}
							if (digitAt(careLog[scratch], 100000) < 9) {
								careLog[scratch] += 100000;
							}

							// All ten targetAlive entries start at 8.
							for (int i = 0; i < 10; i++) {
								targetAlive[i] = 8;
							}
							animDelay = 50;

						}
						if (selectedIcon == this.brickIcon && gamesUnlocked > 0) {
							scratch = (currentHour() * 4) + (currentMinute() / 15);
							if (digitAt(careLog[scratch], 100000) == 9) {
								decayDigit();
							}
							if (digitAt(careLog[scratch], 100000) < 9) {
								careLog[scratch] += 100000;
							}

							animDelay = 50;
							for (int i = 0; i < 10; i++) {
								objX[i] = 0;
								objY[i] = 0;
								objHeight[i] = 0;
							}
							// After the clear, only objHeight[1] is 200, and the first two objY
							// values are random in 1 to 4.
							objHeight[1] = 200;
							objY[0] = randomRange(1, 4);
							objY[1] = randomRange(1, 4);
						}
						if (selectedIcon == this.duckShootIcon
								&& gamesUnlocked > 1) {
							scratch = (currentHour() * 4) + (currentMinute() / 15);
							if (digitAt(careLog[scratch], 100000) == 9) {
								decayDigit();
							}
							if (digitAt(careLog[scratch], 100000) < 9) {
								careLog[scratch] += 100000;
							}

							animDelay = 50;
							// All ten objHeight entries start at 1000.
							for (int i = 0; i < 10; i++) {
								objHeight[i] = 1000;
							}
						}

						// penaltyFlag is cleared whenever an action could be taken, even if the
						// highlighted icon started nothing.
						penaltyFlag = 0;

					}

					// The slot is computed again before handleSelect, which then moves between
					// icon groups or returns home.
					scratch = (currentHour() * 4) + (currentMinute() / 15);
					handleSelect();
				}
			}
		}
	}

	/**
	 * One pass of the frame loop: repaint only requests a paint, and callSerially runs this method
	 * again after pending repaints have been serviced, so each pass paints once.
	 */
	public final void run() {
		repaint();
		display.callSerially(this);
	}

	public final void stopGame() {
		running = false;
	}

	/**
	 * Loads /gfx/aa<loadProgress>.png into the matching slot and only then advances loadProgress,
	 * so a failed load leaves the counter in place and the same file is tried again on the next
	 * frame.
	 */
	private void loadGraphic() {
		try {
			gfxImages[loadProgress] = Image.createImage("/gfx/aa"
					+ loadProgress + ".png");
			loadProgress++;
			System.gc();
		} catch (Exception e) {
			System.out.println("OOPS");
		}
	}

	/**
	 * Creates and prefetches nine AMR effects and the MIDI music, each at the current volume. Each
	 * sound has its own try, so one failure affects only that sound; the player field is cleared
	 * first, so a failed creation leaves it null, and later code that starts it catches the
	 * exception and sets volume to 0.
	 */
	private void loadSounds() {
		try {
			maaPlayer = null;
			try {
				maaStream = this.getClass().getResourceAsStream("maa.amr");
				maaPlayer = Manager.createPlayer(maaStream, "audio/amr");
				// prefetch acquires the audio resources up front so a later start can play without
				// that set-up.
				maaPlayer.prefetch();
				maaVolume = (VolumeControl) maaPlayer
						.getControl("VolumeControl");
				if (maaVolume != null) {
					maaVolume.setLevel(volume);
				}
			} catch (Exception ex) {
			}

			baaPlayer = null;
			try {
				baaStream = this.getClass().getResourceAsStream("baa.amr");
				baaPlayer = Manager.createPlayer(baaStream, "audio/amr");
				baaPlayer.prefetch();
				baaVolume = (VolumeControl) baaPlayer
						.getControl("VolumeControl");
				if (baaVolume != null) {
					baaVolume.setLevel(volume);
				}
			} catch (Exception ex) {
			}

			waaPlayer = null;
			try {
				waaStream = this.getClass().getResourceAsStream("waa.amr");
				waaPlayer = Manager.createPlayer(waaStream, "audio/amr");
				waaPlayer.prefetch();
				waaVolume = (VolumeControl) waaPlayer
						.getControl("VolumeControl");
				if (waaVolume != null) {
					waaVolume.setLevel(volume);
				}
			} catch (Exception ex) {
			}

			alaPlayer = null;
			try {
				alaStream = this.getClass().getResourceAsStream("ala.amr");
				alaPlayer = Manager.createPlayer(alaStream, "audio/amr");
				alaPlayer.prefetch();
				alaVolume = (VolumeControl) alaPlayer
						.getControl("VolumeControl");
				if (alaVolume != null) {
					alaVolume.setLevel(volume);
				}
			} catch (Exception ex) {
			}

			iaaPlayer = null;
			try {
				iaaStream = this.getClass().getResourceAsStream("iaa.amr");
				iaaPlayer = Manager.createPlayer(iaaStream, "audio/amr");
				iaaPlayer.prefetch();
				iaaVolume = (VolumeControl) iaaPlayer
						.getControl("VolumeControl");
				if (iaaVolume != null) {
					iaaVolume.setLevel(volume);
				}
			} catch (Exception ex) {
			}

			haoPlayer = null;
			try {
				haoStream = this.getClass().getResourceAsStream("hao.amr");
				haoPlayer = Manager.createPlayer(haoStream, "audio/amr");
				haoPlayer.prefetch();
				haoVolume = (VolumeControl) haoPlayer
						.getControl("VolumeControl");
				if (haoVolume != null) {
					haoVolume.setLevel(volume);
				}
			} catch (Exception ex) {
			}

			hahaPlayer = null;
			try {
				hahaStream = this.getClass().getResourceAsStream("haha.amr");
				hahaPlayer = Manager.createPlayer(hahaStream, "audio/amr");
				hahaPlayer.prefetch();
				hahaVolume = (VolumeControl) hahaPlayer
						.getControl("VolumeControl");
				if (hahaVolume != null) {
					hahaVolume.setLevel(volume);
				}
			} catch (Exception ex) {
			}

			sniffPlayer = null;
			try {
				sniffStream = this.getClass().getResourceAsStream("sniff.amr");
				sniffPlayer = Manager.createPlayer(sniffStream, "audio/amr");
				sniffPlayer.prefetch();
				sniffVolume = (VolumeControl) sniffPlayer
						.getControl("VolumeControl");
				if (sniffVolume != null) {
					sniffVolume.setLevel(volume);
				}
			} catch (Exception ex) {
			}

			suckPlayer = null;
			try {
				suckStream = this.getClass().getResourceAsStream("suck.amr");
				suckPlayer = Manager.createPlayer(suckStream, "audio/amr");
				suckPlayer.prefetch();
				suckVolume = (VolumeControl) suckPlayer
						.getControl("VolumeControl");
				if (suckVolume != null) {
					suckVolume.setLevel(volume);
				}
			} catch (Exception ex) {
			}

			rabbitPlayer = null;
			try {
				// The music is MIDI; its loop count is set later, before it is first started.
				rabbitStream = this.getClass().getResourceAsStream("rabb.mid");
				rabbitPlayer = Manager.createPlayer(rabbitStream, "audio/midi");
				rabbitPlayer.prefetch();
				rabbitVolume = (VolumeControl) rabbitPlayer
						.getControl("VolumeControl");
				if (rabbitVolume != null) {
					rabbitVolume.setLevel(volume);
				}
			} catch (Exception ex) {
			}

		} catch (Exception e) {
			System.out.println("OOPS");
		}
	}

	/**
	 * All four images share one try, so when one fails the ones after it are not loaded.
	 */
	private void loadBackdrops() {
		try {
			lightImage = Image.createImage("/gfx/l.png");
			backdropImage = Image.createImage("/gfx/s.png");
			spriteSheet = Image.createImage("/gfx/lg.png");
			sunsetImage = Image.createImage("/gfx/otf.png");
		} catch (Exception e) {
			System.out.println("OOPS");
		}
	}

	/**
	 * Resets stats and timers for a new pet: the day deadline starts 24 hours from now, each stat
	 * gets a random value from 40 to 65 that the report shows unchanged, and the icon slide is
	 * centred. It runs on the first splash frame and again after death.
	 */
	private void initGame() {

		scratch = currentHour();

		// absenceTime 0 keeps the death check at the end of loading from firing on a new game.
		absenceTime = 0;
		lastTickTime = System.currentTimeMillis();
		dayDeadline = System.currentTimeMillis() + 86400000;

		// Each row holds five weights for one stat, indexed by statConfidence to statPatience;
		// patience, for example, runs 5 down to 1.
		statWeights[statConfidence][0] = 1;
		statWeights[statConfidence][1] = 2;
		statWeights[statConfidence][2] = 3;
		statWeights[statConfidence][3] = 4;
		statWeights[statConfidence][4] = 5;
		statWeights[statAlertness][0] = 3;
		statWeights[statAlertness][1] = 2;
		statWeights[statAlertness][2] = 2;
		statWeights[statAlertness][3] = 1;
		statWeights[statAlertness][4] = 1;
		statWeights[statHappiness][0] = 1;
		statWeights[statHappiness][1] = 1;
		statWeights[statHappiness][2] = 2;
		statWeights[statHappiness][3] = 2;
		statWeights[statHappiness][4] = 3;
		statWeights[statFitness][0] = 4;
		statWeights[statFitness][1] = 3;
		statWeights[statFitness][2] = 2;
		statWeights[statFitness][3] = 1;
		statWeights[statFitness][4] = 1;
		statWeights[statCuriosity][0] = 1;
		statWeights[statCuriosity][1] = 2;
		statWeights[statCuriosity][2] = 3;
		statWeights[statCuriosity][3] = 4;
		statWeights[statCuriosity][4] = 4;
		statWeights[statPatience][0] = 5;
		statWeights[statPatience][1] = 4;
		statWeights[statPatience][2] = 3;
		statWeights[statPatience][3] = 2;
		statWeights[statPatience][4] = 1;

		// randomRange is inclusive, so values run from 40 to 65.
		for (int i = 0; i < 6; i++) {
			scratch = randomRange(40, 65);
			stats[i] = scratch;
			statsDisplay[i] = scratch;
		}

		// Every targetAlive entry starts at 10 here; choosing the tower icon sets them to 8.
		for (int i = 0; i < 10; i++) {
			targetAlive[i] = 10;
		}

		// Both slide positions at centerX mean no icon is moving when a menu first appears.
		slideOffset = centerX;
		slideTarget = centerX;

	}

	/**
	 * Draws one frame: picks the target (offscreenImage when set), refreshes font and lineHeight,
	 * clears to black, draws the current screen, then copies the buffer when one is used.
	 */
	public final void paint(Graphics graphics) {

		Graphics canvasGraphics = graphics;

		if (offscreenImage != null) {
			canvasGraphics = offscreenImage.getGraphics();
		}

		// drawWrapped, textWidth and drawBubble read font and lineHeight, so they only work once
		// paint has set them.
		font = canvasGraphics.getFont();
		lineHeight = font.getHeight();

		// clear display
		canvasGraphics.setColor(0x000000);
		canvasGraphics.fillRect(0, 0, screenWidth, screenHeight);

		// Separate ifs rather than else-if: when a screen changes state while drawing, a later
		// test can draw the new screen in the same frame, so splash to intro, intro to loading and
		// loading to home or death happen without a blank frame. The report is tested before the
		// game screen, so a rollover in drawGame shows the report from the next frame.
		if (screenState == 0)
			drawSplash(canvasGraphics);
		if (screenState == 1)
			drawTitle(canvasGraphics);
		if (screenState == 2)
			drawMenu(canvasGraphics);
		if (screenState == 3)
			drawHome(canvasGraphics);
		if (screenState == 4)
			drawText(canvasGraphics);
		if (screenState == 5)
			drawReport(canvasGraphics);
		if (screenState == 6)
			drawDeath(canvasGraphics);
		if (screenState == 7)
			drawGame(canvasGraphics);

		if (offscreenImage != null) {
			// copy the buffer to the display
			graphics.drawImage(offscreenImage, 0, 0, Graphics.TOP
					| Graphics.RIGHT);
		}

		// tickTask clears idleTicks every second, so it counts the frames of the current second.
		idleTicks++;
		paintCount++;

	}

	// interlaced lines of the image slide in from both sides
	private boolean playIntro(Graphics graphics) {

		boolean introRunning;
		introRunning = true;

		// On the first step both halves start 128 pixels beyond opposite edges: even rows at
		// screenWidth + 128, odd rows at -128.
		if (phaseCounter == 0) {
			rightSlideX = 0 - 128;
			leftSlideX = screenWidth + 128;
		}
		// At most one step per frameDelay (30 ms) however fast frames come; each half moves 4
		// pixels toward centerX and stops there. On a 176 pixel screen the even rows need (304 -
		// 88) / 4 = 54 steps.
		if (System.currentTimeMillis() > lastFrameTime + frameDelay) {
			phaseCounter++;
			lastFrameTime = System.currentTimeMillis();
			leftSlideX -= 4;
			rightSlideX += 4;
			if (leftSlideX < centerX) {
				leftSlideX = centerX;
			}
			if (rightSlideX > centerX) {
				rightSlideX = centerX;
			}
		}
		// Each row is a one-pixel strip drawn centred on its half's position, starting 70 pixels
		// above centerY.
		for (int i = 0; i < sunsetImage.getHeight(); i += 2) {
			drawClipped(graphics, sunsetImage, 0, i, sunsetImage.getWidth(), 1,
					leftSlideX, centerY - 70 + i);
		}
		for (int i = 1; i < sunsetImage.getHeight(); i += 2) {
			drawClipped(graphics, sunsetImage, 0, i, sunsetImage.getWidth(), 1,
					rightSlideX, centerY - 70 + i);
		}
		// After 150 steps, at least 4.5 s at 30 ms each, the image is released and phaseCounter
		// reset for the next animation.
		if (phaseCounter > 150) {
			sunsetImage = null;
			System.gc();
			introRunning = false;
			phaseCounter = 0;
		}
		return introRunning;

	}

	/**
	 * Plays the sprite-sheet animation: two pieces move vertically while a walk cycle runs for 69
	 * steps, then a still pose with an extra piece, a tag from step 81, and the end after step
	 * 150.
	 */
	private boolean playTitle(Graphics graphics) {

		boolean titleRunning;
		titleRunning = true;

		// Here the two slide fields hold y positions relative to centerY, not x positions.
		if (phaseCounter == 0) {
			leftSlideX = centerY + 96;
			rightSlideX = centerY - 113;
		}
		if (System.currentTimeMillis() > lastFrameTime + frameDelay) {
			phaseCounter++;
			lastFrameTime = System.currentTimeMillis();
			if (phaseCounter < 70) {
				// The first piece rises 2 pixels a step and reaches centerY - 42 after exactly 69
				// steps; the second descends 1 pixel a step.
				leftSlideX -= 2;
				if (leftSlideX < centerY - 42) {
					leftSlideX = centerY - 42;
				}
				rightSlideX += 1;
				if (rightSlideX > centerY - 41) {
					rightSlideX = centerY - 41;
				}
				// Walk frames 1 to 8 are 32 pixel cells along the top of the sheet, taken from x =
				// (walkFrame - 1) * 32.
				walkFrame++;
				if (walkFrame > 8) {
					walkFrame = 1;
				}
			}
		}

		if (phaseCounter < 70) {
			drawClipped(graphics, spriteSheet, 120, 42, 34, 30,
					centerX - 11, leftSlideX + 15);
			drawClipped(graphics, spriteSheet, 155, 41, 28, 31,
					centerX + 46, rightSlideX + 15);

			// walk frames
			drawClipped(graphics, spriteSheet, (walkFrame - 1) * 32,
					0, 32, 32, centerX + 20, centerY - 21);

		}

		if (phaseCounter > 69 && phaseCounter < 151) {
			drawClipped(graphics, spriteSheet, 120, 42, 34, 30,
					centerX - 11, leftSlideX + 15);
			drawClipped(graphics, spriteSheet, 155, 41, 28, 31,
					centerX + 46, rightSlideX + 15);
			drawClipped(graphics, spriteSheet, 0, 0, 32, 32,
					centerX + 20, centerY - 21);
			drawClipped(graphics, spriteSheet, 0, 42, 118, 42,
					centerX - 3, centerY + 11);
		}

		// write tag
		if (phaseCounter > 80) {
			// Keeps the tag's x at most 4 pixels short of the right edge: on a 128 pixel screen
			// centerX + 64 = 128 becomes 124.
			scratch = centerX + 64;
			if (scratch > screenWidth - 4) {
				scratch = screenWidth - 4;
			}
			drawClipped(graphics, spriteSheet, 0, 32, 124, 10,
					centerX + 1, centerY + 38);
			drawClipped(graphics, spriteSheet, 124, 32, 15, 8, scratch,
					centerY - 56);
		}

		// The sprite sheet is dropped once the animation ends to free its memory.
		if (phaseCounter > 150) {
			spriteSheet = null;
			System.gc();
			titleRunning = false;
			phaseCounter = 0;
		}
		return titleRunning;

	}

	/**
	 * First animation screen; its first frame (paintCount 0) also creates the game state and loads
	 * the backdrop images, which later screens draw.
	 */
	private void drawSplash(Graphics graphics) {

		if (paintCount == 0) {
			initGame();
			loadBackdrops();

			// The backdrop is stretched to the full screen only when it is narrower; a wider one
			// is drawn centred as it is.
			if (backdropImage.getWidth() < screenWidth) {
				backdropImage = scaleImage(backdropImage, screenWidth,
						screenHeight);
			}
		}

		drawX = centerX;
		drawY = centerY;
		// When the animation ends the state moves on, and paint draws the next screen in this same
		// frame.
		if (!playTitle(graphics)) {
			screenState = 1;
		}

	}

	/**
	 * Second animation screen, on white; moves to loading when playIntro ends.
	 */
	private void drawTitle(Graphics graphics) {

		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, getWidth(), getHeight());

		drawX = centerX;
		drawY = centerY;
		if (!playIntro(graphics)) {
			screenState = 2;
		}
	}

	// loads one resource group per frame behind a progress bar
	private void drawMenu(Graphics graphics) {

		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, getWidth(), getHeight());

		drawX = centerX;
		drawY = screenHeight / 3;

		// On the first loading frame, screens narrower than 128 pixels get lightImage scaled to
		// the screen width and half that height.
		if (loadProgress == 0 && screenWidth < 128) {
			lightImage = scaleImage(lightImage, screenWidth, centerX);
		}

		graphics.drawImage(lightImage, drawX, drawY,
				Graphics.VCENTER | Graphics.HCENTER);

		drawX = centerX;
		drawY = screenHeight - (screenHeight / 10);
		textBuffer = "\u00a9 2006 Sample Studio";
		graphics.setColor(0x000000);
		graphics.drawString(textBuffer, drawX, drawY, Graphics.TOP
				| Graphics.HCENTER);
		textBuffer = null;
		System.gc();

		drawX = 0;
		drawY = screenHeight - (screenHeight / 4) - 6;
		// Progress bar at drawX 0, a quarter of the height above the bottom less 6 more pixels; it
		// shows loadProgress + 20 percent, so it starts at 20 and is full from 80 up.
		drawBar(graphics, 0x0FFFF0, 0xFF00FF, 0xFFFF00, screenWidth, 16,
				loadProgress + 20);
		graphics.setColor(0xffffff);
		drawX = centerX;

		// One graphic per frame while loadProgress is below gfxCount (13).
		if (loadProgress < gfxCount) {
			loadGraphic();
			graphics.drawString("Loading-Graphics", drawX, drawY,
					Graphics.TOP | Graphics.HCENTER);
			System.gc();
		}

		// The later stages fall through in a single frame: the frame that loads the last graphic
		// brings loadProgress to 13, so menus run (23), then icons (33), sounds (43) and the
		// instructions (53), and the test after them adds 10 more, ending at 63.
		if (loadProgress == gfxCount) {
			// iconSize is set here, before the home screen first uses it, and stays 64.
			iconSize = cellGapY;
			loadMenus();
			loadProgress = loadProgress + 10;
			graphics.drawString("Loading-Menus", drawX, drawY,
					Graphics.TOP | Graphics.HCENTER);
			System.gc();
		}

		if (loadProgress == gfxCount + 10) {
			loadIcons();
			loadProgress = loadProgress + 10;
			graphics.drawString("Loading-Icons", drawX, drawY,
					Graphics.TOP | Graphics.HCENTER);
			System.gc();
		}

		if (loadProgress == gfxCount + 20) {
			loadSounds();

			graphics.drawString("Loading-SoundFX", drawX, drawY,
					Graphics.TOP | Graphics.HCENTER);
			loadProgress = loadProgress + 10;
			System.gc();
		}

		if (loadProgress == gfxCount + 30) {
			currentText = readResource("ins.utf");
			graphics.drawString("Loading-Instructions", drawX, drawY,
					Graphics.TOP | Graphics.HCENTER);
			loadProgress = loadProgress + 10;
			System.gc();
		}

		// After the stages loadProgress climbs 10 per frame, 73, 83, 93, 103, and the frame that
		// passes 100 finishes loading.
		if (loadProgress > gfxCount + 30) {
			loadProgress += 10;
		}

		if (loadProgress > 100) {
			scratch = sideOffsetY + volumeLevel;
			// The pet's vertical anchor: (screenHeight - 64) / 2 + (78 + 56) / 3, so on a 208
			// pixel screen 72 + 44 = 116.
			baseY = (screenHeight - iconSize) / 2 + (scratch / 3);

			// Looping forever (-1) is set while the music is not yet started, since MMAPI refuses
			// setLoopCount on a started player.
			if (rabbitPlayer != null) {
				rabbitPlayer.setLoopCount(-1);
			}
			if (rabbitVolume != null) {
				rabbitVolume.setLevel(volume);
			}
			// Every control gets the chosen volume again; a control that did not load is null and
			// skipped.
			if (maaVolume != null) {
				maaVolume.setLevel(volume);
			}
			if (waaVolume != null) {
				waaVolume.setLevel(volume);
			}
			if (baaVolume != null) {
				baaVolume.setLevel(volume);
			}
			if (alaVolume != null) {
				alaVolume.setLevel(volume);
			}
			if (iaaVolume != null) {
				iaaVolume.setLevel(volume);
			}
			if (haoVolume != null) {
				haoVolume.setLevel(volume);
			}
			if (hahaVolume != null) {
				hahaVolume.setLevel(volume);
			}
			if (sniffVolume != null) {
				sniffVolume.setLevel(volume);
			}
			if (suckVolume != null) {
				suckVolume.setLevel(volume);
			}
			if (volume > 0) {
				try {
					rabbitPlayer.start();
				} catch (Exception e) {
					volume = 0;
				}
			}
			// 259200000 ms is three days. On a new game absenceTime is 0, so the home menu is
			// shown and absenceTime becomes the current time.
			if (absenceTime > 259200000) {
				screenState = 6;
			} else {
				absenceTime = System.currentTimeMillis();
				screenState = 3;
			}
		}

	}

	/**
	 * Home menu: backdrop, centred image above the icon row, the sliding menu icon with its label,
	 * and the arrows in the bottom corners.
	 */
	private void drawHome(Graphics graphics) {

		drawX = centerX;
		drawY = centerY;
		graphics.drawImage(backdropImage, drawX, drawY,
				Graphics.VCENTER | Graphics.HCENTER);

		drawX = centerX;
		drawY = (screenHeight - iconSize) / 2;
		graphics.drawImage(lightImage, drawX, drawY,
				Graphics.VCENTER | Graphics.HCENTER);

		drawMenuIcons(graphics);
		drawArrows(graphics);

	}

	/**
	 * Instructions pager: scratch holds the page count already applied and FIRE raises
	 * repeatCount. While they match, the page in currentText is redrawn; when they differ, that
	 * page is drawn once more and currentText is cut to what follows it, so the next frame shows
	 * the next page.
	 */
	private void drawText(Graphics graphics) {

		drawX = centerX;
		drawY = centerY;
		graphics.drawImage(backdropImage, drawX, drawY,
				Graphics.VCENTER | Graphics.HCENTER);

		drawY = 0;
		graphics.setColor(0x000000);

		if (repeatCount == scratch) {
			drawWrapped(graphics, currentText);

		} else {
			// next page
			currentText = drawWrapped(graphics, currentText);
			drawY = 0;
			// Nothing else may change scratch while this screen is up, or the page would advance
			// or repeat on its own.
			scratch = repeatCount;
		}

		System.gc();

	}

	/**
	 * Rebuilds the report text every frame from moodLevel, statsDisplay and gamesUnlocked, then
	 * draws the page chosen by repeatCount.
	 */
	private void drawReport(Graphics graphics) {

		drawX = centerX;
		drawY = centerY;
		graphics.drawImage(backdropImage, drawX, drawY,
				Graphics.VCENTER | Graphics.HCENTER);

		drawY = 0;
		graphics.setColor(0x000000);
		graphics.drawString("Report Card", drawX, drawY, Graphics.TOP
				| Graphics.HCENTER);
		System.gc();
		drawY = drawY + lineHeight + lineHeight;

		// moodLevel 1 and 2 give badge 1, 4 and 5 badge 2, 3 none; reportMood is 1 only at level 1
		// and 2 only at level 5.
		if (moodLevel == 1) {
			reportBadge = 1;
			reportMood = 1;
		}
		if (moodLevel == 2) {
			reportBadge = 1;
			reportMood = 0;
		}
		if (moodLevel == 3) {
			reportBadge = 0;
			reportMood = 0;
		}
		if (moodLevel == 4) {
			reportBadge = 2;
			reportMood = 0;
		}
		if (moodLevel == 5) {
			reportBadge = 2;
			reportMood = 2;
		}

		// scratch keeps the length of the bare opening so the code can tell whether any strength
		// (a display value over 60) was added.
		textBuffer = "Adam is";
		scratch = textBuffer.length();
		if (statsDisplay[statConfidence] > 60) {
			textBuffer = textBuffer + " confident,";
		}
		if (statsDisplay[statAlertness] > 60) {
			textBuffer = textBuffer + " alert,";
		}
		if (statsDisplay[statHappiness] > 60) {
			textBuffer = textBuffer + " happy,";
		}
		if (statsDisplay[statFitness] > 60) {
			textBuffer = textBuffer + " healthy,";
		}
		if (statsDisplay[statCuriosity] > 60) {
			textBuffer = textBuffer + " inquisitive,";
		}
		if (statsDisplay[statPatience] > 60) {
			textBuffer = textBuffer + " patient,";
		}

		// The weakness sentence normally opens with the backslash-p paragraph break that
		// drawWrapped understands; when there are no strengths the first sentence is dropped and
		// this opening uses a newline character instead.
		secondText = " \\pUnfortunately Adam";
		if (textBuffer.length() == scratch) {
			textBuffer = "";
			secondText = " \nUnfortunately Adam";
		}
		// The trailing comma becomes a full stop and the last remaining comma becomes " and":
		// "confident, happy," turns into "confident and happy."; with one strength no comma
		// remains and nothing more changes.
		if (textBuffer.length() > 0) {
			textBuffer = textBuffer.substring(0, textBuffer.length() - 1) + ".";
		}
		scratch = textBuffer.lastIndexOf(44);
		if (scratch > 0) {
			textBuffer = textBuffer.substring(0, scratch) + " and"
					+ textBuffer.substring(scratch + 1);
		}

		// Weaknesses are display values under 30, gathered the same way; with none, the second
		// sentence is dropped entirely.
		scratch = secondText.length();
		if (statsDisplay[statConfidence] < 30) {
			secondText = secondText + " lacks confidence,";
		}
		if (statsDisplay[statAlertness] < 30) {
			secondText = secondText + " is a slow learner,";
		}
		if (statsDisplay[statHappiness] < 30) {
			secondText = secondText + " is quite unhappy,";
		}
		if (statsDisplay[statFitness] < 30) {
			secondText = secondText + " is unfit ,";
		}
		if (statsDisplay[statCuriosity] < 30) {
			secondText = secondText + " shows very little interest,";
		}
		if (statsDisplay[statPatience] < 30) {
			secondText = secondText + " has a short attention span,";
		}
		if (secondText.length() == scratch) {
			secondText = "";
		}

		textBuffer = textBuffer + secondText;
		if (secondText.length() > 0) {
			textBuffer = textBuffer.substring(0, textBuffer.length() - 1) + ".";
		}
		// The last comma of the weakness sentence, when one was added, becomes " and".
		scratch = textBuffer.lastIndexOf(44);
		if (scratch > textBuffer.length() - secondText.length() && secondText.length() > 0) {
			textBuffer = textBuffer.substring(0, scratch) + " and"
					+ textBuffer.substring(scratch + 1);
		}

		// One closing paragraph for each unlock count, 0 to 3.
		if (gamesUnlocked == 0) {
			textBuffer = textBuffer + " \\pYou have not unlocked any mini-games yet.";
		}
		if (gamesUnlocked == 1) {
			textBuffer = textBuffer + " \\pYou have unlocked the Brick Tower mini-game.";
		}
		if (gamesUnlocked == 2) {
			textBuffer = textBuffer + " \\pYou have unlocked the Brick Tower & Duck Shoot mini-games.";
		}
		if (gamesUnlocked == 3) {
			textBuffer = textBuffer + " \\pYou have unlocked all the mini-games.";
		}

		// The first page starts two lines below the heading and its remainder is kept in
		// textBuffer; the FIRE handler reads pageOverflow from the last drawWrapped call to know
		// whether pages remain.
		textBuffer = drawWrapped(graphics, textBuffer);
		System.gc();
		// For later pages the backdrop covers the first page and the text is wrapped again: each
		// call consumes one page, so after the loop's repeatCount - 1 calls the last call draws
		// page repeatCount + 1.
		if (repeatCount > 0) {
			// skip the pages already read
			drawX = centerX;
			drawY = centerY;
			graphics.drawImage(backdropImage, drawX, drawY,
					Graphics.VCENTER | Graphics.HCENTER);

			for (int page = 1; page < repeatCount; page++) {
				drawY = 24;
				textBuffer = drawWrapped(graphics, textBuffer);
				System.gc();
			}

			graphics.setColor(0x000000);
			drawY = 24;
			textBuffer = drawWrapped(graphics, textBuffer);
			System.gc();
		}
		// The shared strings are cleared so their text can be collected; the next frame builds
		// them again.
		textBuffer = null;
		secondText = null;
		System.gc();
	}

	/**
	 * Death screen: the wrapped message from the first line down, then the status image with the
	 * third stat frame beside it.
	 */
	private void drawDeath(Graphics graphics) {

		drawX = centerX;
		drawY = centerY;
		graphics.drawImage(backdropImage, drawX, drawY,
				Graphics.VCENTER | Graphics.HCENTER);

		drawX = centerX;
		drawY = lineHeight;
		graphics.setColor(0x000000);
		drawWrapped(graphics,
				"Adam has gone to heaven. You didn't give him enough attention.");
		System.gc();

		drawX = centerX;
		drawY = centerY + (centerY / 4);
		drawClipped(graphics, gfxImages[statusFrame], 0, 0, iconWidth,
				titleOffsetY, drawX, drawY);
		drawX = drawX - (soundWidth - smallGap);
		drawClipped(graphics, gfxImages[statFrame], 176 + (soundWidth / 3 * 2),
				0, soundWidth / 3, soundWidth, drawX, drawY);

	}

	/**
	 * Game screen frame: picks the animation for currentEvent, draws the icon row, arrows and a 12
	 * hour clock, then checks the day deadline.
	 */
	private void drawGame(Graphics graphics) {

		// clear display
		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, getWidth(), getHeight());

		// During clean sleepFlag is cleared before the test below, so only drawStatus's reverse
		// animation is drawn for the pet.
		if (currentEvent == cleanIcon) {
			sleepFlag = 0;
			drawStatus(graphics, 1);
		}

		// While sleepFlag is set, after medicine's last repeat, the pet is replaced by the held
		// status frame.
		if (sleepFlag > 0) {
			drawStatus(graphics, 3);
		} else {

			// Idle (0) and feed to sleep (8 to 11) draw the pet; drawCharacter itself plays those
			// actions.
			if (currentEvent < medicineIcon) {
				drawCharacter(graphics);
			}
			if (currentEvent == medicineIcon) {
				drawStatus(graphics, 0);
			}
			// Toss to duck cap animState at idleState (1), which also ends crying and habit
			// reactions, before drawing the pet and the prop.
			if (currentEvent >= tossIcon && currentEvent <= duckIcon) {

				if (animState > idleState) {
					animState = idleState;
				}
				drawCharacter(graphics);
				drawEffects(graphics);
			}
			if (currentEvent == mapIcon) {
				drawBody(graphics);
			}
			if (currentEvent == showerIcon) {
				// eventTicks 1 to 6 draw the adult, 7 and up the child (only when daysPlayed is
				// above 0), and once it passes 7 it returns to 0, where neither is drawn.
				if (eventTicks < 7 && eventTicks > 0) {
					drawAdult(graphics);
				}
				if (eventTicks > 6 && daysPlayed > 0) {
					drawChild(graphics);
				}
				if (eventTicks > 7) {
					eventTicks = 0;
				}
			}
			if (currentEvent == endIcon) {
				drawAdult(graphics);
			}
		}

		drawIcons(graphics);
		drawArrows(graphics);

		// The clock's x is centerX less a half and an eighth of it: 88 - 44 - 11 = 33 on a 176
		// pixel screen.
		drawX = centerX - (centerX / 2) - (centerX / 8);
		drawY = 0;
		graphics.setColor(0x000000);
		graphics.drawString(formatClock(0) + "", drawX, drawY,
				Graphics.TOP | Graphics.HCENTER);
		System.gc();

		if (System.currentTimeMillis() > lastTickTime + tickInterval) {
			lastTickTime = System.currentTimeMillis();
		}

		// Every missed day is counted before the report appears: if now is 2.5 days past the
		// deadline the loop runs three times and leaves dayDeadline half a day ahead.
		if (System.currentTimeMillis() > dayDeadline) {
			repeatCount = 0;
			// catch up with the clock one day at a time
			while (System.currentTimeMillis() > dayDeadline) {

				tickCounter++;
				if (tickCounter % 7 == 0) {
					// weekly review
					updateAverages();
					// The review uses the raw stats, not statsDisplay; their integer mean moves
					// moodLevel from the third review on (daysPlayed above 1), and the result is
					// clamped to 1 to 5.
					scratch = (stats[statConfidence] + stats[statAlertness]
							+ stats[statHappiness] + stats[statFitness]
							+ stats[statCuriosity] + stats[statPatience]) / 6;

					if (daysPlayed > 1) {
						if (scratch > 60) {
							moodLevel--;
						}
						if (scratch < 30) {
							moodLevel++;
						}
					}
					if (moodLevel < 1) {
						moodLevel = 1;
					}
					if (moodLevel > 5) {
						moodLevel = 5;
					}

					// daysPlayed counts reviews and stops at 4.
					daysPlayed++;
					if (daysPlayed > 4) {
						daysPlayed = 4;
					}

					// The unlock checks run in order within one review, so several games can
					// unlock at once: with daysPlayed 4, moodLevel 2 and nothing unlocked, all
					// three tests pass and gamesUnlocked goes from 0 to 3.
					if (daysPlayed > 1 && moodLevel < 4 && gamesUnlocked == 0) {
						gamesUnlocked++;
					}
					if (daysPlayed > 2 && moodLevel < 3 && gamesUnlocked == 1) {
						gamesUnlocked++;
					}
					if (daysPlayed > 3 && moodLevel < 3 && gamesUnlocked == 2) {
						gamesUnlocked++;
					}

				}
				// Exactly one day per pass, so the deadline keeps its time of day.
				dayDeadline += 86400000;

			}

			// The report card follows any rollover, with repeatCount reset so it starts on page
			// one.
			screenState = 5;
		}

		drawX = centerX;
	}

	/**
	 * Nearest-neighbour scale in two passes, columns into a temporary image of the target width
	 * and source height, then rows into the final image; each pass copies one-pixel strips through
	 * a clip, since MIDP Graphics has no scaled draw.
	 */
	private static Image scaleImage(Image scaleFrom, int width, int height) {

		// A width or height below 1 returns the source image itself.
		if (width < 1 || height < 1) {
			return (scaleFrom);
		}
		int sourceWidth = scaleFrom.getWidth();
		int sourceHeight = scaleFrom.getHeight();
		Image tempImage = Image.createImage(width, sourceHeight);
		Graphics g = tempImage.getGraphics();

		int x = 0;
		// 16.16 fixed point: the step is source size over target size, starting half a step in so
		// each target pixel samples the middle of its span. Doubling 100 pixels to 200 gives a
		// step of 32768 (0.5), so targets 0 and 1 both take source column 0 and target 2 takes
		// column 1.
		int incrementx = (sourceWidth << 16) / width;
		int sxbias = incrementx >> 1;
		while (x < width) {
			g.setClip(x, 0, 1, sourceHeight);
			// Shifting the whole image left by the chosen source column puts that column under the
			// one-pixel clip at x.
			g.drawImage(scaleFrom, x - (sxbias >> 16), 0, Graphics.TOP
					| Graphics.LEFT);
			sxbias += incrementx;
			x++;
		}

		Image targetImage = Image.createImage(width, height);
		g = targetImage.getGraphics();

		int y = 0;
		int incrementy = (sourceHeight << 16) / height;
		int sybias = incrementy >> 1;

		while (y < height) {
			g.setClip(0, y, width, 1);
			g.drawImage(tempImage, 0, y - (sybias >> 16), Graphics.TOP
					| Graphics.LEFT);
			sybias += incrementy;
			y++;
		}

		return (targetImage);

	}

	// draws the given region of the image centred on the destination point
	private static void drawClipped(Graphics g, Image image, int xSource,
			int ySource, int width, int height, int xDest, int yDest) {
		// The clip is the destination rectangle centred on (xDest, yDest), and the image is
		// shifted so (xSource, ySource) lands at its corner: a 34 by 30 region at (100, 80) clips
		// to x 83 to 116 and y 65 to 94.
		int xref = xDest - (width >> 1);
		int yref = yDest - (height >> 1);
		g.setClip(xref, yref, width, height);
		g.drawImage(image, -xSource + xref, -ySource + yref, Graphics.TOP
				| Graphics.LEFT);
		// The clip is then widened to 1000 by 1000 from the origin, which covers the screen on
		// displays up to that size.
		g.setClip(0, 0, 1000, 1000);
	}

	/**
	 * Reads a whole resource into a string in the platform default encoding. When the resource
	 * cannot be found getResourceAsStream gives null, read throws a NullPointerException that the
	 * empty catch absorbs, and the result is an empty string.
	 */
	private String readResource(String resourceName) {
		InputStream in = this.getClass().getResourceAsStream(resourceName);
		ByteArrayOutputStream content = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[512];
		int count;
		try {
			// read returns -1 at the end; the > 0 test also stops on a zero-byte read.
			while ((count = in.read(buffer)) > 0) {
				content.write(buffer, 0, count);
			}
			in.close();
		} catch (Exception e) {
		}
		return content.toString();
	}

	/**
	 * Integer from a to b inclusive: nextInt() % n lies in -(n - 1) to n - 1, Math.abs folds it
	 * into 0 to n - 1, and a is added; for 40 to 65, n is 26.
	 */
	private int randomRange(int a, int b) {
		return (Math.abs(random.nextInt() % (b - a + 1)) + a);
	}

	/**
	 * Hour 0 to 23 from a fresh Calendar; it also overwrites scratch, as currentMinute does.
	 */
	private int currentHour() {
		scratch = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return scratch;
	}

	private int currentMinute() {
		scratch = Calendar.getInstance().get(Calendar.MINUTE);
		return scratch;
	}

	/**
	 * Builds the clock text in textBuffer and returns it; option 0 gives the 12 hour form, any
	 * other value the 24 hour form. Each part is read from a new Calendar, and every read also
	 * writes scratch.
	 */
	private String formatClock(int option) {
		if (option == 0) {
			// 12 hour format
			textBuffer = "" + (currentHour() % 12) + ":";
			// Hours 0 and 12 show as 12, so 0:30 gives "12:30 am" and 13:05 gives "1:05 pm".
			if (currentHour() == 0 || currentHour() == 12) {
				textBuffer = "12:";
			}
			if (currentMinute() < 10) {
				textBuffer = textBuffer + "0";
			}
			textBuffer = textBuffer + currentMinute();
			if (currentHour() >= 12) {
				textBuffer = textBuffer + " pm";
			} else {
				textBuffer = textBuffer + " am";
			}

		} else {

			// 24 hour format
			textBuffer = "" + currentHour() + ":";
			// The 24 hour form pads only the minutes, so 9:05 is written "9:05".
			if (currentMinute() < 10) {
				textBuffer = textBuffer + "0";
			}
			textBuffer = textBuffer + currentMinute();

		}
		return textBuffer;

	}

	// decimal digit of number at the given place value
	private static int digitAt(int number, int decade) {
		// (number mod 10·place - number mod place) / place: digitAt(30912, 100) is (912 - 12) /
		// 100 = 9.
		return (number % (decade * 10) - number % decade) / decade;
	}

	// framed progress bar with a three colour gradient
	private void drawBar(Graphics g, int color1, int color2, int color3,
			int width, int height, int percent) {

		// Each colour's components are read back by setting it and calling the get*Component
		// methods. drawX and drawY give the top-left corner; the bar fills horizontally when width
		// exceeds height and vertically when height exceeds width, and a square bar only gets its
		// frame.
		g.setColor(color1);
		int r1 = g.getRedComponent();
		int g1 = g.getGreenComponent();
		int b1 = g.getBlueComponent();
		g.setColor(color2);
		int r2 = g.getRedComponent();
		int g2 = g.getGreenComponent();
		int b2 = g.getBlueComponent();
		// Per-column steps for the first half, by integer division over width / 2, so width must
		// be at least 2. For the loading bar (width 176, 0x0FFFF0 toward 0xFF00FF) they are 240 /
		// 88 = 2, -255 / 88 = -2 and 15 / 88 = 0.
		int rs = (r2 - r1) / (width >> 1);
		int gs = (g2 - g1) / (width >> 1);
		int bs = (b2 - b1) / (width >> 1);

		if (width < 0) {
			width = 0;
		}
		// Black body rows, then a white one-pixel frame around them.
		g.setColor(0x000000);
		for (int row = 0; row < height; row++) {

			g.drawLine(drawX, drawY + 1 + row, drawX + width, drawY + 1
					+ row);
		}
		g.setColor(0xffffff);
		g.drawLine(drawX, drawY, drawX + width, drawY);
		g.drawLine(drawX, drawY + height + 1, drawX + width, drawY + height + 1);
		g.drawLine(drawX, drawY + 1, drawX, drawY + height + 1);
		g.drawLine(drawX + width, drawY + 1, drawX + width, drawY + height + 1);

		scratch = (color1 - color2) / (width >> 1);
		if (width > height) {

			// percent becomes a pixel count (33 percent of 176 is 58) and columns with x below it
			// are filled; the test uses absolute x, which lines up with the bar only when drawX is
			// 0, as on the loading screen.
			percent = width * percent / 100;

			for (int x = drawX; x < drawX + width; x++) {

				g.setColor(r1, g1, b1);
				if (x < percent) {
					g.drawLine(x, drawY, x, drawY + height);
				}

				// Components are stepped and clamped to 0..255 after each column.
				r1 = r1 + rs;
				g1 = g1 + gs;
				b1 = b1 + bs;

				if (r1 > 255) {
					r1 = 255;
				}
				if (g1 > 255) {
					g1 = 255;
				}
				if (b1 > 255) {
					b1 = 255;
				}
				if (r1 < 0) {
					r1 = 0;
				}
				if (g1 < 0) {
					g1 = 0;
				}
				if (b1 < 0) {
					b1 = 0;
				}

				// At the middle column the steps are recomputed toward color3 from the colour
				// reached so far, giving the second half of the gradient; this test also uses
				// absolute x.
				if (x == (width >> 1)) {
					g.setColor(color3);
					r2 = g.getRedComponent();
					g2 = g.getGreenComponent();
					b2 = g.getBlueComponent();
					rs = (r2 - r1) / (width >> 1);
					gs = (g2 - g1) / (width >> 1);
					bs = (b2 - b1) / (width >> 1);
				}

			}
		}

		// The vertical steps are computed even for a horizontal bar, so height must be at least 2
		// as well.
		g.setColor(color2);
		r2 = g.getRedComponent();
		g2 = g.getGreenComponent();
		b2 = g.getBlueComponent();
		rs = (r2 - r1) / (height >> 1);
		gs = (g2 - g1) / (height >> 1);
		bs = (b2 - b1) / (height >> 1);

		if (width < height) {

			int invpercent = height * percent / 100;

			// A vertical bar fills upward from the bottom row; rows whose y is above height minus
			// the filled height are drawn, measured from 0 rather than drawY.
			for (int y = drawY + height; y > drawY; y--) {

				g.setColor(r1, g1, b1);
				if (y > height - invpercent) {
					g.drawLine(drawX, y, drawX + width, y);
				}

				r1 = r1 + rs;
				g1 = g1 + gs;
				b1 = b1 + bs;

				if (r1 > 255) {
					r1 = 255;
				}
				if (g1 > 255) {
					g1 = 255;
				}
				if (b1 > 255) {
					b1 = 255;
				}
				if (r1 < 0) {
					r1 = 0;
				}
				if (g1 < 0) {
					g1 = 0;
				}
				if (b1 < 0) {
					b1 = 0;
				}

				if (y == (height >> 1)) {
					g.setColor(color3);
					r2 = g.getRedComponent();
					g2 = g.getGreenComponent();
					b2 = g.getBlueComponent();
					rs = (r2 - r1) / (height >> 1);
					gs = (g2 - g1) / (height >> 1);
					bs = (b2 - b1) / (height >> 1);
				}

			}
		}

	}

	// draws word wrapped text until the page is full and returns the rest;
	// \n, \p and \P in the text break the line, paragraph and page
	private String drawWrapped(Graphics g, String drawThis) {

		// Characters gather into the current word and line; whenever the next character would make
		// the line wider than the screen, the line without that word is drawn centred on drawX and
		// the unfinished word carries over.
		char[] chars = new char[drawThis.length()];
		drawThis.getChars(0, drawThis.length(), chars, 0);

		System.gc();

		int textWidth = 0;
		int wordWidth = 0;
		int letterWidth = 0;
		String text = "";
		String word = "";
		String drawnText = "";
		// pageOverflow is reset on each call and is the only sign to callers that text remains.
		pageOverflow = false;

		for (int i = 0; i < chars.length; i++) {
			char ch = chars[i];

			// A backslash flushes the line so far, then the next character picks the break: n
			// moves one line, p two lines, P moves drawY to the bottom so the next character ends
			// the page, and any other letter just flushes. The character after the letter,
			// normally a space, then becomes the current one, so each backslash needs at least two
			// characters after it.
			if ((ch == '\\') && !pageOverflow) {

				if (textWidth > 0) {
					g.drawString(text + word, drawX, drawY,
							Graphics.TOP | Graphics.HCENTER);
					drawnText = drawnText + text + word;
					System.gc();
				}
				ch = chars[++i];
				if (ch == 'n') {
					// next line
					textWidth = 0;
					drawY += lineHeight;
				}
				if (ch == 'p') {
					// next paragraph
					textWidth = 0;
					drawY += lineHeight + lineHeight;
				}
				if (ch == 'P') {
					// next page
					textWidth = 0;
					drawY = screenHeight;
				}

				ch = chars[++i];
				word = "";
				text = "";
				// Two placeholders stand for the backslash and its letter, so drawnText's length
				// stays equal to the count of characters consumed.
				drawnText = drawnText + "**";

			}

			letterWidth = font.charWidth(ch);
			textWidth += letterWidth;
			wordWidth += letterWidth;

			// The page is full when another line would not fit above the bottom line, i.e. drawY +
			// 2·lineHeight > screenHeight. [>>] goes on the bottom line, and setting i past the
			// end stops the loop with the current line undrawn, so it begins the next page.
			if (drawY + lineHeight + lineHeight > screenHeight) {
				textWidth = 0;
				drawY = screenHeight - lineHeight;
				g.drawString("[>>]", centerX, drawY, Graphics.TOP
						| Graphics.HCENTER);
				System.gc();
				pageOverflow = true;

				i = chars.length;

			} else {

				// The line without the current word is drawn, and the word plus this character
				// starts the next line, whose width restarts at the word's width.
				if (textWidth > screenWidth) {
					// line is full
					g.drawString(text, drawX, drawY, Graphics.TOP
							| Graphics.HCENTER);
					drawnText = drawnText + text;
					System.gc();
					drawY += lineHeight;
					text = word + ch;
					word = "";
					textWidth = wordWidth;

				} else {
					word = word + ch;
					// A space closes the word: the word joins the line and wordWidth restarts, so
					// lines break only between words.
					if (ch == ' ') {
						text = text + word;
						word = "";
						wordWidth = 0;
					}
				}

			}

		}

		// The remaining text is drawn, followed by the [X] end marker on the bottom line; drawY is
		// left at that line.
		if (textWidth > 0) {
			// print leftover text
			g.drawString(text + word, drawX, drawY, Graphics.TOP
					| Graphics.HCENTER);
			drawnText = drawnText + text + word;
			System.gc();

			drawY = screenHeight - lineHeight;
			g.drawString("[X]", centerX, drawY, Graphics.TOP
					| Graphics.HCENTER);

			System.gc();
		}

		// The rest is cut by count: drawnText holds one character for each one drawn or skipped,
		// so the returned string starts where this page stopped.
		drawThis = drawThis.substring(drawnText.length());
		return drawThis;
	}

	/**
	 * Sum of the current font's character widths; 0 for null or empty text.
	 */
	private int textWidth(String text) {

		int width = 0;
		int letterWidth = 0;

		if (text != null) {
			char[] chars = new char[text.length()];
			text.getChars(0, text.length(), chars, 0);
			for (int i = 0; i < chars.length; i++) {
				char ch = chars[i];
				letterWidth = font.charWidth(ch);
				width += letterWidth;
			}
		}
		return width;
	}

	/**
	 * Draws an oval bubble with a tail around text centred at drawX, drawY. The oval is 1.5 times
	 * the text width and 1.5 line heights tall, and drawX and drawY are first moved so it stays 3
	 * pixels inside the screen, which is why callers save and restore them. With lineHeight 12 and
	 * text 40 pixels wide the oval is 60 by 18, and drawX 20 becomes 33.
	 */
	private void drawBubble(Graphics g, String text) {

		int h = lineHeight + (lineHeight / 2);
		int tw = textWidth(text);
		int w = tw + (tw / 2);

		if (drawX - (w / 2) - 3 < 0)
			drawX = (w / 2) + 3;
		if (drawX + (w / 2) + 3 > screenWidth)
			drawX = screenWidth - (w / 2) - 3;

		if (drawY - (h / 2) - 3 < 0)
			drawY = (h / 2) + 3;
		if (drawY + (h / 2) + 3 > screenHeight)
			drawY = screenHeight - (h / 2) - 3;

		// tail
		for (int tail = 0; tail < w / 3; tail++) {
			// The tail is a fan of lines from the oval's lower-left point to points along its
			// centre line; the first three and last two lines are black to outline it, the rest
			// white.
			g.setColor(0xffffff);
			if (tail < 3 || tail > (w / 3) - 3) {
				g.setColor(0x000000);
			}
			g.drawLine(drawX - (w / 2), drawY + h, drawX + tail, drawY);
		}

		g.setColor(0x000000);
		// A black oval 2 pixels larger beneath a white one forms the border; the text is drawn
		// half a line above the centre.
		g.fillArc(drawX - (w / 2) - 2, drawY - (h / 2) - 2, w + 4, h + 4, 0,
				360);
		g.setColor(0xffffff);
		g.fillArc(drawX - (w / 2), drawY - (h / 2), w, h, 0, 360);
		g.setColor(0x000000);
		g.drawString(text, drawX, drawY - (lineHeight / 2),
				Graphics.TOP | Graphics.HCENTER);

	}

	// comma separated labels of the home menu
	private void loadMenus() {

		// Each comma ends a label, stored in order from index 0; text after the last comma is
		// dropped, and the file must hold at most four commas to fit menuLabels.
		textBuffer = readResource("menus.utf");
		scratch = 0;
		for (int j = 0; j < 4; j++) {
			menuLabels[j] = "";
		}
		secondText = "";
		for (int i = 0; i < textBuffer.length(); i++) {
			secondText = secondText + textBuffer.charAt(i);
			// Only the character just added can be a comma, since the buffer is emptied after each
			// one.
			if (secondText.indexOf(",") > -1) {
				menuLabels[scratch] = secondText.substring(0, secondText
						.length() - 1);
				scratch++;
				secondText = null;
				System.gc();
				secondText = "";
			}
		}
		textBuffer = null;
		secondText = null;
		System.gc();

	}

	// comma separated labels of the game icons
	private void loadIcons() {

		// Same format as menus.utf with up to 28 labels; a label's position is its icon id, so the
		// label for icon 8 is the ninth entry and ids without an icon still need an entry to keep
		// the order.
		textBuffer = readResource("icons.utf");
		scratch = 0;
		for (int j = 0; j < 28; j++) {
			iconLabels[j] = "";
		}
		secondText = "";
		for (int i = 0; i < textBuffer.length(); i++) {
			secondText = secondText + textBuffer.charAt(i);
			if (secondText.indexOf(",") > -1) {
				iconLabels[scratch] = secondText.substring(0, secondText
						.length() - 1);
				scratch++;
				secondText = null;
				System.gc();
				secondText = "";
			}
		}
		textBuffer = null;
		secondText = null;
		System.gc();

	}

	// counts the animation stage down and ends the event after its repeats
	private void tickStat(int stage) {

		// eventStage is clamped to stage and drops by at most one per call, once animDelay ms
		// have passed, so slow frames stretch the animation. At 0 it restarts at stage and one
		// repeat of eventDuration is used up. The event ends only when eventDuration reaches
		// exactly 0, and eventStage then returns to 0 so that idle sounds play again. Feed starts
		// at stage 7 and then runs three cycles of 15 at 80 ms: (7 + 45) * 80 ≈ 4.2 s.
		if (eventStage > stage) {
			eventStage = stage;
		}
		if (System.currentTimeMillis() > lastStatTime + animDelay) {
			lastStatTime = System.currentTimeMillis();
			eventStage--;
		}

		if (eventStage <= 0) {
			eventStage = stage;
			eventDuration--;
			if (eventDuration == 0) {
				currentEvent = 0;
				eventStage = 0;
			}
			// eventTicks counts completed cycles and is not reset here; the shower branch of
			// drawGame reads and resets it.
			eventTicks++;
		}
	}

	/**
	 * Left and right arrows, the first two icon cells of the bottom row of gfxImages[1], centred
	 * half an icon in from the bottom corners.
	 */
	private void drawArrows(Graphics graphics) {

		drawX = iconSize / 2;
		drawY = screenHeight - iconSize / 2;
		drawClipped(graphics, gfxImages[buttonFrame], iconSize * 0,
				gfxImages[buttonFrame].getHeight() - iconSize + 1, iconSize,
				iconSize, drawX, drawY);
		drawX = screenWidth - iconSize / 2;
		drawClipped(graphics, gfxImages[buttonFrame], iconSize * 1,
				gfxImages[buttonFrame].getHeight() - iconSize + 1, iconSize,
				iconSize, drawX, drawY);
	}

	// opens the sub menus or returns to the home menu
	private void handleSelect() {

		// Moves between groups: 0 opens 4-6, 1 opens the care group 8-14, 4 opens 16-20 and 5
		// opens 22-25, while 6, 14, 20 and 25 go back a level and 2 returns home. 4 is tested
		// before 0, so an icon just moved from 0 to 4 is not carried on to 16 in the same call.
		if (this.selectedIcon == 4) {
			this.selectedIcon = 16;
		}
		if (this.selectedIcon == 0) {
			this.selectedIcon = 4;
		}
		if (this.selectedIcon == 1) {
			this.selectedIcon = 8;
		}
		// Back to home: the home icon slides in from the right, and the music restarts unless
		// muted; a failed start mutes all sound.
		if (this.selectedIcon == 2) {

			slideOffset = screenWidth;

			if (volume > 0) {
				try {
					rabbitPlayer.start();
				} catch (Exception e) {
					volume = 0;
				}
			}

			screenState = 3;
		}

		if (this.selectedIcon == 5) {
			this.selectedIcon = 22;
		}
		if (this.selectedIcon == 6) {
			this.selectedIcon = 0;
		}
		if (this.selectedIcon == 14) {
			this.selectedIcon = 0;
		}
		if (this.selectedIcon == 20) {
			this.selectedIcon = 4;
		}
		if (this.selectedIcon == 25) {
			this.selectedIcon = 4;
		}

	}

	private void drawMenuIcons(Graphics graphics) {

		// Each frame moves the incoming icon (slideOffset) a twentieth of the screen toward
		// centerX and the outgoing one (slideTarget) a tenth in the same direction; on a 176 pixel
		// screen 11 steps of 8 take slideOffset from 0 to 88 while slideTarget goes from 88 to
		// 275, off the screen.
		if (slideOffset > centerX) {
			slideOffset -= screenWidth / 20;
			slideTarget -= screenWidth / 10;
		}
		if (slideOffset < centerX) {
			slideOffset += screenWidth / 20;
			slideTarget += screenWidth / 10;
		}

		drawX = slideOffset;
		drawY = screenHeight - iconSize / 2;
		// An entry is drawn when it is the current or the previous one; the previous one is placed
		// at slideTarget.
		if (menuIndex == 0 || previousSlide == 0) {
			if (previousSlide == 0) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[buttonFrame], iconSize * 2 - 1,
					gfxImages[buttonFrame].getHeight() - iconSize, iconSize,
					iconSize, drawX, drawY);
		}

		drawX = slideOffset;
		if (menuIndex == 1 || previousSlide == 1) {
			if (previousSlide == 1) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[buttonFrame], iconSize * 3 - 1,
					gfxImages[buttonFrame].getHeight() - iconSize, iconSize,
					iconSize, drawX, drawY);
		}

		drawX = slideOffset;
		if (menuIndex == 2 || previousSlide == 2) {
			if (previousSlide == 2) {
				drawX = slideTarget;
			}
			// volume icon
			if (volume == 0) {
				// The volume entry's picture follows the level: 0, 25, 50 and 75 use the first
				// four cells of the top row of gfxImages[0], 100 the first cell of the second row.
				drawClipped(graphics, gfxImages[zeroFrame], 0, 0, iconSize,
						iconSize, drawX, drawY);
			}
			if (volume == 25) {
				drawClipped(graphics, gfxImages[zeroFrame], iconSize * 1, 0,
						iconSize, iconSize, drawX, drawY);
			}
			if (volume == 50) {
				drawClipped(graphics, gfxImages[zeroFrame], iconSize * 2, 0,
						iconSize, iconSize, drawX, drawY);
			}
			if (volume == 75) {
				drawClipped(graphics, gfxImages[zeroFrame], iconSize * 3, 0,
						iconSize, iconSize, drawX, drawY);
			}
			if (volume == 100) {
				drawClipped(graphics, gfxImages[zeroFrame], 0, iconSize,
						iconSize, iconSize, drawX, drawY);
			}
		}

		drawX = slideOffset;
		if (menuIndex == 3 || previousSlide == 3) {
			if (previousSlide == 3) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[zeroFrame], iconSize, iconSize,
					iconSize, iconSize, drawX, drawY);
		}

		drawX = centerX;
		drawY = screenHeight - iconSize - 10;
		graphics.setColor(0x000000);
		graphics.drawString(menuLabels[menuIndex], drawX, drawY,
				Graphics.TOP | Graphics.HCENTER);
		System.gc();
	}

	private void drawIcons(Graphics graphics) {

		// Same sliding as drawMenuIcons, for the game menu's icons.
		if (slideOffset > centerX) {
			slideOffset -= screenWidth / 20;
			slideTarget -= screenWidth / 10;
		}
		if (slideOffset < centerX) {
			slideOffset += screenWidth / 20;
			slideTarget += screenWidth / 10;
		}

		drawX = slideOffset;
		drawY = screenHeight - iconSize / 2;
		if (selectedIcon == 0 || previousSlide == 0) {
			if (previousSlide == 0) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[zeroFrame], 0, iconSize * 2,
					iconSize, iconSize, drawX, drawY);
		}

		drawX = slideOffset;
		if (selectedIcon == 1 || previousSlide == 1) {
			if (previousSlide == 1) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[zeroFrame], iconSize,
					iconSize * 2, iconSize, iconSize, drawX, drawY);
		}

		drawX = slideOffset;
		if (selectedIcon == 2 || previousSlide == 2) {
			if (previousSlide == 2) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[zeroFrame], iconSize, iconSize,
					iconSize, iconSize, drawX, drawY);
		}

		drawX = slideOffset;
		if (selectedIcon == 4 || previousSlide == 4) {
			if (previousSlide == 4) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[zeroFrame], iconSize * 2,
					iconSize * 2, iconSize, iconSize, drawX, drawY);
		}

		drawX = slideOffset;
		if (selectedIcon == 5 || previousSlide == 5) {
			if (previousSlide == 5) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[zeroFrame], iconSize * 3,
					iconSize * 2, iconSize, iconSize, drawX, drawY);
		}

		drawX = slideOffset;
		if (selectedIcon == 6 || previousSlide == 6) {
			if (previousSlide == 6) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[zeroFrame], iconSize * 2,
					iconSize, iconSize, iconSize, drawX, drawY);
		}

		drawX = slideOffset;
		if (selectedIcon == feedIcon || previousSlide == feedIcon) {
			if (previousSlide == feedIcon) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[zeroFrame], 0, iconSize * 3,
					iconSize, iconSize, drawX, drawY);
		}

		drawX = slideOffset;
		if (selectedIcon == playIcon || previousSlide == playIcon) {
			if (previousSlide == playIcon) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[zeroFrame], iconSize,
					iconSize * 3, iconSize, iconSize, drawX, drawY);
		}

		drawX = slideOffset;
		if (selectedIcon == bathIcon || previousSlide == bathIcon) {
			if (previousSlide == bathIcon) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[zeroFrame], iconSize * 2,
					iconSize * 3, iconSize, iconSize, drawX, drawY);
		}

		drawX = slideOffset;
		if (selectedIcon == sleepIcon || previousSlide == sleepIcon) {
			if (previousSlide == sleepIcon) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[zeroFrame], iconSize * 3,
					iconSize * 3, iconSize, iconSize, drawX, drawY);
		}

		drawX = slideOffset;
		if (selectedIcon == medicineIcon || previousSlide == medicineIcon) {
			if (previousSlide == medicineIcon) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[buttonFrame], iconSize * 3, 0,
					iconSize, iconSize, drawX, drawY);
		}

		drawX = slideOffset;
		if (selectedIcon == cleanIcon || previousSlide == cleanIcon) {
			if (previousSlide == cleanIcon) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[buttonFrame], iconSize * 3,
					iconSize, iconSize, iconSize, drawX, drawY);
		}

		drawX = slideOffset;
		if (selectedIcon == 14 || previousSlide == 14) {
			if (previousSlide == 14) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[zeroFrame], iconSize * 2,
					iconSize, iconSize, iconSize, drawX, drawY);
		}

		drawX = slideOffset;
		if (selectedIcon == tossIcon || previousSlide == tossIcon) {
			if (previousSlide == tossIcon) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[zeroFrame], iconSize * 3,
					iconSize, iconSize, iconSize, drawX, drawY);
		}

		drawX = slideOffset;
		if (selectedIcon == hitIcon || previousSlide == hitIcon) {
			if (previousSlide == hitIcon) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[iconSheetFrame], gfxImages[iconSheetFrame]
					.getWidth()
					- pieceWidth, 0, pieceWidth, iconHeight, drawX, drawY);
		}

		drawX = slideOffset;
		if (selectedIcon == shootIcon || previousSlide == shootIcon) {
			if (previousSlide == shootIcon) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[iconSheetFrame], 0, 0, volumeLevel,
					iconHeight, drawX, drawY);
		}

		drawX = slideOffset;
		if (selectedIcon == duckIcon || previousSlide == duckIcon) {
			if (previousSlide == duckIcon) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[zeroFrame], iconSize * 1,
					iconSize * 3, iconSize, iconSize, drawX, drawY);
		}

		drawX = slideOffset;
		if (selectedIcon == 20 || previousSlide == 20) {
			if (previousSlide == 20) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[zeroFrame], iconSize * 2,
					iconSize, iconSize, iconSize, drawX, drawY);
		}

		drawX = slideOffset;
		if (selectedIcon == towerIcon || previousSlide == towerIcon) {
			if (previousSlide == towerIcon) {
				drawX = slideTarget;
			}

			// The tower icon is drawn as a 56 pixel black disc with an 8 pixel white dot up and
			// right of centre; drawY is put back afterwards, and drawX is reset by the next block.
			graphics.setColor(0x000000);
			graphics.fillArc(drawX - volumeLevel / 2, drawY - volumeLevel / 2,
					volumeLevel, volumeLevel, 0, 360);
			graphics.setColor(0xffffff);
			drawY -= 12;
			drawX += 12;
			graphics.fillArc(drawX - crossSize / 2, drawY - crossSize / 2,
					crossSize, crossSize, 0, 360);
			drawY += 12;
		}

		drawX = slideOffset;
		if (selectedIcon == brickIcon || previousSlide == brickIcon) {
			if (previousSlide == brickIcon) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[iconSheetFrame], gfxImages[iconSheetFrame]
					.getWidth()
					- pieceWidth, 0, pieceWidth, iconHeight, drawX, drawY);
		}

		drawX = slideOffset;
		if (selectedIcon == duckShootIcon
				|| previousSlide == duckShootIcon) {
			if (previousSlide == duckShootIcon) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[zeroFrame], iconSize * 1,
					iconSize * 3, iconSize, iconSize, drawX, drawY);
		}

		drawX = slideOffset;
		if (selectedIcon == 25 || previousSlide == 25) {
			if (previousSlide == 25) {
				drawX = slideTarget;
			}
			drawClipped(graphics, gfxImages[zeroFrame], iconSize * 2,
					iconSize, iconSize, iconSize, drawX, drawY);
		}

		drawX = centerX;
		drawY = screenHeight - iconSize - 10;
		graphics.setColor(0x000000);
		// The label comes from iconLabels by icon id; locked mini-games get a suffix using the
		// same thresholds the FIRE handler checks.
		textBuffer = iconLabels[selectedIcon];
		if (selectedIcon == brickIcon && gamesUnlocked < 1) {
			textBuffer = textBuffer + " - LOCKED";
		}
		if (selectedIcon == duckShootIcon && gamesUnlocked < 2) {
			textBuffer = textBuffer + " - LOCKED";
		}
		if (selectedIcon == towerIcon && gamesUnlocked < 3) {
			textBuffer = textBuffer + " - LOCKED";
		}
		graphics.drawString(textBuffer, drawX, drawY, Graphics.TOP | Graphics.HCENTER);
		System.gc();
	}

	/**
	 * Draws the pet from baseY and plays the actions that have no helper of their own: crying,
	 * sleep, play, feed and bath. Each sets animDelay before calling tickStat; the method also
	 * plays idle sounds and shows sound bubbles when muted.
	 */
	private void drawCharacter(Graphics graphics) {

		drawX = centerX;
		drawY = baseY;
		if (reportMood == 1) {
			drawClipped(graphics, gfxImages[moodFaceA], 0, reportOffsetY, iconWidth,
					cellOffsetY, drawX, drawY - sideOffsetY / 2);
		}
		if (reportMood == 2) {
			drawClipped(graphics, gfxImages[moodFaceA], 0, 0, iconWidth, reportOffsetY,
					drawX, drawY - sideOffsetY / 2);
		}
		// The body comes from the first row of gfxImages[2] normally and from the second row
		// during feed and toss to duck.
		if (currentEvent != feedIcon && currentEvent < tossIcon) {
			drawClipped(graphics, gfxImages[panelTop], 0, 0, iconWidth, sideOffsetY,
					drawX, drawY);
		}
		if (currentEvent == feedIcon
				|| (currentEvent >= tossIcon && currentEvent <= duckIcon)) {
			drawClipped(graphics, gfxImages[panelTop], 0, sideOffsetY, iconWidth,
					sideOffsetY, drawX, drawY);
		}

		// head
		drawX = drawX + 2;
		drawY = drawY - volumeLevel - (cellSize / 6) - smallGap;

		// animState 0 to 2 pick the head and blink rate. 4 and 5 are the habit reactions set by
		// reactToUsage.
		if (currentEvent != sleepIcon) {
			if (animState == 0) {
				drawClipped(graphics, gfxImages[panelTop], 0, sideOffsetY * 2, volumeLevel,
						cellSize - 1, drawX, drawY);
				blinkMinDelay = 20;
				blinkMaxDelay = 100;
				blinkStep = 50;
			}
			if (animState == 1) {
				drawClipped(graphics, gfxImages[panelTop], volumeLevel, sideOffsetY * 2,
						volumeLevel, cellSize - 1, drawX, drawY);
				blinkMinDelay = 10;
				blinkMaxDelay = 50;
				blinkStep = 30;
			}
			if (animState == 2) {
				drawClipped(graphics, gfxImages[panelTop], volumeLevel * 2, sideOffsetY * 2,
						volumeLevel, cellSize - 1, drawX, drawY);
				blinkMinDelay = 5;
				blinkMaxDelay = 30;
				blinkStep = 80;
			}

			// Habit reactions draw in place of the head while animState is 4 or 5.
			if (animState == 4) {
				drawBubbleSound(graphics, 0);
			}
			if (animState == 5) {
				drawBubbleSound(graphics, 1);
			}
			drawY = drawY - lineStep;

			// Badge 1 adds an overlay at a fixed height above baseY; badge 2 adds one over the
			// head only for animState 0 to 2.
			if (reportBadge == 1) {
				drawClipped(graphics, gfxImages[bubbleFrame], iconWidth, noteOffsetY,
						bubbleWidth, speechOffsetX, drawX, baseY - sleepOffsetY);
			}

			if (reportBadge == 2 && animState < 3 && currentEvent != sleepIcon) {
				drawClipped(graphics, gfxImages[bubbleFrame], iconWidth, noteOffsetX,
						thoughtWidth, bubbleHeight, drawX, drawY);
			}

			// eyes
			drawX = drawX - 1;
			// The eye strip's row depends on the head: row 216 for states 0 and 1, 12 pixels lower
			// for state 2.
			if (animState < 2) {
				scratch = panelHeight;
			}
			if (animState == 2) {
				scratch = panelHeight + (tailWidth / 2);
			}
			drawY = baseY - volumeLevel - (sideOffsetY / 7) - smallGap - 1;
			if (animState < 3 && currentEvent != sleepIcon) {
				// Eye frames: 5 and 1 are the same, 4 and 2 the same, 3 the middle one; values
				// above 5 and 0 draw no eye strip.
				if (blinkFrame == 5 || blinkFrame == 1) {
					drawClipped(graphics, gfxImages[panelTop], 0, scratch, volumeLevel,
							pixelBarWidth, drawX, drawY);
				}
				if (blinkFrame == 4 || blinkFrame == 2) {
					drawClipped(graphics, gfxImages[panelTop], volumeLevel, scratch,
							volumeLevel, pixelBarWidth, drawX, drawY);
				}
				if (blinkFrame == 3) {
					drawClipped(graphics, gfxImages[panelTop], volumeLevel * 2, scratch,
							volumeLevel, pixelBarWidth, drawX, drawY);
				}
				// One blink step per blinkStep ms; below 0 a random pause is drawn from the head's
				// range, so for state 0 a value of 20 to 100 gives 0.75 to 4.75 s at 50 ms per
				// step before frame 5 comes again.
				if (System.currentTimeMillis() > nextFlickerTime + blinkStep) {
					nextFlickerTime = System.currentTimeMillis();
					blinkFrame--;
					// random pause before the next blink
					if (blinkFrame < 0) {
						blinkFrame = randomRange(blinkMinDelay, blinkMaxDelay);
					}
				}
			}
		}

		drawX = centerX + 2;
		drawY = baseY;
		drawY = drawY - volumeLevel - speechOffsetX;

		// crying for the weakest stat
		if (animState == frozenState && currentEvent == 0) {
			// Crying plays 7-stage cycles at 80 ms while idle; the sound is played at stage 4.
			animDelay = 80;
			tickStat(7);
			if (eventStage == 7 || eventStage == 1) {
				drawClipped(graphics, gfxImages[sweatIcon], 0, barOffsetY, volumeLevel,
						iconHeight, drawX, drawY);
				drawY = drawY - ((volumeLevel + sideOffsetY) / 5);
				if (reportBadge == 2) {
					drawClipped(graphics, gfxImages[thoughtFrame], iconWidth, noteOffsetX,
							thoughtWidth, bubbleHeight, drawX, drawY);
				}
			}
			if (eventStage == 6 || eventStage == 2) {
				drawClipped(graphics, gfxImages[sweatIcon], volumeLevel, barOffsetY,
						volumeLevel, iconHeight, drawX, drawY);
				drawY = drawY - (volumeLevel / 2);
				if (reportBadge == 2) {
					drawClipped(graphics, gfxImages[thoughtFrame], iconWidth, noteOffsetX,
							thoughtWidth, bubbleHeight, drawX, drawY);
				}
			}
			if (eventStage == 5 || eventStage == 3) {
				drawClipped(graphics, gfxImages[sweatIcon], volumeLevel * 2, barOffsetY,
						volumeLevel, iconHeight, drawX, drawY);
				drawY = drawY - (sideOffsetY / 3 + sideOffsetY / 19 - 1);
				if (reportBadge == 2) {
					drawClipped(graphics, gfxImages[thoughtFrame], iconWidth, noteOffsetX,
							thoughtWidth, bubbleHeight, drawX, drawY);
				}
			}
			if (eventStage == 4) {

				// Finds the lowest stat, keeping the first on ties, and cries with that stat's
				// sound.
				scratch = 0;
				tempValue = stats[statConfidence];
				if (stats[statAlertness] < tempValue) {
					scratch = 1;
					tempValue = stats[statAlertness];
				}
				if (stats[statHappiness] < tempValue) {
					scratch = 2;
					tempValue = stats[statHappiness];
				}
				if (stats[statFitness] < tempValue) {
					scratch = 3;
					tempValue = stats[statFitness];
				}
				if (stats[statCuriosity] < tempValue) {
					scratch = 4;
					tempValue = stats[statCuriosity];
				}
				if (stats[statPatience] < tempValue) {
					scratch = 5;
				}

				secondText = "";
				if (scratch == 0) {

					// The cry plays quieter by the stat's value, but a drop below two thirds of
					// the volume is replaced by full volume: at 75, stat 20 gives 55 (not below
					// 50), while stat 40 would give 35 and is reset to 75. volume itself is
					// restored right after the control is set.
					scratch = volume;
					if (volume > 0) {
						volume = volume - stats[statConfidence];
						if (volume < (scratch / 3) * 2) {
							volume = scratch;
						}
					}
					secondText = "Maa!";
					if (maaVolume != null) {
						maaVolume.setLevel(volume);
					}
					volume = scratch;
					try {
						maaPlayer.stop();
					} catch (Exception e) {
					}
					try {
						maaPlayer.start();
					} catch (Exception e) {
						volume = 0;
					}
					// scratch now holds the volume, so 999 keeps the later index tests from
					// matching it.
					scratch = 999;
				}
				if (scratch == 1) {

					scratch = volume;
					if (volume > 0) {
						volume = volume - stats[statAlertness];
						if (volume < (scratch / 3) * 2) {
							volume = scratch;
						}
					}
					secondText = "Baa!";
					if (baaVolume != null) {
						baaVolume.setLevel(volume);
					}
					volume = scratch;
					try {
						baaPlayer.stop();
					} catch (Exception e) {
					}
					try {
						baaPlayer.start();
					} catch (Exception e) {
						volume = 0;
					}
					scratch = 999;
				}
				if (scratch == 2) {

					scratch = volume;
					if (volume > 0) {
						volume = volume - stats[statHappiness];
						if (volume < (scratch / 3) * 2) {
							volume = scratch;
						}
					}
					secondText = "Waa!";
					if (waaVolume != null) {
						waaVolume.setLevel(volume);
					}
					volume = scratch;
					try {
						waaPlayer.stop();
					} catch (Exception e) {
					}
					try {
						waaPlayer.start();
					} catch (Exception e) {
						volume = 0;
					}
					scratch = 999;
				}
				if (scratch == 3) {

					scratch = volume;
					if (volume > 0) {
						volume = volume - stats[statFitness];
						if (volume < (scratch / 3) * 2) {
							volume = scratch;
						}
					}
					secondText = "A-la!";
					if (alaVolume != null) {
						alaVolume.setLevel(volume);
					}
					volume = scratch;
					try {
						alaPlayer.stop();
					} catch (Exception e) {
					}
					try {
						alaPlayer.start();
					} catch (Exception e) {
						volume = 0;
					}
					scratch = 999;
				}
				if (scratch == 4) {

					scratch = volume;
					if (volume > 0) {
						volume = volume - stats[statCuriosity];
						if (volume < (scratch / 3) * 2) {
							volume = scratch;
						}
					}
					secondText = "I-aa!";
					if (iaaVolume != null) {
						iaaVolume.setLevel(volume);
					}
					volume = scratch;
					try {
						iaaPlayer.stop();
					} catch (Exception e) {
					}
					try {
						iaaPlayer.start();
					} catch (Exception e) {
						volume = 0;
					}
				}
				if (scratch == 5) {

					scratch = volume;
					if (volume > 0) {
						volume = volume - stats[statPatience];
						if (volume < (scratch / 3) * 2) {
							volume = scratch;
						}
					}
					secondText = "Ha-o!";
					if (haoVolume != null) {
						haoVolume.setLevel(volume);
					}
					volume = scratch;
					try {
						haoPlayer.stop();
					} catch (Exception e) {
					}
					try {
						haoPlayer.start();
					} catch (Exception e) {
						volume = 0;
					}
				}

				drawClipped(graphics, gfxImages[sweatIcon], volumeLevel * 3, barOffsetY,
						volumeLevel, iconHeight, drawX, drawY);
				drawY = drawY - (sideOffsetY / 3 + sideOffsetY / 15 - smallGap);
				if (reportBadge == 2) {
					drawClipped(graphics, gfxImages[thoughtFrame], iconWidth, noteOffsetX,
							thoughtWidth, bubbleHeight, drawX, drawY);
				}
			}

			// without sound the cry is shown in a bubble
			if (eventStage > 3) {
				// When muted, the cry stored in secondText at stage 4 shows in a bubble for stages
				// above 3, with drawX and drawY saved in scratch and tempValue around it.
				if (volume == 0) {
					if (secondText != null) {
						scratch = drawX;
						tempValue = drawY;
						drawX = centerX + bubbleOffsetY;
						drawY = baseY - barOffsetY;
						drawBubble(graphics, secondText);
						drawX = scratch;
						drawY = tempValue;
					}
				}
			}
		}

		if (currentEvent == sleepIcon) {
			// Sleep: 25-stage cycles at 150 ms, 3.75 s each; stages 25/1, 24/2 and 23/3 are the
			// mirrored outer frames, and 4 to 22 hold one frame.
			animDelay = 150;
			tickStat(25);
			if (reportBadge == 1) {
				drawClipped(graphics, gfxImages[bubbleFrame], iconWidth, noteOffsetY,
						bubbleWidth, speechOffsetX, drawX, baseY - sleepOffsetY);
			}
			drawY = baseY - cellOffsetY;

			if (eventStage == 25 || eventStage == 1) {
				drawY = drawY - smallGap;
				drawClipped(graphics, gfxImages[panelTop], volumeLevel, sideOffsetY * 2,
						volumeLevel, cellSize - 1, drawX, drawY);
				drawY = drawY - (volumeLevel / 2);
				if (reportBadge == 2) {
					drawClipped(graphics, gfxImages[thoughtFrame], iconWidth, noteOffsetX,
							thoughtWidth, bubbleHeight, drawX, drawY);
				}
			}

			if (eventStage == 24 || eventStage == 2) {
				drawY = drawY + smallGap;
				drawClipped(graphics, gfxImages[tickIcon], 0, roomOffsetY, pieceWidth,
						titleOffsetY, drawX, drawY);
				drawY = drawY - (sideOffsetY / 4) - (sideOffsetY / 14);
				drawX += 1;
				if (reportBadge == 2) {
					drawClipped(graphics, gfxImages[thoughtFrame], iconWidth, noteOffsetX,
							thoughtWidth, bubbleHeight, drawX, drawY);
				}
			}

			if (eventStage == 23 || eventStage == 3) {
				drawY = drawY + smallGap;
				drawClipped(graphics, gfxImages[tickIcon], pieceWidth, roomOffsetY,
						pieceWidth, titleOffsetY, drawX, drawY);
				drawY = drawY - (sideOffsetY / 5) - (sideOffsetY / 12);
				drawX += 2;
				if (reportBadge == 2) {
					drawClipped(graphics, gfxImages[thoughtFrame], iconWidth, noteOffsetX,
							thoughtWidth, bubbleHeight, drawX, drawY);
				}
				// The later paints of this stage come before soundUntilTime and do not start the
				// sniff again.
				if (volume > 0 && System.currentTimeMillis() > soundUntilTime) {
					if (sniffVolume != null) {
						sniffVolume.setLevel(volume);
					}
					try {
						sniffPlayer.stop();
					} catch (Exception e) {
					}
					try {
						sniffPlayer.start();
					} catch (Exception e) {
						volume = 0;
					}
				}
				soundUntilTime = System.currentTimeMillis() + 700;
			}

			if (eventStage > 3) {
				if (eventStage < 23) {
					drawY = drawY + smallGap;
					drawClipped(graphics, gfxImages[tickIcon], pieceWidth * 2,
							roomOffsetY, pieceWidth, titleOffsetY, drawX, drawY);
					drawY = drawY - (sideOffsetY / 7) - (sideOffsetY / 16);
					drawX += 2;
					if (reportBadge == 2) {
						drawClipped(graphics, gfxImages[thoughtFrame], iconWidth, noteOffsetX,
								thoughtWidth, bubbleHeight, drawX, drawY);
					}
				}
			}
		}

		// Play: three frames, each a third of gfxImages[4]'s height, for stages 7/1, 6/2 and 5/3,
		// with stage 4 reusing the first and laughing only in animState 0.
		if (currentEvent == playIcon) {
			if (animState == frozenState) {
				animState = idleState;
			}
			scratch = sideOffsetY + volumeLevel;
			drawY = (screenHeight - iconSize) / 2 + scratch / 3;
			animDelay = 80;
			tickStat(7);
			if (eventStage == 7 || eventStage == 1) {
				drawClipped(graphics, gfxImages[sleepFrame], 0, 0,
						gfxImages[sleepFrame].getWidth(), gfxImages[sleepFrame]
								.getHeight() / 3, drawX, drawY);
			}
			if (eventStage == 6 || eventStage == 2) {
				drawClipped(graphics, gfxImages[sleepFrame], 0,
						gfxImages[sleepFrame].getHeight() / 3, gfxImages[sleepFrame]
								.getWidth(), gfxImages[sleepFrame].getHeight() / 3,
						drawX, drawY);
			}
			if (eventStage == 5 || eventStage == 3) {
				drawClipped(graphics, gfxImages[sleepFrame], 0, gfxImages[sleepFrame]
						.getHeight() / 3 * 2, gfxImages[sleepFrame].getWidth(),
						gfxImages[sleepFrame].getHeight() / 3, drawX, drawY);
			}
			if (eventStage == 4) {
				drawClipped(graphics, gfxImages[sleepFrame], 0, 0,
						gfxImages[sleepFrame].getWidth(), gfxImages[sleepFrame]
								.getHeight() / 3, drawX, drawY);
				if (volume > 0 && animState == 0 && System.currentTimeMillis() > soundUntilTime) {
					if (hahaVolume != null) {
						hahaVolume.setLevel(volume);
					}
					try {
						hahaPlayer.stop();
					} catch (Exception e) {
					}
					try {
						hahaPlayer.start();
					} catch (Exception e) {
						volume = 0;
					}
				}
				soundUntilTime = System.currentTimeMillis() + 700;
			}
		}

		if (currentEvent == feedIcon) {
			if (animState == frozenState) {
				animState = idleState;
			}
			// Feed frames are half-width cells of gfxImages[7] below row 164; the sound plays at
			// stage 13/3, and stages 4 to 12 hold one frame.
			drawX = centerX + 1;
			scratch = sideOffsetY + volumeLevel;
			drawY = (screenHeight - iconSize) / 2 + scratch / 3;
			drawY = drawY - ((sideOffsetY + volumeLevel) / 4);
			animDelay = 80;
			tickStat(15);
			if (eventStage == 15 || eventStage == 1) {
				drawClipped(graphics, gfxImages[smallFrame], 0, wideIconHeight,
						gfxImages[smallFrame].getWidth() / 2, soundHeight, drawX,
						drawY);
			}
			if (eventStage == 14 || eventStage == 2) {
				drawClipped(graphics, gfxImages[smallFrame], gfxImages[smallFrame]
						.getWidth() / 2, wideIconHeight, gfxImages[smallFrame]
						.getWidth() / 2, soundHeight, drawX, drawY);
			}
			if (eventStage == 13 || eventStage == 3) {
				drawClipped(graphics, gfxImages[smallFrame], 0, wideIconHeight
						+ soundHeight, gfxImages[smallFrame].getWidth() / 2,
						soundHeight, drawX, drawY);
				if (volume > 0 && System.currentTimeMillis() > soundUntilTime) {
					if (suckVolume != null) {
						suckVolume.setLevel(volume);
					}
					try {
						suckPlayer.stop();
					} catch (Exception e) {
					}
					try {
						suckPlayer.start();
					} catch (Exception e) {
						volume = 0;
					}
				}
				soundUntilTime = System.currentTimeMillis() + 700;
			}
			if (eventStage > 3) {
				if (eventStage < 13) {
					drawClipped(graphics, gfxImages[smallFrame], gfxImages[smallFrame]
							.getWidth() / 2, wideIconHeight + soundHeight,
							gfxImages[smallFrame].getWidth() / 2, soundHeight,
							drawX, drawY);
				}
			}
		}

		// Bath alternates two frames at 150 ms per stage, with the same suck sound as feeding on
		// stage 1.
		if (currentEvent == bathIcon) {
			if (animState == frozenState) {
				animState = idleState;
			}
			scratch = sideOffsetY + volumeLevel;
			drawY = (screenHeight - iconSize) / 2 + scratch / 3;
			drawY = drawY - (sideOffsetY / 2) - (sideOffsetY / 11);
			drawX += 1;
			animDelay = 150;
			tickStat(2);
			if (eventStage == 2) {
				drawClipped(graphics, gfxImages[speechFrame], iconWidth, sleepOffsetY,
						soundWidth, iconRowOffset - 1, drawX, drawY);
			}
			if (eventStage == 1) {
				drawClipped(graphics, gfxImages[speechFrame], iconWidth, sideOffsetE,
						soundWidth, iconRowOffset - 1, drawX, drawY);
				if (volume > 0 && System.currentTimeMillis() > soundUntilTime) {
					if (suckVolume != null) {
						suckVolume.setLevel(volume);
					}
					try {
						suckPlayer.stop();
					} catch (Exception e) {
					}
					try {
						suckPlayer.start();
					} catch (Exception e) {
						volume = 0;
					}
				}
				soundUntilTime = System.currentTimeMillis() + 700;
			}
		}

		// random idle sounds
		if (System.currentTimeMillis() > nextEventTime && eventStage == 0) {
			// Idle sounds play only while no stage animation runs (eventStage 0): a laugh in
			// animState 0, a sniff in 1, then a new random gap of 3 to 9 s.
			nextEventTime = System.currentTimeMillis()
					+ randomRange(eventMinDelay, eventMaxDelay);
			// soundUntilTime is set even when muted, so the bubble below can stand in for the
			// sound.
			soundUntilTime = System.currentTimeMillis() + 700;
			if (volume > 0) {
				if (animState == 0) {
					if (hahaVolume != null) {
						hahaVolume.setLevel(volume);
					}
					try {
						hahaPlayer.stop();
					} catch (Exception e) {
					}
					try {
						hahaPlayer.start();
					} catch (Exception e) {
						volume = 0;
					}
				}
				if (animState == 1) {
					if (sniffVolume != null) {
						sniffVolume.setLevel(volume);
					}
					try {
						sniffPlayer.stop();
					} catch (Exception e) {
					}
					try {
						sniffPlayer.start();
					} catch (Exception e) {
						volume = 0;
					}
				}
			}
		}

		// without sound the noise is shown in a bubble
		if (System.currentTimeMillis() < soundUntilTime && volume == 0) {
			// When muted, the sound that would have played shows as a bubble beside the head until
			// soundUntilTime, 700 ms after it was last set.
			scratch = drawX;
			tempValue = drawY;
			drawX = centerX + bubbleOffsetY;
			drawY = baseY - barOffsetY;
			if (currentEvent == 0) {
				if (animState == 0) {
					drawBubble(graphics, "ha-ha");
				}
				if (animState == 1) {
					drawBubble(graphics, "sniff");
				}
			}
			if (currentEvent == bathIcon) {
				drawBubble(graphics, "suck");
			}
			if (currentEvent == feedIcon) {
				drawBubble(graphics, "suck");
			}
			if (currentEvent == playIcon && animState == 0) {
				drawBubble(graphics, "ha-ha");
			}
			if (currentEvent == sleepIcon) {
				drawBubble(graphics, "sniff");
			}
			drawX = scratch;
			drawY = tempValue;
		}

	}

	/**
	 * Status animation for medicine (decay 0), clean (decay 1) and the held state (decay 3): the
	 * status image from gfxImages[6], then one of three narrow frames from gfxImages[2] chosen
	 * from eventStage, clamped on each repeat to a narrower or wider range.
	 */
	private void drawStatus(Graphics graphics, int decay) {

		drawX = centerX - smallGap;
		drawY = baseY - bubbleOffsetY;
		drawClipped(graphics, gfxImages[statusFrame], 0, 0, iconWidth, titleOffsetY,
				drawX, drawY);
		drawX = drawX - (soundWidth - smallGap);

		// scratch holds the stage whose frame is drawn; eventStage itself keeps counting through
		// all seven stages.
		scratch = eventStage;

		// As medicine's eventDuration counts down from 5, each repeat doubles animDelay from 80
		// to 1280 ms and narrows the frames toward 4. The last repeat sets sleepFlag. At 1280 ms a
		// 7 stage cycle takes about 9 s.
		if (decay == 0) {
			// The whole medicine takes 7 stages at each of 80, 160, 320, 640 and 1280 ms, 7 × 2480
			// = 17360 ms, about 17 s.
			animDelay = 80;
			if (eventDuration == 4) {

				animDelay = 160;
			}
			if (eventDuration == 3) {
				animDelay = 320;

				if (eventStage < 2) {
					scratch = 2;
				}
				if (eventStage > 6) {
					scratch = 6;
				}
			}
			if (eventDuration == 2) {
				animDelay = 640;

				if (eventStage < 3) {
					scratch = 3;
				}
				if (eventStage > 5) {
					scratch = 5;
				}
			}
			if (eventDuration == 1) {
				animDelay = 1280;

				if (eventStage < 4) {
					scratch = 4;
				}
				if (eventStage > 5) {
					scratch = 4;
				}
				sleepFlag = 1;
			}

		}

		// Clean runs the same steps in reverse: 1280 ms with frames held to 2..4 on its first
		// repeat, then faster and wider until 80 ms on the last.
		if (decay == 1) {
			sleepFlag = 0;
			animDelay = 1280;
			if (eventDuration == 5) {
				if (eventStage > 4) {
					scratch = 4;
				}
				if (eventStage < 2) {
					scratch = 2;
				}
			}
			if (eventDuration == 4) {
				animDelay = 640;
				if (eventStage > 5) {
					scratch = 5;
				}
				if (eventStage < 2) {
					scratch = 2;
				}
			}
			if (eventDuration == 3) {
				animDelay = 320;
				if (eventStage > 6) {
					scratch = 6;
				}
				if (eventStage < 1) {
					scratch = 1;
				}
			}
			if (eventDuration == 2) {
				animDelay = 160;
			}
			if (eventDuration == 1) {
				animDelay = 80;
			}

		}
		// Held state: eventStage is pinned to 5 every frame, so tickStat never finishes a cycle,
		// and the frame is forced to 4 below.
		if (decay == 3) {
			eventStage = 5;
		}

		tickStat(7);

		// sleepFlag forces frame 4 on medicine's last repeat and in the held state.
		if (sleepFlag > 0) {
			scratch = 4;
		}

		// Stages 7 and 1 match none of these tests, leaving only the status image.
		if (scratch == 6 || scratch == 2) {
			drawClipped(graphics, gfxImages[statFrame], 176, 0, soundWidth / 3,
					soundWidth, drawX, drawY);
		}
		if (scratch == 5 || scratch == 3) {
			drawClipped(graphics, gfxImages[statFrame], 176 + (soundWidth / 3), 0,
					soundWidth / 3, soundWidth, drawX, drawY);
		}
		if (scratch == 4) {
			drawClipped(graphics, gfxImages[statFrame], 176 + (soundWidth / 3) * 2,
					0, soundWidth / 3, soundWidth, drawX, drawY);
		}

	}

	/**
	 * Toss to duck: a 7-stage face cycle at 80 ms from gfxImages[3], with the action's prop drawn
	 * at the face position after it; the laugh is started during stage 4 when animState is 0.
	 */
	private void drawEffects(Graphics graphics) {

		drawX = centerX + 3;
		drawY = baseY;
		drawY = drawY - (sideOffsetY / 8) - (sideOffsetY / 18);

		animDelay = 80;
		tickStat(7);
		if (eventStage == 7 || eventStage == 1) {
			drawClipped(graphics, gfxImages[faceFrame], 0, 0, halfWidth, menuSpacing,
					drawX, drawY);
			drawY = drawY - (volumeLevel / 10);
		}
		if (eventStage == 6 || eventStage == 2) {
			drawClipped(graphics, gfxImages[faceFrame], halfWidth, 0, halfWidth,
					menuSpacing, drawX, drawY);
			drawY = drawY - (volumeLevel / 20);
		}
		if (eventStage == 5 || eventStage == 3) {
			drawClipped(graphics, gfxImages[faceFrame], 0, menuSpacing + 1, halfWidth,
					menuSpacing, drawX, drawY);
		}

		if (eventStage == 4) {
			drawClipped(graphics, gfxImages[faceFrame], halfWidth, menuSpacing + 1,
					halfWidth, menuSpacing, drawX, drawY);
			drawY = drawY - (volumeLevel / 20);

			if (volume > 0 && animState == 0) {
				if (hahaVolume != null) {
					hahaVolume.setLevel(volume);
				}
				try {
					hahaPlayer.stop();
				} catch (Exception e) {
				}
				try {
					hahaPlayer.start();
				} catch (Exception e) {
					volume = 0;
				}
			}
			soundUntilTime = System.currentTimeMillis() + 700;
		}

		// The prop picture is the same cell the action's icon uses in the menu.
		if (currentEvent == tossIcon) {
			drawClipped(graphics, gfxImages[zeroFrame], iconSize * 3, iconSize,
					iconSize, iconSize, drawX, drawY);
		}

		if (currentEvent == hitIcon) {
			drawClipped(graphics, gfxImages[iconSheetFrame], gfxImages[iconSheetFrame]
					.getWidth()
					- pieceWidth, 0, pieceWidth, iconHeight, drawX, drawY);
		}

		if (currentEvent == shootIcon) {
			drawClipped(graphics, gfxImages[iconSheetFrame], 0, 0, volumeLevel,
					iconHeight, drawX, drawY);
		}

		if (currentEvent == duckIcon) {
			drawClipped(graphics, gfxImages[zeroFrame], iconSize * 1, iconSize * 3,
					iconSize, iconSize, drawX, drawY);
		}

		// When muted, a "ha-ha" bubble stands in for the laugh for 700 ms after stage 4.
		if (System.currentTimeMillis() < soundUntilTime && volume == 0
				&& animState == 0) {
			scratch = drawX;
			tempValue = drawY;
			drawX = centerX + bubbleOffsetY;
			drawY = baseY - barOffsetY;
			drawBubble(graphics, "ha-ha");
			drawX = scratch;
			drawY = tempValue;
		}

	}

	/**
	 * A 5-stage cycle at 200 ms with one frame per stage, bobbing by 6 pixels; stage 0 draws
	 * nothing.
	 */
	private void drawBody(Graphics graphics) {

		drawX = centerX;
		drawY = centerY - bubbleOffsetY;
		animDelay = 200;
		tickStat(5);
		if (eventStage == 1) {
			drawX = drawX + bodyOffsetX;
			drawClipped(graphics, gfxImages[bodyFrameA], 0, bodyHeight, iconWidth,
					sideHeight, drawX, drawY);
		}
		if (eventStage == 2) {
			drawY = drawY - bobStep;
			drawClipped(graphics, gfxImages[bodyFrameB], 0, 0, gfxImages[bodyFrameB]
					.getWidth(), gfxImages[bodyFrameB].getHeight() / 2, drawX, drawY);
		}
		if (eventStage == 3) {
			drawY = drawY + bobStep;
			drawX = drawX - bobStep;
			drawClipped(graphics, gfxImages[bodyFrameC], 0, gfxImages[bodyFrameC]
					.getHeight() / 2, gfxImages[bodyFrameB].getWidth(),
					gfxImages[bodyFrameB].getHeight() / 2, drawX, drawY);
		}
		if (eventStage == 4) {
			drawClipped(graphics, gfxImages[bodyFrameD], 0, 0, gfxImages[bodyFrameD]
					.getWidth(), gfxImages[bodyFrameB].getHeight() / 2, drawX, drawY);
		}
		if (eventStage == 5) {
			drawY = drawY + bobStep;
			drawClipped(graphics, gfxImages[bodyFrameE], 0, gfxImages[bodyFrameE]
					.getHeight() / 2, gfxImages[bodyFrameB].getWidth(),
					gfxImages[bodyFrameB].getHeight() / 2, drawX, drawY);
		}

	}

	/**
	 * A 5-stage cycle at 200 ms: stages 5 to 3 take thirds of gfxImages[6] (column 5 - stage, so
	 * 0, 1, 2), stages 2 and 1 cells of gfxImages[7] (column 2 - stage), followed by badge and
	 * mood overlays whose offsets are set per stage.
	 */
	private void drawAdult(Graphics graphics) {

		drawX = centerX;
		scratch = gfxImages[bodyFrameA].getHeight();
		drawY = (screenHeight - iconSize) / 2;
		animDelay = 200;
		tickStat(5);
		if (eventStage > 2) {
			drawClipped(graphics, gfxImages[adultFrame], gfxImages[adultFrame]
					.getWidth()
					/ 3 * (5 - eventStage), titleOffsetY, gfxImages[adultFrame]
					.getWidth()
					/ 3, wideIconHeight, drawX, drawY);
		}
		if (eventStage < 3) {
			if (eventStage == 2) {
				drawX += smallGap;
			}
			if (eventStage == 1) {
				drawX = drawX - bobStep;
			}
			drawClipped(graphics, gfxImages[adultFrameB], sideOffsetX * (2 - eventStage),
					0, sideOffsetX, wideIconHeight, drawX, drawY);
			if (eventStage == 2) {
				drawX = drawX - smallGap;
			}
			if (eventStage == 1) {
				drawX = drawX + bobStep;
			}
		}

		if (reportBadge == 1) {
			drawClipped(graphics, gfxImages[bubbleFrame], iconWidth, noteOffsetY,
					bubbleWidth, speechOffsetX, drawX, drawY - noteOffsetX);
		}

		if (reportBadge == 2) {
			// Badge 2 overlay: five 10 pixel cells of gfxImages[2], one per stage, each placed by
			// its own offset.
			if (eventStage == 5) {
				drawY -= 82;
				drawX += 20;
				drawClipped(graphics, gfxImages[reportFrame], iconWidth, soundWidth,
						soundWidth / 5, reportRowHeight, drawX, drawY);
			}
			if (eventStage == 4) {
				drawY -= 82;
				drawX += 19;
				drawClipped(graphics, gfxImages[reportFrame], iconWidth + (soundWidth / 5),
						soundWidth, soundWidth / 5, reportRowHeight, drawX, drawY);
			}
			if (eventStage == 3) {
				drawY -= 81;
				drawX += 11;
				drawClipped(graphics, gfxImages[reportFrame], iconWidth
						+ (soundWidth / 5) * 2, soundWidth, soundWidth / 5, reportRowHeight,
						drawX, drawY);
			}
			if (eventStage == 2) {
				drawY -= 82;
				drawX += 23;
				drawClipped(graphics, gfxImages[reportFrame], iconWidth
						+ (soundWidth / 5) * 3, soundWidth, soundWidth / 5, reportRowHeight,
						drawX, drawY);
			}
			if (eventStage == 1) {
				drawY -= 82;
				drawX += 13;
				drawClipped(graphics, gfxImages[reportFrame], iconWidth
						+ (soundWidth / 5) * 4, soundWidth, soundWidth / 5, reportRowHeight,
						drawX, drawY);
			}
		}

		drawX = centerX;
		scratch = gfxImages[bodyFrameA].getHeight();
		drawY = (screenHeight - iconSize) / 2;
		drawY -= 24;
		drawX = drawX - 37;
		// Mood overlays come from a grid of three columns and four rows in gfxImages[12]: mood 2
		// uses rows 2 and 3, mood 1 rows 0 and 1.
		if (reportMood == 2) {
			if (eventStage == 5) {
				drawClipped(graphics, gfxImages[iconSheetFrame], (iconWidth / 3) * 0,
						(gfxImages[iconSheetFrame].getHeight() / 4) * 2, iconWidth / 3,
						gfxImages[iconSheetFrame].getHeight() / 4, drawX, drawY);
			}
			if (eventStage == 4) {
				drawClipped(graphics, gfxImages[iconSheetFrame], (iconWidth / 3) * 1,
						(gfxImages[iconSheetFrame].getHeight() / 4) * 2, iconWidth / 3,
						gfxImages[iconSheetFrame].getHeight() / 4, drawX, drawY);
			}
			if (eventStage == 3) {
				drawClipped(graphics, gfxImages[iconSheetFrame], (iconWidth / 3) * 2 + 1,
						(gfxImages[iconSheetFrame].getHeight() / 4) * 2, iconWidth / 3,
						gfxImages[iconSheetFrame].getHeight() / 4, drawX, drawY);
			}
			if (eventStage == 2) {
				drawX -= 2;
				drawClipped(graphics, gfxImages[iconSheetFrame], (iconWidth / 3) * 0,
						(gfxImages[iconSheetFrame].getHeight() / 4) * 3, iconWidth / 3,
						gfxImages[iconSheetFrame].getHeight() / 4, drawX, drawY);
			}
			if (eventStage == 1) {
				drawClipped(graphics, gfxImages[iconSheetFrame], (iconWidth / 3) * 1 + 1,
						(gfxImages[iconSheetFrame].getHeight() / 4) * 3, iconWidth / 3,
						gfxImages[iconSheetFrame].getHeight() / 4, drawX, drawY);
			}
		}
		if (reportMood == 1) {
			if (eventStage == 5) {
				drawClipped(graphics, gfxImages[iconSheetFrame], (iconWidth / 3) * 1,
						(gfxImages[iconSheetFrame].getHeight() / 4) * 0, iconWidth / 3,
						gfxImages[iconSheetFrame].getHeight() / 4, drawX, drawY);
			}
			if (eventStage == 4) {
				drawClipped(graphics, gfxImages[iconSheetFrame], (iconWidth / 3) * 2 + 1,
						(gfxImages[iconSheetFrame].getHeight() / 4) * 0, iconWidth / 3,
						gfxImages[iconSheetFrame].getHeight() / 4, drawX, drawY);
			}
			if (eventStage == 3) {
				drawClipped(graphics, gfxImages[iconSheetFrame], (iconWidth / 3) * 0,
						(gfxImages[iconSheetFrame].getHeight() / 4) * 1, iconWidth / 3,
						gfxImages[iconSheetFrame].getHeight() / 4, drawX, drawY);
			}
			if (eventStage == 2) {
				drawX -= 2;
				drawClipped(graphics, gfxImages[iconSheetFrame], (iconWidth / 3) * 1 + 1,
						(gfxImages[iconSheetFrame].getHeight() / 4) * 1, iconWidth / 3,
						gfxImages[iconSheetFrame].getHeight() / 4, drawX, drawY);
			}
			if (eventStage == 1) {
				drawClipped(graphics, gfxImages[iconSheetFrame], (iconWidth / 3) * 2 + 1,
						(gfxImages[iconSheetFrame].getHeight() / 4) * 1, iconWidth / 3,
						gfxImages[iconSheetFrame].getHeight() / 4 - 2, drawX, drawY);
			}
		}
	}

	/**
	 * A 5-stage cycle at 200 ms: stage 5 reuses the first adult frame, 4 and 3 the two halves of
	 * gfxImages[8], and 2 and 1 cells of gfxImages[9], stage 1 sitting 6 pixels lower.
	 */
	private void drawChild(Graphics graphics) {

		drawX = centerX;
		scratch = gfxImages[bodyFrameA].getHeight();
		drawY = (screenHeight - iconSize) / 2;
		animDelay = 200;
		tickStat(5);
		if (eventStage == 5) {
			drawClipped(graphics, gfxImages[adultFrame], gfxImages[adultFrame]
					.getWidth()
					/ 3 * (5 - eventStage), titleOffsetY, gfxImages[adultFrame]
					.getWidth()
					/ 3, wideIconHeight, drawX, drawY);
		}
		if (eventStage < 5 && eventStage > 2) {
			drawX -= speechOffsetX;
			drawClipped(graphics, gfxImages[childFrame], gfxImages[childFrame]
					.getWidth()
					/ 2 * (4 - eventStage), 0, gfxImages[childFrame].getWidth() / 2,
					gfxImages[childFrame].getHeight(), drawX, drawY);
		}
		if (eventStage < 3) {
			drawX -= speechOffsetX;
			drawY += (2 - eventStage) * bobStep;
			drawClipped(graphics, gfxImages[childFrameB], sideHeight * (2 - eventStage),
					0, sideHeight, bodyHeight, drawX, drawY);
		}
	}

	// shows the pet's reaction when a choice is far from its habits
	private void drawBubbleSound(Graphics graphics, int reaction) {

		// Reaction 0 follows a slot digit of 7 or more and reaction 1 a digit of 3 or less. The
		// speed comes from reactToUsage: digits 0 and 9 run at 40 ms per stage, 3 at 160 and 7 at
		// 120.
		drawX = centerX + 2;
		scratch = sideOffsetY + volumeLevel;
		drawY = (screenHeight - iconSize) / 2 + scratch / 3;
		drawY = drawY - volumeLevel - volumeLevel / 6 - smallGap;
		// The reaction repeats as 4-stage cycles until animState changes; tickStat ends an
		// animation only when eventDuration reaches exactly 0, and with no event running that
		// count is already at or below 0.
		tickStat(4);
		if (reaction == 0) {
			if (eventStage == 3) {
				drawClipped(graphics, gfxImages[soundFrame], 0, sideOffsetY + 1,
						gfxImages[soundFrame].getWidth() / 3, bodyHeight / 2, drawX, drawY);
				drawY -= lineStep + smallGap + 1;
				if (reportBadge == 2) {
					drawClipped(graphics, gfxImages[bubbleFrame], iconWidth, noteOffsetX,
							thoughtWidth, bubbleHeight, drawX, drawY);
				}
			}
			if (eventStage == 1) {
				drawClipped(graphics, gfxImages[soundFrame], gfxImages[soundFrame]
						.getWidth() / 3 * 2, sideOffsetY + 1, gfxImages[soundFrame]
						.getWidth() / 3, bodyHeight / 2, drawX, drawY);
				drawY -= lineStep - smallGap - 1;
				drawX++;
				if (reportBadge == 2) {
					drawClipped(graphics, gfxImages[bubbleFrame], iconWidth, noteOffsetX,
							thoughtWidth, bubbleHeight, drawX, drawY);
				}
			}
		}
		if (reaction == 1) {
			if (eventStage == 3) {
				drawClipped(graphics, gfxImages[soundFrame], 0, sideOffsetY + bodyHeight
						/ 2 + 1, gfxImages[soundFrame].getWidth() / 3, bodyHeight / 2,
						drawX, drawY);
				drawX -= smallGap + 1;
				drawY -= lineStep;
				if (reportBadge == 2) {
					drawClipped(graphics, gfxImages[bubbleFrame], iconWidth, noteOffsetX,
							thoughtWidth, bubbleHeight, drawX, drawY);
				}
			}
			if (eventStage == 1) {
				drawClipped(graphics, gfxImages[soundFrame], gfxImages[soundFrame]
						.getWidth() / 3, sideOffsetY + bodyHeight / 2 + 1,
						gfxImages[soundFrame].getWidth() / 3, bodyHeight / 2, drawX,
						drawY);
				drawX += smallGap + 1;
				drawY -= lineStep;
				if (reportBadge == 2) {
					drawClipped(graphics, gfxImages[bubbleFrame], iconWidth, noteOffsetX,
							thoughtWidth, bubbleHeight, drawX, drawY);
				}
			}
		}
		// Stages 2 and 4 share the middle frame for both reactions.
		if (eventStage == 2 || eventStage == 4) {
			drawClipped(graphics, gfxImages[soundFrame], gfxImages[soundFrame]
					.getWidth() / 3, sideOffsetY + 1, gfxImages[soundFrame].getWidth() / 3,
					bodyHeight / 2, drawX, drawY);
			drawY -= lineStep;
			if (reportBadge == 2) {
				drawClipped(graphics, gfxImages[bubbleFrame], iconWidth, noteOffsetX,
						thoughtWidth, bubbleHeight, drawX, drawY);
			}
		}
		// Badge 1 adds its overlay at the fixed height above baseY, as on the normal head.
		if (reportBadge == 1) {
			drawY -= lineStep;
			drawX = centerX + 2;
			drawClipped(graphics, gfxImages[bubbleFrame], iconWidth, noteOffsetY,
					bubbleWidth, speechOffsetX, drawX, baseY - sleepOffsetY);
		}
	}

	// lowers every non zero digit of the current care log slot
	private void decayDigit() {
		// Works on careLog[scratch], so scratch must hold the slot. A digit is lowered only when
		// it is above 0, so no subtraction borrows from the next place.
		if (digitAt(careLog[scratch], 1) > 0) {
			careLog[scratch]--;
		}
		if (digitAt(careLog[scratch], 10) > 0) {
			careLog[scratch] -= 10;
		}
		if (digitAt(careLog[scratch], 100) > 0) {
			careLog[scratch] -= 100;
		}
		if (digitAt(careLog[scratch], 1000) > 0) {
			careLog[scratch] -= 1000;
		}
		if (digitAt(careLog[scratch], 10000) > 0) {
			careLog[scratch] -= 10000;
		}
		if (digitAt(careLog[scratch], 100000) > 0) {
			careLog[scratch] -= 100000;
		}
	}

	// compares the highlighted action with what was done at this time before
	private void reactToUsage() {
		// Maps the highlighted icon to the careLog place it is logged in: units feed, tens play,
		// hundreds bath, thousands medicine, ten-thousands toss to duck, hundred-thousands the
		// mini-games. Sleep, clean and the group icons have no place and cause no reaction.
		scratch = (currentHour() * 4) + (currentMinute() / 15);
		tempValue = 0;
		if (selectedIcon == feedIcon) {
			tempValue = 1;
		}
		if (selectedIcon == playIcon) {
			tempValue = 10;
		}
		if (selectedIcon == bathIcon) {
			tempValue = 100;
		}
		if (selectedIcon == medicineIcon) {
			tempValue = 1000;
		}
		if (selectedIcon >= tossIcon && selectedIcon <= duckIcon) {
			tempValue = 10000;
		}
		if (selectedIcon >= towerIcon && selectedIcon <= duckShootIcon) {
			tempValue = 100000;
		}
		if (tempValue > 0) {
			// Only while idle; digits 4 to 6 cause no reaction. The stage is set to 4 so
			// drawBubbleSound starts its cycle from the top.
			if (digitAt(careLog[scratch], tempValue) < 4 && currentEvent == 0) {
				animDelay = (digitAt(careLog[scratch], tempValue) + 1) * 40;
				eventStage = 4;
				animState = 5;
			}
			if (digitAt(careLog[scratch], tempValue) > 6 && currentEvent == 0) {
				animDelay = (10 - digitAt(careLog[scratch], tempValue)) * 40;
				eventStage = 4;
				animState = 4;
			}
		}
	}

	private void updateAverages() {
		// statSamples is forced to at least 1 before dividing and left at 1 afterwards.
		if (statSamples == 0) {
			statSamples = 1;
		}
		// statSamples is 1 after the first call and nothing else changes it, so statsDisplay
		// becomes a plain copy of stats.
		statsDisplay[statConfidence] = stats[statConfidence] / statSamples;
		statsDisplay[statAlertness] = stats[statAlertness] / statSamples;
		statsDisplay[statHappiness] = stats[statHappiness] / statSamples;
		statsDisplay[statFitness] = stats[statFitness] / statSamples;
		statsDisplay[statCuriosity] = stats[statCuriosity] / statSamples;
		statsDisplay[statPatience] = stats[statPatience] / statSamples;
		statSamples = 1;
	}

}
