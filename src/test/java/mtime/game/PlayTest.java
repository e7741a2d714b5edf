/*
 * Plays the puzzle board from the trial level onwards, checking the grids, cursor, clock, dialogs
 * and stored scores. trial() opens menu item 0 from a new game and keeps what board() returns in
 * s, and at() reads named int fields from that object. The clock is moved on with age() in whole
 * minutes or hours instead of real time. Scores are checked both in levelScores and in the
 * 31-entry sdqq_jf record, whose index matches the puzzle table number: trial 0.png scores in
 * entry 0 and 12.png in entry 12.
 */
package mtime.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import unnamed.SaveStore;
import unnamed.TextLayout;

/** The board: trial, play rules, clock, in-game menu, scoring and time-out. */
public class PlayTest {
    private Game g;
    /**
     * Set by trial() or straight from board(); at() needs it.
     */
    private Object s; // the SudokuScreen

    @After
    public void stop() {
        if (g != null) {
            g.stop();
        }
    }

    private void trial() throws Exception {
        g = Game.start(null).menu();
        g.item(0);
        s = g.board();
    }

    /**
     * Reads a named int field from s, so s must be set first.
     */
    private int at(String name) {
        return Game.num(s, name);
    }

    /**
     * Scans the 81 cells in row order, where index i is row i / 9 and column i % 9; i = 40 is row
     * 4, column 4. Returns the first cell whose given is 0 and fails the test if none is found.
     */
    private int[] firstEmpty() {
        int[][] givens = g.grid("givens");
        for (int i = 0; i < 81; i++) {
            if (givens[i / 9][i % 9] == 0) {
                return new int[] {i / 9, i % 9};
            }
        }
        throw new AssertionError("no empty cell");
    }

    @Test
    public void newGameOpensTrialPuzzle() throws Exception {
        trial();
        assertEquals(1, g.c.newGame);
        int[][] givens = g.grid("givens");
        // The trial's givens equal the table loaded from 0.png, and each board row starts equal to
        // its given row.
        assertArrayEquals(new TextLayout().loadPictureTable("0.png"), givens);
        int[][] board = g.grid("board");
        for (int r = 0; r < 9; r++) {
            assertArrayEquals(givens[r], board[r]);
        }
    }

    @Test
    public void cursorWrapsDigitsToggleGivensStayPadTypes() throws Exception {
        trial();
        // The cursor starts at row 4, so five ups reach 8 by wrapping past 0, and one down from 8
        // wraps to 0. Columns wrap the same way.
        assertEquals(4, at("cursorRow"));
        for (int i = 0; i < 5; i++) {
            g.up();
        }
        assertEquals(8, at("cursorRow"));
        g.down();
        assertEquals(0, at("cursorRow"));
        for (int i = 0; i < 5; i++) {
            g.left();
        }
        assertEquals(8, at("cursorCol"));
        g.right();
        assertEquals(0, at("cursorCol"));

        int[][] board = g.grid("board");
        int[] e = firstEmpty();
        g.cell(e[0], e[1]);
        assertEquals(e[0], at("cursorRow"));
        assertEquals(e[1], at("cursorCol"));
        // Keying 3 and then 5 overwrites the cell; keying the same digit again clears it to 0.
        g.key('3');
        assertEquals(3, board[e[0]][e[1]]);
        g.key('5');
        assertEquals(5, board[e[0]][e[1]]);
        g.key('5');
        assertEquals(0, board[e[0]][e[1]]);
        // padLayout is read as x, y, key width and height, with keys pad[2] + 1 apart after a
        // 4-pixel offset. The tap hits the middle of key 6 counting from 0, which enters 7. For
        // {10, 200, 20, 20} that is x = 10 + 6 * 21 + 4 + 10 = 150 and y = 210.
        int[] pad = (int[]) Game.get(s, "padLayout");
        g.tap(pad[0] + 6 * (pad[2] + 1) + 4 + pad[2] / 2, pad[1] + pad[3] / 2); // the seventh pad key
        assertEquals(7, board[e[0]][e[1]]);

        int[][] givens = g.grid("givens");
        // Each given cell is keyed with a different digit, given % 9 + 1 (9 gives 1, 4 gives 5),
        // and must keep its value.
        for (int i = 0; i < 81; i++) {
            int r = i / 9, c = i % 9;
            if (givens[r][c] > 0) {
                g.cell(r, c);
                g.key('0' + givens[r][c] % 9 + 1);
                assertEquals(givens[r][c], board[r][c]);
            }
        }
    }

