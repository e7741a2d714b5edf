package mtime.game;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;

import unnamed.SaveStore;

/** The real MIDlet in MicroEmulator, driven like a player; one per test. */
final class Game {
    /**
     * The soft key codes GameCanvas uses by default.
     */
    static final int LSK = -6, RSK = -7;
    final GameCanvas c;
    /** The addresses handed to the platform (MIDlet.platformRequest). */
    final List<String> urls;
    final RecordStoreManager store;

    /**
     * The previous test's canvas. start waits for a different one so that it never picks up the
     * one left on display.
     */
    private static GameCanvas last;

    abstract static class Cond {
        abstract boolean ok() throws Exception;
    }

    private Game(GameCanvas c, RecordStoreManager store, List<String> urls) {
        this.c = c;
        this.store = store;
        this.urls = urls;
    }

    /** Starts the game; with keep, on that record store (a restart), else on a new, empty one. */
    static Game start(final RecordStoreManager keep) throws Exception {
        org.microemu.cldc.sms.Connection.deliver(0); // nothing left over from another test
        org.microemu.cldc.sms.Connection.lastDelivered = null;
        // The descriptor supplies the SMS, upload and account properties that GameMIDlet reads.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "mtime.game.GameMIDlet",
            "--propertiesjad", "src/main/resources/game.jad"});
        final MicroEmulator real = MIDletBridge.getMicroEmulator();
        final RecordStoreManager rms = keep != null ? keep : real.getRecordStoreManager();
        final List<String> urls = new ArrayList<String>();
        // Wraps the emulator. platformRequest is recorded and answered false, and the record store
        // is swapped for rms so that a restart sees the earlier saves.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Game.class.getClassLoader(),
            new Class[] {MicroEmulator.class}, new InvocationHandler() {
                public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                    if (m.getName().equals("platformRequest")) {
                        urls.add((String) a[0]);
                        return Boolean.FALSE;
                    }
                    return m.getName().equals("getRecordStoreManager") ? rms : m.invoke(real, a);
                }
            }));
        GameCanvas canvas = null;
        // Up to 200 polls 25 ms apart, about five seconds.
        for (int i = 0; i < 200 && canvas == null; i++) {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            Object shown = m == null ? null : Display.getDisplay(m).getCurrent();
            if (shown instanceof GameCanvas && shown != last) {
                canvas = (GameCanvas) shown;
            } else {
                Thread.sleep(25);
            }
        }
        if (canvas == null) {
            throw new AssertionError("game did not start");
        }
        canvas.screens[0].frameDelay = 10; // logos pass quicker
        last = canvas;
        return new Game(canvas, rms, urls);
    }

    void stop() {
        // Only ends the game loop.
        c.running = false;
    }

    // ---- input ----
    void key(int code) {
        c.keyPressed(code);
    }

    void action(int gameAction) {
        // Goes through the canvas's own key mapping, so the screen sees the code and action of a
        // real key.
        c.keyPressed(c.getKeyCode(gameAction));
    }

    void up() { action(Canvas.UP); }
    void down() { action(Canvas.DOWN); }
    void left() { action(Canvas.LEFT); }
    void right() { action(Canvas.RIGHT); }
    void fire() { action(Canvas.FIRE); }

    void tap(int x, int y) {
        c.pointerPressed(x, y);
    }

    /** Taps the middle of rect {x, y, w, h}. */
    void tap(int[] r) {
        // Uses integer halves: {10, 20, 5, 5} taps 12, 22.
        tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    // ---- waiting and peeking ----
    void until(String what, Cond cond) throws Exception {
        // 20-second limit, polling every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!cond.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    void until(final Object o, final String field, final int value) throws Exception {
        until(field + " == " + value, new Cond() {
            boolean ok() {
                return num(o, field) == value;
            }
        });
    }

    void screen(int id) throws Exception {
        until(c, "currentScreen", id);
    }

    /** Stays as it is for a few frames (for things that must NOT happen). */
    static void frames(int n) throws InterruptedException {
        // n frames take 110 n ms, just over the default 100 ms frame delay.
        Thread.sleep(110L * n);
    }

    static Object get(Object o, String name) {
        try {
            return field(o.getClass(), name).get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object o, String name, Object v) {
        try {
            field(o.getClass(), name).set(o, v);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static int num(Object o, String name) {
        Object v = get(o, name);
        // Booleans read as 1 or 0, so until(c, "busy", 1) works for flags.
        return v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : ((Number) v).intValue();
    }

    private static Field field(Class<?> k, String name) {
        // Walks up the superclasses, so fields declared in Screen are found from a subclass.
        for (Class<?> t = k; t != null; t = t.getSuperclass()) {
            try {
                Field f = t.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name + " in " + k);
    }

    int rgb(int x, int y) {
        int[] p = new int[1];
        ((Image) get(c, "buffer")).getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xffffff;
    }

    // ---- common paths ----
    /** Saved state as a phone would hold it, written before the game reads it. */
    static void seed(int tryCount, int newGame, int[] hold, int[] scores) {
        SaveStore.writeInt2("sdqq_try", tryCount);
        SaveStore.writeInt2("sdqq_newgame", newGame);
        // A null array leaves that record as it is.
        if (hold != null) {
            SaveStore.writeIntArray("sdqq_hold", hold);
        }
        if (scores != null) {
            SaveStore.writeIntArray("sdqq_jf", scores);
        }
    }

    void question() throws Exception {
        until("music question", new Cond() {
            boolean ok() {
                // The question is up once screen 0 has laid out its left soft key.
                return c.currentScreen == 0 && c.leftSoftKeyRect[0] != -1;
            }
        });
    }

    /** Logos, no music, the press prompt: on the main menu, ready for keys. */
    Game menu() throws Exception {
        question();
        // The right soft key answers: no music.
        key(RSK);
        screen(2);
        final Object start = c.screens[2];
        until(start, "state", 1);
        fire();
        menuReady();
        return this;
    }

    void menuReady() throws Exception {
        screen(2);
        until(c.screens[2], "state", 2);
        until(c, "busy", 1);
        until("menu drawn", new Cond() {
            boolean ok() {
                return ((int[]) get(c.screens[2], "confirmRect"))[0] >= 0; // the last rect a menu frame lays out
            }
        });
    }

    /** Main menu item (0..7), chosen with RIGHT from the first item, then FIRE. */
    void item(int index) throws Exception {
        while (num(c.screens[2], "selectedIndex") != index) {
            right();
        }
        fire();
    }

    /** Waits until the message box takes keys (after its zoom). */
    void dialog() throws Exception {
        until("message box", new Cond() {
            boolean ok() {
                return c.messageBox.state != 0 && num(c.messageBox, "step") >= 4;
            }
        });
    }

    /** The text the message box (or page) shows. */
    String text() {
        StringBuilder b = new StringBuilder();
        // textLines holds what the box or page has laid out.
        java.util.Vector<?> lines = c.textLines;
        for (int i = 0; lines != null && i < lines.size(); i++) {
            b.append(lines.elementAt(i));
        }
        return b.toString();
    }

    void noDialog() throws Exception {
        until(c.messageBox, "state", 0);
    }

    /** Waits until the choice menu takes keys (unfolded). */
    void choiceMenu() throws Exception {
        until("choice menu", new Cond() {
            boolean ok() {
                return c.choiceMenu.state != 0 && num(c.choiceMenu, "phase") == 1;
            }
        });
    }

    /** Waits for the board in play; closes the rules box the first board shows. */
    Object board() throws Exception {
        screen(4);
        Object s = c.screens[4];
        until(s, "phase", 2);
        until(c, "busy", 1);
        // dialogState 1 is the rules box of the first board.
        if (num(s, "dialogState") == 1) {
            dialog();
            key(RSK);
            noDialog();
        }
        return s;
    }

    int[][] grid(String name) {
        return (int[][]) get(c.screens[4], name);
    }

    /** Taps the board cell. */
    void cell(int row, int col) {
        int[] l = (int[]) get(c.screens[4], "boardLayout");
        // Cells are l[2] by l[3], with a one-pixel line between them and two more pixels after
        // every third; the tap goes to the centre. Column 4 with l[0] = 10 and l[2] = 20 gives x =
        // 10 + 84 + 2 + 10 = 106.
        tap(l[0] + col * (l[2] + 1) + (col / 3 << 1) + l[2] / 2, l[1] + row * (l[3] + 1) + (row / 3 << 1) + l[3] / 2);
    }

    /** Types the solution into every cell that lacks it. */
    void solve() {
        int[][] givens = grid("givens");
        int[][] board = grid("board");
        for (int r = 0; r < 9; r++) {
            for (int col = 0; col < 9; col++) {
                // Rows 9 .. 17 of givens hold the solution for board rows 0 .. 8.
                if (board[r][col] != givens[r + 9][col]) {
                    cell(r, col);
                    // Digits go in as their characters, '0' + d.
                    key('0' + givens[r + 9][col]);
                }
            }
        }
    }

    /** Moves the board clock back by ms (as if that long had been played). */
    void age(long ms) {
        Object s = c.screens[4];
        set(s, "startMillis", Long.valueOf(((Long) get(s, "startMillis")).longValue() - ms));
    }

    /** Opening (on the map) world, then level, with keys. */
    void play(int world, int level) throws Exception {
        Object map = c.screens[6];
        screen(6);
        until(map, "state", 2);
        // At most five presses each way; a locked world stops the index, and the loop ends anyway.
        for (int i = 0; i < 5 && c.worldIndex < world; i++) {
            up();
        }
        for (int i = 0; i < 5 && c.worldIndex > world; i++) {
            down();
        }
        fire();
        until(map, "state", 4);
        for (int i = 0; i < 6 && c.selectedLevel < level; i++) {
            down();
        }
        for (int i = 0; i < 6 && c.selectedLevel > level; i++) {
            up();
        }
        fire();
    }

    static int[] hold(int a, int b, int c, int d, int e) {
        // Five world values and a trailing -1: 6 means all levels played and -1 a locked world.
        return new int[] {a, b, c, d, e, -1};
    }
}
