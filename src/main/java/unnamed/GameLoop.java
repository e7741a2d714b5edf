/*
 * Runs the game on a thread that the constructor starts, looping while game.running is true. Each
 * unpaused pass applies a pending screen switch, animates the current screen and any open message
 * box or choice menu, draws a frame, and sleeps out the rest of that screen's frameDelay. A paused
 * game or an inactive screen waits 300 ms instead. Every 120 unpaused passes it requests garbage
 * collection, and any exception is printed without ending the loop.
 */
package unnamed;

import mtime.game.GameCanvas;

public final class GameLoop implements Runnable {
   private GameCanvas game = null;
   private byte gcCounter = 0;

   public GameLoop(GameCanvas game) {
      this.game = game;
      new Thread(this).start();
   }

   public final void run() {
      while(this.game.running) {
         try {
            if (!this.game.paused) {
               // The switch happens before currentScreen is read, so this same pass already
               // animates and draws the new screen.
               if (this.game.switchPending) {
                  this.game.switchScreen(this.game.switchTarget);
                  this.game.switchPending = false;
               }

               byte current = this.game.currentScreen;
               short frameDelay = this.game.screens[this.game.currentScreen].frameDelay;
               if (this.game.screens[current].active) {
                  this.game.screens[current].animate();
                  if (this.game.messageBox.state > 0) {
                     this.game.messageBox.animate();
                  }

                  if (this.game.choiceMenu.state > 0) {
                     this.game.choiceMenu.animate();
                  }

                  long frameStart = System.currentTimeMillis();
                  this.game.drawFrame();
                  long spent;
                  // Sleep for the rest of the screen's frame delay.
                  if ((spent = System.currentTimeMillis() - frameStart) < frameDelay) {
                     Thread.sleep(frameDelay - spent);
                  }
               } else {
                  Thread.sleep(300L);
               }

               ++this.gcCounter;
               if (this.gcCounter >= 120) {
                  System.gc();
                  this.gcCounter = 0;
               }

               Runtime.getRuntime().freeMemory();
               continue;
            }

            Thread.sleep(300L);
         } catch (Exception error) {
            error.printStackTrace();
         }
      }

   }
}