    @Test
    public void pauseStopsAndRestartsTheClock() throws Exception {
        trial();
        g.age(2 * 60000);
        g.until(s, "minutes", 2);
        // After two minutes of play, LSK must raise dialogState 2, the pause.
        g.key(Game.LSK);
        assertEquals(2, at("dialogState"));
        g.dialog();
        g.age(30 * 60000); // time passing while paused
        Game.frames(3);
        assertEquals(2, at("minutes"));
        // LSK closes the pause. The 30 minutes aged while it was open must not reach the clock.
        g.key(Game.LSK);
        g.noDialog();
        Game.frames(3);
        assertEquals("paused time does not count", 2, at("minutes"));
        assertEquals(0, at("hours"));
    }

    @Test
    public void inGameMenuContinueHelpSoundAndBack() throws Exception {
        trial();
        g.age(60000);
        g.until(s, "minutes", 1);
        // Up from 0 gives 3 and down from 3 gives 0, so the in-game menu wraps over four items.
        g.key(Game.RSK);
        g.choiceMenu();
        g.age(30 * 60000); // the menu holds the clock too
        g.up();
        assertEquals(3, Game.num(g.c.choiceMenu, "selectedIndex"));
        g.down();
        assertEquals(0, Game.num(g.c.choiceMenu, "selectedIndex"));
        g.fire(); // continue
        // Continue closes the menu, so its state and menuOpen both read 0. The 30 minutes aged
        // while it was open leave minutes at 1.
        assertEquals(0, g.c.choiceMenu.state);
        assertEquals(0, at("menuOpen"));
        Game.frames(3);
        assertEquals(1, at("minutes"));

        g.key(Game.RSK);
        g.choiceMenu();
        g.down();
        g.fire(); // help
        g.screen(3);
        // RSK from help in slot 3, and later from sound in slot 1, leads to slot 4 with the
        // in-game menu open again.
        g.key(Game.RSK);
        g.screen(4);
        g.choiceMenu(); // back on the menu
        g.down();
        g.down();
        g.fire(); // sound
        g.screen(1);
        g.up();
        // One up from the starting 60 gives 80, the same step as in the main menu's options.
        assertEquals(80, g.c.volume);
        g.key(Game.RSK);
        g.screen(4);
        g.choiceMenu();
        g.key(Game.RSK); // cancel closes the menu
        assertEquals(0, g.c.choiceMenu.state);
        assertEquals(0, at("menuOpen"));

        g.key(Game.RSK);
        g.choiceMenu();
        // Up from item 0 wraps to item 3, which in the trial leads back to the main menu.
        g.up();
        g.fire(); // back to the main menu (trial)
        g.menuReady();
    }

    @Test
    public void solvedTrialScoresSavesAndLeadsThroughSplashToMap() throws Exception {
        trial();
        g.solve();
        g.screen(8);
        assertEquals(150, g.c.levelScores[0]); // 100 + time bonus 50
        assertEquals(150, SaveStore.readIntArray("sdqq_jf", 31)[0]);
        // The win sets hold[0] to 0 and newgame to 0, and raises try to 1 both stored and in
        // tryCount.
        assertEquals(0, SaveStore.readIntArray("sdqq_hold", 5)[0]);
        assertEquals(0, SaveStore.readInt2("sdqq_newgame"));
        assertEquals(1, SaveStore.readInt2("sdqq_try"));
        assertEquals(1, g.c.tryCount);

        g.until(g.c.screens[8], "uiPhase", 1);
        g.key(Game.RSK);
        g.screen(7); // the trial-complete splash
        // The splash must reach introState 2 before the keys are tried.
        g.until(g.c.screens[7], "introState", 2);
        g.key(Game.RSK); // only the left key goes on
        Game.frames(2);
        assertEquals(7, g.c.currentScreen);
        g.key(Game.LSK);
        g.screen(6);
        g.until(g.c.screens[6], "state", 2);
        // The map opens on world 0 once its state reaches 2.
        assertEquals(0, g.c.worldIndex);
    }

