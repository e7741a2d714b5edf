/*
 * Entry point. On the first start it builds the game canvas, copies the SMS, upload, account,
 * session and more-games settings from the descriptor into it, and shows it. Pause and destroy
 * only set flags on that canvas.
 */
package mtime.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: builds the game's canvas, hands it the settings of the descriptor and shows it.
 */
public final class GameMIDlet extends MIDlet {
   private GameCanvas canvas = null;

   protected void startApp() {
      // startApp also runs on every resume, so the canvas is built only once; later calls just
      // clear paused.
      if (canvas == null) {
         canvas = new GameCanvas(this);
         // getAppProperty returns null for keys the descriptor lacks, and those nulls are stored
         // unchanged.
         canvas.smsTarget = new String[][] {{getAppProperty("SMS-Address"), getAppProperty("SMS-Text")}};
         canvas.uploadParams = new String[] {getAppProperty("Upload-Prefix"), getAppProperty("Upload-Address")};
         canvas.accountId = getAppProperty("Account-Id");
         canvas.sessionId = getAppProperty("Session-Id");
         canvas.platformUrl = getAppProperty("More-Games-URL");
         Display.getDisplay(this).setCurrent(canvas);
      }
      canvas.paused = false;
   }

   protected void pauseApp() {
      canvas.paused = true;
   }

   protected void destroyApp(boolean unconditional) {
      canvas.running = false;
   }
}
