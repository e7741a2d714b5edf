/*
 * Shows a loading bar, then a centred logo on black that a tile wipe reveals, and moves to screen
 * 6 when the left soft key is pressed. load runs on a LoadTask thread. It clears the soft-key hit
 * rectangles, loads the logo, resets newGame and stageProgress[0] to 0, writes both through
 * SaveStore and then sets loadProgress to 100. render moves introState from 0 (loading) to 1 (wipe
 * running) to 2 (logo shown, keys accepted), and unload sets it back to 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mtime.game.GameCanvas;
import mtime.game.Screen;

public final class SplashScreen extends Screen {
   private int introState = 0;
   private int animFrame = 0;
   private Image logoImage = null;

   public SplashScreen(GameCanvas game, Graphics graphics, byte screenId) {
      this.game = game;
      this.graphics = graphics;
      this.screenId = screenId;
   }

   public final void enter() {
      this.graphics = GameCanvas.bufferGraphics;
      this.previousScreen = this.game.currentScreen;
      this.game.currentScreen = this.screenId;
      this.game.changeState((byte)2);
   }

   public final void load() {
      try {
         for(int slot = 0; slot < 4; ++slot) {
            this.game.leftSoftKeyRect[slot] = -1;
            this.game.rightSoftKeyRect[slot] = -1;
         }

         this.game.loadProgress = 2;
         Thread.sleep(100L);
         if (this.logoImage == null) {
            this.logoImage = Image.createImage("/picture/g5.png");
            this.game.loadProgress += 2;
         }

         this.game.newGame = 0;
         this.game.stageProgress[0] = 0;
         SaveStore.writeInt2("sdqq_newgame", this.game.newGame);
         SaveStore.writeIntArray("sdqq_hold", this.game.stageProgress);
         // tryCount is only written when it is 0, so a count already above 0 is kept unchanged.
         if (this.game.tryCount == 0) {
            this.game.tryCount = 1;
            SaveStore.writeInt2("sdqq_try", this.game.tryCount);
         }
      } catch (Exception error) {
      }

      this.game.loadProgress = 100;
   }

   public final void render() {
      if (this.introState == 0) {
         if (this.game.drawLoading(this.graphics, this.frameDelay, 0)) {
            this.introState = 1;
            return;
         }
      } else if (this.introState == 1 || this.introState == 2) {
         GameCanvas.fillRect(this.graphics, 0, 0, this.game.width, this.game.height, 0, 0, 0, true);
         // >> binds looser than -, so this is (width - logo width) / 2; for example, width 240 and
         // a logo 100 wide give x 70.
         int logoX = this.game.width - this.logoImage.getWidth() >> 1;
         int logoY = this.game.height - this.logoImage.getHeight() >> 1;
         this.graphics.drawImage(this.logoImage, logoX, logoY, 20);
         this.game.drawSoftKeys(this.graphics, (byte)0, (byte)-1, this.game.leftSoftKeyRect, null, false);
         if (this.introState == 1) {
            // The wipe's result is stored in game.busy. Once it returns true, introState becomes 2
            // and onKey starts reacting.
            this.game.busy = this.game.tileWipe.step(this, (byte)0);
            if (this.game.busy) {
               this.introState = 2;
            }
         }

      }
   }

   public final void onKey(int keyCode, String keyName, int gameAction) {
      if (this.introState == 0 || this.introState == 1) {
         return;
      }

      // Both branches enter screen 6; only a tryCount other than 1 also clears worldIndex first.
      if (this.introState == 2 && keyCode == this.game.leftSoftKey) {
         if (this.game.tryCount == 1) {
            this.game.screens[6].enter();
            this.unload();
            // The order is: the target's enter, then this screen frees its logo, then the target
            // loads on its own thread.
            new LoadTask(this.game, (byte)6);
            return;
         }

         this.game.worldIndex = 0;
         this.game.screens[6].enter();
         this.unload();
         new LoadTask(this.game, (byte)6);
      }

   }

   public final int pointerTarget(int x, int y) {
      return this.game.pointerToKey(x, y, -1000);
   }

   public final void animate() {
      if (this.introState == 2) {
         ++this.animFrame;
         if (this.animFrame >= 10) {
            this.animFrame = 0;
         }

      }
   }

   /**
    * Waits 100 ms, drops the logo and resets introState and animFrame, so a later visit starts
    * again at the loading step.
    */
   private void unload() {
      try {
         Thread.sleep(100L);
      } catch (Exception error) {
      }

      this.logoImage = null;
      this.introState = 0;
      this.animFrame = 0;
      System.gc();
   }
}
