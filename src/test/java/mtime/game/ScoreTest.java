/*
 * Drives the score screen in screens slot 8, opened from main menu item 3, and checks the totals
 * text, the number field inputId, and what reaches the SMS Connection class. Connection refuses
 * every send unless deliver(n) was called, and lastDelivered holds the last accepted address and
 * text, so each test decides whether the upload succeeds. toScores() must run before id(), mode()
 * or pad(), because it sets the score field they read.
 */
package mtime.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Test;

import org.microemu.cldc.sms.Connection;

import unnamed.SaveStore;

/** The score screen: totals, the QQ number, the upload by SMS and the PK page. */
public class ScoreTest {
    private Game g;
    /**
     * The score screen object, set by toScores().
     */
    private Object score;

    @After
    public void stop() {
        if (g != null) {
            g.stop();
        }
    }

    private String id() {
        return (String) Game.get(score, "inputId");
    }

    /**
     * The tests see 0 on the totals, 1 during number entry and 2 after a delivered upload.
     */
    private int mode() {
        return Game.num(score, "mode");
    }

    /** Taps keypad key i (0-9, 10 is '#'), four keys a row. */
    private void pad(int i) {
        // Keys are size pixels square and size * 1.5 apart, where size is the first font height.
        // Key i sits in row i / 4, column i % 4 and is tapped at its centre. With size 12 the step
        // is 18, so key 10 ('#') is tapped at keypadX + 42, keypadY + 42.
        int size = g.c.fontHeights[0], step = size + (size >> 1);
        g.tap(Game.num(score, "keypadX") + i % 4 * step + size / 2, Game.num(score, "keypadY") + i / 4 * step + size / 2);
    }

    private void toScores() throws Exception {
        g.menu();
        g.item(3);
        g.screen(8);
        score = g.c.screens[8];
        g.until(score, "uiPhase", 1);
        Game.frames(2);
    }

    @Test
    public void refusedUploadGoesBackAndSavesNothing() throws Exception {
        g = Game.start(null);
        toScores();
        g.key(Game.LSK);
        // LSK opens entry, 7 is typed and LSK sends. No deliver() call was made, so the send is
        // refused: sdqq_qq stays empty, lastDelivered stays null and the total still reads 0.
        g.key('7');
        g.key(Game.LSK); // refused: the box closes, back on the totals
        g.until(score, "mode", 0);
        g.noDialog();
        assertEquals("", SaveStore.readString("sdqq_qq"));
        assertEquals(null, Connection.lastDelivered);
        Game.frames(2);
        assertTrue(g.text(), g.text().contains("累计最高分: 0"));
        g.key(Game.LSK);
        assertEquals("the number stays for another try", "7", id());
    }

    @Test
    public void totalsNumberEntryUploadAndPkPage() throws Exception {
        g = Game.start(null);
        int[] jf = new int[31];
        jf[0] = 150;
        jf[1] = 277;
        jf[2] = 200;
        jf[7] = 300;
        jf[30] = 500;
        Game.seed(3, 0, null, jf);
        toScores();
        String text = g.text();
        // Totals group jf by world: entry 0 is the trial and each world sums six entries. 277 +
        // 200 = 477 for the first world, jf[7] alone gives 300, and jf[30] falls in the fifth;
        // 1427 also adds the trial's 150.
        for (String line : new String[] {"体验关最高分: 150", "第1关卡最高分: 477", "第2关卡最高分: 300", "第3关卡最高分: 0",
                "第5关卡最高分: 500", "累计最高分: 1427", "QQ游戏积分: 28"}) {
            assertTrue(line + " in " + text, text.contains(line));
        }

        g.key(Game.LSK);
        assertEquals(1, mode());
        g.key('0'); // no leading zero
        assertEquals("", id());
        // Sixteen digits are typed but only thirteen are kept, and '#' then empties the field.
        for (char d : "1234567890123456".toCharArray()) {
            g.key(d);
        }
        assertEquals("1234567890123", id());
        g.key('#');
        assertEquals("", id());
        Game.frames(2);
        // pad(5) and pad(0) type 5 and 0, and pad(10) empties the field as '#' does.
        pad(5);
        pad(0);
        assertEquals("50", id());
        pad(10);
        assertEquals("", id());
        for (char d : "12345".toCharArray()) {
            g.key(d);
        }
        assertEquals("12345", id());
        Connection.deliver(1);
        g.key(Game.LSK);
        g.until(score, "mode", 2);
        // The expected message is the address, a prefix and the body, then a four-character check
        // and a fixed tail. The check is the first two and last two hex digits of the body's
        // CRC32, padded to eight.
        String body = "1001 1 12345 28";
        CRC32 crc = new CRC32();
        crc.update(body.getBytes("UTF-8"));
        String sum = String.format("%08x", crc.getValue());
        assertEquals("10660002 SDQQPK " + body + " " + sum.substring(0, 2) + sum.substring(6) + "#Z600", Connection.lastDelivered);
        // A delivered upload stores the number in sdqq_qq, unlike the refused one.
        assertEquals("12345", SaveStore.readString("sdqq_qq"));
        g.noDialog();
        Game.frames(2);
        assertTrue(g.text(), g.text().startsWith("恭喜"));

        // LSK on the result page hands one address to urls. RSK returns to the main menu because
        // the score screen was opened from there.
        g.key(Game.LSK);
        assertEquals(Arrays.asList("http://g.3g.qq.com/g/s?aid=g_arenaIndex&cid=gamefile"), g.urls);
        g.key(Game.RSK); // opened from the main menu: back to it
        g.menuReady();
    }
}
