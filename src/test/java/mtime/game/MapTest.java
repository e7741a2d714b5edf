/*
 * Drives the real game headless through Game. Each test seeds the save with the given world
 * progress, walks through the menu to the map, and checks the result. One test checks that keys
 * and taps reach only open worlds and levels and that fire loads the matching puzzle. The other
 * checks that the gallery reveals each picture according to its progress and wraps around.
 */
package mtime.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import unnamed.TextLayout;

/** The level map, the level menu and the gallery, with the worlds bought. */
public class MapTest {
    private Game g;
    private Object map;

    @After
    public void stop() {
        if (g != null) {
            g.stop();
        }
    }

    /**
     * Each hold entry is one world's progress, with -1 meaning locked. Below, progress 6 opens all
     * six levels and progress 2 opens levels 0 to 2.
     */
    private void toMap(int[] hold) throws Exception {
        g = Game.start(null);
        Game.seed(3, 0, hold, null);
        g.menu();
        g.item(0);
        g.screen(6);
        map = g.c.screens[6];
        g.until(map, "state", 2);
    }

    /** Taps world i's point on the map. */
    private void tapWorld(int i) {
        // Map points are relative to the map's drawn position.
        int[] p = ((int[][]) Game.get(map, "taskPoints"))[i];
        g.tap(Game.num(map, "mapX") + p[0], Game.num(map, "mapY") + p[1]);
    }

    @Test
    public void onlyOpenWorldsAndLevelsAndFireStartsTheirPuzzle() throws Exception {
        toMap(Game.hold(6, 2, -1, -1, -1));
        assertEquals(0, g.c.worldIndex);
        g.up();
        assertEquals(1, g.c.worldIndex);
        g.up(); // world 2 is locked
        assertEquals(1, g.c.worldIndex);
        g.down();
        g.down();
        assertEquals(0, g.c.worldIndex);
        // A tap on a locked world leaves the selection where it was.
        tapWorld(2);
        assertEquals(0, g.c.worldIndex);

        g.fire(); // world 0, all six levels played
        g.until(map, "state", 4);
        // Seven presses stop at level 5, so the level list does not wrap.
        for (int i = 0; i < 7; i++) {
            g.down();
        }
        assertEquals(5, g.c.selectedLevel);
        g.key(Game.RSK);
        g.until(map, "state", 2);

        tapWorld(1);
        assertEquals(1, g.c.worldIndex);
        // Tapping the world that is already selected opens its level list, starting at level 0.
        tapWorld(1); // the chosen world again: open it
        g.until(map, "state", 4);
        assertEquals(0, g.c.selectedLevel);
        for (int i = 0; i < 4; i++) {
            g.down();
        }
        assertEquals(2, g.c.selectedLevel);
        final int[][] rows = (int[][]) Game.get(map, "levelRects");
        // Taps are only meaningful once the frame has laid out the row rectangles.
        g.until("rows drawn", new Game.Cond() {
            boolean ok() {
                return rows[5][0] >= 0;
            }
        });
        g.tap(rows[4]); // not yet open
        assertEquals(2, g.c.selectedLevel);
        g.tap(rows[1]);
        assertEquals(1, g.c.selectedLevel);
        g.up();
        g.up();
        assertEquals(0, g.c.selectedLevel);
        g.down();
        g.fire();
        g.board();
        // The puzzle's table is numbered world * 6 + level + 1, so world 1, level 1 loads 8.png.
        assertArrayEquals(new TextLayout().loadPictureTable((1 * 6 + 1 + 1) + ".png"), g.grid("givens"));
    }

    /** The gallery shows picture i (/picture/p0i.png) above row y and the placeholder below. */
    private void shows(int picture, int split) throws Exception {
        // Samples column x = 120 every sixth of the picture's height, starting at row 2. Rows
        // above split must match the picture and rows below must match the placeholder, with the
        // picture centred in 240x320.
        Object p = g.c.screens[5];
        g.until(p, "state", 1);
        Game.frames(2);
        Image full = Image.createImage("/picture/p0" + picture + ".png");
        Image none = Image.createImage("/picture/0.png");
        int x = (240 - full.getWidth()) / 2, y = (320 - full.getHeight()) / 2;
        int[] want = new int[1];
        for (int row = 2; row < full.getHeight(); row += full.getHeight() / 6) {
            (row < split ? full : none).getRGB(want, 0, 1, 120 - x, row, 1, 1);
            assertEquals("picture " + picture + ", row " + row, want[0] & 0xffffff, g.rgb(120, y + row));
        }
    }

    @Test
    public void galleryShowsProgressAndWrapsOverFive() throws Exception {
        toMap(Game.hold(6, 3, 0, -1, -1));
        // '*' on the map opens the gallery.
        g.key('*');
        g.screen(5);
        g.dialog(); // a word on the gallery
        g.key(Game.LSK);
        g.noDialog();
        assertEquals(0, g.c.pictureIndex);
        shows(0, 300); // progress 6: all of it
        g.right();
        shows(1, 150); // progress 3: the top half
        g.right();
        shows(2, 0); // progress 0: the placeholder
        // Left from picture 2 goes to 1, then 0, then wraps to 4; right from 4 goes back to 0.
        // Each press waits for state 1 because keys are ignored until the picture is shown.
        for (int i = 0; i < 3; i++) {
            g.until(g.c.screens[5], "state", 1); // keys wait for the picture
            g.left();
        }
        assertEquals(4, g.c.pictureIndex);
        shows(4, 0);
        g.right();
        assertEquals(0, g.c.pictureIndex);
        g.until(g.c.screens[5], "state", 1);
        g.key(Game.RSK);
        g.screen(6);
        g.until(map, "state", 2);
    }
}
