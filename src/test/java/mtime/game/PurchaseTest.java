package mtime.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import org.microemu.cldc.sms.Connection;

import unnamed.SaveStore;

/** The SMS purchase after the trial: nothing opens the worlds but two delivered messages. */
public class PurchaseTest {
    private Game g;

    @After
    public void stop() {
        if (g != null) {
            g.stop();
        }
    }

    /**
     * The notice must show the start of trialNotice and end with the number of messages sent so
     * far.
     */
    private void notice(int sent) throws Exception {
        g.dialog();
        assertTrue(g.text(), g.text().contains(GameTexts.trialNotice.substring(0, 5)));
        assertTrue(g.text(), g.text().endsWith("" + sent));
    }

    /** Waits for the refusal and closes its box. */
    private void refused() throws Exception {
        g.until("refusal", new Game.Cond() {
            boolean ok() {
                return g.c.messageBox.state != 0 && g.text().contains("失败");
            }
        });
        g.key(Game.LSK);
        g.noDialog();
    }

    @Test
    public void trialThenNoticeRefusedSmsThenTwoDelivered() throws Exception {
        g = Game.start(null).menu();
        g.item(0);
        g.board();
        g.solve();
        g.screen(8);
        g.until(g.c.screens[8], "uiPhase", 1);
        g.key(Game.RSK);
        g.screen(7);
        g.until(g.c.screens[7], "introState", 2);
        g.key(Game.LSK);
        g.screen(6);
        Object map = g.c.screens[6];
        g.until(map, "state", 2);
        assertEquals(1, g.c.tryCount);

        g.fire(); // opening a world: the notice
        notice(0);
        g.key(Game.RSK); // no
        g.noDialog();
        g.fire();
        notice(0);
        g.key(Game.LSK); // yes, but the SMS is refused
        refused();
        // A refused message changes nothing: the try count stays 1 in memory and saved, and the
        // map keeps state 2.
        assertEquals(1, g.c.tryCount);
        assertEquals(1, SaveStore.readInt2("sdqq_try"));
        assertEquals(2, Game.num(map, "state"));
        g.tap(150, 10 + 111); // tapping the chosen world: the notice again
        notice(0);
        g.key(Game.RSK);
        g.noDialog();

        g.key(Game.RSK);
        g.menuReady();
        g.item(0); // item 0: the notice too
        notice(0);
        // One delivery only: the first message raises the try count to 2, the second is refused,
        // and the worlds stay shut.
        Connection.deliver(1);
        g.key(Game.LSK); // one SMS goes, the next is refused
        g.until("one sent", new Game.Cond() {
            boolean ok() {
                return SaveStore.readInt2("sdqq_try") == 2;
            }
        });
        refused();
        assertEquals(2, g.c.tryCount);
        assertEquals(2, g.c.currentScreen);
        g.fire();
        // The notice now counts the one message sent.
        notice(1);
        Connection.deliver(1);
        g.key(Game.LSK);
        g.screen(6); // the second SMS: the worlds open
        // Only the second delivered message is kept, and the saved try count then reads 3.
        assertEquals("10660001 SDQQ", Connection.lastDelivered);
        assertEquals(3, SaveStore.readInt2("sdqq_try"));
        g.until(map, "state", 2);
        g.fire();
        g.until(map, "state", 4); // the level menu
        g.noDialog();
    }
}
