/*
 * Runs every screen of a touch-and-key game on one full-screen MIDP Canvas, with the integer
 * screenState choosing what paint draws and which handler gets each input event. Pointer callbacks
 * pass mode 0 for press, 1 for drag and 2 for release, key presses pass mode 3, and key release
 * passes mode 4 to the level screen. Handlers change selected and screenState, and the run loop
 * repaints every 100 ms so the new state appears. resetGame sets the per-level targets and gift
 * states before a GameCanvas level screen takes over in state 3. Level progress lives in SaveData
 * slot 6, and three MIDI players are recreated whenever they are found stopped so they restart.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

//GameCanvas2 class
public final class GameCanvas2 extends Canvas implements Runnable {

	/**
	 * Read by the play methods and flipped by the sound items in the main and pause menus; turning
	 * it off also stops all three players.
	 */
	boolean soundOn;
	/**
	 * Screen selector shared by paint and every input callback: 0 intro, 1 splash, 2 main menu, 3
	 * level, 4 game over, 6 help, 7 pause, 8 about, 12 level select, 13 congratulations, 14 level
	 * complete.
	 */
	int screenState;
	int tick;
	int count;
	/**
	 * Highlighted item on the current screen, and its meaning depends on screenState: 1..5 for
	 * main menu rows, 1..3 for pause rows, 0..24 for a level cell, 100 for the level-select Back
	 * button and 101 for no hit.
	 */
	int selected;
	/**
	 * Per-level targets set by resetGame from currentLevel, and count always starts equal to
	 * maxCount.
	 */
	int minCount,score,liftFrame,liftTick,lives;
	private int splashTicks = 0;
	/**
	 * The 208 by 320 defaults are replaced with the real canvas size in the constructor, so
	 * centring and toScreenX/toScreenY follow the actual screen.
	 */
	float designWidth = 208f;
	float designHeight = 320f;
	/**
	 * Static, so every instance shares it; resetGame puts it back to 0.025 before and after the
	 * gifts are reset.
	 */
	public static float scrollSpeed = 0.025f;
	float offset;
	float velocity;
	/**
	 * Eleven equal-width frames cut from fontStrip in loadImages, indexed by digit value for
	 * drawScore.
	 */
	private Image[] digitImages;
	int saved = 0;
	int maxCount = 0;
	int spawnX;
	int spawnY;
	/**
	 * Highest zero-based level index the player may start. A cell is playable when its index, cell
	 * plus levelPage times 25, is no more than this value.
	 */
	private int unlockedLevel = 1;
	/**
	 * Zero-based level index that picks the case in resetGame, so index 4 is the fifth level.
	 */
	int currentLevel = 1;
	Image okButton;
	private Image levelCompleteImage;
	private Image congratsImage;
	boolean showGoal = true;
	private MIDlet midlet;
	/**
	 * Created fresh each time a level or the level select is entered; state 3 input and default
	 * painting go to it.
	 */
	private GameCanvas levelScreen;
	Random random = new Random();
	Image fontStrip, menuBackground;
	private Image mainMenuBackground, splashImage, introImage;
	Image[] backgrounds;
	private Image aboutImage;
	private Image helpImage;
	private Image gameOverImage;
	Image[] pauseImages;
	Image[] tileImages;
	Image livesImage,scoreImage;
	Gift[] gifts;
	int pendingIndex = -1;
	private SaveData saveData;
	private Image levelSelectImage;
	private Image lockedLevelImage;
	private Image unlockedLevelImage;
	/**
	 * Toggled between 0 and 1 by every resetGame call, so consecutive resets alternate between the
	 * two backgrounds.
	 */
	int bgIndex = 0;
	/**
	 * Level indices run from 0 to maxLevels - 1, and level advancement stops at 49.
	 */
	int maxLevels = 50;
	/**
	 * cellWidth and cellHeight come from the unlocked thumbnail in loadImages; gridX and gridY are
	 * the pointer grid origin, recomputed on each level-select pointer event.
	 */
	private int cellWidth,cellHeight,gridX,gridY;
	Image[] buttonImages,santaImages,liftImages;
	Image dustbinImage, scoreBannerImage;
	private Image arrowImage = null;
	private int levelPage = 0; // 0 = first 25, 1 = next 25
	private int padding;
	private int lineHeight;
	int delay = 10;
	private int centerX;
	private int centerY;
	int stepCount = 1;
	boolean wasPaused = false;
	boolean levelStarted = false;
	boolean liftsFast = false;
	boolean liftsSlow = false;
	boolean isSelected = false;

	boolean liftsStopped = false;

	float catchX = 0f;
	float catchY = 0f;
	float catchMargin = 0.1f;
	float speed = 0f;
	long startTime = 0;
	
	boolean isHit,isFalling,isJumping,isDead,isRunning,isHighlighted,
	isVisible,isFlipped,hasLanded,isMoving,isWaiting,isShaking,isCollected,
	isSpawned,isBoosted,isAttacking,isLocked,isEnabled,isReady,wasTouched,isBlinking;

	
	///Constructor of GameCanvas2
	public GameCanvas2(MIDlet midlet) throws IOException {
		// The MIDlet reference is kept for notifyDestroyed when Exit is chosen.
		this.midlet = midlet;
		setFullScreenMode(true);
		// Uses the full-screen size set just above, so every later centring calculation uses real
		// pixels.
		designWidth = getWidth(); 
		designHeight = getHeight();
		screenState = 0;               // start in intro screen
		// loadImages ends by calling resetGame, so gifts and level targets for currentLevel 1
		// already exist when the constructor returns.
		loadImages();                  // load images AFTER GameCanvas2 is ready
		Display.getDisplay(this.midlet);
		soundOn = true;
		// Either exception leaves the remaining players unassigned. The play and stop methods
		// catch everything, so a missing player just stays silent.
		try
		{
			bgMusic =Manager.createPlayer(getClass().getResourceAsStream("/bg.mid"),"audio/midi");
			levelMusic =Manager.createPlayer(getClass().getResourceAsStream("/lc.mid"),"audio/midi");
			gameOverMusic =Manager.createPlayer(getClass().getResourceAsStream("/go.mid"), "audio/midi");
		}
		catch(MediaException me)
		{
		}
		catch(IOException ioe)
		{
		}

		// On first run the store is empty, so one record "1" is added and createRecords is called
		// before any slot is read.
		saveData = new SaveData(); 
		if (saveData.getRecordCount() == 0) {
			saveData.addRecord("1");  
			saveData.createRecords();
		}
		saveData.readValue(0);//coletion 0 unused
		saveData.readValue(1);//coletion 1 unused
		saveData.readValue(2);//coletion 2 unused
		saveData.readValue(3);//coletion 3 unused
		saveData.readValue(4);//coletion 4 unused
		saveData.readValue(5);//coletion 5 unused
		// Slot 6 holds the unlock progress that handleResultInput writes back when a level is
		// cleared.
		unlockedLevel = saveData.readValue(6);
	}

	//playBgMusic
	public final void playBgMusic() {
	    // Called from paint on every frame of the game-over, congratulations and level-complete
	    // screens, so it runs about ten times a second while those screens are shown.
	    try {
	        if (soundOn) {
	            // A player in PREFETCHED has either been stopped or reached the end of its media.
	            // Closing it and building a new one from the resource makes the next start begin
	            // from the top, which makes the track loop.
	            if (bgMusic != null &&
	                bgMusic.getState() == Player.PREFETCHED) {
	                // release the stopped player
	                bgMusic.deallocate();
	                bgMusic.close();
	                // create new player instance
	                bgMusic = Manager.createPlayer(
	                    getClass().getResourceAsStream("/bg.mid"),
	                    "audio/midi"
	                );
	            }
	            // now start properly
	            if (bgMusic.getState() != Player.STARTED) {
	                // Skipping start when the player is already STARTED keeps the per-frame calls
	                // from restarting the track; a null player throws here and lands in the empty
	                // catch.
	                bgMusic.start();
	            }
	        }
	    } catch (Exception e) {
	    }
	}

	//stopBgMusic
	public final void stopBgMusic() {
	    try {
	        // stop moves a started player back to PREFETCHED, which the matching play method reads
	        // as the cue to rebuild it.
	        bgMusic.stop();
	    } catch (Exception e) {
	    }
	}

	//playLevelMusic
	private void playLevelMusic() {
	    // Same rebuild-then-start pattern as playBgMusic, for the track that states 13 and 14 play
	    // every frame.
	    try {
	        if (soundOn) {
	            if (levelMusic != null &&
	                levelMusic.getState() == Player.PREFETCHED) {
	                // release the stopped player
	                levelMusic.deallocate();
	                levelMusic.close();
	                // create new player instance
	                levelMusic = Manager.createPlayer(
	                    getClass().getResourceAsStream("/lc.mid"),
	                    "audio/midi"
	                );
	            }
	            // now start properly
	            if (levelMusic.getState() != Player.STARTED) {
	            	levelMusic.start();
	            }
	        }
	    } catch (Exception e) {
	    }
	}

	//stopLevelMusic
	private void stopLevelMusic() {
	    try {
	    	levelMusic.stop();
	    } catch (Exception e) {
	    }
	}

	/**
	 * Created once in the constructor and replaced by the play methods each time they find the
	 * player stopped.
	 */
	private Player levelMusic,gameOverMusic;
	private Player bgMusic;
	
	//playGameOverMusic
	private void playGameOverMusic() {
	    // Same rebuild-then-start pattern, driven every frame by paint while screenState is 4.
	    try {
	        if (soundOn) {
	            if (gameOverMusic != null &&
	                gameOverMusic.getState() == Player.PREFETCHED) {
	                // release the stopped player
	                gameOverMusic.deallocate();
	                gameOverMusic.close();
	                // create new player instance
	                gameOverMusic = Manager.createPlayer(
	                    getClass().getResourceAsStream("/go.mid"),
	                    "audio/midi"
	                );
	            }
	            // now start properly
	            if (gameOverMusic.getState() != Player.STARTED) {
	            	gameOverMusic.start();
	            }
	        }
	    } catch (Exception e) {
	    }
	}

	//stopGameOverMusic
	private void stopGameOverMusic() {
	    try {
	    	gameOverMusic.stop();
	    } catch (Exception e) {
	    }
	}

	//loadImages
	private void loadImages() throws IOException {

		//tbutton.png+ score.png+santa0.png+santa1.png+dusbin.png
		//lift1.png+lift2.png+lift3.png
		buttonImages = new Image[4];

		// loadImage returns null on failure, and the next line would then throw; the constructor
		// does not catch that.
		buttonImages[0] = loadImage("tbutton.png");
		// TRANS_MIRROR_ROT180 combines a mirror with a half turn, giving a vertically flipped copy
		// of the same button.
		buttonImages[1] = Image.createImage(buttonImages[0], 0, 0, 
				buttonImages[0].getWidth(), buttonImages[0].getHeight(), Sprite.TRANS_MIRROR_ROT180);

		scoreBannerImage = loadImage("score.png");

		santaImages= new Image[2];
		santaImages[0] = loadImage("santa0.png");
		santaImages[1] = loadImage("santa1.png"); 
		
		dustbinImage =loadImage("dusbin.png");

		liftImages = new Image[3];
		liftImages[0] = loadImage("lift1.png");
		liftImages[1] = loadImage("lift2.png");
		liftImages[2] = loadImage("lift3.png");

		arrowImage = loadImage("arr.png");
		lockedLevelImage = loadImage("Level_Lock_Off.png");
		unlockedLevelImage = loadImage("Level_Lock_On.png");
		levelSelectImage = loadImage("levelsel.png");
		// Cell pitch for the level-select pointer grid: thumbnail height, and thumbnail width plus
		// a 10 px gap.
		cellHeight = unlockedLevelImage.getHeight();
		cellWidth = unlockedLevelImage.getWidth() + 10;
		okButton = loadImage("ok.png");
		congratsImage = loadImage("congratulation.png");
		levelCompleteImage = loadImage("levelcomplete.png");
		// Loaded directly rather than through loadImage, so a missing strip throws IOException out
		// of the constructor instead of yielding null.
		fontStrip = Image.createImage("/font_strip.png");
		aboutImage = loadImage("aboutimg.jpg");
		helpImage = loadImage("helpimg.jpg");
		mainMenuBackground = loadImage("menubg.jpg");
		introImage = loadImage("gameneeti.jpg");
		splashImage = loadImage("splash.jpg");
		gameOverImage = loadImage("gameoverimg.png");

		pauseImages = new Image[2];
		pauseImages[0] = loadImage("pause.png");
		pauseImages[1] = loadImage("pauseselect.png");
		menuBackground = loadImage("menubg.jpg");
		backgrounds = new Image[2];
		backgrounds[0] = loadImage("bg1.jpg");
		backgrounds[1] = loadImage("bg2.jpg");

		scoreImage = loadImage("score.png");
		livesImage = loadImage("lives.png");

		// Eleven slots, some filled with the same file, so several indices share one look.
		tileImages = new Image[11];
		tileImages[0] = loadImage("black.png");
		tileImages[1] = loadImage("black.png");
		tileImages[2] = loadImage("green.png");
		tileImages[3] = loadImage("green.png");
		tileImages[4] = loadImage("multi0.png");
		tileImages[5] = loadImage("blue.png");
		tileImages[6] = loadImage("yellow.png");
		tileImages[7] = loadImage("green.png");
		tileImages[8] = loadImage("red.png");
		tileImages[9] = loadImage("red.png");
		tileImages[10] = loadImage("red.png");
		
		// The strip is cut into 11 equal frames. For a 110 px wide strip each frame is 10 px, and
		// frame i starts at x = i * 10.
		int digitWidth = fontStrip.getWidth() / 11;
		int digitHeight = fontStrip.getHeight();
		digitImages = new Image[11]; 
		for (int i = 0; i < 11; i++) {
			digitImages[i] = Image.createImage(
					fontStrip,               
					i * digitWidth,                                 
					0,                               
					digitWidth,               
					digitHeight,                   
					Sprite.TRANS_NONE           
					);
		} 

		// The gifts must exist before resetGame below, because it resets every one of them.
		gifts = new Gift[11];
		for (int i = 0; i < gifts.length; i++) {
			gifts[i] = new Gift();
		}

		// Final setup step; it needs the gifts array built just above.
		resetGame();
	}

	//loadImage
	private static Image loadImage(String filename) {
		// Resource paths are absolute from the JAR root, so "/" is prefixed to the bare file name.
		String path = "/" + filename;
		Image img = null;
		try {
			img = Image.createImage(path);
			return img;
		} catch (Exception ex) {
			// Any failure is printed and turned into null, so callers receive null instead of an
			// exception.
			System.out.println("image not load"+"     "+ex);
			return null;
		}
	}

	//resetGame
	private void resetGame() {

		isJumping = false;
		isFalling = false;
		isHit = false;
		isHighlighted = false;
		isRunning = false;
		isDead = false;
		hasLanded = false;
		isFlipped = false;
		isVisible = false;
		isShaking = false;
		isWaiting = false;
		isMoving = false;
		isBoosted = false;
		isSpawned = false;
		isCollected = false;
		isEnabled = false;
		isLocked = false;
		isAttacking = false;
		isBlinking = false;
		wasTouched = false;
		isReady = false;

		// Recomputed here because drawButtons and the result handlers position buttons from
		// centerX and centerY.
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;

		stepCount = 0;

		catchX = 0;
		catchY = 0;
		catchMargin = 0;
		speed = 0;

		// Reset before the gift loop because each gift receives the current scrollSpeed value.
		scrollSpeed = 0.025f;

		/* ---------- Timers & flags ---------- */
		levelStarted = false;
		startTime = 0;
		delay = 10;
		liftsFast = false;
		liftsSlow = false;
		isSelected = false;
		
		// Flips the background every reset, including a replay of the same level.
		if(bgIndex==1)
			bgIndex =0;
		else
			bgIndex =1;
		offset = 0;
		tick = 0;
		saved = 0;

		for (int i = 0; i < gifts.length; i++) {
			// For gift i, the first argument is i * -0.4, so gift 3 gets -1.2 and gift 10 gets
			// -4.0. The fourth argument is random, from 0.04 up to just under 0.09. The fifth
			// argument is i % 10, so gift 10 reuses 0.
			gifts[i].reset(i * -0.4f, 0.5f, scrollSpeed, 0.04f + random.nextFloat() * 0.050000004f, i % 10, 1); // stagger the spawn
		}
		
		offset=0;

		scrollSpeed = 0.025f;


		// Each band of five level indices draws both targets from wider ranges. randomRange
		// excludes its upper bound, so index 0 gets minCount 3 or 4 and maxCount 10..14. An index
		// outside 0..49 falls to default, which keeps the previous values.
		switch (currentLevel) {
		case 0: 
			this.minCount = randomRange(3, 5);
			this.maxCount = randomRange(10, 15);
			count = maxCount;
			break;
		case 1:
			this.minCount  = randomRange(3,5);
			this.maxCount = randomRange(10, 15);
			count = maxCount;
			break;
		case 2: 
			this.minCount  = randomRange(3,5);
			this.maxCount = randomRange(10, 15);
			count = maxCount;
			break;
		case 3: 
			this.minCount  = randomRange(3,5);
			this.maxCount = randomRange(10, 15);
			count = maxCount;
			break;
		case 4: // Level 5
			this.minCount  = randomRange(3,5);
			this.maxCount = randomRange(10, 15);
			count = maxCount;
			break;
		case 5: // Level 6
			this.minCount  = randomRange(3,5);
			this.maxCount = randomRange(15, 20);
			count = maxCount;
			break;

		case 6: // Level 7
			this.minCount  = randomRange(3,5);
			this.maxCount = randomRange(15, 20);
			count = maxCount;
			break;

		case 7: // Level 8
			this.minCount  = randomRange(3,5);
			this.maxCount = randomRange(15, 20);
			count = maxCount;
			break;

		case 8: // Level 9
			this.minCount  = randomRange(3,5);
			this.maxCount = randomRange(15, 20);
			count = maxCount;
			break;

		case 9: // Level 10
			this.minCount  = randomRange(3,5);
			this.maxCount = randomRange(15, 20);
			count = maxCount;
			break;

		case 10: //  Level 11 
			this.minCount  = randomRange(5,8);
			this.maxCount = randomRange(20,25);
			count = maxCount;
			break;
		case 11: // Level 12
			this.minCount  = randomRange(5,8);
			this.maxCount = randomRange(20,25);
			count = maxCount;
			break;
		case 12: // Level 13 
			this.minCount  = randomRange(5,8);
			this.maxCount = randomRange(20,25);
			count = maxCount;

			break;

		case 13: // Level 14 
			this.minCount  = randomRange(5,8);
			this.maxCount = randomRange(20,25);
			count = maxCount;
			break;

		case 14: //  Level 15
			this.minCount  = randomRange(5,8);
			this.maxCount = randomRange(20,25);
			count = maxCount;
			break;

		case 15: //  Level 16
			this.minCount  = randomRange(7,12);
			this.maxCount = randomRange(25,30);
			count = maxCount;
			break;
		case 16: //  Level 17
			this.minCount  = randomRange(7,12);
			this.maxCount = randomRange(25,30);
			count = maxCount;
			break;

		case 17: //  Level 18
			this.minCount  = randomRange(7,12);
			this.maxCount = randomRange(25,30);
			count = maxCount;
			break;

		case 18: //  Level 19
			this.minCount  = randomRange(7,12);
			this.maxCount = randomRange(25,30);
			count = maxCount;
			break;

		case 19: //  Level 20
			this.minCount  =randomRange(7,12);
			this.maxCount = randomRange(25,30);
			count = maxCount;
			break;

		case 20: //  Level 21
			this.minCount  =randomRange(7,12);
			this.maxCount = randomRange(20,30);
			count = maxCount;

			break;
		case 21: // Level 22 
			this.minCount  =randomRange(7,12);
			this.maxCount = randomRange(20,30);
			count = maxCount;
			break;

		case 22: //  Level 23 
			this.minCount  =randomRange(7,12);
			this.maxCount = randomRange(20,30);
			count = maxCount;
			break;
		case 23: //  Level 24
			this.minCount  =randomRange(7,12);
			this.maxCount = randomRange(20,30);
			count = maxCount;
			break;

		case 24: //  Level 25
			this.minCount  =randomRange(7,12);
			this.maxCount = randomRange(20,30);
			count = maxCount;
			break;

		case 25: //  Level 26
			this.minCount  =randomRange(8,14);
			this.maxCount = randomRange(25,30);
			count = maxCount;
			break;

		case 26: // Level 27 
			this.minCount  =randomRange(8,14);
			this.maxCount = randomRange(25,30);
			count = maxCount;
			break;

		case 27: //  Level 28 
			this.minCount  =randomRange(8,14);
			this.maxCount = randomRange(25,30);
			count = maxCount;
			break;

		case 28: //  Level 29
			this.minCount  =randomRange(8,14);
			this.maxCount = randomRange(25,30);
			count = maxCount;
			break;

		case 29: //  Level 30
			this.minCount  =randomRange(8,14);
			this.maxCount = randomRange(25,30);
			count = maxCount;
			break;

		case 30: //  Level 31
			this.minCount  =randomRange(10,16);
			this.maxCount = randomRange(30,40);
			count = maxCount;
			break;
		case 31: //  Level 32
			this.minCount  =randomRange(10,16);
			this.maxCount = randomRange(30,40);
			count = maxCount;
			break;

		case 32: //  Level 33
			this.minCount  =randomRange(10,16);
			this.maxCount = randomRange(30,40);
			count = maxCount;
			break;

		case 33: //  Level 34
			this.minCount  =randomRange(10,16);
			this.maxCount = randomRange(30,40);
			count = maxCount;
			break;

		case 34: //  Level 35
			this.minCount  =randomRange(10,16);
			this.maxCount = randomRange(30,40);
			count = maxCount;
			break;

		case 35: //  Level 36 
			this.minCount  =randomRange(10,16);
			this.maxCount = randomRange(35,45);
			count = maxCount;

			break;
		case 36: // Level 37 
			this.minCount  =randomRange(10,16);
			this.maxCount = randomRange(35,45);
			count = maxCount;
			break;

		case 37: //  Level 38 
			this.minCount  =randomRange(10,16);
			this.maxCount = randomRange(35,45);
			count = maxCount;
			break;
		case 38: //  Level 39
			this.minCount  =randomRange(10,16);
			this.maxCount = randomRange(35,45);
			count = maxCount;
			break;

		case 39: //  Level 40
			this.minCount  =randomRange(10,16);
			this.maxCount = randomRange(35,45);
			count = maxCount;
			break;

		case 40: //  Level 41
			this.minCount  =randomRange(12,18);
			this.maxCount = randomRange(40,50);
			count = maxCount;
			break;

		case 41: // Level 42 
			this.minCount  =randomRange(12,18);
			this.maxCount = randomRange(40,50);
			count = maxCount;
			break;

		case 42: //  Level 43 
			this.minCount  =randomRange(12,18);
			this.maxCount = randomRange(40,50);
			count = maxCount;
			break;

		case 43: //  Level 44
			this.minCount  =randomRange(12,18);
			this.maxCount = randomRange(40,50);
			count = maxCount;
			break;

		case 44: //  Level 45
			this.minCount  =randomRange(12,18);
			this.maxCount = randomRange(40,50);
			count = maxCount;
			break;

		case 45: //  Level 46 
			this.minCount  =randomRange(15,20);
			this.maxCount = randomRange(45,55);
			count = maxCount;

			break;
		case 46: // Level 47
			this.minCount  =randomRange(15,20);
			this.maxCount = randomRange(45,55);
			count = maxCount;
			break;

		case 47: //  Level 48
			this.minCount  =randomRange(15,20);
			this.maxCount = randomRange(45,55);
			count = maxCount;
			break;
		case 48: //  Level 49
			this.minCount  =randomRange(15,20);
			this.maxCount = randomRange(45,55);
			count = maxCount;
			break;

		case 49: //  Level 50
			this.minCount  =randomRange(15,20);
			this.maxCount = randomRange(45,55);
			count = maxCount;
			break;
		default:

		}

	}
	//randomRange
	public static int randomRange(int min,int max) {
		// With min < max the result is min plus nextInt(max - min), so randomRange(3, 5) returns 3
		// or 4. Each call builds its own Random instead of using the random field.
		if(min<max) {
			int r = new Random().nextInt(Math.abs(max-min));
			return min + r;
		}else {
			// For a descending pair the result counts down from min, so randomRange(10, 5) returns
			// 6..10.
			int r = new Random().nextInt(Math.abs(max-min));
			return min - r;
		}
	}

	//pointerReleased
	public final void pointerReleased(int x, int y) {
		// Release is mode 2. On the splash screen any release moves to the main menu, and the
		// other states pass coordinates to their handler.
		switch (screenState) {
		case  1:
			screenState = 2;
			break;
		case  2:
			handleMainMenuInput(2,x,y);
			break;
		case  3:
			// levelScreen is created before state 3 is ever set, so it is present whenever this
			// branch runs.
			levelScreen.handleInput(2,x,y);
			break;
		case  7:
			handlePauseMenuInput(2,x,y);
			break;
		case  4:
		case  5:
		case  6:
		case  8:
			handleAboutHelpInput(2,x,y);
			break;
		case 12:
			handleLevelSelectInput(2,x,y);
			break;
		case 13:
			handleCongratsInput(2,x,y);
			break;
		case 14:
			handleResultInput(2,x,y);
			break;
		}
	}

	//pointerDragged
	protected final void pointerDragged(int x, int y) {
		// Drag is mode 1, letting handlers move the highlight while a finger slides. Level select
		// ignores drags, so its highlight only changes on press.
		switch (screenState) {
		case 2:
			handleMainMenuInput(1,x,y);
			break;
		case 3:
			levelScreen.handleInput(1,x,y);
			break;
		case 7:
			handlePauseMenuInput(1,x,y);
			break;
		case 4:
		case 5:
		case 6:
		case 8:
			handleAboutHelpInput(1,x,y);
			break;
		case 12:
			break;
		}
	}

	//pointerPressed
	public final void pointerPressed(int x, int y) {
		// Press is mode 0: handlers only set the highlight here, and the matching release performs
		// the action.
		switch (screenState) {
		case 1:
			break;
		case 2:
			handleMainMenuInput(0,x,y);
			break;
		case 3:
			levelScreen.handleInput(0,x,y);
			break;
		case 7: 
			handlePauseMenuInput(0,x,y);
			break;
		case 4:
		case 5:
		case 6:
		case 8:
			handleAboutHelpInput(0,x,y);
			break;
		case 12:
			handleLevelSelectInput(0,x,y);
			break;
		case 13: 
			handleCongratsInput(0,x,y);
			break;
		case 14:
			handleResultInput(0,x,y);
			break;
		default:
			break;
		}
	}

	//keyReleased
	protected final void keyReleased(int i) {
		// keyHeld is cleared on the level screen for any key release, even when another screen is
		// showing.
		if(levelScreen!=null){
			levelScreen.keyHeld = false;
		}
		// Only the level screen reacts to releases, and it gets mode 4 with the raw key and its
		// game action.
		int actionCode = getGameAction(i);
		switch(screenState) {
		case 3:
			levelScreen.handleInput(4,i,actionCode);
			break;
		}
	}

	//keyPressed
	protected final void keyPressed(int keyCode) {

		// The game action is taken from the key before any letter remapping, so a remapped letter
		// reaches handlers only through keyCode.
		int action = getGameAction(keyCode);

		// Set once a letter is remapped so later checks skip it. For example, 'r' becomes '1' and
		// is then left alone.
		boolean mapped = false;

		// If the digit keys have no game actions, map letter keys
		if (  getGameAction('0') == 0 &&
				getGameAction('1') == 0 &&
				getGameAction('2') == 0 &&
				getGameAction('3') == 0 &&
				getGameAction('4') == 0 &&
				getGameAction('5') == 0 &&
				getGameAction('6') == 0 &&
				getGameAction('7') == 0 &&
				getGameAction('8') == 0 &&
				getGameAction('9') == 0
				) {

			// Mapping:
			// row1    = J, U, M  → # , * , 0 
			// row2  = R, T, Y, F, G, H  → 1..6
			// row3  = V, B, N (only these three included)

			// Map top row
			if (keyCode == 'j' ) { keyCode = '#'; mapped = true; }
			if (keyCode == 'u' ) { keyCode = '*'; mapped = true; }
			if (keyCode == 'm' ) { keyCode = '0'; mapped = true; }

			// Map row: R T Y F G H → 1..6
			if (keyCode == 'r' ) { keyCode = '1'; mapped = true; }
			if (keyCode == 't' ) { keyCode = '2'; mapped = true; }
			if (keyCode == 'y' && !mapped) { keyCode = '3'; mapped = true; }

			if (keyCode == 'f' && !mapped) { keyCode = '4'; mapped = true; }
			if (keyCode == 'g' && !mapped) { keyCode = '5'; mapped = true; }
			if (keyCode == 'h' && !mapped) { keyCode = '6'; mapped = true; }

			// Map bottom row (7,8,9)
			if (keyCode == 'v' && !mapped) { keyCode = '7'; mapped = true; }
			if (keyCode == 'b' && !mapped) { keyCode = '8'; mapped = true; }
			if (keyCode == 'n' && !mapped) { keyCode = '9'; }
		}

		// Each branch passes the possibly remapped keyCode and the original game action to the
		// handler for the current screen.
		switch (screenState) 
		{
		// Any key leaves the splash screen and highlights the first menu row.
		case 1: 
			selected=1;
			screenState = 2;
			break;
		case 2:
			handleMainMenuInput(3,keyCode,action);
			break;
		case 7:
			// Pause navigation wraps within 1..3: UP from Resume goes to Sound, DOWN from Sound
			// goes to Resume.
			if (keyCode == Canvas.KEY_NUM2 || action==UP) {if (selected > 1) selected--;else selected = 3;}
			else if (keyCode == Canvas.KEY_NUM8 || action==DOWN) {if (selected < 3) selected++; else selected = 1;}

			// Only the FIRE game action confirms here; the 5 key is not checked on this screen.
			if (action == Canvas.FIRE) {
				switch(selected)
				{
				case 1: 
					screenState =3; 
					break;// resume game
				case 2: 
					// The Menu item leads to level select (state 12) with the first cell
					// highlighted, not to the main menu.
					screenState =12;// menu
					selected=0;
					break;
				case 3: 
					soundOn = !soundOn;//sound toggle
					// Turning sound off stops all three players, while turning it on starts
					// nothing; the next screen that calls a play method starts its own track.
					if (!soundOn) {
						stopBgMusic();
						stopLevelMusic();
						stopGameOverMusic();
					}
					break;
				}

			}
			break;
		case 3:
			levelScreen.handleInput(3,keyCode,action);
			break;
		case 4:
		case 5:
		case 6:
		case 8:
			handleAboutHelpInput(3,keyCode,action);
			break;
		case 12:
			handleLevelSelectInput(3,keyCode,action);
			break;
		case 13:
			handleCongratsInput(3,keyCode,action);
			break;
		case 14:
			handleResultInput(3,keyCode,action);
			break;
		}

	}

	/* digitImages were loaded as an array:
		[0] -> digit "0"
		[1] -> digit "1"
		[2] -> digit "2"
		...
*/
	final void drawNumber(Graphics gg, int value, int x, int y) {
		// Each decimal digit picks one frame of width strip/11 and is drawn one frame-width to the
		// right of the last. With 10 px frames, 25 draws source x 20 at x and source x 50 at x +
		// 10.
		String s = String.valueOf(value);
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			// Only '0'..'9' are expected; the value is drawn as produced by String.valueOf.
			int digit = ch - '0'; // convert char to int 0-9
			// draw correct frame 
			gg.drawRegion(fontStrip, digit * fontStrip.getWidth() / 11,0, (fontStrip.getWidth() / 11), fontStrip.getHeight(), 0, x + i * fontStrip.getWidth() / 11, y,0);
		}
	}

	public final void paint(Graphics g) {

		// Clears to white first, so every state starts from a blank frame.
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());     

		switch (screenState) {
		case 0: 
			// ---- INTRO SCREEN ----
			splashTicks++;                                     // count frames
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, getWidth(), getHeight());
			// Centred using designWidth and designHeight, which hold the canvas size after
			// construction.
			g.drawImage(introImage, (int)designWidth / 2 -introImage.getWidth()/2,(int)designHeight / 2 -introImage.getHeight()/2, Graphics.TOP | Graphics.LEFT);
			if (splashTicks > 15) {                            // after ~1.5 sec
				screenState = 1;                              // go to splash splashImage screen
				splashTicks = 0;
			}
			break;
		case 1:
			// The splash stays until a key or pointer release moves to state 2.
			g.drawImage(splashImage,0,0,Graphics.TOP | Graphics.LEFT);
			break;
		case  2:

			// lineHeight and padding are set only here, and the pause screen, drawButtons,
			// drawBackButton and the hit tests reuse them, so the main menu must have been painted
			// first.
			this.liftFrame = 0;
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			int fh = g.getFont().getHeight();
			// With a 16 px font, lineHeight is 20 and the rows are 26 px apart, since each step
			// adds lineHeight plus padding.
			lineHeight = fh + 4;   // Add padding
			padding = 6;   // Space between items
			centerX = getWidth() / 2;
			centerY = getHeight() / 2;
			g.setColor(128,255,255);
			g.fillRect(0, 0,getWidth(), getHeight());
			g.setColor(252,65,65);
			// Five bars share one x and width. At width 240 or more the bar starts at a quarter
			// width and spans half, so 240 gives x 60 and width 120. On narrower screens it
			// widens: 176 gives x 15 and width 147.
			g.fillRect(centerX -(centerX/2)-(getWidth()>=240?0:(centerX/3)),centerY - lineHeight / 2 -(2*lineHeight)-(2*padding), getWidth() - (getWidth()>=240?centerX:(centerX/3)), lineHeight);
			g.fillRect(centerX -(centerX/2)-(getWidth()>=240?0:(centerX/3)),centerY - lineHeight / 2 - lineHeight -padding, getWidth() - (getWidth()>=240?centerX:(centerX/3)), lineHeight);
			g.fillRect(centerX -(centerX/2)-(getWidth()>=240?0:(centerX/3)), centerY - lineHeight / 2,getWidth() - (getWidth()>=240?centerX:(centerX/3)), lineHeight);
			g.fillRect(centerX -(centerX/2)-(getWidth()>=240?0:(centerX/3)), centerY - lineHeight / 2 + lineHeight+ padding,getWidth() - (getWidth()>=240?centerX:(centerX/3)), lineHeight);
			g.fillRect(centerX -(centerX/2)-(getWidth()>=240?0:(centerX/3)),centerY - lineHeight / 2 +(2*lineHeight)+(2*padding), getWidth() - (getWidth()>=240?centerX:(centerX/3)), lineHeight);
			g.setColor(243,17,5);
			// The outline is 2 px larger on each side than the bar of the selected row; any value
			// outside 1..5 draws none.
			switch(selected)
			{
			case 1:
				g.drawRect(centerX -(centerX/2)-(getWidth()>=240?0:(centerX/3))-2, centerY - lineHeight / 2 -(2*lineHeight)-(2*padding)-2, getWidth() - (getWidth()>=240?centerX:(centerX/3))+4, lineHeight+4);
				break;
			case 2:
				g.drawRect(centerX -(centerX/2)-(getWidth()>=240?0:(centerX/3))-2, centerY - lineHeight / 2 - lineHeight -padding-2, getWidth() - (getWidth()>=240?centerX:(centerX/3))+4, lineHeight+4);
				break;
			case 3:
				g.drawRect(centerX -(centerX/2)-(getWidth()>=240?0:(centerX/3))-2, centerY - lineHeight / 2 - 2, getWidth() - (getWidth()>=240?centerX:(centerX/3))+4, lineHeight+4);
				break;
			case 4:
				g.drawRect(centerX -(centerX/2)-(getWidth()>=240?0:(centerX/3))-2, centerY - lineHeight / 2 + lineHeight+ padding-2, getWidth() - (getWidth()>=240?centerX:(centerX/3))+4, lineHeight+4);
				break;
			case 5:
				g.drawRect(centerX -(centerX/2)-(getWidth()>=240?0:(centerX/3))-2, centerY - lineHeight / 2 +(2*lineHeight)+(2*padding)-2, getWidth() - (getWidth()>=240?centerX:(centerX/3))+4, lineHeight+4);
				break;   
			}
			g.setColor(255,255,255);
			String playText =  "Play";
			// Text x assumes about 8 px per character (length << 2 is half the text width), so
			// "Play" starts at centerX - 18.
			g.drawString(playText, centerX -  (playText.length() << 2)-2, (centerY - lineHeight / 2 -(2*lineHeight)-(2*padding)+2), Graphics.TOP | Graphics.LEFT);
			String soundText ="Sound "+ (soundOn ? "On" : "Off") ;
			g.drawString(soundText,centerX - (soundText.length() << 2)-2,(centerY - lineHeight / 2 - lineHeight -padding+2), Graphics.TOP | Graphics.LEFT);
			String aboutText = "About Us";
			g.drawString(aboutText,centerX - (aboutText.length() << 2)-2,(centerY - lineHeight / 2+2), Graphics.TOP | Graphics.LEFT);
			String helpText = "Help";
			g.drawString(helpText,centerX - (helpText.length() << 2)-2,(centerY - lineHeight / 2 + lineHeight+ padding+2), Graphics.TOP | Graphics.LEFT);
			String exitText = "Exit";
			g.drawString(exitText,centerX - (exitText.length() << 2)-2,(centerY - lineHeight / 2 +(2*lineHeight)+(2*padding)+2), Graphics.TOP | Graphics.LEFT);
			break;
		case 4: //gameover
			// Plays every frame; playGameOverMusic only restarts the track once it has stopped.
			playGameOverMusic();
			showGoal = true;
			g.drawImage(
					menuBackground,
					0,0,Graphics.TOP | Graphics.LEFT);
			// The VCENTER anchor centres the image 10 px above the screen middle, leaving room for
			// the buttons below.
			g.drawImage(gameOverImage,(int)designWidth / 2,(int)designHeight / 2-10, Graphics.HCENTER | Graphics.VCENTER);
			drawButtons(g);
			break;
		case  6: //help screen
			g.drawImage(menuBackground,0, 0,Graphics.TOP | Graphics.LEFT);
			g.drawImage(helpImage,(int)designWidth / 2, (int)designHeight / 2,Graphics.HCENTER | Graphics.VCENTER);
			drawBackButton(g);
			break;
		case 7:
			// Reuses centerX, centerY, lineHeight and padding from the last main-menu paint. The
			// three bars sit where the main menu's rows 2..4 are.
			g.setColor(128,255,255);
			g.fillRect(0, 0,getWidth(), getHeight());
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			g.setColor(243,17,5);
			g.fillRect(centerX -(centerX/2)-(getWidth()>=240?0:(centerX/3)), centerY - lineHeight / 2 - lineHeight -padding, getWidth() - (getWidth()>=240?centerX:(centerX/3)), lineHeight);
			g.fillRect(centerX -(centerX/2)-(getWidth()>=240?0:(centerX/3)), centerY - lineHeight / 2,getWidth() - (getWidth()>=240?centerX:(centerX/3)), lineHeight);
			g.fillRect(centerX -(centerX/2)-(getWidth()>=240?0:(centerX/3)), centerY - lineHeight / 2 + lineHeight+ padding,getWidth() - (getWidth()>=240?centerX:(centerX/3)), lineHeight);
			g.setColor(243,17,5);
			switch(selected)
			{
			case 1:
				g.drawRect(centerX -(centerX/2)-(getWidth()>=240?0:(centerX/3))-2, centerY - lineHeight / 2 - lineHeight -padding-2, getWidth() - (getWidth()>=240?centerX:(centerX/3))+4, lineHeight+4);
				break;
			case 2:
				g.drawRect(centerX -(centerX/2)-(getWidth()>=240?0:(centerX/3))-2, centerY - lineHeight / 2 - 2, getWidth() - (getWidth()>=240?centerX:(centerX/3))+4, lineHeight+4);
				break;
			case 3:
				g.drawRect(centerX -(centerX/2)-(getWidth()>=240?0:(centerX/3))-2, centerY - lineHeight / 2 + lineHeight+ padding-2, getWidth() - (getWidth()>=240?centerX:(centerX/3))+4, lineHeight+4);
				break;
			}
			g.setColor(255,255,255);
			String resumeText =  "Resume";
			g.drawString(resumeText, centerX -  (resumeText.length() << 2)-2, (centerY - lineHeight / 2 - lineHeight -padding+2), Graphics.TOP | Graphics.LEFT);
			String menuText =  "Menu";
			g.drawString(menuText, centerX -  (menuText.length() << 2)-2, (centerY - lineHeight / 2+2), Graphics.TOP | Graphics.LEFT);
			String soundtxt  ="Sound "+(soundOn ? "On" : "Off") ;
			g.drawString(soundtxt ,centerX - (soundtxt.length() << 2)-2, (centerY - lineHeight / 2 + lineHeight+ padding+2), Graphics.TOP | Graphics.LEFT);
			break;

		case 8: //about us screen
			g.drawImage(mainMenuBackground,0, 0,Graphics.LEFT | Graphics.TOP);
			g.drawImage(aboutImage,(int)designWidth / 2, (int)designHeight / 2,Graphics.HCENTER | Graphics.VCENTER);
			drawBackButton(g);
			break;
		case  10:
		case  11:
			break;
		// All level-select drawing lives in drawLevelSelect.
		case   12:  //level screen
			drawLevelSelect(g);
			break;
		case 13:
			// States 13 and 14 share the level music and differ only in the centred image and the
			// button labels chosen in drawButtons.
			playLevelMusic();
			showGoal = true;
			g.drawImage(menuBackground,0,0,Graphics.TOP | Graphics.LEFT);// draw background
			g.drawImage(congratsImage,(int)designWidth / 2,(int)designHeight / 2-20, Graphics.HCENTER | Graphics.VCENTER);
			drawButtons(g);
			break;
		case 14:
			playLevelMusic();
			showGoal = true;
			g.drawImage(menuBackground,0,0,Graphics.TOP | Graphics.LEFT);// draw background
			g.drawImage(levelCompleteImage,(int)designWidth / 2,(int)designHeight / 2-10, Graphics.HCENTER | Graphics.VCENTER);
			drawButtons(g);
			break;
			
		default: 
			// Every state not listed, including 3, is drawn by the level screen.
			levelScreen.paint(g); 
			break;
		}

	}

	//handlePauseMenuInput
	private boolean handlePauseMenuInput(int i,int j,int actionCode) {
		// On press the three hit boxes are centred at x = W/2 and at toScreenY(0.2), (0) and
		// (-0.2). On a 320 px tall screen that is y 128, 160 and 192, each sized from the ok image
		// plus a 2 px margin.
		if (i == 0) {
			this.selected = 0;
			if (isInside(toScreenX(0.0f), toScreenY(0.2f), okButton.getWidth() / 2, okButton.getHeight() / 2, j, actionCode, 2.0f)) {
				this.selected = 1;
			}
			if (isInside(toScreenX(0.0f), toScreenY(0.0f), okButton.getWidth() / 2, okButton.getHeight() / 2, j, actionCode, 2.0f)) {
				this.selected = 2;
			}
			if (isInside(toScreenX(0.0f), toScreenY(-0.2f), okButton.getWidth() / 2, okButton.getHeight() / 2, j, actionCode, 2.0f)) {
				this.selected = 3;
			}
		}
		// Release acts on whatever press selected, then clears the highlight. Drags, mode 1, are
		// ignored.
		if (i == 2) {
			switch (selected) {
			case 1:
				screenState =3; 
				break;// resume game
			case 2: 	
				screenState =12;// menu
				selected=0;
				break;
			case 3: 
				soundOn = !soundOn;//sound toggle
				if (!soundOn) {
					try {
						stopBgMusic();
						stopLevelMusic();
						stopGameOverMusic();
					} catch (Exception e) {
					}
				}
				break;
			}
			selected=0;
		}
		return true;
	}

	//handleResultInput
	private boolean handleResultInput(int context,int keyCode,int key) {
		// Keys toggle between the two buttons. Any of UP, DOWN, LEFT or RIGHT from 1 goes to 2,
		// and from 2 goes to 1.
		if (context == 3) {
			if (keyCode == -7) { /* soft key -7 is ignored here */ }
			else if (keyCode == Canvas.KEY_NUM2 || key == Canvas.UP) { if (selected == 1) selected = 2; else selected--; }
			else if (keyCode == Canvas.KEY_NUM8 || key == Canvas.DOWN) { if (selected == 2) selected = 1; else selected++; }
			else if (keyCode == Canvas.KEY_NUM4 || key == Canvas.LEFT) { if (selected == 2) selected = 1; else selected++; }
			else if (keyCode == Canvas.KEY_NUM6 || key == Canvas.RIGHT) { if (selected == 1) selected = 2; else selected--; }
			else if (keyCode == Canvas.KEY_NUM5 || key == Canvas.FIRE) {
				switch(selected) {
				case 1: 
					stopLevelMusic();
					saved=0;
					liftFrame=0;
					screenState = 2; //menuscreen
					selected=1;
					break;
				case 2: 
					//next level
					stopLevelMusic();
					// The index stops at 49, the last level, so clearing it replays index 49.
					if(currentLevel<maxLevels-1)   
						currentLevel++;
					// Progress is stored only when it rises or stays equal, so replaying an early
					// level never lowers slot 6.
					if(currentLevel>=unlockedLevel ){
						unlockedLevel = currentLevel;
						saveData.writeValue(unlockedLevel, 6);
						System.out.println("Clear Level : "+unlockedLevel);
					}
					try {
						// A fresh level screen is built, and currentLevel is already advanced, so
						// the resetGame below picks the new level's targets.
						levelScreen = new GameCanvas(this);
					}catch(IOException e){
						e.printStackTrace();
					}
					showGoal = true;
					screenState = 3;
					selected=1;
					resetGame();
					break;
				default:selected=2; break;
				}
			}
			return true;
		}
		else if (context == 0) {
			// Both hit boxes sit 15 px below the top of the drawn buttons. The Menu box is centred
			// at centerX - W/10 and the Next box at centerX + W/10 - 18, each sized from the ok
			// image plus 5 px.
			if (isInside((centerX-getWidth()/5/2), (centerY+lineHeight*3+15), okButton.getWidth()/2, okButton.getHeight()/2, keyCode, key, 5)) {selected = 1;}
			if (isInside((centerX+getWidth()/5/2-18), (centerY+lineHeight*3+15), okButton.getWidth()/2, okButton.getHeight()/2, keyCode, key, 5)) {selected = 2;}
		} else if(context==2) {
			// Release clears the highlight and then acts only on the box that contains the release
			// point, whatever was pressed.
			selected = 0;
			if (isInside((centerX-getWidth()/5/2), (centerY+lineHeight*3+15), okButton.getWidth()/2, okButton.getHeight()/2, keyCode, key, 2)) {
				stopLevelMusic();
				saved=0;
				liftFrame=0;
				screenState = 2;
			}
			if (isInside((centerX+getWidth()/5/2-18), (centerY+lineHeight*3+15), okButton.getWidth()/2, okButton.getHeight()/2, keyCode, key, 2)) {
				stopLevelMusic();
				//next level
				if(currentLevel <maxLevels-1)  
					currentLevel++;
				if(currentLevel>=unlockedLevel ){
					unlockedLevel = currentLevel;
					saveData.writeValue(unlockedLevel, 6);
					System.out.println("Clear Level : "+unlockedLevel);
				}
				try {
					levelScreen = new GameCanvas(this);
				}catch(IOException e){
					e.printStackTrace();
				}
				showGoal = true;
				screenState = 3;
				resetGame();
			}
		}return true;
	}

	//handleCongratsInput
	private boolean handleCongratsInput(int mode,int x,int y) {
		// The 5 key or FIRE returns to the main menu, stops the level music and resets state;
		// other keys do nothing.
		if(mode==3) {
			if(x==Canvas.KEY_NUM5||y==Canvas.FIRE) {
				screenState=2;
				selected=1;
				stopLevelMusic();
				resetGame();
			}
			return true;
		}else {
			// Press and drag only highlight the single button; release inside it also leaves for
			// the main menu.
			if(isInside((centerX-getWidth()/5/2), (centerY+lineHeight*3+15), okButton.getWidth()/2, okButton.getHeight()/2, x, y, 2)) {selected=1;}
			if(mode==2 && isInside( (centerX-getWidth()/5/2), (centerY+lineHeight*3+15), okButton.getWidth()/2, okButton.getHeight()/2, x, y, 2)) {
				screenState=2;
				selected=1;
				stopLevelMusic();
				resetGame();
			}
		}return true;
	}

	//drawLevelSelect
	private void drawLevelSelect(Graphics g) {
		// Draws 24 cells in a 4 by 6 grid, plus the page's 25th cell alone on row 6, so page 0
		// covers indices 0..24 and page 1 covers 25..49.
		int cols = 4;
		int rows = 6;
		int thumbWidth = unlockedLevelImage.getWidth()+12;
		g.drawImage(menuBackground,0,0,Graphics.TOP | Graphics.LEFT);// draw background
		//main level select 4*6 for 24 levels
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				// A cell is unlocked when its level index does not exceed unlockedLevel. With
				// unlockedLevel 1 on page 0, cells 0 and 1 are open.
				if ((row * cols + col + levelPage * 25) <= unlockedLevel)
					g.drawImage(unlockedLevelImage, col* thumbWidth+5, 10 + row*cellHeight, Graphics.TOP | Graphics.LEFT);
				else
					g.drawImage(lockedLevelImage, col* thumbWidth+5, 10 + row*cellHeight, Graphics.TOP | Graphics.LEFT);

				// Labels are index plus 1. One-digit labels (1..9) are shifted 13 px in and longer
				// ones 5 px, so both sit near the cell centre.
				if((row * cols + col +levelPage*25) < 9) {
					drawNumber(g, (row * cols + col + 1 +levelPage*25), col * thumbWidth + 5+13, 10 + row * cellHeight+10);
				}else {
					drawNumber(g, (row * cols + col + 1 +levelPage*25), col * thumbWidth + 5+5, 10 + row * cellHeight+10);
				}
			}
		}
		//lastlevel
		if(unlockedLevel>=24+(levelPage *25))
			g.drawImage(unlockedLevelImage,0* thumbWidth+5,10 +(6)*cellHeight,Graphics.TOP | Graphics.LEFT);
		else
			g.drawImage(lockedLevelImage,0* thumbWidth+5,10 +(6)*cellHeight,Graphics.TOP | Graphics.LEFT);
		drawNumber(g,25+levelPage *25,0* thumbWidth+5+5,10 +(6)*cellHeight+10);
		// The arrow sits at bottom centre. Page 1 shows a vertically flipped copy, built anew on
		// every frame.
		if(levelPage==0)
			g.drawImage(arrowImage, (int)designWidth/2-arrowImage.getWidth()/2, (int)designHeight-arrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		else if(levelPage==1)
			g.drawImage(Image.createImage(arrowImage,0,0,arrowImage.getWidth(),arrowImage.getHeight(),Sprite.TRANS_MIRROR_ROT180), (int)designWidth/2-arrowImage.getWidth()/2, (int)designHeight-arrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		drawBackButton(g);

		// The highlight goes at column selected % 4 and row selected / 4, 3 px left of the cell.
		// Index 24 goes to row 6, and 100 or 101 draws no highlight.
		if(selected  >= 0 && selected  <= 3) {g.drawImage(levelSelectImage, selected  * thumbWidth+5-3, 10 + 0*cellHeight, Graphics.TOP | Graphics.LEFT);  }
		else if(selected  >= 4 && selected  <= 7) {g.drawImage(levelSelectImage, (selected %4) * thumbWidth+5-3, 10 + 1*cellHeight, Graphics.TOP | Graphics.LEFT);  }
		else if(selected  >= 8 && selected  <= 11) {g.drawImage(levelSelectImage, (selected %4) * thumbWidth+5-3, 10 + 2*cellHeight, Graphics.TOP | Graphics.LEFT); }
		else if(selected  >= 12 && selected  <= 15) {g.drawImage(levelSelectImage, (selected %4) * thumbWidth+5-3, 10 + 3*cellHeight, Graphics.TOP | Graphics.LEFT);  }
		else if(selected  >= 16 && selected  <= 19) {g.drawImage(levelSelectImage, (selected %4) * thumbWidth+5-3, 10 + 4*cellHeight, Graphics.TOP | Graphics.LEFT); }
		else if(selected  >= 20 && selected  <= 23) {g.drawImage(levelSelectImage, (selected %4) * thumbWidth+5-3, 10 + 5*cellHeight, Graphics.TOP | Graphics.LEFT); }
		else if(selected==24)g.drawImage(levelSelectImage, (selected %4) * thumbWidth+5-3, 10 + 6*cellHeight, Graphics.TOP | Graphics.LEFT);

	}

	//handleLevelSelectInput
	private boolean handleLevelSelectInput(int i,int j,int actionCode) {
		// Key 5/FIRE on a locked cell does nothing. -7 returns to the main menu.
		if (i == 3) {
			if (j == -7) { screenState = 2; selected=1;}// pause/menu
			else if (j == Canvas.KEY_NUM2 || actionCode == Canvas.UP) {
				// UP and DOWN switch between the two pages and reset the highlight to the first
				// cell.
				if(levelPage!=0) {levelPage--;selected=0;}
			} else if (j == Canvas.KEY_NUM8 || actionCode == Canvas.DOWN) {
				if(levelPage!=1) {levelPage++;selected=0;}
			} else if (j == Canvas.KEY_NUM4 || actionCode == Canvas.LEFT) {
				// LEFT and RIGHT wrap across all 25 cells of the page, so LEFT from 0 goes to 24.
				if(selected!=0) selected--;
				else selected=24;
			} else if (j == Canvas.KEY_NUM6 || actionCode == Canvas.RIGHT) {
				if(selected!=24) selected++;
				else selected=0;

			} else if (j == Canvas.KEY_NUM5 || actionCode == Canvas.FIRE) {
				// Page 1 with cell 3 means level index 28, which starts only if unlockedLevel is
				// at least 28.
				if( (selected+(levelPage*25))<=unlockedLevel) {
					try {
						levelScreen = new GameCanvas(this);
					}catch(IOException e){
						System.out.println(e.toString());
					}
					// currentLevel is set before resetGame so the targets match the chosen cell.
					currentLevel = selected+(levelPage*25);
					saved=0;
					showGoal = true;
					screenState = 3;
					selected=1;
					resetGame();
				}
			}
			return true;
		}
		// Hit centres are gridX + col * cellWidth and gridY + row * cellHeight. gridY adds 5 px on
		// screens at least 320 tall and 1 px otherwise.
		gridX = unlockedLevelImage.getWidth()-10;
		gridY = getHeight()>=320?unlockedLevelImage.getHeight()+5:unlockedLevelImage.getHeight()+1;
		if (i == 0) { //pointer pressed
			int cols = 4;
			int rows = 6;
			// 101 marks a press that hit no cell; the checks below may replace it with 24 or 100.
			this.selected = 101;
			for(int row = 0; row < rows; row++) {
				for(int col = 0; col < cols; col++) {
					int thumbX = gridX + col * cellWidth;
					int thumbY = gridY + row * cellHeight;
					if (isInside(thumbX,thumbY, lockedLevelImage.getWidth() / 2, lockedLevelImage.getHeight()/2, j, actionCode, 5.0f)) {
						this.selected = (row * cols + col);
						break;
					}
				}
			}

			// The 25th cell's hit box is at column 0, row 6.
			if(isInside(0* cellWidth +gridX,gridY +(6)*cellHeight, lockedLevelImage.getWidth() / 2, lockedLevelImage.getHeight()/2, j, actionCode, 5.0f))selected=24;

			// The page flips on press, not release, and leaves selected as set above.
			if(isInside((int)designWidth/2, (int)designHeight-arrowImage.getHeight()/2, arrowImage.getWidth()/2, arrowImage.getHeight()/2, j, actionCode, 2f)) {
				if(levelPage==0) {
					levelPage= 1;
					System.out.println("----------------------------------");
				}else if(levelPage==1) {
					System.out.println("+++++++++++++++++++++++++++++++++++++++");
					levelPage= 0;
				}
			}

			// On a 208 by 320 screen, toScreenX(0.82) is 189 and toScreenY(-0.85) is 296, the
			// bottom-right Back button; selecting it sets 100.
			if (isInside(toScreenX(0.82f), toScreenY(-0.85f), okButton.getWidth() / 2, okButton.getHeight() / 2, j, actionCode, 4.0f)) {
				this.selected = 100;
			}

		}
		// Release starts the selected cell's level if it is unlocked. Only when Back was pressed
		// does it check that the release is still on Back before going to the main menu.
		if (i == 2) { //pointer released
			if(isInside(0* cellWidth +gridX,gridY +(6)*cellHeight, lockedLevelImage.getWidth() / 2, lockedLevelImage.getHeight()/2, j, actionCode, 5.0f))selected=24;

			if(selected!=100) {
				if( (selected+(levelPage*25))<=unlockedLevel) {
					try {
						levelScreen = new GameCanvas(this);
					}catch(IOException e){
						System.out.println(e.toString());
					}
					currentLevel = selected+(levelPage*25);
					saved=0;
					showGoal = true;
					screenState = 3;
					selected=1;
					resetGame();
				}
			}
			else if(isInside(toScreenX(0.82f), toScreenY(-0.85f), okButton.getWidth() / 2, okButton.getHeight() / 2, j, actionCode, 4.0f)) {
				screenState=2;
				selected=1;
			}
		}
		return true;
	}

	//drawButtons
	public final void drawButtons(Graphics g) {
		String s="";
		g.setColor(243,17,5);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		// States 3 and 13 get one centred button. It is W/5 wide, so on a 240 px screen it is 48
		// px wide at centerX - 24, and selected 1 outlines it.
		if(screenState==3||screenState==13) {
			if (this.screenState == 3) {
				s = "Ok ";
			}else if(this.screenState ==13) {
				s = "Menu ";
			}
			g.setColor(243,17,5);
			g.fillRect( (centerX - (getWidth()/5/2)),(centerY+lineHeight*3), (getWidth()/5), lineHeight);
			g.setColor(255,255,255);
			g.drawString(s, centerX - (s.length() << 2),(centerY+lineHeight*3+2), Graphics.TOP | Graphics.LEFT);
			if (this.selected == 1) {
				g.setColor(250,48,37);
				g.drawRect( (centerX - (getWidth()/5/2))-2,(centerY+lineHeight*3)-2, (getWidth()/5)+4, lineHeight+4);
			}

		}
		// States 4 and 14 get two buttons. On a 240 px screen the left one is at x 50, 56 px wide,
		// and the right one is at x 126, 54 px wide; selected 1 or 2 outlines one of them.
		if(screenState ==4||screenState ==14) {
			if (this.screenState ==4) {
				s = "Replay ";
			}else if(this.screenState ==14) {
				s = "Menu ";
			}
			g.setColor(250,48,37);
			g.fillRect( (centerX - (getWidth()/5+11)-11),(centerY+lineHeight*3), (getWidth()/5+8), lineHeight);
			g.setColor(255,255,255);
			g.drawString(s,centerX - (getWidth()/5/2)-15 - (s.length() << 2),(centerY+lineHeight*3+2), Graphics.TOP | Graphics.LEFT);

			g.setColor(250,48,37);
			if (this.screenState ==4) {
				s = "Menu ";
			}else if(this.screenState ==14) {
				s = "Next ";
			}
			g.fillRect( (centerX + (getWidth()/5/2)-18),(centerY+lineHeight*3), (getWidth()/5+6), lineHeight);
			g.setColor(255,255,255);
			g.drawString(s,centerX + ((getWidth()/5/2)-30) + (s.length() << 2),(centerY+lineHeight*3+2), Graphics.TOP | Graphics.LEFT);
			g.setColor(243,17,5);
			switch(this.selected) {
			case 1:g.drawRect((centerX - (getWidth()/5+23))-2,(centerY+lineHeight*3)-2, (getWidth()/5+6)+6, lineHeight+4); break;
			case 2:g.drawRect((centerX + (getWidth()/5/2)-18)-2,(centerY+lineHeight*3)-2, (getWidth()/5+5)+5, lineHeight+4); break;
			}} 
	}

	//drawBackButton
	private void drawBackButton(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		String text = "Back";
		// The Back button turns grey when selected is 1 or 100, the two values the back-button
		// handlers set on press.
		if(selected==1||selected==100)
			g.setColor(128,150,150);
		else
			g.setColor(243,17,5);
		// Anchored to the bottom-right: W/5 + 4 wide, H/10 tall, with its top lineHeight above the
		// bottom edge.
		g.fillRect(getWidth()-(getWidth()/5)-5, getHeight()-(lineHeight), (getWidth()/5)+4,  getHeight()/10);
		g.setColor(255,255,255);
		g.drawString(text,getWidth()-(getWidth()/6)+(text.length())-7, getHeight()-(lineHeight), Graphics.TOP | Graphics.LEFT);
	}

	//handleMainMenuInput
	private boolean handleMainMenuInput(int i,int j,int actionCode) {
		// Key navigation wraps through the five rows; UP/LEFT from 1 go to 5, and DOWN/RIGHT from
		// 5 go to 1.
		if (i == 3) {
			if (j == -7) { /* soft key -7 is ignored here */ }
			else if (j == Canvas.KEY_NUM2 || actionCode == Canvas.UP) { if (selected == 1) selected = 5; else selected--; } 
			else if (j == Canvas.KEY_NUM8 || actionCode == Canvas.DOWN) { if (selected == 5) selected = 1; else selected++; }
			else if (j == Canvas.KEY_NUM4 || actionCode == Canvas.LEFT) { if (selected == 1) selected = 5; else selected--; }
			else if (j == Canvas.KEY_NUM6 || actionCode == Canvas.RIGHT) { if (selected == 5) selected = 1; else selected++; }
			else if (j == Canvas.KEY_NUM5 || actionCode == Canvas.FIRE) { 
				switch(selected)
				{
				// Play builds the level screen and resets, but moves to level select. The level
				// itself starts from there.
				case 1:
				try {
					levelScreen = new GameCanvas(this);
				}catch(IOException e){
					System.out.println(e.toString());
				}
				resetGame();
				screenState =12;
				selected=0;break;
				case 2:
					soundOn = !soundOn;
					if (!soundOn) {
						try{
							stopLevelMusic();
							stopBgMusic();
							stopGameOverMusic();}catch(Exception e) {}
					}
					break;
				case 3:screenState = 8;break;
				case 4:screenState = 6; break;
				// Exit tells the platform the MIDlet has finished.
				case 5:this.midlet.notifyDestroyed();break;
				}
			}
			return true;
		}
		else if (i == 0) { //======POINTERPRESSED==========//
			// Each hit box is centred 10 px below its bar's top, with half-height lineHeight/2 and
			// a 2 px margin. Boxes are tested in order, so a later match replaces an earlier one.
			selected = 0;
			if (isInside(centerX-(centerX/2), (centerY - lineHeight / 2 - (2 * lineHeight) - (2 * padding))+10, getWidth()/2,lineHeight/2,j,actionCode,2)) {selected = 1;}
			if (isInside(centerX-(centerX/2), (centerY - lineHeight / 2 - lineHeight - padding )+10, getWidth()/2,lineHeight/2,j,actionCode,2)) {selected = 2;}
			if (isInside(centerX-(centerX/2), (centerY - lineHeight / 2)+10, getWidth()/2,lineHeight/2,j,actionCode, 2)) {selected = 3;}
			if (isInside(centerX-(centerX/2), (centerY - lineHeight / 2 + lineHeight+ padding)+10, getWidth()/2,lineHeight/2,j,actionCode, 2)) {selected = 4;}
			if (isInside( centerX-(centerX/2), (centerY - lineHeight / 2 + (2 * lineHeight) + (2 * padding))+10,getWidth()/2,lineHeight/2,j,actionCode, 2)) {selected = 5;}
		} else if(i==2) { //========POINTERRELEASED=====//
			// Release acts on the row picked by press. Press clears selected first, so a release
			// after missing every row does nothing.
			switch(this.selected)
			{
			case 1:  try
			{
				levelScreen = new GameCanvas(this);
			}catch(IOException e){
				System.out.println(e.toString());}

			screenState =12;
			resetGame();
			selected=0;break;
			case 2: 
				soundOn = !soundOn;
				if (!soundOn) {
					stopLevelMusic();
					stopGameOverMusic();
					stopBgMusic();
				}
				break;
			case 3: screenState = 8;
			break;
			case 4: screenState = 6; 
			break;
			case 5:this.midlet.notifyDestroyed();break;
			}
		}return true;
	}

	// aboutus, help,gameover key/pointer events
	private boolean handleAboutHelpInput(int i,int j,int actionCode) {
		// Shared by game over (4), help (6), about (8) and state 5. -7 returns to the main menu
		// except on game over, which only accepts its two buttons.
		if (i == 3) {
			if (j == -7) {
				if(this.screenState != 4) {screenState =2;selected = 1;} 
			}
			if(this.screenState ==4) {
				if (j == Canvas.KEY_NUM2 || actionCode == Canvas.UP) { if (selected == 2) selected = 1; }
				else if (j == Canvas.KEY_NUM8 || actionCode == Canvas.DOWN) { if (selected == 1) selected = 2; }
				else if (j == Canvas.KEY_NUM4 || actionCode == Canvas.LEFT) { if (selected == 2) selected = 1; }
				else if (j == Canvas.KEY_NUM6 || actionCode == Canvas.RIGHT) { if (selected == 1) selected = 2; }
				if (actionCode==Canvas.FIRE||j==Canvas.KEY_NUM5) {
					switch(selected)
					{
					// Replay keeps currentLevel and resets it in state 3; selected ends at 0.
					case 1: 
						saved=0;
						liftFrame=0;
						this.screenState =3; 
						stopLevelMusic();
						selected=1;
						selected=0;resetGame();
						break;
					case 2: 
						stopLevelMusic();
						this.screenState =2;
						selected=1;
						break;
					default:selected =1;break;
					}
				}
			}
		}
		if(i==0) 
		{
			selected = 0;
			if(this.screenState ==4) {
				// On game over the Replay box is centred at centerX - W/5 - 18 and the Menu box at
				// centerX + W/10 - 18, both 15 px below the button tops.
				if (isInside((centerX-getWidth()/5-18), (centerY+lineHeight*3+15), okButton.getWidth()/2, okButton.getHeight()/2, j, actionCode, 2)) {selected = 1;}
				if (isInside((centerX+getWidth()/5/2-18),(centerY+lineHeight*3+15), okButton.getWidth()/2, okButton.getHeight()/2, j, actionCode, 2)) {selected = 2;
				}
			}
			else {
				// Other screens have one back box near the bottom-right corner, sized from the ok
				// image.
				if (isInside((int)designWidth -okButton.getWidth()/2,(int)designHeight-okButton.getHeight()+15,okButton.getWidth()/2,okButton.getHeight()/2,j,actionCode,2)) {selected = 1;}
			}
		}
		if(i==2)
		{
			// Release acts directly on the box under the finger, without checking what press
			// selected.
			if(this.screenState ==4) {
				if (isInside((centerX-getWidth()/5-18),(centerY+lineHeight*3+15), okButton.getWidth()/2, okButton.getHeight()/2, j, actionCode, 2)) {
					saved=0;
					liftFrame=0;
					screenState =3;
					selected=1;
					selected = 0;
					stopLevelMusic();
					resetGame();
				}
				if(isInside((centerX+getWidth()/5/2-18), (centerY+lineHeight*3+15), okButton.getWidth()/2, okButton.getHeight()/2, j, actionCode, 2)) {
					screenState =2;
					stopLevelMusic();
					selected = 1;
				}
			}
			else {
				if( isInside((int)designWidth -okButton.getWidth()/2,(int)designHeight-okButton.getHeight()+15,okButton.getWidth()/2,okButton.getHeight()/2,j,actionCode,2)) {
					screenState =2;
					stopLevelMusic();
					selected = 1;
				}
			}
		}
		return true;
	}

	/**
	 * The only clock in this class: it repaints every 100 ms, and anything counted per paint, such
	 * as splashTicks, moves at that rate. An interrupt is ignored and the loop continues.
	 */
	public final void run() {
		while (true) {
			try {
				Thread.sleep(100);
				repaint();
			} catch (InterruptedException e) {}
		}
	}

	// Check if click is inside button
	private static boolean isInside(float centerX, float centerY, float width, float height, float x, float y,float margin) {
		// The box is inclusive: with centre 100, half-width 20 and margin 2, x from 78 to 122
		// counts as inside.
		return Math.abs(x -centerX) <= width + margin && Math.abs(y -centerY) <= height + margin;
	}

	// Convert normalized X to pixel X
	private int toScreenX(float x) {
		// Maps -1..1 to 0..width, so 0 gives the horizontal centre.
		return (int)((x + 1f) * designWidth / 2f);
	}

	// Convert normalized Y to pixel Y
	private int toScreenY(float y) {
		// y grows upward here: 1 maps to the top edge, -1 to the bottom, and 0 to the middle.
		return (int)((1f - y) * designHeight / 2f);
	}

	public static Image scaleImage(
			Image src, double scaleX, double scaleY) {

		// Nearest-neighbour resampling with integer steps and error counters instead of per-pixel
		// division.
		int w = src.getWidth();
		int h = src.getHeight();

		int outW = (int) (w * scaleX);
		int outH = (int) (h * scaleY);

		int[] inRgb = new int[w * h];
		src.getRGB(inRgb, 0, w, 0, 0, w, h);

		int[] outRgb = new int[outW * outH];

		// After a full row, inIndex has already moved exactly w, because outW * colStep +
		// colRemainder = w. rowSkip adds the remaining whole rows of each h / outH step.
		int rowSkip = (h / outH) * w - w;
		int rowRemainder = h % outH;
		int colStep = w / outW;
		int colRemainder = w % outW;

		int outIndex = 0;
		int inIndex = 0;
		int rowError = 0;

		for (int i = outH; i > 0; i--) {

			int colError = 0;

			// For w 10 and outW 4, colStep is 2 and the remainder is 2, so columns 0, 2, 5 and 7
			// are taken. The error reaches outW once per two pixels and adds the extra 1.
			for (int j = outW; j > 0; j--) {
				outRgb[outIndex++] = inRgb[inIndex];
				inIndex += colStep;
				colError += colRemainder;

				if (colError >= outW) {
					colError -= outW;
					inIndex++;
				}
			}

			inIndex += rowSkip;
			rowError += rowRemainder;

			// Row error works like column error, adding one extra source row whenever the
			// remainder adds up to outH.
			if (rowError >= outH) {
				rowError -= outH;
				inIndex += w;
			}
		}

		// The alpha flag keeps the alpha read by getRGB, so transparent source pixels stay
		// transparent.
		return Image.createRGBImage(outRgb, outW, outH, true);
	}

	final void drawScore(Graphics g, String text, int x, int y) {
		// Each character is placed one digit-frame width to the right of the previous; with 10 px
		// frames, "42" puts '2' 10 px after '4'.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int digit = c - '0'; // convert char '0'-'9' to int

			// Characters whose offset from '0' falls outside 0..10 are skipped, so only the 11
			// frames in digitImages are ever indexed.
			if (digit < 0 || digit > 10) continue; // skip invalid
			// draw digit using pre-loaded digitImages
			g.drawImage(
					digitImages[digit],
					x + i * digitImages[0].getWidth(), // spacing per char
					5,                                 // top y
					Graphics.TOP | Graphics.LEFT
					);
		}
	}
	
	
	protected final void hideNotify() {
		try
		{
			// Hiding the canvas during play stops all music and switches to the pause screen, so
			// play does not continue unseen.
			if (this.screenState==3){
				stopBgMusic();stopLevelMusic();stopGameOverMusic();
				screenState=7;
			}
		}catch(Exception e) {}
	}
}
