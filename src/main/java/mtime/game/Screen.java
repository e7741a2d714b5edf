package mtime.game;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen and view. GameCanvas and GameLoop drive a screen only through these
 * fields and hooks; each hook does nothing until a screen overrides it.
 */
public class Screen {
   public GameCanvas game = null;
   public GameCanvas canvas = null;
   public Graphics graphics = null;
   public byte screenId = 0;
   public byte previousScreen = 0;
   /** Milliseconds a frame; LoadTask and TileWipe lower it to 50 for a while. */
   public short frameDelay = 100;
   public boolean active = true;

   public void enter() {
   }

   public void load() {
   }

   public void render() {
   }

   public void onKey(int keyCode, String name, int gameAction) {
   }

   /** Returns a key code or one of the -1000 .. -1005 pointer answers. */
   public int pointerTarget(int x, int y) {
      // -1000 is what GameCanvas reads as a tap on nothing.
      return -1000;
   }

   public void animate() {
   }

   public void onMenuResult(int index) {
   }

   public void onDialogResult(int result) {
   }

   /**
    * Runs on the SMS thread after a successful send, for every screen but the score screen.
    */
   public void onRetry() {
   }
}
