/*
 * Main menu: a cover with a blinking press hint, then eight entries cycled with left and right.
 * From these the player reaches the game, a save-clear prompt, sound options, screen 8, two help
 * pages, a platform request or an exit prompt. load runs on a LoadTask thread and fills in images
 * and sprites, some of them held on the game. render and animate drive a state machine, and onKey
 * mostly just picks a state. A transition starts by clearing game.busy and finishes once
 * tileWipe.step returns true into it. Leaving for another screen calls that screen's enter, then
 * unload, then a LoadTask for it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mtime.game.GameCanvas;
import mtime.game.GameTexts;
import mtime.game.Screen;

public final class StartScreen extends Screen {
   /**
    * Ranges from 0 to 6: 0 intro and wipe-in, 1 press hint, 2 menu, 3 opening sound options, 4
    * exit prompt, 5 and 6 opening help page 0 or 1.
    */
   private byte state = 0;
   /**
    * Becomes 1 once the press hint is dismissed or skipped. load only loads press.png while it is
    * 0, and unload sets it to 1.
    */
   private byte pressDone = 0;
   /**
    * Each state uses this differently: frames since the intro began in state 0, a 0 to 7 blink
    * counter in state 1, and elsewhere a 0/1 value added to the menu item's y.
    */
   private int frameCounter = 0;
   /**
    * Counts black frames once loading is done. Reaching 5 clears busy so that the wipe-in can
    * start.
    */
   private byte introFrames = 0;
   private Image pressImage = null;
   /**
    * Frame index equals selectedIndex. position[0] and position[1] are used below as one frame's
    * width and height.
    */
   private ImageFrames mainMenuSprite = null;
   private ImageFrames menuBgSprite = null;
   private Image selectImage = null;
   /**
    * Hit rectangles as {x, y, width, height}. A value of -1 means "not laid out yet"; pointerTarget
    * ignores any rectangle whose x or y is negative.
    */
   private int[] menuRect = null;
   /**
    * Left arrow hit area, reported as touch code -1003.
    */
   private int[] selectRect = null;
   /**
    * Area just right of the item, the same size as selectRect, reported as -1004.
    */
   private int[] confirmRect = null;
   /**
    * Menu entry from 0 to 7. onKey wraps it at both ends.
    */
   private int selectedIndex = 0;

   public StartScreen(GameCanvas game, Graphics graphics, byte screenId) {
      this.game = game;
      this.graphics = graphics;
      this.screenId = screenId;
   }

   /**
    * Setting busy true means render's wipe step does not run until the intro frames clear it.
    */
   public final void enter() {
      this.graphics = GameCanvas.bufferGraphics;
      this.previousScreen = this.game.currentScreen;
      this.game.currentScreen = this.screenId;
      this.selectedIndex = 0;
      this.game.busy = true;
      this.game.changeState((byte)0);
   }

   public final void load() {
      this.frameCounter = 0;
      // The arrays are created once and kept. unload nulls them, so a reload after leaving
      // allocates them again.
      if (this.selectRect == null) {
         this.selectRect = new int[4];
         this.confirmRect = new int[4];
         this.menuRect = new int[4];
      }

      for(int slot = 0; slot < 4; ++slot) {
         this.selectRect[slot] = -1;
         this.confirmRect[slot] = -1;
         this.game.leftSoftKeyRect[slot] = -1;
         this.game.rightSoftKeyRect[slot] = -1;
         this.menuRect[slot] = -1;
      }

      try {
         this.game.loadProgress = 2;
         Thread.sleep(100L);
         SaveStore store = new SaveStore();
         store.initDefaults();
         // Each resource loads only while its field is null, so a repeated load keeps what is held
         // and adds to loadProgress only for what is new.
         if (this.game.coverImage == null) {
            this.game.coverImage = Image.createImage("/picture/cover.png");
            this.game.loadProgress += 3;
         }

         if (this.mainMenuSprite == null) {
            this.mainMenuSprite = new ImageFrames();
            this.game.loadSprite(this.mainMenuSprite, 10, 1, "/picture/mainmenu.png");
            this.game.loadProgress += 3;
         }

         if (this.menuBgSprite == null) {
            this.menuBgSprite = new ImageFrames();
            this.game.loadSprite(this.menuBgSprite, 2, 1, "/picture/menubg.png");
            this.game.loadProgress += 3;
         }

         if (this.selectImage == null) {
            this.selectImage = Image.createImage("/picture/menuselect.png");
            this.game.loadProgress += 3;
         }

         // Skipped once pressDone is 1, for example when the menu is reached again after unload.
         if (this.pressImage == null && this.pressDone == 0) {
            this.pressImage = Image.createImage("/picture/press.png");
            this.game.loadProgress += 3;
         }

         // Only the height of the bottom bar is kept; the image itself is dropped again.
         if (this.game.bottomImage == null && this.game.bottomState == 0) {
            this.game.bottomImage = Image.createImage("/picture/bottom.png");
            this.game.bottomHeight = this.game.bottomImage.getHeight();
            this.game.bottomImage = null;
            this.game.bottomState = 1;
            this.game.loadProgress += 2;
         }

         // These live on the game rather than this screen, so unload leaves them in place.
         if (this.game.smallMenuSprite == null) {
            this.game.smallMenuSprite = new ImageFrames();
            this.game.loadSprite(this.game.smallMenuSprite, 1, 4, "/picture/smallmenu.png");
            this.game.loadProgress += 3;
         }

         if (this.game.tipFrameSprite == null) {
            this.game.tipFrameSprite = new ImageFrames();
            this.game.loadSprite(this.game.tipFrameSprite, 2, 2, "/picture/tishi_frame.png");
            this.game.loadProgress += 3;
         }

         if (this.game.pauseBgImage == null) {
            this.game.pauseBgImage = Image.createImage("/picture/gamepausebg.png");
            this.game.loadProgress += 3;
         }
      } catch (Exception error) {
         error.printStackTrace();
      }

      // Set to 100 even after an exception, because render's state 0 waits for it.
      this.game.loadProgress = 100;
   }

   /**
    * Draw pass for the current state. Some state changes happen here rather than in onKey,
    * because they must wait for a transition to finish.
    */
   public final void render() {
      if (this.state == 0) {
         // Only an arrival from screen 0 shows the cover after loading. From any other screen it
         // paints black and sets introFrames to 5, so busy stays true and no wipe runs.
         if (this.previousScreen == 0) {
            if (this.game.loadProgress >= 100) {
               // Four black frames are drawn after loading; on the fifth, busy is cleared and the
               // wipe starts stepping.
               if (this.introFrames < 5) {
                  ++this.introFrames;
                  if (this.introFrames == 5) {
                     this.game.busy = false;
                  } else {
                     GameCanvas.fillRect(this.graphics, 0, 0, this.game.width, this.game.height, 0, 0, 0, true);
                     this.game.flush(this.graphics, true);
                  }
               } else {
                  this.graphics.drawImage(this.game.coverImage, 0, 0, 20);
               }
            } else {
               GameCanvas.fillRect(this.graphics, 0, 0, this.game.width, this.game.height, 0, 0, 0, true);
               this.game.flush(this.graphics, true);
            }
         } else {
            GameCanvas.fillRect(this.graphics, 0, 0, this.game.width, this.game.height, 0, 0, 0, true);
            this.game.flush(this.graphics, true);
            this.introFrames = 5;
         }

         ++this.frameCounter;
         if (!this.game.busy) {
            this.game.busy = this.game.tileWipe.step(this, (byte)0);
         }

         // Stays in state 0 until enough frames have passed, loading is done, the wipe has
         // finished (busy true again) and the intro frames are over. For example, elapsed 1000
         // with frameDelay 100 needs frameCounter of at least 11.
         if (this.game.elapsed / this.frameDelay + 1 > this.frameCounter || this.game.loadProgress < 100 || !this.game.busy || this.introFrames < 5) {
            return;
         }

         this.state = 1;
         // The press hint shows only on the first arrival from screen 0; otherwise state 1 hands
         // straight over to the menu.
         if (this.previousScreen == 0) {
            this.pressDone = 0;
         } else {
            this.pressDone = 1;
         }

         this.frameCounter = 0;
         this.selectedIndex = 0;
         // Measured once per run, guarded by metricsReady. layoutY leaves room for three text
         // lines above the bottom bar; for example, height 320, bottom 30 and font 16 give 242.
         if (this.game.metricsReady == 0) {
            this.game.metricsReady = 1;
            this.game.fontHeights[0] = (byte)this.game.textLayout.measureHeight((byte)0);
            this.game.fontHeights[1] = (byte)this.game.textLayout.measureHeight((byte)0);
            if (this.game.layoutY == 0) {
               this.game.layoutY = this.game.height - this.game.bottomHeight - this.game.fontHeights[0] * 3;
            }
         }

         // A tryCount of -1 means the saved values are not read yet. They come from SaveStore
         // here, with 5 and 31 passed for stageProgress and levelScores.
         if (this.game.tryCount == -1) {
            new SaveStore();
            this.game.newGame = SaveStore.readInt2("sdqq_newgame");
            this.game.tryCount = SaveStore.readInt2("sdqq_try");
            this.game.stageProgress = SaveStore.readIntArray("sdqq_hold", 5);
            this.game.levelScores = SaveStore.readIntArray("sdqq_jf", 31);
         }

         this.game.menuCache = null;
         this.game.loadProgress = 0;
      } else {
         if (this.state == 1) {
            // While pressDone is 0 the cover and blinking hint are drawn. After a key sets it, the
            // next render enters state 2 with frameCounter 0.
            if (this.pressDone == 0) {
               GameCanvas.fillRect(this.graphics, 0, 0, this.game.width, this.game.height, 0, 0, 0, true);
               this.graphics.drawImage(this.game.coverImage, 0, 0, 20);
               // The "press" hint blinks on an 8-frame cycle.
               if (this.frameCounter % 8 < 5) {
                  int pressWidth = this.pressImage.getWidth();
                  int pressHeight = this.pressImage.getHeight();
                  int pressX = this.game.width - pressWidth >> 1;
                  // The hint's bottom edge sits half a bottom-bar height above the screen bottom.
                  int pressY = this.game.height - pressHeight - (this.game.bottomHeight >> 1);
                  this.graphics.drawImage(this.pressImage, pressX, pressY, 20);
                  return;
               }

               if (this.frameCounter >= 5) {
                  return;
               }
            } else {
               this.state = 2;
               this.pressDone = 1;
               this.frameCounter = 0;
            }

            return;
         }

         if (this.state == 2) {
            GameCanvas.fillRect(this.graphics, 0, 0, this.game.width, this.game.height, 16777215, 0, 0, true);
            this.graphics.drawImage(this.game.coverImage, 0, 0, 20);
            // The background is centred horizontally with its bottom half a bottom bar above the
            // screen bottom. Its bounds are stored in menuRect every frame.
            int menuX = this.game.width - this.menuBgSprite.position[0] >> 1;
            int menuY = this.game.height - (this.game.bottomHeight >> 1) - this.menuBgSprite.position[1];
            this.game.drawFrame(this.graphics, this.menuBgSprite, 0, menuX, menuY, false, 0);
            this.menuRect[0] = menuX;
            this.menuRect[1] = menuY;
            this.menuRect[2] = this.menuBgSprite.position[0];
            this.menuRect[3] = this.menuBgSprite.position[1];
            int itemX = this.game.width - this.mainMenuSprite.position[0] >> 1;
            // The item is centred vertically in the background, and frameCounter shifts it down a
            // pixel on alternate ticks. For example, a background 60 high and an item 20 high put
            // it 20 below menuY.
            int itemY = menuY + (this.menuBgSprite.position[1] - this.mainMenuSprite.position[1] >> 1);
            this.game.drawFrame(this.graphics, this.mainMenuSprite, this.selectedIndex, itemX, itemY + this.frameCounter, false, 0);
            // The arrow's right edge lands a quarter item width left of the item's centre; for
            // example, itemX 80, item width 80 and arrow width 10 give 90.
            int leftArrowX = itemX + (this.mainMenuSprite.position[0] >> 1) - this.selectImage.getWidth() - (this.mainMenuSprite.position[0] >> 2);
            int arrowY = itemY + (this.mainMenuSprite.position[1] - this.selectImage.getHeight() >> 1);
            this.graphics.drawImage(this.selectImage, leftArrowX, arrowY, 20);
            // Filled only while still -1, so the first menu frame fixes them until load resets
            // them.
            if (this.selectRect[0] == -1) {
               this.selectRect[0] = leftArrowX;
               this.selectRect[1] = arrowY;
               this.selectRect[2] = itemX - leftArrowX;
               this.selectRect[3] = this.selectImage.getHeight();
            }

            // The right arrow is the left one mirrored horizontally.
            int rightArrowX = leftArrowX + (this.selectImage.getWidth() + (this.mainMenuSprite.position[0] >> 1));
            this.graphics.drawRegion(this.selectImage, 0, 0, this.selectImage.getWidth(), this.selectImage.getHeight(), 2, rightArrowX, arrowY, 20);
            if (this.confirmRect[0] == -1) {
               // Starts at the item's right edge, width/2 plus half the item width, and takes its
               // size from the left arrow rect.
               this.confirmRect[0] = (this.game.width >> 1) + (this.mainMenuSprite.position[0] >> 1);
               this.confirmRect[1] = arrowY;
               this.confirmRect[2] = this.selectRect[2];
               this.confirmRect[3] = this.selectRect[3];
            }

            // When busy was cleared, for example on coming back from help or sound options, the
            // wipe-in runs, and onKey ignores keys until it reports done.
            if (!this.game.busy) {
               this.game.busy = this.game.tileWipe.step(this, (byte)0);
               return;
            }
         } else if (this.state != 3 && this.state != 4) {
            // Once the wipe is done, help screen 3 is entered on page 0 or 1. The menu returns to
            // state 2 with busy false, so its wipe-in runs when it is current again.
            if (this.state == 5 || this.state == 6) {
               if (!this.game.busy) {
                  GameCanvas.fillRect(this.graphics, 0, 0, this.game.width, this.game.height, 16777215, 0, 0, true);
                  this.graphics.drawImage(this.game.coverImage, 0, 0, 20);
                  this.game.busy = this.game.tileWipe.step(this, (byte)1);
                  return;
               }

               // screens[3] must be a HelpScreen or the cast throws.
               HelpScreen helpScreen = (HelpScreen)this.game.screens[3];
               helpScreen.enter();
               if (this.state == 5) {
                  helpScreen.curPage = 0;
               } else if (this.state == 6) {
                  helpScreen.curPage = 1;
               }

               this.game.busy = false;
               this.state = 2;
            }
         } else {
            // States 3 and 4 first run wipe kind 1 over the cover. busy stays false until it
            // returns true.
            if (!this.game.busy) {
               GameCanvas.fillRect(this.graphics, 0, 0, this.game.width, this.game.height, 16777215, 0, 0, true);
               this.graphics.drawImage(this.game.coverImage, 0, 0, 20);
               this.game.busy = this.game.tileWipe.step(this, (byte)1);
               return;
            }

            // State 3 is finished in animate, which opens screen 1.
            if (this.state == 3) {
               return;
            }

            // State 4 draws the exit prompt centred, with both soft keys, and onKey handles the
            // answer.
            GameCanvas.fillRect(this.graphics, 0, 0, this.game.width, this.game.height, 0, 0, 0, true);
            String prompt = "退出游戏？";
            int promptX = this.game.width - this.game.textLayout.getTextWidth(prompt) >> 1;
            int promptY = this.game.height - this.game.fontHeights[0] >> 1;
            this.game.textLayout.drawText(this.graphics, prompt, promptX, promptY, 16187193);
            this.game.drawSoftKeys(this.graphics, (byte)0, (byte)1, this.game.leftSoftKeyRect, this.game.rightSoftKeyRect, false);
         }
      }

   }

   public final void onKey(int keyCode, String keyName, int gameAction) {
      if (this.state != 0) {
         // Any key in state 1 only sets pressDone; render then moves to the menu.
         if (this.state == 1) {
            if (this.pressDone == 0) {
               this.pressDone = 1;
               return;
            }
         } else if (this.state == 2) {
            if (!this.game.busy) {
               return;
            }

            // gameAction 2, 5 and 8 are Canvas LEFT, RIGHT and FIRE. The index wraps over 0 to 7,
            // for example LEFT at 0 gives 7.
            if (gameAction == 2) {
               if (this.selectedIndex <= 0) {
                  this.selectedIndex = 7;
                  return;
               }

               --this.selectedIndex;
               return;
            }

            if (gameAction == 5) {
               if (this.selectedIndex >= 7) {
                  this.selectedIndex = 0;
                  return;
               }

               ++this.selectedIndex;
               return;
            }

            if (gameAction != 8) {
               return;
            }

            // With newGame 0, screen 6 is reached only once tryCount is above 2. Otherwise the
            // trial notice shows tryCount - 1 and onDialogResult handles the answer. With newGame
            // not 0, the game goes to screen 4.
            if (this.selectedIndex == 0) {
               if (this.game.newGame == 0) {
                  if (this.game.tryCount > 2) {
                     this.game.worldIndex = 0;
                     this.game.screens[6].enter();
                     this.unload();
                     new LoadTask(this.game, (byte)6);
                     return;
                  }

                  this.game.messageBox.show(new StringBuffer().append(GameTexts.trialNotice).append(this.game.tryCount - 1).toString(), 0, 1);
                  return;
               }

               this.game.worldIndex = 0;
               this.game.screens[4].enter();
               this.unload();
               new LoadTask(this.game, (byte)4);
               return;
            } else {
               // With newGame 0 this asks before clearing the save, and onDialogResult acts on the
               // answer; otherwise only a notice is shown.
               if (this.selectedIndex == 1) {
                  if (this.game.newGame == 0) {
                     this.game.messageBox.show("是否清除游戏存档？", 0, 0);
                     return;
                  }

                  this.game.messageBox.show(GameTexts.saveNotices[1], 1, 0);
                  return;
               }

               // Entries 2, 4, 5 and 7 clear busy and pick a state whose wipe runs in render,
               // while entry 3 leaves for screen 8 at once.
               if (this.selectedIndex == 2) {
                  this.game.busy = false;
                  this.state = 3;
                  return;
               }

               if (this.selectedIndex == 3) {
                  this.game.screens[8].enter();
                  this.unload();
                  new LoadTask(this.game, (byte)8);
                  return;
               }

               if (this.selectedIndex == 4) {
                  this.game.busy = false;
                  this.state = 5;
                  return;
               }

               if (this.selectedIndex == 5) {
                  this.game.busy = false;
                  this.state = 6;
                  return;
               }

               // Any exception from platformRequest is ignored, and the menu stays as it was.
               if (this.selectedIndex == 6) {
                  try {
                     this.game.midlet.platformRequest(this.game.platformUrl);
                  } catch (Exception error) {
                  }

                  return;
               }

               if (this.selectedIndex == 7) {
                  this.game.busy = false;
                  this.state = 4;
                  return;
               }
            }
         } else if (this.state == 3) {
            // Keys are ignored while the sound-options wipe runs.
            return;
         }

         // Exit-prompt keys only take effect once its wipe has finished and busy is true again.
         if (this.state == 4 && this.game.busy) {
            if (keyCode == this.game.leftSoftKey) {
               this.game.exitGame();
               this.state = 1;
               return;
            }

            if (keyCode == this.game.rightSoftKey) {
               this.game.busy = false;
               this.state = 2;
            }
         }

      }
   }

   // Touches on the left arrow, right arrow and menu body map to the virtual codes -1003, -1004 and -1005.
   public final int pointerTarget(int x, int y) {
      int key = -1000;
      // Later checks overwrite earlier ones, so where the rects overlap menuRect wins, then
      // confirmRect.
      if (x >= this.selectRect[0] && x <= this.selectRect[0] + this.selectRect[2] && y >= this.selectRect[1] && y <= this.selectRect[1] + this.selectRect[3] && this.selectRect[0] >= 0 && this.selectRect[1] >= 0) {
         key = -1003;
      }

      if (x >= this.confirmRect[0] && x <= this.confirmRect[0] + this.confirmRect[2] && y >= this.confirmRect[1] && y <= this.confirmRect[1] + this.confirmRect[3] && this.confirmRect[0] >= 0 && this.confirmRect[1] >= 0) {
         key = -1004;
      }

      if (x >= this.menuRect[0] && x <= this.menuRect[0] + this.menuRect[2] && y >= this.menuRect[1] && y <= this.menuRect[1] + this.menuRect[3] && this.menuRect[0] >= 0 && this.menuRect[1] >= 0) {
         key = -1005;
      }

      return this.game.pointerToKey(x, y, key);
   }

   /**
    * Frees this screen's images and sprites plus the shared coverImage, nulls the hit rects and
    * resets to state 0 with pressDone 1. The next visit therefore reloads them and skips the press
    * hint, while the sprites held on the game are kept.
    */
   private void unload() {
      try {
         Thread.sleep(100L);
      } catch (Exception error) {
      }

      this.game.coverImage = null;
      this.pressImage = null;
      this.mainMenuSprite.release();
      this.mainMenuSprite = null;
      this.menuBgSprite.release();
      this.menuBgSprite = null;
      this.selectImage = null;
      this.selectRect = null;
      this.confirmRect = null;
      this.menuRect = null;
      this.state = 0;
      this.pressDone = 1;
      this.frameCounter = 0;
      System.gc();
   }

   public final void animate() {
      this.game.needsRender = true;
      // A render is requested every tick. In state 1 frameCounter runs from 0 to 7 for the hint
      // blink; other states toggle it between 0 and 1 for the item's offset.
      if (this.state != 0) {
         if (this.state == 1) {
            if (this.frameCounter < 7) {
               ++this.frameCounter;
               return;
            }

            this.frameCounter = 0;
         } else {
            if (this.frameCounter == 0) {
               this.frameCounter = 1;
            } else {
               this.frameCounter = 0;
            }

            // This completes state 3 once the wipe is done. Screen 1 must be a SoundOptionsView;
            // it is entered, and the menu returns to state 2 with busy false.
            if (this.state == 3 && this.game.busy) {
               SoundOptionsView soundOptions = (SoundOptionsView)this.game.screens[1];
               soundOptions.enter();
               this.game.busy = false;
               this.state = 2;
               return;
            }
         }
      }

   }

   /**
    * For entry 0 with tryCount 1 or 2 and button 0, it shows a sending message and sends to
    * smsTarget[0]. For entry 1 and button 0, it sets newGame to 1 and stage 0 to 0, sets the other
    * stage slots to -1 and saves both values.
    */
   public final void onDialogResult(int button) {
      if (this.selectedIndex == 0) {
         if (this.game.tryCount > 0 && this.game.tryCount <= 2 && button == 0) {
            this.game.messageBox.show("短信发送中，请稍候。。。", 1, 1);
            this.game.sendSms(this.game.smsTarget[0][0], this.game.smsTarget[0][1]);
         }
      } else if (this.selectedIndex == 1 && button == 0) {
         this.game.messageBox.show(GameTexts.saveNotices[0], 1, 0);
         this.game.newGame = 1;
         this.game.stageProgress[0] = 0;

         for(int slot = 1; slot < this.game.stageProgress.length; ++slot) {
            this.game.stageProgress[slot] = -1;
         }

         SaveStore.writeInt2("sdqq_newgame", this.game.newGame);
         SaveStore.writeIntArray("sdqq_hold", this.game.stageProgress);
      }

   }

   /**
    * Acts only when tryCount is 1 or 2, then increments and saves it. If it is still at most 2,
    * the retry notice shows and another SMS is sent. If it reaches 3, newGame and stage 0 are
    * reset and saved and the game moves to screen 6; for example, 2 becomes 3 and takes that path.
    */
   public final void onRetry() {
      if (this.game.tryCount > 0 && this.game.tryCount <= 2) {
         ++this.game.tryCount;
         new SaveStore();
         SaveStore.writeInt2("sdqq_try", this.game.tryCount);
         if (this.game.tryCount <= 2) {
            this.game.messageBox.show(new StringBuffer().append(GameTexts.retryNotice[0]).append(this.game.tryCount - 1).append(GameTexts.retryNotice[1]).toString(), 1, 1);
            this.game.sendSms(this.game.smsTarget[0][0], this.game.smsTarget[0][1]);
         } else {
            this.game.newGame = 0;
            this.game.stageProgress[0] = 0;
            SaveStore.writeInt2("sdqq_newgame", this.game.newGame);
            SaveStore.writeIntArray("sdqq_hold", this.game.stageProgress);
            this.game.worldIndex = 0;
            this.game.screens[6].enter();
            this.unload();
            new LoadTask(this.game, (byte)6);
         }

      }
   }
}