    @Test
    public void twoHoursRunOutIntoRestartOrLeave() throws Exception {
        trial();
        int[] e = firstEmpty();
        g.cell(e[0], e[1]);
        // One digit is entered so the restart can be seen to clear it.
        g.key('1');
        // Two hours raise dialogState 3. LSK restarts with the board back to its givens and hours
        // at 0; on the second time-out RSK leaves for the main menu.
        g.age(2 * 3600000L);
        g.until(s, "dialogState", 3);
        g.dialog();
        g.key(Game.LSK); // restart
        g.until(s, "phase", 1);
        assertEquals(0, g.grid("board")[e[0]][e[1]]);
        g.board();
        Game.frames(3);
        assertEquals("the clock starts again", 0, at("hours"));
        assertEquals(0, at("dialogState"));
        g.age(2 * 3600000L);
        g.until(s, "dialogState", 3);
        g.dialog();
        g.key(Game.RSK); // leave
        g.menuReady();
    }

    @Test
    public void restartAfterTwoHoursOnA128WideScreen() throws Exception {
        g = Game.start(null).menu();
        g.c.width = 128; // what a 128 by 160 cover sets; that size has no head image
        g.c.height = 160;
        g.item(0);
        s = g.board();
        g.age(2 * 3600000L);
        g.until(s, "dialogState", 3);
        g.dialog();
        g.key(Game.LSK); // restart
        g.until(s, "phase", 1);
        assertTrue("no slide-in without a head image", at("subPhase") > 0);
        g.board();
    }

    @Test
    public void worldLevelsAdvanceScoreWithTimeBonusKeepBestAndLeadOn() throws Exception {
        g = Game.start(null);
        int[] jf = new int[31];
        // jf[12] = 100 is below what the win scores, so it is replaced; jf[13] = 999 is above it,
        // so it stays.
        jf[12] = 100;
        jf[13] = 999;
        // The hold values start as 6 and 5, and the win below moves them to 6, 6, 0. Table numbers
        // follow 1 + world * 6 + level: world 1, level 5 is 12.png, and world 2, level 0 fills
        // entry 13.
        Game.seed(3, 0, Game.hold(6, 5, -1, -1, -1), jf);
        g.menu();
        g.item(0);
        g.play(1, 5);
        s = g.board();
        assertArrayEquals(new TextLayout().loadPictureTable("12.png"), g.grid("givens"));
        g.age(12 * 60000);
        g.until(s, "minutes", 12);
        g.solve();
        g.screen(8);
        // At 12 minutes, minutes 10, 11 and 12 take a point each, so 280 becomes 277.
        assertEquals(210 + 70 - 3, g.c.levelScores[12]); // a point less for each minute from 10 on
        assertEquals(277, SaveStore.readIntArray("sdqq_jf", 31)[12]);
        assertArrayEquals(new int[] {6, 6, 0, -1, -1}, SaveStore.readIntArray("sdqq_hold", 5));

        g.until(g.c.screens[8], "uiPhase", 1);
        g.key(Game.RSK); // after a world's last level: the map, on the next world
        g.screen(6);
        assertEquals(2, g.c.worldIndex);
        g.play(2, 0);
        s = g.board();
        g.solve();
        g.screen(8);
        assertEquals("the best score stays", 999, g.c.levelScores[13]);
        assertEquals(999, SaveStore.readIntArray("sdqq_jf", 31)[13]);
        // Solving world 2 level 0 raises hold[2] from 0 to 1.
        assertEquals(1, SaveStore.readIntArray("sdqq_hold", 5)[2]);

        g.until(g.c.screens[8], "uiPhase", 1);
        g.key(Game.RSK); // else: the level menu, on the next level
        g.screen(6);
        g.until(g.c.screens[6], "state", 4);
        // The level menu, state 4, opens with the next level, 1, selected in world 2.
        assertEquals(1, g.c.selectedLevel);
        assertEquals(2, g.c.worldIndex);
    }
}
