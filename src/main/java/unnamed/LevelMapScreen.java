/*
 * Lets the player pick a stage on a world map and then a level from a six-row menu, within one
 * screen object that reloads itself to switch between the two views. `mode` picks which image set
 * `load` reads, and `render` runs a small state machine: loading, then either the map intro and
 * map (mode 0) or the level menu (modes 1 and 2). `onKey` and `pointerTarget` change the selection
 * in `canvas.worldIndex` and `canvas.selectedLevel`. To switch views they free the current images,
 * set `mode` and start a new `LoadTask` for this screen. `animate` drives the arrow, marker bounce
 * and label lift counters that `render` reads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import mtime.game.GameCanvas;
import mtime.game.GameTexts;
import mtime.game.Screen;

public final class LevelMapScreen extends Screen {
   /**
    * `render`, `onKey`, `pointerTarget` and `animate` all branch on these values; leaving the
    * loading state goes to the map intro when `mode` is 0 and to the level menu otherwise.
    */
   private static final int STATE_LOADING = 0;
   private static final int STATE_MAP_INTRO = 1;
   private static final int STATE_MAP = 2;
   private static final int STATE_LEVEL_MENU = 4;
   private int state = 0;
   /**
    * Mode 0 makes `load` read the map images and `render` go to the map intro; any other value
    * reads the menu images, and modes 1 and 2 go to the level menu.
    */
   public int mode = 0;
   /**
    * In the map state this cycles 0..2 to pick the arrow frame. In the level menu it toggles 0/1
    * and is added as a pixel lift to the selected row's label.
    */
   private int frame = 0;
   /**
    * Toggles 0/1 in the map state; doubled, it moves the task markers down by 0 or 2 pixels.
    */
   private byte bounce = 0;
   private Image mapImage = null;
   private ImageFrames arrowFrames = null;
   private Image taskPointImage = null;
   private ImageFrames taskFrames = null;
   /**
    * Top-left corner of the centred map, written only in the intro state and read by the map hit
    * tests.
    */
   private int mapX = 0;
   private int mapY = 0;
   private ImageFrames menuBgFrames = null;
   private Image borderHorizontal = null;
   private Image borderVertical = null;
   private Image panelImage = null;
   private ImageFrames labelFrames = null;
   private Image selectImage = null;
   /**
    * Five {x, y} points relative to the map's top-left corner, chosen by screen width in `load`.
    */
   private int[][] taskPoints = null;
   /**
    * Replaced in `load` by the task sprite frame height; `pointerTarget` uses it to size the tap
    * box around each point.
    */
   private int hitMargin = 8;
   private int selectedStage = 0;
   /**
    * Number of leading `stageProgress` entries that are not -1; the map selection is clamped below
    * this.
    */
   private int unlockedCount = 0;
   /**
    * Six {x, y, width, height} rows for the level menu. -1 in any field means the row has not been
    * drawn since the last `load`.
    */
   private int[][] levelRects = null;

   public LevelMapScreen(GameCanvas canvas, Graphics graphics, byte screenId) {
      this.canvas = canvas;
      this.graphics = graphics;
      this.screenId = screenId;
   }

   public final void enter() {
      this.graphics = GameCanvas.bufferGraphics;
      // Allocated fresh on every entry; `load` then fills it with -1.
      this.levelRects = new int[6][4];
      // Remembers the screen that was active before this one, then marks this screen as current.
      this.previousScreen = this.canvas.currentScreen;
      this.canvas.currentScreen = this.screenId;
      this.canvas.playMusic((byte)0);
   }

   public final void load() {
      try {
         // Clears all four fields of both soft key rectangles to -1 before this screen's views are
         // drawn.
         for(byte index = 0; index < 4; index++) {
            this.canvas.leftSoftKeyRect[index] = -1;
            this.canvas.rightSoftKeyRect[index] = -1;
         }

         // Guards the path where load runs without a preceding enter, for example after a
         // mode switch following releaseAll.
         if(this.levelRects == null) {
            this.levelRects = new int[6][4];
         }

         // Every field becomes -1, so `render` records each row rectangle again on the first frame
         // after this load.
         for(byte row = 0; row < 6; row++) {
            for(byte col = 0; col < 4; ++col) {
               this.levelRects[row][col] = -1;
            }
         }

         // Progress starts at 2, and each asset actually read adds 2 or 3. For a fresh mode 0 load
         // that is 2+2+3+2+3 = 12 before the final jump to 100. Assets that are still held are
         // skipped, so a repeat load adds nothing.
         this.canvas.loadProgress = 2;
         Thread.sleep(100L);
         if(this.mode == 0) {
            if(this.mapImage == null) {
               this.mapImage = Image.createImage("/picture/map.png");
               this.canvas.loadProgress += 2;
            }

            if(this.arrowFrames == null) {
               this.arrowFrames = new ImageFrames();
               this.canvas.loadSprite(this.arrowFrames, 3, 1, "/picture/arrow.png");
               this.canvas.loadProgress += 3;
            }

            if(this.taskPointImage == null) {
               this.taskPointImage = Image.createImage("/picture/taskpoint.png");
               this.canvas.loadProgress += 2;
            }

            if(this.taskFrames == null) {
               this.taskFrames = new ImageFrames();
               this.canvas.loadSprite(this.taskFrames, 1, 2, "/picture/task.png");
               this.canvas.loadProgress += 3;
            }

            // Across this class `position[0]` is used as a sprite frame's width and `position[1]`
            // as its height.
            this.hitMargin = this.taskFrames.position[1];
            // Task point positions on the map for each supported screen width
            if(this.canvas.width == 128) {
               this.taskPoints = new int[][] {{69, 50}, {68, 86}, {42, 65}, {16, 81}, {22, 41}};
            } else if(this.canvas.width == 176) {
               this.taskPoints = new int[][] {{101, 72}, {101, 121}, {64, 93}, {29, 116}, {33, 61}};
            } else if(this.canvas.width == 360) {
               this.taskPoints = new int[][] {{226, 165}, {226, 279}, {148, 211}, {66, 264}, {79, 139}};
            } else {
               this.taskPoints = new int[][] {{150, 111}, {150, 183}, {97, 140}, {42, 175}, {50, 94}};
            }

            // The map opens with the arrow on the world that is currently selected on the canvas.
            this.selectedStage = this.canvas.worldIndex;
            this.unlockedCount = 0;

            // Counting stops at the first -1, so only a prefix counts. For example, progress {3,
            // 0, -1, 2, -1} gives 2, even though entry 3 is not -1.
            for(byte index = 0; index < this.canvas.stageProgress.length && this.canvas.stageProgress[index] != -1; ++index) {
               ++this.unlockedCount;
            }
         } else {
            if(this.menuBgFrames == null) {
               this.menuBgFrames = new ImageFrames();
               this.canvas.loadSprite(this.menuBgFrames, 2, 1, "/picture/menubg.png");
               this.canvas.loadProgress += 3;
            }

            if(this.borderVertical == null) {
               this.borderVertical = Image.createImage("/picture/mapbg_vertical.png");
               this.canvas.loadProgress += 2;
            }

            if(this.borderHorizontal == null) {
               this.borderHorizontal = Image.createImage("/picture/mapbg_horizontal.png");
               this.canvas.loadProgress += 2;
            }

            if(this.labelFrames == null) {
               this.labelFrames = new ImageFrames();
               this.canvas.loadSprite(this.labelFrames, 1, 9, "/picture/menubout.png");
               this.canvas.loadProgress += 3;
            }

            if(this.panelImage == null) {
               this.panelImage = Image.createImage("/picture/mapbg.png");
               this.canvas.loadProgress += 2;
            }

            if(this.selectImage == null) {
               this.selectImage = Image.createImage("/picture/menuselect.png");
               this.canvas.loadProgress += 2;
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      this.canvas.loadProgress = 100;
   }

   public final void render() {
      if(this.state == STATE_LOADING) {
         // Waits for `drawLoading`, which is given `mode`. When it returns true, modes 1 and 2
         // both open the level menu with the lift reset.
         if(this.canvas.drawLoading(this.graphics, this.frameDelay, this.mode)) {
            if(this.mode == 0) {
               this.state = STATE_MAP_INTRO;
            } else if(this.mode == 1) {
               this.state = STATE_LEVEL_MENU;
               this.frame = 0;
            } else if(this.mode == 2) {
               this.state = STATE_LEVEL_MENU;
               this.frame = 0;
            }
         }
      } else if(this.state == STATE_MAP_INTRO) {
         GameCanvas.fillRect(this.graphics, 0, 0, this.canvas.width, this.canvas.height, 0, 0, 0, true);
         // Subtraction binds before the shift, so this is (width - mapWidth) / 2. For example,
         // width 240 and a 200-pixel map give 20.
         int left = this.canvas.width - this.mapImage.getWidth() >> 1;
         int top = this.canvas.height - this.mapImage.getHeight() >> 1;
         // The map origin is stored only in the intro state. pointerTarget relies on it for hit
         // tests in the map state.
         this.mapX = left;
         this.mapY = top;
         this.graphics.drawImage(this.mapImage, left, top, 20);
         // The wipe's return value is stored in `canvas.busy`, and the map state starts on the
         // frame where it is true.
         this.canvas.busy = this.canvas.tileWipe.step(this, (byte)0);
         if(this.canvas.busy) {
            this.state = STATE_MAP;
         }
      } else {
         if(this.state == STATE_MAP) {
            GameCanvas.fillRect(this.graphics, 0, 0, this.canvas.width, this.canvas.height, 0, 0, 0, true);
            // Recomputed every frame with the same centring as the intro.
            int left = this.canvas.width - this.mapImage.getWidth() >> 1;
            int top = this.canvas.height - this.mapImage.getHeight() >> 1;
            this.graphics.drawImage(this.mapImage, left, top, 20);
            int halfPointWidth = this.taskPointImage.getWidth() >> 1;
            int halfPointHeight = this.taskPointImage.getHeight() >> 1;

            for(byte index = 0; index < 5; index++) {
               // Centres the task point image on its table coordinate, offset by the map origin.
               int pointX = left + (this.taskPoints[index][0] - halfPointWidth);
               int pointY = top + (this.taskPoints[index][1] - halfPointHeight);
               this.graphics.drawImage(this.taskPointImage, pointX, pointY, 20);
               if(index != this.selectedStage) {
                  // The marker is centred horizontally over the point image and sits one frame
                  // height above it, shifted down by 2×`bounce`.
                  int markX = pointX + (this.taskPointImage.getWidth() - this.taskFrames.position[0] >> 1);
                  int markY = pointY - (this.taskFrames.position[1] - (this.bounce << 1));
                  // Locked stages (-1) get frame 0, stages with progress 0..5 get frame 1, and
                  // stages at 6 or more get no marker.
                  if(this.canvas.stageProgress[index] == -1) {
                     this.canvas.drawFrame(this.graphics, this.taskFrames, 0, markX, markY, false, 0);
                  } else if(this.canvas.stageProgress[index] < 6) {
                     this.canvas.drawFrame(this.graphics, this.taskFrames, 1, markX, markY, false, 0);
                  }
               }
            }

            // The arrow is centred on the selected point horizontally, and its bottom edge rests
            // on the point's y.
            int arrowX = left + (this.taskPoints[this.selectedStage][0] - (this.arrowFrames.position[0] >> 1));
            int arrowY = top + (this.taskPoints[this.selectedStage][1] - this.arrowFrames.position[1]);
            // frame cycles 0..2 in animate, which animates the three arrow frames.
            this.canvas.drawFrame(this.graphics, this.arrowFrames, this.frame % 3, arrowX, arrowY, false, 0);
         } else {
            // Any state other than the four named ones draws nothing, not even the soft keys.
            if(this.state != STATE_LEVEL_MENU) {
               return;
            }

            GameCanvas.fillRect(this.graphics, 0, 0, this.canvas.width, this.canvas.height, 0, 0, 0, true);
            // The box is two horizontal borders wide, and two horizontal borders plus three
            // vertical pieces tall. For example, a 100×20 border and a 10×60 piece give a 200×220
            // box.
            int boxWidth = this.borderHorizontal.getWidth() << 1;
            int boxHeight = (this.borderHorizontal.getHeight() << 1) + this.borderVertical.getHeight() * 3;
            int boxX = this.canvas.width - boxWidth >> 1;
            int boxY = this.canvas.height - boxHeight >> 1;
            // Top border, drawn as an image and its mirror
            int topWidth = this.borderHorizontal.getWidth();
            int topHeight = this.borderHorizontal.getHeight();
            this.graphics.drawImage(this.borderHorizontal, boxX, boxY, 20);
            // Transform 2 is the MIDP mirror, so the right half of the top border is the left half
            // flipped; anchor 20 is TOP|LEFT.
            this.graphics.drawRegion(this.borderHorizontal, 0, 0, topWidth, topHeight, 2, boxX + topWidth, boxY, 20);
            // Left border, three vertical pieces
            int sideWidth = this.borderVertical.getWidth();
            int sideHeight = this.borderVertical.getHeight();
            int leftY = boxY + this.borderHorizontal.getHeight();
            this.graphics.drawImage(this.borderVertical, boxX, leftY, 20);
            int leftMiddleY = leftY + sideHeight;
            // Transform 1 (mirror then rotate 180) flips the middle piece vertically.
            this.graphics.drawRegion(this.borderVertical, 0, 0, sideWidth, sideHeight, 1, boxX, leftMiddleY, 20);
            this.graphics.drawImage(this.borderVertical, boxX, leftMiddleY + sideHeight, 20);
            // Right border, three rotated pieces
            int rightX = boxX + (this.borderHorizontal.getWidth() << 1) - this.borderVertical.getWidth();
            int rightY = boxY + this.borderHorizontal.getHeight();
            this.graphics.drawRegion(this.borderVertical, 0, 0, sideWidth, sideHeight, 3, rightX, rightY, 20);
            int rightMiddleY = rightY + sideHeight;
            this.graphics.drawRegion(this.borderVertical, 0, 0, sideWidth, sideHeight, 3, rightX, rightMiddleY, 20);
            this.graphics.drawRegion(this.borderVertical, 0, 0, sideWidth, sideHeight, 3, rightX, rightMiddleY + sideHeight, 20);
            // Bottom border
            int bottomWidth = this.borderHorizontal.getWidth();
            int bottomHeight = this.borderHorizontal.getHeight();
            // The bottom row starts below the top border and the three side pieces.
            int bottomY = boxY + this.borderVertical.getHeight() * 3 + bottomHeight;
            // Transforms 1 and 3 turn both halves of the top border upside down, so the bottom
            // mirrors the top.
            this.graphics.drawRegion(this.borderHorizontal, 0, 0, bottomWidth, bottomHeight, 1, boxX, bottomY, 20);
            this.graphics.drawRegion(this.borderHorizontal, 0, 0, bottomWidth, bottomHeight, 3, boxX + bottomWidth, bottomY, 20);
            // Parsed as (borderWidth - pieceWidth) << 1, the width between the side pieces. With
            // the sizes above that is 180.
            int panelWidth = this.borderHorizontal.getWidth() - this.borderVertical.getWidth() << 1;
            int panelHeight = this.borderVertical.getHeight() * 3;
            this.canvas.tileImage(this.graphics, boxX + this.borderVertical.getWidth(), boxY + this.borderHorizontal.getHeight(), panelWidth, panelHeight, this.panelImage);
            // Each row is the background frame height plus half a font height of gap.
            int rowHeight = this.menuBgFrames.position[1] + (this.canvas.fontHeights[0] >> 1);
            int rowX = this.canvas.width - this.menuBgFrames.position[0] >> 1;
            // Computes (height - 6 rows + half a gap) / 2, which centers the six rows
            // without the trailing gap.
            int listY = this.canvas.height - rowHeight * 6 + (this.canvas.fontHeights[0] >> 1) >> 1;
            // Centres four label frames side by side within the row background.
            int labelOffset = this.menuBgFrames.position[0] - 4 * this.labelFrames.position[0] >> 1;

            for(byte row = 0; row < 6; ++row) {
               int lift = 0;
               int bgFrame;
               // Rows up to and including the world's progress get background frame 0. For
               // example, progress 2 gives frame 0 to rows 0–2 and frame 1 to rows 3–5, and
               // progress 6 or more gives frame 0 to all six rows.
               if(row <= this.canvas.stageProgress[this.canvas.worldIndex]) {
                  bgFrame = 0;
               } else {
                  bgFrame = 1;
               }

               int rowY = listY + row * rowHeight;
               this.canvas.drawFrame(this.graphics, this.menuBgFrames, bgFrame, rowX, rowY, false, 0);
               // Records the rectangle once per load, stored as short values. pointerTarget
               // ignores a row until this has happened.
               if(this.levelRects[row][0] == -1) {
                  this.levelRects[row][0] = (short)rowX;
                  this.levelRects[row][1] = (short)rowY;
                  this.levelRects[row][2] = (short)this.menuBgFrames.position[0];
                  this.levelRects[row][3] = (short)this.menuBgFrames.position[1];
               }

               if(row == this.canvas.selectedLevel) {
                  // The selection image is drawn right-aligned to the row centre, then mirrored to
                  // the right of it, so the pair is centred on the row.
                  int selectX = rowX + (this.menuBgFrames.position[0] >> 1) - this.selectImage.getWidth();
                  int selectY = listY + row * rowHeight + (this.menuBgFrames.position[1] - this.selectImage.getHeight() >> 1);
                  this.graphics.drawImage(this.selectImage, selectX, selectY, 20);
                  int mirrorX = selectX + this.selectImage.getWidth();
                  this.graphics.drawRegion(this.selectImage, 0, 0, this.selectImage.getWidth(), this.selectImage.getHeight(), 2, mirrorX, selectY, 20);
                  // Only the selected row's label is raised, by the 0/1 value that `animate`
                  // toggles.
                  lift = this.frame;
               }

               int labelX = rowX + labelOffset;
               int labelY = listY + row * rowHeight + (this.menuBgFrames.position[1] - this.labelFrames.position[1] >> 1);
               // Each label is four frames placed one frame width apart: frame 6, the frame whose
               // index equals the row number, then frames 7 and 8.
               this.canvas.drawFrame(this.graphics, this.labelFrames, 6, labelX, labelY + lift, false, 0);
               labelX = labelX + this.labelFrames.position[0];
               this.canvas.drawFrame(this.graphics, this.labelFrames, row, labelX, labelY + lift, false, 0);
               labelX = labelX + this.labelFrames.position[0];
               this.canvas.drawFrame(this.graphics, this.labelFrames, 7, labelX, labelY + lift, false, 0);
               labelX = labelX + this.labelFrames.position[0];
               this.canvas.drawFrame(this.graphics, this.labelFrames, 8, labelX, labelY + lift, false, 0);
            }
         }

         // Reached only in the map and level menu states, because the other states either returned
         // or took the branches above.
         this.canvas.drawSoftKeys(this.graphics, (byte)0, (byte)2, this.canvas.leftSoftKeyRect, this.canvas.rightSoftKeyRect, false);
      }
   }

   public final void onKey(int keyCode, String keyChar, int gameAction) {
      // Keys are ignored while loading and during the map intro.
      if(this.state != STATE_LOADING && this.state != STATE_MAP_INTRO) {
         if(this.state == STATE_MAP) {
            // With MIDP game actions, UP (1) and LEFT (2) move to the next stage and DOWN (6) and
            // RIGHT (5) to the previous one. FIRE is 8.
            if(gameAction != 1 && gameAction != 2) {
               if(gameAction != 6 && gameAction != 5) {
                  if(gameAction == 8 || keyCode == this.canvas.leftSoftKey) {
                     // While tryCount is 2 or less, opening a stage only shows the notice with
                     // the count minus one.
                     if(this.canvas.tryCount <= 2) {
                        this.canvas.messageBox.show(GameTexts.trialNotice + (this.canvas.tryCount - 1), 0, 1);
                        return;
                     }

                     // Reloads this same screen in mode 1 with level 0 selected, freeing the map
                     // images first.
                     this.state = STATE_LOADING;
                     this.mode = 1;
                     this.frame = 0;
                     this.canvas.selectedLevel = 0;
                     this.releaseMapImages();
                     System.gc();
                     new LoadTask(this.canvas, this.screenId);
                     return;
                  }

                  // The target screen's `enter` runs before `releaseAll`, which resets this screen
                  // to loading in mode 0 for its next use.
                  if(keyCode == '*') {
                     this.canvas.screens[5].enter();
                     this.releaseAll();
                     new LoadTask(this.canvas, (byte)5);
                     return;
                  }

                  if(keyCode == this.canvas.rightSoftKey) {
                     this.canvas.screens[2].enter();
                     this.releaseAll();
                     new LoadTask(this.canvas, (byte)2);
                  }
                  return;
               } else {
                  if(this.selectedStage <= 0) {
                     this.selectedStage = 0;
                  } else {
                     this.selectedStage--;
                  }
               }
            } else {
               // Clamps at the last unlocked stage instead of wrapping.
               if(this.selectedStage >= this.unlockedCount - 1) {
                  this.selectedStage = this.unlockedCount - 1;
               } else {
                  this.selectedStage++;
               }
            }

            // The canvas's world index follows every move, so the level menu reads the stage
            // chosen here.
            this.canvas.worldIndex = this.selectedStage;
            return;
         }

         if(this.state == STATE_LEVEL_MENU) {
            // UP moves to the previous row, and the lift restarts at 0 on every actual move.
            if(gameAction == 1) {
               if(this.canvas.selectedLevel <= 0) {
                  this.canvas.selectedLevel = 0;
                  return;
               }

               this.canvas.selectedLevel--;
               this.frame = 0;
               return;
            }

            if(gameAction == 6) {
               // A finished world (progress 6 or more) allows rows 0..5. Otherwise the cap is the
               // progress itself: progress 3 allows rows 0..3.
               if(this.canvas.stageProgress[this.canvas.worldIndex] >= 6) {
                  if(this.canvas.selectedLevel >= 5) {
                     this.canvas.selectedLevel = 5;
                     return;
                  }

                  this.canvas.selectedLevel++;
                  this.frame = 0;
                  return;
               }

               if(this.canvas.selectedLevel >= this.canvas.stageProgress[this.canvas.worldIndex]) {
                  this.canvas.selectedLevel = this.canvas.stageProgress[this.canvas.worldIndex];
                  return;
               }

               this.canvas.selectedLevel++;
               this.frame = 0;
               return;
            }

            // Leaves `worldIndex` and `selectedLevel` as set here and hands control to screen 4.
            if(gameAction == 8 || keyCode == this.canvas.leftSoftKey) {
               this.canvas.screens[4].enter();
               this.releaseAll();
               new LoadTask(this.canvas, (byte)4);
               return;
            }

            // Returns to the map by reloading this screen in mode 0; the menu images and
            // `canvas.menuCache` are dropped first.
            if(keyCode == this.canvas.rightSoftKey) {
               this.state = STATE_LOADING;
               this.mode = 0;
               this.frame = 0;
               this.releaseMenuImages();
               System.gc();
               new LoadTask(this.canvas, this.screenId);
               return;
            }
         }

      }
   }

   public final int pointerTarget(int x, int y) {
      // The canvas's mapping is computed first and returned, unless a tap lands a second time on
      // the target that is already selected.
      int key = this.canvas.pointerToKey(x, y, -1000);
      int index;
      if(this.state == STATE_MAP) {
         for(index = 0; index < this.taskPoints.length; ++index) {
            // The box is asymmetric, running from point − margin to point + 2×margin. For example,
            // margin 12 and an absolute x of 170 accept 158..194.
            if(x >= this.mapX + this.taskPoints[index][0] - this.hitMargin && x <= this.mapX + this.taskPoints[index][0] + (this.hitMargin << 1) && y >= this.mapY + this.taskPoints[index][1] - this.hitMargin && y <= this.mapY + this.taskPoints[index][1] + (this.hitMargin << 1)) {
               // Locked stages (-1) stop the search but are not selected. A first tap selects a
               // stage, and a second tap returns the left soft key, which `onKey` treats as
               // opening it.
               if(this.canvas.stageProgress[index] >= 0) {
                  if(this.selectedStage == index) {
                     return this.canvas.leftSoftKey;
                  }

                  this.selectedStage = index;
                  this.canvas.worldIndex = this.selectedStage;
               }
               break;
            }
         }

         return key;
      } else if(this.state == STATE_LEVEL_MENU) {
         for(index = 0; index < 6; ++index) {
            // Rows still holding -1 fail the non-negative checks, so they cannot be hit until
            // drawn.
            if(x >= this.levelRects[index][0] && x <= this.levelRects[index][0] + this.levelRects[index][2] && y >= this.levelRects[index][1] && y <= this.levelRects[index][1] + this.levelRects[index][3] && this.levelRects[index][0] >= 0 && this.levelRects[index][1] >= 0) {
               // Only rows up to the world's progress can be selected, matching the rows drawn
               // with background frame 0.
               if(index <= this.canvas.stageProgress[this.canvas.worldIndex]) {
                  if(this.canvas.selectedLevel == index) {
                     this.frame = 0;
                     return this.canvas.leftSoftKey;
                  }

                  this.canvas.selectedLevel = index;
                  this.frame = 0;
               }
               break;
            }
         }

         return key;
      } else {
         return key;
      }
   }

   public final void animate() {
      // Called on each animation tick; the counters have separate meanings per state and do
      // nothing in the loading or intro states.
      if(this.state == STATE_MAP) {
         ++this.frame;
         if(this.frame >= 3) {
            this.frame = 0;
         }

         ++this.bounce;
         if(this.bounce >= 2) {
            this.bounce = 0;
         }
      } else if(this.state == STATE_LEVEL_MENU) {
         if(this.frame > 0) {
            this.frame = 0;
         } else {
            this.frame = 1;
         }
      }

   }

   /**
    * Waits 100 ms, then drops the map image references and releases both sprite frame sets.
    */
   private void releaseMapImages() {
      try {
         Thread.sleep(100L);
      } catch (Exception ignored) {
      }

      this.mapImage = null;
      if(this.arrowFrames != null) {
         this.arrowFrames.release();
         this.arrowFrames = null;
      }

      this.taskPointImage = null;
      if(this.taskFrames != null) {
         this.taskFrames.release();
         this.taskFrames = null;
      }

   }

   /**
    * Waits 100 ms, then drops the menu images and also clears the canvas's `menuCache`.
    */
   private void releaseMenuImages() {
      try {
         Thread.sleep(100L);
      } catch (Exception ignored) {
      }

      if(this.menuBgFrames != null) {
         this.menuBgFrames.release();
         this.menuBgFrames = null;
      }

      this.borderHorizontal = null;
      this.borderVertical = null;
      this.panelImage = null;
      if(this.labelFrames != null) {
         this.labelFrames.release();
         this.labelFrames = null;
      }

      this.selectImage = null;
      this.canvas.menuCache = null;
   }

   /**
    * Frees both image sets and the layout tables, then returns to loading in mode 0. The next
    * `enter` or `load` allocates `levelRects` again.
    */
   private void releaseAll() {
      this.releaseMapImages();
      this.releaseMenuImages();
      this.taskPoints = null;
      this.levelRects = null;
      this.state = STATE_LOADING;
      this.mode = 0;
      this.frame = 0;
      this.bounce = 0;
      System.gc();
   }

   public final void onDialogResult(int result) {
      // Acts only while tryCount is 1 or 2 and the result is 0.
      if(this.canvas.tryCount > 0 && this.canvas.tryCount <= 2 && result == 0) {
         this.canvas.messageBox.show("gamebox激活", 1, 1);
         this.canvas.sendSms(this.canvas.smsTarget[0][0], this.canvas.smsTarget[0][1]);
      }

   }

   public final void onRetry() {
      // Increments tryCount and saves it under "sdqq_try". Once it passes 2, the level menu
      // opens the same way as the FIRE key.
      if(this.canvas.tryCount > 0 && this.canvas.tryCount <= 2) {
         ++this.canvas.tryCount;
         new SaveStore();
         SaveStore.writeInt2("sdqq_try", this.canvas.tryCount);
         // The value is checked again after the increment. A count that reaches 2 still gets the
         // notice and the SMS, while 3 opens the level menu as described above.
         if(this.canvas.tryCount <= 2) {
            this.canvas.messageBox.show(GameTexts.retryNotice[0] + (this.canvas.tryCount - 1) + GameTexts.retryNotice[1], 1, 1);
            this.canvas.sendSms(this.canvas.smsTarget[0][0], this.canvas.smsTarget[0][1]);
         } else {
            this.state = STATE_LOADING;
            this.mode = 1;
            this.frame = 0;
            this.canvas.selectedLevel = 0;
            this.releaseMapImages();
            System.gc();
            new LoadTask(this.canvas, this.screenId);
         }
      }

   }
}
