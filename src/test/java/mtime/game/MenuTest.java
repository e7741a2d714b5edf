/*
 * Drives start-up and the main menu through key presses, taps and frame waits, then checks the
 * screen index, menu fields read by name, and the values kept in SaveStore. Every test builds its
 * own game in one field, so the @After method can stop it even when an assertion fails part-way.
 * The tests read the main menu from screens slot 2, help and about from slot 3, and sound options
 * from slot 1. A test that needs saved data seeds it before the menu opens and reads it back
 * through SaveStore afterwards.
 */
package mtime.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import unnamed.SaveStore;

/** Start, main menu and the pages it opens. */
public class MenuTest {
    private Game g;

    /**
     * Runs after every test, passed or failed, so no game is left running. The null check covers a
     * test that failed before start returned.
     */
    @After
    public void stop() {
        if (g != null) {
            g.stop();
        }
    }

    /**
     * The tests expect 1 while the opening prompt waits and 4 once the quit question is up.
     */
    private int state() {
        return Game.num(g.c.screens[2], "state");
    }

    /**
     * The wrap checks below show the highlighted item runs from 0 to 7.
     */
    private int selected() {
        return Game.num(g.c.screens[2], "selectedIndex");
    }

    @Test
    public void logosThenMusicQuestionLeadToMenu() throws Exception {
        // Steps answer down from LSK to RSK, with a fresh game each pass. Only LSK is expected to
        // leave music on.
        for (int answer = Game.LSK; answer >= Game.RSK; answer--) {
            g = Game.start(null);
            g.key(Game.RSK); // keys do nothing while the logos show
            g.key(Game.LSK);
            // Two frames after the early keys the screen index must still be 0.
            Game.frames(2);
            assertEquals(0, g.c.currentScreen);
            g.question();
            g.key('5'); // not an answer
            Game.frames(2);
            assertEquals(0, g.c.currentScreen);
            g.key(answer);
            assertEquals(answer == Game.LSK, g.c.musicEnabled);
            // After the answer the menu in slot 2 must reach state 1, and one fire must pass it.
            g.screen(2);
            g.until(g.c.screens[2], "state", 1);
            g.fire();
            g.menuReady();
            // Stopped here because the next pass starts a new game in the same field.
            g.stop();
        }
    }

    @Test
    public void menuPromptWrapAndTaps() throws Exception {
        g = Game.start(null);
        g.question();
        g.key(Game.RSK);
        g.screen(2);
        g.until(g.c.screens[2], "state", 1);
        // Three idle frames must leave state at 1, so the prompt does not pass on its own.
        Game.frames(3);
        assertEquals("the prompt waits for a key", 1, state());
        g.left(); // only passes the prompt
        g.menuReady();
        assertEquals(0, selected());
        // Left from 0 wraps to the last item, 7, and right from 7 wraps back to 0. Seven rights
        // from 0 land on 7 exactly.
        g.left();
        assertEquals(7, selected());
        g.right();
        assertEquals(0, selected());
        for (int i = 0; i < 7; i++) {
            g.right();
        }
        assertEquals(7, selected());
        g.right();
        assertEquals(0, selected());

        // Each rectangle is read as {x, y, width, height}. The left arrow is tapped one pixel
        // inside its left edge and the right arrow one pixel inside its right edge, both at
        // mid-height. For example, {10, 100, 20, 16} gives taps at (11, 108) and (29, 108).
        int[] leftArrow = (int[]) Game.get(g.c.screens[2], "selectRect");
        int[] rightArrow = (int[]) Game.get(g.c.screens[2], "confirmRect");
        int[] body = (int[]) Game.get(g.c.screens[2], "menuRect");
        g.tap(leftArrow[0] + 1, leftArrow[1] + leftArrow[3] / 2);
        assertEquals(7, selected());
        g.tap(rightArrow[0] + rightArrow[2] - 1, rightArrow[1] + rightArrow[3] / 2);
        assertEquals(0, selected());
        // Wraps to item 7 again, so the body tap below fires on the quit item.
        g.tap(leftArrow[0] + 1, leftArrow[1] + leftArrow[3] / 2);
        g.tap(body[0] + body[2] / 2, body[1] + 1); // FIRE on item 7: the quit question
        g.until(g.c.screens[2], "state", 4);
    }

    @Test
    public void quitCancelReturnsConfirmExits() throws Exception {
        g = Game.start(null).menu();
        g.item(7);
        g.until(g.c.screens[2], "state", 4);
        // Both answers wait until busy reads 1. RSK cancels, and running stays true with the menu
        // back; LSK on the second question turns running false.
        g.until(g.c, "busy", 1);
        g.key(Game.RSK);
        g.menuReady();
        assertTrue(g.c.running);
        g.item(7);
        g.until(g.c.screens[2], "state", 4);
        g.until(g.c, "busy", 1);
        g.key(Game.LSK);
        assertFalse(g.c.running);
    }

    @Test
    public void moreGamesHandsItsAddressToThePlatform() throws Exception {
        g = Game.start(null).menu();
        // Item 6 must add exactly one address to urls and leave the menu on screen.
        g.item(6);
        assertEquals(Arrays.asList("http://localhost/games"), g.urls);
        assertEquals(2, g.c.currentScreen);
    }

