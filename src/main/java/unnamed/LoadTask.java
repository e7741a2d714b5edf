package unnamed;

import mtime.game.GameCanvas;

// Loads a screen's resources on a separate thread, with a short frame delay while loading.
public final class LoadTask implements Runnable {
   private GameCanvas game = null;
   private byte stateId = 0;

   public LoadTask(GameCanvas game, byte stateId) {
      this.game = game;
      this.stateId = stateId;
      new Thread(this).start();
   }

   public final void run() {
      // The screen's own delay is restored after load(); if load() throws, it stays at 50.
      short savedDelay = this.game.screens[this.stateId].frameDelay;
      this.game.screens[this.stateId].frameDelay = 50;
      this.game.screens[this.stateId].load();
      System.gc();
      this.game.screens[this.stateId].frameDelay = savedDelay;
   }
}
