/*
 * Checks SaveStore's first-run defaults and missing-key sentinels, and that seeded values are read
 * into a new game started on the same store. Also checks two TextLayout helpers: text wrapping and
 * the 31 puzzle tables it loads. Each test starts a game first, and the @After method stops it.
 */
package mtime.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import unnamed.SaveStore;
import unnamed.TextLayout;

/** Saved values and their restart; the text and puzzle helpers the screens rest on. */
public class StoreTest {
    private Game g;

    @After
    public void stop() {
        if (g != null) {
            g.stop();
        }
    }

    @Test
    public void defaultsSeededOnceAndValuesSurviveRestart() throws Exception {
        g = Game.start(null).menu();
        // A new store gets newgame 1, try 0, six -1 hold values and 31 zero scores, and the game
        // reads newgame and try from them.
        assertEquals(1, SaveStore.readInt2("sdqq_newgame"));
        assertEquals(0, SaveStore.readInt2("sdqq_try"));
        assertArrayEquals(new int[] {-1, -1, -1, -1, -1, -1}, SaveStore.readIntArray("sdqq_hold", 6));
        assertArrayEquals(new int[31], SaveStore.readIntArray("sdqq_jf", 31));
        assertEquals(1, g.c.newGame);
        assertEquals(0, g.c.tryCount);

        int[] jf = new int[31];
        jf[5] = 120;
        Game.seed(3, 0, Game.hold(6, 2, -1, -1, -1), jf); // as a played game leaves it
        g.key(Game.RSK);
        g.stop();
        // The restart passes the previous game's store. The seeded values must come back in
        // newGame, tryCount, stageProgress and levelScores, and try must still read 3 rather than
        // the default.
        g = Game.start(g.store).menu();
        assertEquals(0, g.c.newGame);
        assertEquals(3, g.c.tryCount);
        assertArrayEquals(new int[] {6, 2, -1, -1, -1}, g.c.stageProgress);
        assertArrayEquals(jf, g.c.levelScores);
        assertEquals(3, SaveStore.readInt2("sdqq_try"));
    }

    @Test
    public void missingOrShortRecordsGiveTheSentinels() throws Exception {
        g = Game.start(null);
        // A missing key reads as -1, null or the empty string, depending on its type. A second
        // writeInt2 replaces the first.
        assertEquals(-1, SaveStore.readInt2("none"));
        assertNull(SaveStore.readIntArray("none", 3));
        assertEquals("", SaveStore.readString("none"));
        SaveStore.writeIntArray("two", new int[] {4, 5});
        assertNull("fewer values than asked", SaveStore.readIntArray("two", 3));
        SaveStore.writeInt2("one", 7);
        SaveStore.writeInt2("one", 8);
        assertEquals(8, SaveStore.readInt2("one"));
    }

    @Test
    public void textWrapsWithinWidth() throws Exception {
        g = Game.start(null);
        TextLayout t = g.c.textLayout;
        String text = "数独游戏是一款风靡世界的数字游戏，只要行、列、宫当中没有重复的数字即可通关！\rabc def\r\rend";
        // Wraps at 100 pixels with font 0. Every line must measure at most 100, and no character
        // may be lost once the \r breaks and spaces are dropped. Spaces are left out of the
        // comparison, so a wrap may drop them at breaks.
        Vector<?> lines = t.wrapText(text, (byte) 0, 100, true);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(line, t.getTextWidth(line) <= 100);
            all.append(line).append('|');
        }
        assertTrue(all.toString(), lines.size() > 3);
        assertEquals(text.replace("\r", "").replace(" ", ""), all.toString().replace("|", "").replace(" ", ""));
        assertTrue("a line break starts a line: " + all, all.toString().contains("|abc def|"));
    }

    @Test
    public void everyPuzzleTableIsAPuzzleWithItsSolution() throws Exception {
        g = Game.start(null);
        for (int n = 0; n <= 30; n++) {
            // Each table has 18 rows: rows 0 to 8 are the puzzle, with 0 for an empty cell, and
            // rows 9 to 17 are the solution.
            int[][] t = g.c.textLayout.loadPictureTable(n + ".png");
            int givens = 0;
            for (int i = 0; i < 9; i++) {
                int rows = 0, cols = 0, boxes = 0;
                for (int j = 0; j < 9; j++) {
                    // For line i, the three masks collect bit d for each digit in solution row i,
                    // column i and box i. Box i starts at row i / 3 * 3 and column i % 3 * 3; for
                    // i = 5, j = 7 the cell read is t[14][7].
                    rows |= 1 << t[9 + i][j];
                    cols |= 1 << t[9 + j][i];
                    boxes |= 1 << t[9 + i / 3 * 3 + j / 3][i % 3 * 3 + j % 3];
                    int given = t[i][j];
                    // Every given must match the solution in the same cell.
                    assertTrue("puzzle " + n, given == 0 || given == t[9 + i][j]);
                    givens += given > 0 ? 1 : 0;
                }
                // 0x3fe has bits 1 to 9 set, so the AND equals it only when the row, column and
                // box each hold all of 1 to 9.
                assertEquals("puzzle " + n + " line " + i, 0x3fe, rows & cols & boxes);
            }
            // More than 16 givens and at least one empty cell.
            assertTrue("puzzle " + n, givens > 16 && givens < 81);
        }
    }
}
