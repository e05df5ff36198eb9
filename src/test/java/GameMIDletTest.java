/*
 * Drives the game end to end: each test starts GameMIDlet in a headless MicroEmulator, waits for
 * its GameCanvas2 to become current, then plays through menus and levels by calling the canvas's
 * key, pointer and paint methods directly and checking its state fields. paint serves as the frame
 * clock, since each call advances the game one step. The helpers build on one another: toMenu
 * comes before choose or playLevelOne, and placeGift or ride only act on a running level. Each
 * test does its interactions through onPhone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// The game as the phone runs it: GameMIDlet started in MicroEmulator headless, its GameCanvas2 driven by keys, taps and paints.
public class GameMIDletTest {

    /**
     * Negative key codes the canvas receives for the up, down, fire and right soft keys.
     */
    private static final int UP = -1, DOWN = -2, FIRE = -5, RIGHT_SOFT = -7;

    private MIDlet midlet;
    private GameCanvas2 game;
    private Image screen;
    private int lineHeight;

    private interface Steps {
        void run() throws Exception;
    }

    @Before
    public void startMidlet() throws Exception {
        // Starts the emulator with a 240 by 320 screen and record stores held in memory, so a test
        // begins as a new player with no level opened beyond the first.
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "--resizableDevice", "240", "320", "GameMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        // Polls for up to 5 seconds (500 tries, 10 ms apart) until the MIDlet has put its canvas
        // on the display.
        for (int i = 0; i < 500 && game == null; i++) {
            Thread.sleep(10);
            game = (GameCanvas2) Display.getDisplay(midlet).getCurrent();
        }
        // Off-screen image the size of the emulated screen, used as the target for every paint
        // call.
        screen = Image.createImage(240, 320);
        // Row pitch used by tapMenuItem to reproduce the main menu layout.
        lineHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM).getHeight() + 4;
    }

    // runs the steps on the phone's event thread, so that no repaint of the game's own loop comes between them
    private void onPhone(final Steps steps) throws Throwable {
        // A one-element array lets the event-thread Runnable hand a failure back, and rethrowing
        // it here makes JUnit report assertion errors raised on that thread.
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    steps.run();
                } catch (Throwable t) {
                    failure[0] = t;
                } finally {
                    done.countDown();
                }
            }
        });
        // Fails the test if the steps have not finished within 30 seconds.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        if (failure[0] != null)
            throw failure[0];
    }

    private void paint() {
        game.paint(screen.getGraphics());
    }

    /**
     * Press and release together count as one keystroke.
     */
    private void press(int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
    }

    private void tap(int x, int y) {
        game.pointerPressed(x, y);
        game.pointerReleased(x, y);
    }

    /**
     * Paints until the intro (state 0) gives way to the splash, then FIRE opens the main menu.
     */
    private void toMenu() {
        while (game.screenState == 0)
            paint();
        press(FIRE);
        paint();
    }

    // main menu item 1 (Play) to 5 (Exit), as paint lays them out
    private void tapMenuItem(int item) {
        // Item 3 sits at the screen centre, y 160, and the other items are spaced lineHeight plus
        // 6 apart; with lineHeight 20, item 1 is tapped at 160 - 2 * 26 = 108.
        tap(120, 160 + (item - 3) * (lineHeight + 6));
    }

    private void choose(int item) {
        // Selection wraps from 5 back to 1, so stepping down reaches any item from 1 to 5.
        while (game.selected != item)
            press(DOWN);
        press(FIRE);
    }

    // from the main menu: Play, level 1, Ok
    private void playLevelOne() {
        // Play opens level select, the first FIRE picks level 1 and brings up its goal, and the
        // second FIRE is the goal's Ok.
        choose(1);
        press(FIRE);
        press(FIRE);
        paint();
    }

    // puts gift 0 (top lift) of the given type at x, y and the others far back
    private void placeGift(float x, float y, int type) {
        // Every gift is first parked at x -5, behind the lifts, so that only gift 0 can reach
        // Santa during the test.
        for (int i = 0; i < game.gifts.length; i++)
            game.gifts[i].reset(-5F, 0.5F, 0.025F, 0F, 0, 1);
        game.gifts[0].reset(x, y, 0.025F, 0F, type, 1);
    }

    // gift 0 of the given type just past Santa's catch point, and a frame painted
    private void ride(int type, int santaLift) {
        // Setting stepCount puts Santa on the given lift; 3 is the lift gift 0 rides, so the
        // single paint scores the gift against that choice.
        placeGift(0.45F, 0.5F, type);
        game.stepCount = santaLift;
        paint();
    }

    @Test
    public void startShowsIntroThenSplashThenKeyOpensMenu() throws Throwable {
        // Waits up to 5 seconds (100 tries, 50 ms apart) for the game's own loop to move from
        // intro to splash.
        assertEquals(0, game.screenState);
        for (int i = 0; i < 100 && game.screenState == 0; i++)
            Thread.sleep(50);
        onPhone(() -> {
            assertEquals(1, game.screenState);
            press(FIRE);
            assertEquals(2, game.screenState);
            assertEquals(1, game.selected);
        });
    }

    @Test
    public void mainMenuChoiceMovesAndWrapsAndTapSelects() throws Throwable {
        onPhone(() -> {
            toMenu();
            // Up from item 1 wraps to 5, and the 8 and 2 number keys act as down and up.
            press(UP);
            assertEquals(5, game.selected);
            press(Canvas.KEY_NUM8);
            assertEquals(1, game.selected);
            press(DOWN);
            assertEquals(2, game.selected);
            press(Canvas.KEY_NUM2);
            assertEquals(1, game.selected);
            // Item 4 is Help, which opens state 6.
            tapMenuItem(4);
            assertEquals(6, game.screenState);
        });
    }

    @Test
    public void soundItemTogglesInMainAndPauseMenus() throws Throwable {
        onPhone(() -> {
            toMenu();
            // Choosing Sound toggles it off, and tapping the same row toggles it back on.
            choose(2);
            assertFalse(game.soundOn);
            tapMenuItem(2);
            assertTrue(game.soundOn);
            playLevelOne();
            // Pauses the game, then activates the third pause item, which toggles sound while the
            // pause screen stays up.
            press(RIGHT_SOFT);
            press(DOWN);
            press(DOWN);
            press(FIRE);
            assertEquals(7, game.screenState);
            assertFalse(game.soundOn);
        });
    }

    @Test
    public void aboutAndHelpOpenAndBackReturns() throws Throwable {
        onPhone(() -> {
            toMenu();
            choose(3);
            assertEquals(8, game.screenState);
            press(RIGHT_SOFT);
            assertEquals(2, game.screenState);
            choose(4);
            assertEquals(6, game.screenState);
            paint();
            // Bottom-right corner tap acts as Back from Help.
            tap(220, 312);
            assertEquals(2, game.screenState);
        });
    }

    @Test
    public void exitEndsTheMidlet() throws Throwable {
        onPhone(() -> {
            toMenu();
            choose(5);
        });
        // Checked after onPhone returns, since exiting destroys the MIDlet and the emulator
        // switches away from it.
        assertFalse(MIDletBridge.getCurrentMIDlet() == midlet);
    }

    @Test
    public void levelSelectOpensOnlyUnlockedLevelsOverTwoPages() throws Throwable {
        onPhone(() -> {
            toMenu();
            choose(1);
            assertEquals(12, game.screenState);
            paint();
            tap(88, 45);                 // level 2, locked for a new player
            assertEquals(12, game.screenState);
            tap(120, 310);               // the arrow turns to levels 26-50
            // Level 26 is also locked, so the tap leaves level select open.
            tap(34, 45);                 // level 26
            assertEquals(12, game.screenState);
            press(UP);                   // back to levels 1-25
            press(FIRE);
            assertEquals(3, game.screenState);
            // Levels are counted from 0 here, and level 1 starts with its goal shown and a target
            // of 10 to 14 gifts.
            assertEquals(0, game.currentLevel);
            assertTrue(game.showGoal);
            assertTrue(game.maxCount >= 10 && game.maxCount < 15);
        });
    }

    @Test
    public void levelSelectBackReturnsToMenu() throws Throwable {
        onPhone(() -> {
            toMenu();
            choose(1);
            press(RIGHT_SOFT);
            assertEquals(2, game.screenState);
            choose(1);
            paint();
            // Bottom-right tap acts as Back from level select.
            tap(218, 296);
            assertEquals(2, game.screenState);
        });
    }

    @Test
    public void okStartsLevelWhereGiftsRideAndSantaChangesLifts() throws Throwable {
        onPhone(() -> {
            toMenu();
            playLevelOne();
            assertFalse(game.showGoal);
            float x = game.gifts[0].x;
            paint();
            // One painted frame moves the gift forward by its speed, 0.025.
            assertEquals(x + 0.025F, game.gifts[0].x, 0.0001F);
            assertEquals(0, game.stepCount);
            // Each key press moves Santa between lifts at once, with no paint needed.
            press(UP);
            assertEquals(3, game.stepCount);
            press(DOWN);
            press(DOWN);
            assertEquals(2, game.stepCount);
            press(UP);
            assertEquals(0, game.stepCount);
        });
    }

    @Test
    public void giftsReachingTheLiftsAreScoredByColour() throws Throwable {
        onPhone(() -> {
            toMenu();
            playLevelOne();
            // minCount holds the remaining chances, and only a gift missed by Santa uses one up.
            int chances = game.minCount;
            ride(2, 3);                  // green on Santa's lift: saved
            assertEquals(1, game.saved);
            // A red gift takes one saved gift away, so the count drops from 1 to 0, and a multi
            // gift then adds five.
            ride(8, 3);                  // red: one off
            assertEquals(0, game.saved);
            ride(4, 3);                  // multi: five on
            assertEquals(5, game.saved);
            ride(7, 0);                  // green on a lift Santa is not on: a chance lost
            assertEquals(chances - 1, game.minCount);
            assertEquals(5, game.saved);
        });
    }

    @Test
    public void blackYellowAndBlueChangeTheLiftSpeedForAWhile() throws Throwable {
        onPhone(() -> {
            toMenu();
            playLevelOne();
            // The caught gift's effect shows on the next frame, so the lift speed is read from
            // gift 1, which keeps riding: black raises it to 0.045, yellow lowers it to 0.01 and
            // blue stops it.
            ride(0, 3);
            paint();
            assertEquals(0.045F, game.gifts[1].speed, 0F);
            ride(6, 3);
            paint();
            assertEquals(0.01F, game.gifts[1].speed, 0F);
            ride(5, 3);
            paint();
            assertEquals(0F, game.gifts[1].speed, 0F);
            // The blue stop lasts a limited time; up to 60 frames are painted until the speed
            // returns to its base of 0.025.
            for (int i = 0; i < 60 && game.gifts[1].speed == 0F; i++)
                paint();
            assertEquals(0.025F, game.gifts[1].speed, 0F);
        });
    }

    @Test
    public void giftsLeavingTheLiftComeBackBehindTheOthers() throws Throwable {
        onPhone(() -> {
            toMenu();
            playLevelOne();
            ride(2, 0);
            // Past the lift's end, the first paint sets state to 1, and after three more frames
            // the gift is placed back behind the parked gifts at -5 with state 0.
            game.gifts[0].x = 1.01F;
            paint();
            assertEquals(1, game.gifts[0].state);
            paint();
            paint();
            paint();
            assertEquals(0, game.gifts[0].state);
            assertTrue(game.gifts[0].x < -5F);
        });
    }

    @Test
    public void pauseBySoftKeyTapAndHidingThenResumeAndMenu() throws Throwable {
        onPhone(() -> {
            toMenu();
            playLevelOne();
            press(RIGHT_SOFT);
            assertEquals(7, game.screenState);
            // FIRE on a fresh pause screen resumes the game.
            press(FIRE);
            assertEquals(3, game.screenState);
            tap(180, 115);               // the pause button, where paint draws it
            assertEquals(7, game.screenState);
            paint();
            tap(120, 128);               // Resume
            assertEquals(3, game.screenState);
            // Hiding the canvas, as when the phone switches away, pauses the game too.
            game.hideNotify();
            assertEquals(7, game.screenState);
            // The pause menu's Menu row leads to level select (state 12), not the main menu.
            tap(120, 160);               // Menu
            assertEquals(12, game.screenState);
        });
    }

    @Test
    public void levelCompleteNextShowsNextGoalAndMenuReturns() throws Throwable {
        onPhone(() -> {
            toMenu();
            playLevelOne();
            // Reaching the target count ends the level on the next frame with the level-complete
            // screen (state 14).
            game.saved = game.maxCount;
            paint();
            assertEquals(14, game.screenState);
            press(FIRE);                 // nothing chosen yet: Next is
            press(FIRE);
            assertEquals(3, game.screenState);
            assertEquals(1, game.currentLevel);
            assertTrue(game.showGoal);
            press(FIRE);
            game.saved = game.maxCount;
            paint();
            // Down moves from Next to Menu, which returns to the main menu.
            press(DOWN);
            press(FIRE);
            assertEquals(2, game.screenState);
        });
    }

    @Test
    public void gameOverReplayShowsSameGoalAndMenuReturns() throws Throwable {
        onPhone(() -> {
            toMenu();
            playLevelOne();
            // Running out of chances ends the game on the next frame (state 4), and FIRE replays
            // the same level with at least three chances restored.
            game.minCount = 0;
            paint();
            assertEquals(4, game.screenState);
            press(FIRE);
            assertEquals(3, game.screenState);
            assertEquals(0, game.currentLevel);
            assertTrue(game.showGoal);
            assertTrue(game.minCount >= 3);
            press(FIRE);
            game.minCount = 0;
            paint();
            press(DOWN);
            press(FIRE);
            assertEquals(2, game.screenState);
        });
    }

    @Test
    public void winningTheLastLevelShowsCongratulations() throws Throwable {
        onPhone(() -> {
            toMenu();
            playLevelOne();
            // Sets up the last level one gift short of its target, with green gift 0 placed so
            // that moving Santa up catches it.
            game.currentLevel = game.maxLevels - 1;
            game.saved = game.maxCount - 1;
            placeGift(0.6F, 0.4F, 2);
            press(UP);
            // The catch is scored inside the key press, which leads straight to the
            // congratulations screen (state 13) without a paint.
            assertEquals(13, game.screenState);
            press(FIRE);
            assertEquals(2, game.screenState);
        });
    }

    @Test
    public void openedLevelIsKeptForTheNextStart() throws Throwable {
        onPhone(() -> {
            toMenu();
            playLevelOne();
            game.saved = game.maxCount;
            paint();
            press(FIRE);
            press(FIRE);
            // A fresh canvas reads its progress from the record store, so starting level index 1
            // from its level select shows that Next saved the opened level.
            game = new GameCanvas2(midlet);
            game.screenState = 12;
            game.selected = 1;
            press(FIRE);
            assertEquals(3, game.screenState);
            assertEquals(1, game.currentLevel);
        });
    }
}
