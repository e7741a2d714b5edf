/*
 * Shows two logos one after another, then a yes/no prompt, and moves to screen 2 when either soft
 * key is pressed in that prompt. `animate` advances through the sequence: the first logo for
 * `logoDuration` ticks, then the second for the same count, then phase 1. `render` loads the
 * current logo lazily. On its first run it also loads the shared cover image, which can shrink the
 * canvas and translate the graphics to centre it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import mtime.game.GameCanvas;
import mtime.game.GameTexts;
import mtime.game.Screen;

public final class SplashScreen2 extends Screen {
   /**
    * Phase 0 shows the logos and ignores keys; phase 1 shows the prompt.
    */
   private byte phase = 0;
   private Image logoImage = null;
   private byte logoIndex = 0;
   /**
    * Number of `animate` ticks each logo stays on screen.
    */
   private int logoDuration = 20;
   private int tickCount = 0;

   public SplashScreen2(GameCanvas canvas, Graphics graphics, byte screenId) {
      this.canvas = canvas;
      this.graphics = graphics;
      this.screenId = screenId;
   }

   public final void render() {
      GameCanvas.fillRect(this.graphics, 0, 0, canvas.width, canvas.height, 0, 0, 0, true);
      if(this.phase == 0) {
         // `animate` sets this to null at each switch, so the next logo loads on the following
         // frame.
         if(this.logoImage == null) {
            try {
               if(this.logoIndex == 0) {
                  this.logoImage = Image.createImage("/picture/chlogo.png");
               } else {
                  this.logoImage = Image.createImage("/picture/logo.png");
               }

               // The cover is loaded only once and kept on the canvas; music track 0 starts at the
               // same moment.
               if(canvas.coverImage == null) {
                  canvas.coverImage = Image.createImage("/picture/cover.png");
                  // Adapt the screen size to the cover image and center it on a 240x320 area
                  if(canvas.width != canvas.coverImage.getWidth() || canvas.height != canvas.coverImage.getHeight()) {
                     canvas.width = canvas.coverImage.getWidth();
                     canvas.height = canvas.coverImage.getHeight();
                     // For example, a 176×208 cover gives offsets of (240-176)>>1 = 32 and
                     // (320-208)>>1 = 56.
                     canvas.offsetX = (short)(240 - canvas.width >> 1);
                     canvas.offsetY = (short)(320 - canvas.height >> 1);
                     this.graphics.translate(canvas.offsetX, canvas.offsetY);
                     this.graphics.setClip(0, 0, canvas.width, canvas.height);
                  }

                  canvas.playMusic((byte)0);
               }
            } catch (Exception ex) {
            }
         }

         int logoX = canvas.width - this.logoImage.getWidth() >> 1;
         int logoY = canvas.height - this.logoImage.getHeight() >> 1;
         if(this.logoIndex == 0) {
            // The first logo is drawn over a full-screen fill of that colour; the second sits on
            // the black fill drawn above.
            GameCanvas.fillRect(this.graphics, 0, 0, canvas.width, canvas.height, 16748544, 0, 0, true);
            this.graphics.drawImage(this.logoImage, logoX, logoY, 20);
         } else {
            this.graphics.drawImage(this.logoImage, logoX, logoY, 20);
         }
      } else {
         String prompt = "开启音乐？";
         int promptWidth = canvas.textLayout.getTextWidth(prompt);
         int textHeight = canvas.textLayout.getHeight();
         // The prompt is centred on the screen, with the "yes" label at the bottom left and the
         // "no" label at the bottom right.
         int promptX = canvas.width - promptWidth >> 1;
         int promptY = canvas.height - textHeight >> 1;
         canvas.textLayout.drawText(this.graphics, prompt, promptX, promptY, 16187193);
         String yesLabel = GameTexts.yesNoLabels[0];
         int labelY = canvas.height - textHeight;
         canvas.textLayout.drawText(this.graphics, yesLabel, 0, labelY, 16187193);
         // Recorded only while the first field is -1. The rectangle is twice the label's width and
         // twice the text height, which enlarges the touch area.
         if(canvas.leftSoftKeyRect[0] == -1) {
            canvas.leftSoftKeyRect[0] = 0;
            canvas.leftSoftKeyRect[1] = labelY;
            canvas.leftSoftKeyRect[2] = canvas.textLayout.getTextWidth(yesLabel) << 1;
            canvas.leftSoftKeyRect[3] = canvas.textLayout.getHeight() << 1;
         }

         String noLabel = GameTexts.yesNoLabels[1];
         int noX = canvas.width - canvas.textLayout.getTextWidth(noLabel);
         canvas.textLayout.drawText(this.graphics, noLabel, noX, labelY, 16187193);
         if(canvas.rightSoftKeyRect[0] == -1) {
            canvas.rightSoftKeyRect[0] = noX - canvas.textLayout.getTextWidth(noLabel);
            canvas.rightSoftKeyRect[1] = labelY - canvas.textLayout.getHeight();
            canvas.rightSoftKeyRect[2] = canvas.textLayout.getTextWidth(noLabel) << 1;
            canvas.rightSoftKeyRect[3] = canvas.textLayout.getHeight() << 1;
         }

      }
   }

   public final void onKey(int keyCode, String keyChar, int gameAction) {
      if(this.phase != 0) {
         // Soft keys are matched on the mapped key code, while the counter below checks the raw
         // key code 56.
         int key = canvas.mapKeyCode(keyCode);
         if(key != canvas.leftSoftKey && key != canvas.rightSoftKey) {
            // Counts consecutive presses of key '8'
            if(canvas.cheatKeyCount != 6) {
               if(keyCode == 56) {
                  if(canvas.cheatKeyCount < 0) {
                     canvas.cheatKeyCount = 1;
                  } else {
                     ++canvas.cheatKeyCount;
                  }
               } else {
                  canvas.cheatKeyCount = -1;
               }
            }

         } else {
            // The left soft key turns music on; both soft keys continue to the start screen.
            if(key == canvas.leftSoftKey) {
               canvas.musicEnabled = true;
               canvas.playMusic((byte)0);
            }

            StartScreen startScreen = (StartScreen)canvas.screens[2];
            startScreen.enter();
            new LoadTask(canvas, (byte)2);
            System.gc();
         }
      }
   }

   public final int pointerTarget(int x, int y) {
      return canvas.pointerToKey(x, y, -1000);
   }

   public final void animate() {
      if(this.phase == 0) {
         if(this.logoIndex == 0) {
            ++this.tickCount;
            // After `logoDuration` ticks the first logo is dropped and the counter restarts for
            // the second.
            if(this.tickCount >= this.logoDuration) {
               this.logoIndex = 1;
               this.tickCount = 0;
               this.logoImage = null;
               System.gc();
            }
         } else {
            ++this.tickCount;
            // The counter is not reset here, because nothing counts ticks in phase 1.
            if(this.tickCount >= this.logoDuration) {
               this.phase = 1;
               this.logoImage = null;
               System.gc();
            }
         }
      }

   }
}