    @Test
    public void helpAndAboutScrollAndGoBack() throws Exception {
        g = Game.start(null).menu();
        g.item(4);
        g.screen(3);
        // Item 4 opens slot 3 on page 0; item 5, further down, opens the same screen on page 1.
        assertEquals(0, Game.num(g.c.screens[3], "curPage"));
        Game.frames(2);
        // The assertions below rely on this array staying the same object while scrolling. s[1] is
        // the top line, and s[3] - s[2] is the highest top line; for example, s[3] = 20 and s[2] =
        // 8 give 12.
        int[] s = g.c.scrollState;
        int last = s[3] - s[2]; // top line once the last one shows
        assertTrue(last > 0);
        // Up at the top leaves the top line at 0.
        g.up();
        assertEquals(0, s[1]);
        // Three downs more than needed check the clamp: the top line stops at last.
        for (int i = 0; i < last + 3; i++) {
            g.down();
        }
        assertEquals(last, s[1]);
        g.up();
        assertEquals(last - 1, s[1]);
        // A tap on the right-up rectangle scrolls down one line and a tap on the left-up rectangle
        // scrolls up one.
        g.tap((int[]) Game.get(g.c.screens[3], "rightUpRect"));
        assertEquals(last, s[1]);
        g.tap((int[]) Game.get(g.c.screens[3], "leftUpRect"));
        assertEquals(last - 1, s[1]);
        g.tap(g.c.rightSoftKeyRect);
        g.menuReady();

        g.item(5);
        g.screen(3);
        assertEquals(1, Game.num(g.c.screens[3], "curPage"));
        Game.frames(2);
        // The about page is recognised by the opening characters of its first text line.
        assertTrue(g.c.textLines.get(0).toString().startsWith("关于"));
        g.key(Game.RSK);
        g.menuReady();
    }

    @Test
    public void soundOptionsStepVolumeAndSwitchMusic() throws Exception {
        g = Game.start(null).menu();
        // Volume starts at 60 and moves in steps of 20 within 0 to 100. Right between presses
        // leaves it alone, up at 100 is capped, seven downs stop at 0, and left at 0 keeps 0.
        assertEquals(60, g.c.volume);
        g.item(2);
        g.screen(1);
        g.up();
        assertEquals(80, g.c.volume);
        g.right();
        g.up();
        assertEquals(100, g.c.volume);
        for (int i = 0; i < 7; i++) {
            g.down();
        }
        assertEquals(0, g.c.volume);
        g.left();
        assertEquals(0, g.c.volume);
        Game.frames(2);
        // Both bounds are short arrays {x, y, width, height}, tapped at their centres. From 0, two
        // taps on the first and one on the second must end at 20.
        short[] louder = (short[]) Game.get(g.c.screens[1], "leftBounds");
        short[] softer = (short[]) Game.get(g.c.screens[1], "rightBounds");
        g.tap(louder[0] + louder[2] / 2, louder[1] + louder[3] / 2);
        g.tap(louder[0] + louder[2] / 2, louder[1] + louder[3] / 2);
        g.tap(softer[0] + softer[2] / 2, softer[1] + softer[3] / 2);
        assertEquals(20, g.c.volume);
        // LSK leaves the options with music on and RSK with music off. The volume set by taps
        // survives reopening the screen.
        g.key(Game.LSK);
        assertTrue(g.c.musicEnabled);
        g.menuReady();
        g.item(2);
        g.screen(1);
        g.key(Game.RSK);
        assertFalse(g.c.musicEnabled);
        assertEquals(20, g.c.volume);
        g.menuReady();
    }

    @Test
    public void clearSaveCancelKeepsConfirmResets() throws Exception {
        g = Game.start(null);
        // Seeds a try count of 3, newgame 0 and six progress values, so there is a save to clear.
        int[] hold = Game.hold(6, 3, 0, -1, -1);
        Game.seed(3, 0, hold, null);
        g.menu();
        g.item(1);
        g.dialog();
        // RSK cancels: newgame stays 0 and all six hold values are kept.
        g.key(Game.RSK);
        g.noDialog();
        assertEquals(0, SaveStore.readInt2("sdqq_newgame"));
        assertArrayEquals(hold, SaveStore.readIntArray("sdqq_hold", 6));

        g.fire();
        g.dialog();
        // LSK confirms: newgame becomes 1, both stored and in newGame, and hold reads back as 0
        // followed by four -1 values.
        g.key(Game.LSK);
        g.dialog(); // "save cleared"
        assertEquals(1, SaveStore.readInt2("sdqq_newgame"));
        assertArrayEquals(new int[] {0, -1, -1, -1, -1}, SaveStore.readIntArray("sdqq_hold", 5));
        assertEquals(1, g.c.newGame);
        g.key(Game.LSK);
        g.noDialog();
        g.fire(); // nothing left to clear: a notice only
        g.dialog();
        g.key(Game.LSK);
        g.noDialog();
        // The notice alone changes nothing stored.
        assertEquals(1, SaveStore.readInt2("sdqq_newgame"));
    }
}
