/*
 * Runs one Sudoku level on a MIDP canvas. It loads images and the level table, animates the board
 * in, and lets the player fill cells by keys or touch while a clock runs. Once the board matches
 * the solution it scores the level and hands off to the rank screen. The canvas calls load, then
 * render and animate on each tick, with onKey, pointerTarget, onMenuResult and onDialogResult
 * feeding input back. phase selects the stage, and subPhase and frame step the animations inside
 * it. render draws and sometimes moves the state on, while animate advances counters and the
 * clock.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import mtime.game.GameCanvas;
import mtime.game.GameTexts;
import mtime.game.Screen;

public final class SudokuScreen extends Screen {

    /**
     * Stage of the screen: 0 loading, 1 intro animation, 2 play, 3 result. render and animate
     * branch on it, and releaseResources returns it to 0.
     */
    private byte phase = 0;
    /**
     * Step within a phase. In phase 1: 0 slide-in, 1 set up reveal, 2 reveal. In phase 3: 0 set
     * up, 1 clearing animation, 2 slide-out, 3 finish.
     */
    private byte subPhase = 0;
    /**
     * Counts slide frames; animate ends a slide when it reaches 8.
     */
    private int frame = 0;
    /**
     * Player's grid, rows and columns 0-8, where 0 is an empty cell and 1-9 a digit. It is copied
     * from the puzzle rows of givens on load and on restart.
     */
    private int[][] board = null;
    /**
     * Loaded per level in load. A nonzero puzzle entry locks that cell against input and is drawn
     * on background frame 1.
     */
    private int[][] givens = null;
    /**
     * Selected cell; it starts at 4,4 and wraps from 8 to 0 and from 0 to 8 in onKey.
     */
    private int cursorRow = -1;
    private int cursorCol = -1;
    /**
     * Cached grid origin and cell size as x, y, width, height, where -1 means not yet cached.
     * drawPuzzle fills the origin on the first frame it draws, and pointerTarget reads it for hit
     * tests.
     */
    private int[] boardLayout = null;
    /**
     * Same layout for the digit pad row under the grid. drawNumberRow fills it only when the row
     * is drawn at its final position.
     */
    private int[] padLayout = null;
    /**
     * Alternates 0 and 1. The selection frame is drawn only while it is 0, and a cursor move
     * resets it so the frame shows at once.
     */
    private int blinkTick = 0;
    /**
     * 1 while the choice menu is open or its chosen action is pending; it stops the clock in
     * animate.
     */
    public byte menuOpen = 0;
    /**
     * Which message box is up: 1 the first-play intro, 2 pause, 3 time-out, 0 none. Nonzero stops
     * the clock, and onDialogResult acts on it when the box closes.
     */
    public byte dialogState = 0;
    private byte blinkToggle = 0;
    /**
     * Last result passed to onMenuResult. render reads it after the transition to open help (1) or
     * screen 1 (2).
     */
    private int menuEvent = 0;
    /**
     * Passed to tileWipe.step; onMenuResult sets it to 1 before a transition and render clears it
     * after.
     */
    private byte pendingAction = 0;
    /**
     * Play time banked before the last pause or menu. The shown time is this plus the time since
     * startMillis.
     */
    private long elapsedMillis = 0L;
    private long startMillis = 0L;
    /**
     * Clock fields shown by drawBottomBar, recomputed in animate from elapsedMillis and
     * startMillis.
     */
    private int hours = 0;
    private int minutes = 0;
    private int seconds = 0;
    private Image backgroundImage = null;
    private ImageFrames mainMenuSprite = null;
    private ImageFrames menuBgSprite = null;
    private ImageFrames menuButtonsSprite = null;
    private Image menuSelectImage = null;
    private Image timeLabelImage = null;
    private Image winImage = null;
    private ImageFrames numSprite = null;
    private ImageFrames timeNumSprite = null;
    private Image headImage = null;
    private ImageFrames bombSprite = null;
    private ImageFrames numBgSprite = null;
    private Image numSelImage = null;
    /**
     * Grid pitch: the frame width of numBgSprite, plus a 1 pixel gap unless the screen is 128
     * high.
     */
    private int cellSize = 0;
    /**
     * Top-left of the grid, computed in load to centre it. Every draw and both layout caches
     * derive cell positions from it.
     */
    private int gridX = 0;
    private int gridY = 0;
    /**
     * Per-cell state for the reveal and clearing animations, indexed row*9+col: -2 not picked yet,
     * -1 just picked, 0 to 2 bomb frames, 3 finished. It is null outside those animations.
     */
    private byte[] cellState = null;
    /**
     * Indices of cells not yet picked sit in positions 0 to remainingCells-1; picked ones are
     * swapped past that end.
     */
    private byte[] shuffleOrder = null;
    /**
     * Cells not yet picked; 81 fits in a byte.
     */
    private byte remainingCells = 0;
    /**
     * Set when the puzzle is solved: baseScore comes from scoreTable, timeBonus shrinks with play
     * time, and totalScore is their sum, all shown in phase 3.
     */
    private int baseScore = 0;
    private int timeBonus = 0;
    private int totalScore = 0;

    /**
     * Only stores references; images and the puzzle are loaded later by load.
     */
    public SudokuScreen(GameCanvas canvas, Graphics graphics, byte id) {
        this.canvas = canvas;
        this.graphics = graphics;
        this.screenId = id;
    }

    /**
     * Makes this the current screen, remembering the previous one, points drawing at the shared
     * back buffer and switches the canvas to state 1.
     */
    public final void enter() {
        this.graphics = GameCanvas.bufferGraphics;
        this.previousScreen = this.canvas.currentScreen;
        this.canvas.currentScreen = this.screenId;
        this.canvas.changeState((byte) 1);
    }

    /**
     * Runs while render shows the loading bar. It resets the layout caches, loads each image only
     * if it is still null, reads the level table, copies its puzzle into board and computes the
     * grid geometry.
     */
    public final void load() {
        try {
            this.padLayout = new int[4];
            this.boardLayout = new int[4];
            // -1 marks each cached rectangle as unknown so the first draw fills it; the soft key
            // rectangles are cleared the same way.
            for (byte i = 0; i < 4; i++) {
                this.boardLayout[i] = -1;
                this.padLayout[i] = -1;
                this.canvas.leftSoftKeyRect[i] = -1;
                this.canvas.rightSoftKeyRect[i] = -1;
            }
            this.canvas.loadProgress = 2;
            // Holds the loading screen at its first progress value for half a second before
            // reading images.
            Thread.sleep(500L);
            if (this.backgroundImage == null) {
                this.backgroundImage = Image.createImage("/picture/0.png");
                this.canvas.loadProgress += 2;
            }
            if (this.mainMenuSprite == null) {
                this.mainMenuSprite = new ImageFrames();
                this.canvas.loadSprite(this.mainMenuSprite, 10, 1, "/picture/mainmenu.png");
                this.canvas.loadProgress += 3;
            }
            if (this.menuBgSprite == null) {
                this.menuBgSprite = new ImageFrames();
                this.canvas.loadSprite(this.menuBgSprite, 2, 1, "/picture/menubg.png");
                this.canvas.loadProgress += 2;
            }
            if (this.menuButtonsSprite == null) {
                this.menuButtonsSprite = new ImageFrames();
                this.canvas.loadSprite(this.menuButtonsSprite, 1, 9, "/picture/menubout.png");
                this.canvas.loadProgress += 2;
            }
            // Screens 128 wide get no head image; drawTopBanner and both slides skip it there.
            if (this.headImage == null && this.canvas.width != 128) {
                this.headImage = Image.createImage("/picture/sd_head.png");
                this.canvas.loadProgress += 2;
            }
            if (this.canvas.bottomImage == null) {
                this.canvas.bottomImage = Image.createImage("/picture/bottom.png");
                this.canvas.bottomHeight = this.canvas.bottomImage.getHeight();
                this.canvas.loadProgress += 2;
            }
            if (this.numSprite == null) {
                this.numSprite = new ImageFrames();
                this.canvas.loadSprite(this.numSprite, 1, 9, "/picture/num.png");
                this.canvas.loadProgress += 2;
            }
            if (this.timeNumSprite == null) {
                this.timeNumSprite = new ImageFrames();
                this.canvas.loadSprite(this.timeNumSprite, 1, 11, "/picture/timenum.png");
                this.canvas.loadProgress += 2;
            }
            if (this.numBgSprite == null) {
                this.numBgSprite = new ImageFrames();
                this.canvas.loadSprite(this.numBgSprite, 1, 2, "/picture/num_bg.png");
                this.canvas.loadProgress += 2;
            }
            if (this.numSelImage == null) {
                this.numSelImage = Image.createImage("/picture/num_sel.png");
                this.canvas.loadProgress += 2;
            }
            if (this.bombSprite == null) {
                this.bombSprite = new ImageFrames();
                this.canvas.loadSprite(this.bombSprite, 1, 3, "/picture/bomb.png");
                this.canvas.loadProgress += 2;
            }
            if (this.timeLabelImage == null) {
                this.timeLabelImage = Image.createImage("/picture/time.png");
                this.canvas.loadProgress += 2;
            }
            if (this.menuSelectImage == null) {
                this.menuSelectImage = Image.createImage("/picture/menuselect.png");
                this.canvas.loadProgress += 2;
            }
            if (this.winImage == null) {
                this.winImage = Image.createImage("/picture/win.png");
                this.canvas.loadProgress += 2;
            }
            // Rows 0-8 hold the puzzle, rows 9-17 the solution.
            if (this.canvas.newGame == 1) {
                this.givens = this.canvas.textLayout.loadPictureTable("0.png");
            } else {
                // Level tables are numbered worldIndex*6 + selectedLevel + 1, so world 1, level 2
                // reads table 9, and table 0 is the new-game puzzle. The same index picks the
                // scoreTable row.
                this.givens = this.canvas.textLayout.loadPictureTable("" + (this.canvas.worldIndex * 6 + this.canvas.selectedLevel + 1) + ".png");
            }
            // board is a separate copy, so edits never touch givens, which onDialogResult also
            // uses as the restart source.
            this.board = new int[9][9];
            for (byte i = 0; i < 9; i++) {
                for (byte j = 0; j < 9; j++) {
                    this.board[i][j] = this.givens[i][j];
                }
            }
            this.cursorRow = 4;
            this.cursorCol = 4;
            // position[0] and position[1] serve as a sprite's frame width and height throughout
            // this class.
            this.boardLayout[2] = this.numBgSprite.position[0];
            this.boardLayout[3] = this.numBgSprite.position[1];
            if (this.canvas.height == 128) {
                this.cellSize = this.numBgSprite.position[0];
            } else {
                this.cellSize = this.numBgSprite.position[0] + 1;
            }
            // Centres nine cells plus the 4 pixels of block gaps. With width 176 and cellSize 17,
            // (176 - 153 - 4) >> 1 = 9.
            this.gridX = this.canvas.width - this.cellSize * 9 - 4 >> 1;
            if (this.gridX < 0) {
                this.gridX = 0;
            }
            // Vertical centring depends on width. At 128 the grid is centred above the small menu
            // strip, and at 176 between head and bottom bar. Other widths also leave room for the
            // digit pad row, which drawNumberRow draws only at those widths.
            if (this.canvas.width == 128) {
                this.gridY = this.canvas.height - this.canvas.smallMenuSprite.position[1] - this.cellSize * 9 - 4 >> 1;
                if (this.gridY < 0) {
                    this.gridY = 0;
                }
            } else if (this.canvas.width == 176) {
                this.gridY = this.headImage.getHeight() + (this.canvas.height - this.headImage.getHeight() - this.canvas.bottomHeight - this.cellSize * 9 - 4 >> 1);
            } else {
                this.gridY = this.headImage.getHeight() + (this.canvas.height - this.headImage.getHeight() - this.numBgSprite.position[1] - this.canvas.bottomHeight - this.cellSize * 9 - 4 >> 1);
            }
            // busy is set only when every resource loaded. loadProgress is forced to 100 either
            // way so the loading screen ends.
            this.canvas.busy = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.canvas.loadProgress = 100;
    }

    /**
     * Draws the head strip at height y; x is not used. When the screen is wider than the image, it
     * is drawn at the left edge, the right edge and the centre. Nothing is drawn at width 128,
     * where no head image is loaded.
     */
    private void drawTopBanner(int x, int y) {
        if (this.canvas.width != 128) {
            if (this.canvas.width > this.headImage.getWidth()) {
                this.graphics.drawImage(this.headImage, 0, y, 20);
                this.graphics.drawImage(this.headImage, this.canvas.width - this.headImage.getWidth(), y, 20);
                this.graphics.drawImage(this.headImage, this.canvas.width - this.headImage.getWidth() >> 1, y, 20);
            } else {
                this.graphics.drawImage(this.headImage, 0, y, 20);
            }
        }
    }

    /**
     * Draws the clock box as hours, minutes and seconds at the bottom, with the bottom image
     * behind it except at width 128. Hours take two digits until they pass 99, then as many as
     * they have.
     */
    private void drawBottomBar(int x, int y) {
        int digitCount = 2;
        int barY;
        if (this.canvas.width == 128) {
            if (this.canvas.height == 128) {
                // At 128x128 the bar is only as tall as the clock box, and no bottom image is
                // drawn.
                barY = y + (this.canvas.height - ((this.timeLabelImage.getHeight() > this.timeNumSprite.position[1] ? this.timeLabelImage.getHeight() : this.timeNumSprite.position[1]) + 2));
            } else {
                barY = y + (this.canvas.height - this.canvas.bottomImage.getHeight());
            }
        } else {
            barY = y + (this.canvas.height - this.canvas.bottomImage.getHeight());
            if (this.canvas.width > this.canvas.bottomImage.getWidth()) {
                this.graphics.drawImage(this.canvas.bottomImage, x, barY, 20);
                this.graphics.drawImage(this.canvas.bottomImage, this.canvas.width - this.canvas.bottomImage.getWidth(), barY, 20);
                this.graphics.drawImage(this.canvas.bottomImage, this.canvas.width - this.canvas.bottomImage.getWidth() >> 1, barY, 20);
            } else {
                this.graphics.drawImage(this.canvas.bottomImage, x, barY, 20);
            }
        }
        if (this.hours > 99) {
            digitCount = ("" + this.hours).length();
        }
        // Box height is the taller of label and digits plus 2. Width is the label plus nine digit
        // widths (a gap, two hours, colon, two minutes, colon, two seconds) plus 2, widened when
        // hours take more than two digits.
        int barHeight = (this.timeLabelImage.getHeight() > this.timeNumSprite.position[1] ? this.timeLabelImage.getHeight() : this.timeNumSprite.position[1]) + 2;
        int barWidth = this.timeLabelImage.getWidth() + (9 + (digitCount - 2)) * this.timeNumSprite.position[0] + 2;
        int boxX = x + (this.canvas.width - barWidth >> 1);
        int boxY = barY + (this.canvas.bottomImage.getHeight() - barHeight >> 1);
        GameCanvas.fillRect(this.graphics, boxX, boxY, barWidth, barHeight, 16184238, 0, 0, true);
        boxX++;
        int labelY = boxY + (barHeight - this.timeLabelImage.getHeight() >> 1);
        this.graphics.drawImage(this.timeLabelImage, boxX, labelY, 20);
        int hoursX = boxX + (this.timeLabelImage.getWidth() + this.timeNumSprite.position[0]);
        int numY = boxY + (barHeight - this.timeNumSprite.position[1] >> 1);
        this.canvas.drawNumber(this.graphics, hoursX, numY, this.hours, digitCount, true, this.timeNumSprite);
        int colonX = hoursX + digitCount * this.timeNumSprite.position[0];
        // Frame 10 of timeNumSprite is the separator drawn between the fields.
        this.canvas.drawFrame(this.graphics, this.timeNumSprite, 10, colonX, numY, false, 0);
        int minutesX = colonX + this.timeNumSprite.position[0];
        this.canvas.drawNumber(this.graphics, minutesX, numY, this.minutes, 2, true, this.timeNumSprite);
        int colon2X = minutesX + 2 * this.timeNumSprite.position[0];
        this.canvas.drawFrame(this.graphics, this.timeNumSprite, 10, colon2X, numY, false, 0);
        int secondsX = colon2X + this.timeNumSprite.position[0];
        this.canvas.drawNumber(this.graphics, secondsX, numY, this.seconds, 2, true, this.timeNumSprite);
    }

    /**
     * Draws the pad row and clock bar shifted down by y, so the slide animations move them
     * together; x is not used.
     */
    private void drawBoard(int x, int y) {
        this.drawNumberRow(0, y);
        this.drawBottomBar(0, y);
    }

    /**
     * Draws the 1-9 digit pad under the grid, with the same block gaps as the grid's columns, and
     * only at widths other than 176 and 128. The pad layout is cached only when y is 0, so a slide
     * frame never stores a moving position.
     */
    private void drawNumberRow(int x, int y) {
        if (this.canvas.width != 176 && this.canvas.width != 128) {
            int rowY;
            // The pad sits just above the bottom bar at height minus bottomHeight minus one cell
            // height, plus y, and each digit is centred in its cell.
            int textY = (rowY = y + (this.canvas.height - this.canvas.bottomHeight - this.numBgSprite.position[1])) + (this.numBgSprite.position[1] - this.numSprite.position[1] >> 1);
            if (this.padLayout[1] == -1 && y == 0) {
                this.padLayout[1] = rowY;
                this.padLayout[2] = this.numBgSprite.position[0];
                this.padLayout[3] = this.numBgSprite.position[1];
            }
            for (byte i = 0; i < 9; i++) {
                int cellX = x + this.gridX + i * this.cellSize + (i / 3 << 1);
                if (this.padLayout[0] == -1) {
                    this.padLayout[0] = cellX;
                }
                this.canvas.drawFrame(this.graphics, this.numBgSprite, 0, cellX, rowY, false, 0);
                int digitX = cellX + (this.numBgSprite.position[0] - this.numSprite.position[0] >> 1);
                // Frame i of numSprite is digit i+1, matching drawPuzzle, which draws value v with
                // frame v-1.
                this.canvas.drawFrame(this.graphics, this.numSprite, i, digitX, textY, false, 0);
            }
        }
    }

    // Draws the cell reveal animation; i == 1 shows the solution rows.
    private void drawCells(int i) {
        int rowTop = 0;
        int colLeft = 0;
        for (byte row = 0; row < 9; row++) {
            int cellY = this.gridY + row * this.cellSize + (row / 3 << 1);
            for (byte col = 0; col < 9; col++) {
                int cellX = this.gridX + col * this.cellSize + (col / 3 << 1);
                int index = row * 9 + col;
                // Picked cells in states 0 to 2 show that bombSprite frame as the animation.
                if (this.cellState[index] >= 0 && this.cellState[index] <= 2) {
                    int markX = cellX + (this.cellSize - this.bombSprite.position[0] >> 1);
                    int markY = cellY + (this.cellSize - this.bombSprite.position[1] >> 1);
                    this.canvas.drawFrame(this.graphics, this.bombSprite, this.cellState[index], markX, markY, false, 0);
                }
                // With i 0 (intro), a cell's puzzle digit appears only once its animation reaches
                // 3, so the puzzle builds up cell by cell. With i 1 (result), the solution shows
                // only for cells not yet picked or just picked, so the solved grid is cleared cell
                // by cell.
                if (i == 0 && this.cellState[index] > 2 || i == 1 && this.cellState[index] < 0) {
                    // Row i*9+row picks the puzzle half for i 0 and the solution half for i 1.
                    if (this.givens[i * 9 + row][col] > 0) {
                        this.canvas.drawFrame(this.graphics, this.numBgSprite, 1, cellX, cellY, false, 0);
                        int digitX = cellX + (this.numBgSprite.position[0] - this.numSprite.position[0] >> 1);
                        int digitY = cellY + (this.numBgSprite.position[1] - this.numSprite.position[1] >> 1);
                        this.canvas.drawFrame(this.graphics, this.numSprite, this.givens[i * 9 + row][col] - 1, digitX, digitY, false, 0);
                    } else {
                        this.canvas.drawFrame(this.graphics, this.numBgSprite, 0, cellX, cellY, false, 0);
                    }
                }
            }
        }
    }

    // Returns zero once every cell matches the solution.
    private int drawPuzzle() {
        // cursorRow and cursorCol are grid indices; selectedX and selectedY receive the pixel
        // position of that cell for the selection frame.
        int selX = this.cursorRow;
        int selY = this.cursorCol;
        int selectedX = 0;
        int selectedY = 0;
        // Clears to black and centres the background before the cells, so each frame is fully
        // redrawn.
        GameCanvas.fillRect(this.graphics, 0, 0, this.canvas.width, this.canvas.height, 0, 0, 0, true);
        int bgX = this.canvas.width - this.backgroundImage.getWidth() >> 1;
        int bgY = this.canvas.height - this.backgroundImage.getHeight() >> 1;
        this.graphics.drawImage(this.backgroundImage, bgX, bgY, 20);
        this.drawTopBanner(0, 0);
        int mismatches = 0;
        for (int row = 0; row < 9; row++) {
            int cellY = this.gridY + row * this.cellSize + (row / 3 << 1);
            // The first cell's position is cached once, for the hit test in pointerTarget.
            if (this.boardLayout[1] == -1) {
                this.boardLayout[1] = cellY;
            }
            for (int col = 0; col < 9; col++) {
                int cellX = this.gridX + col * this.cellSize + (col / 3 << 1);
                if (this.boardLayout[0] == -1) {
                    this.boardLayout[0] = cellX;
                }
                if (row == selX && col == selY) {
                    selectedX = cellX;
                    selectedY = cellY;
                }
                // Fixed puzzle cells use background frame 1 and free cells frame 0.
                if (this.givens[row][col] > 0) {
                    this.canvas.drawFrame(this.graphics, this.numBgSprite, 1, cellX, cellY, false, 0);
                } else {
                    this.canvas.drawFrame(this.graphics, this.numBgSprite, 0, cellX, cellY, false, 0);
                }
                if (this.board[row][col] > 0) {
                    // Each empty or wrong cell adds its 1-based position row*9+col+1, a positive
                    // number, so the sum is zero only when all 81 cells match the solution rows.
                    // An empty top-left cell adds 1 and a wrong bottom-right one adds 81.
                    if (this.board[row][col] != this.givens[row + 9][col]) {
                        mismatches = mismatches + row * 9 + (col + 1);
                    }
                    int digitX = cellX + (this.numBgSprite.position[0] - this.numSprite.position[0] >> 1);
                    int digitY = cellY + (this.numBgSprite.position[1] - this.numSprite.position[1] >> 1);
                    this.canvas.drawFrame(this.graphics, this.numSprite, this.board[row][col] - 1, digitX, digitY, false, 0);
                } else {
                    mismatches = mismatches + row * 9 + (col + 1);
                }
            }
            // After rows 3 and 6 are drawn, three 1 pixel lines mark the block edge 3 pixels above
            // that row's top. The vertical lines reuse row as a column index; the grid is square,
            // so rows 3 and 6 give the same offsets as columns 3 and 6.
            if (row % 3 == 0 && row > 0) {
                this.graphics.setColor(0);
                int lineX = this.gridX;
                cellY -= 3;
                int lineEnd = this.gridX + this.cellSize * 9;
                int lineEndY = cellY;
                this.graphics.drawLine(lineX, cellY, lineEnd, lineEndY);
                this.graphics.drawLine(lineX, cellY + 1, lineEnd, lineEndY + 1);
                this.graphics.drawLine(lineX, cellY + 2, lineEnd, lineEndY + 2);
                int vX = this.gridX + row * this.cellSize + (row / 3 << 1) - 3;
                int vY = this.gridY;
                int vXEnd = vX;
                int vYEnd = this.gridY + this.cellSize * 9;
                this.graphics.drawLine(vX, vY, vXEnd, vYEnd);
                this.graphics.drawLine(vX + 1, vY, vXEnd + 1, vYEnd);
                this.graphics.drawLine(vX + 2, vY, vXEnd + 2, vYEnd);
            }
        }
        // Pad and clock are drawn at their final positions, which fills padLayout on the first
        // call.
        this.drawNumberRow(0, 0);
        this.drawBottomBar(0, 0);
        // blinkTick alternates 0 and 1 in animate, so the selection frame flashes on every other
        // tick.
        if (this.blinkTick <= 0) {
            this.graphics.drawImage(this.numSelImage, selectedX, selectedY, 20);
        }
        return mismatches;
    }

    /**
     * Draws one frame for the current phase. Some branches also move the state on: the end of
     * loading starts phase 1, subPhase 1 or 0 sets up the cell arrays, a solved board is scored
     * and enters phase 3, and subPhase 3 of phase 3 calls finishGame.
     */
    public final void render() {
        if (this.phase == 0) {
            // drawLoading reports true once loading is over. The intro starts with the slide-in,
            // or straight at the reveal on 128-wide screens, which have no head image.
            if (this.canvas.drawLoading(this.graphics, this.frameDelay, 0)) {
                this.phase = 1;
                if (this.canvas.width == 128) {
                    this.subPhase = 1;
                } else {
                    this.subPhase = 0;
                }
                this.frame = -1;
                return;
            }
        } else if (this.phase == 1) {
            GameCanvas.fillRect(this.graphics, 0, 0, this.canvas.width, this.canvas.height, 0, 0, 0, true);
            int bgX = this.canvas.width - this.backgroundImage.getWidth() >> 1;
            int bgY = this.canvas.height - this.backgroundImage.getHeight() >> 1;
            this.graphics.drawImage(this.backgroundImage, bgX, bgY, 20);
            if (this.subPhase == 0) {
                int headHeight = this.headImage.getHeight();
                // The head slides down from above the screen in steps of headHeight/8: for
                // headHeight 24 and frame 7 it sits at 7*3 - 24 = -3. The pad and clock rise from
                // bottomSpace below by bottomSpace/8 per frame.
                this.drawTopBanner(0, this.frame * (headHeight >> 3) - headHeight);
                int bottomSpace;
                this.drawBoard(0, (bottomSpace = this.canvas.bottomImage.getHeight() + this.numBgSprite.position[1]) - this.frame * (bottomSpace >> 3));
            } else if (this.subPhase == 1) {
                this.drawTopBanner(0, 0);
                this.drawBoard(0, 0);
                // A fresh reveal marks all 81 cells unpicked (-2) with shuffleOrder holding 0-80;
                // animate then runs removeRandomCells while subPhase is 2.
                this.remainingCells = 81;
                this.cellState = new byte[this.remainingCells];
                this.shuffleOrder = new byte[this.remainingCells];
                for (byte i = 0; i < this.remainingCells; i++) {
                    this.cellState[i] = -2;
                    this.shuffleOrder[i] = i;
                }
                this.subPhase = 2;
                this.frame = 0;
            } else if (this.subPhase == 2) {
                this.drawTopBanner(0, 0);
                this.drawBoard(0, 0);
                this.drawCells(0);
            }
            // In newGame 0 a four-button panel is shown. The second button uses selectedLevel as its
            // frame.
            if (this.canvas.newGame == 0) {
                int dialogX = this.canvas.width - this.menuBgSprite.position[0] >> 1;
                int dialogY = this.canvas.height - this.menuBgSprite.position[1] >> 1;
                this.canvas.drawFrame(this.graphics, this.menuBgSprite, 0, dialogX, dialogY, false, 0);
                // The four equal buttons are centred as a group, starting half of width minus four
                // button widths from the left.
                int buttonX = this.canvas.width - (this.menuButtonsSprite.position[0] << 2) >> 1;
                int buttonY = dialogY + (this.menuBgSprite.position[1] - this.menuButtonsSprite.position[1] >> 1);
                this.canvas.drawFrame(this.graphics, this.menuButtonsSprite, 6, buttonX, buttonY, false, 0);
                int button2X = buttonX + this.menuButtonsSprite.position[0];
                this.canvas.drawFrame(this.graphics, this.menuButtonsSprite, this.canvas.selectedLevel, button2X, buttonY, false, 0);
                int button3X = button2X + this.menuButtonsSprite.position[0];
                this.canvas.drawFrame(this.graphics, this.menuButtonsSprite, 7, button3X, buttonY, false, 0);
                int button4X = button3X + this.menuButtonsSprite.position[0];
                this.canvas.drawFrame(this.graphics, this.menuButtonsSprite, 8, button4X, buttonY, false, 0);
            }
        } else if (this.phase == 2) {
            // Scoring runs on the first frame the board matches the solution.
            if (this.drawPuzzle() == 0) {
                int levelIndex;
                if (this.canvas.newGame == 1) {
                    levelIndex = 0;
                } else {
                    levelIndex = this.canvas.worldIndex * 6 + this.canvas.selectedLevel + 1;
                }
                // Past thresholdMinutes, each further minute, and 60 per hour, comes off the time
                // bonus, floored at 0. With bonus 100, threshold 10 and 0:15 played, 100 - 0 - (15
                // - 10 + 1) = 94.
                if (this.hours > 0 || (this.hours == 0 && this.minutes >= GameTexts.thresholdMinutes)) {
                    this.timeBonus = GameTexts.scoreTable[levelIndex][1] - this.hours * 60 - (this.minutes - GameTexts.thresholdMinutes + 1);
                    if (this.timeBonus < 0) {
                        this.timeBonus = 0;
                    }
                } else {
                    this.timeBonus = GameTexts.scoreTable[levelIndex][1];
                }
                this.baseScore = GameTexts.scoreTable[levelIndex][0];
                this.totalScore = this.baseScore + this.timeBonus;
                // levelScores keeps only the best total for each level; finishGame saves it.
                if (this.totalScore > this.canvas.levelScores[levelIndex]) {
                    this.canvas.levelScores[levelIndex] = this.totalScore;
                }
                this.phase = 3;
                this.frame = 0;
            }
            this.canvas.drawSoftKeys(this.graphics, (byte) 3, (byte) 2, this.canvas.leftSoftKeyRect, this.canvas.rightSoftKeyRect, false);
            if (!this.canvas.busy) {
                // While busy is false, a full-screen pause background covers the grid.
                this.canvas.tileImage(this.graphics, 0, 0, this.canvas.width, this.canvas.height, this.canvas.pauseBgImage);
                // While not busy, a transition is stepped. When it ends, a pending menu choice
                // opens help or sound, or else the choice menu is reopened.
                this.canvas.busy = this.canvas.tileWipe.step(this, this.pendingAction);
                if (this.canvas.busy) {
                    if (this.menuOpen == 1) {
                        if (this.menuEvent == 1) {
                            // Help opens at its first page.
                            HelpScreen help = (HelpScreen) this.canvas.screens[3];
                            help.enter();
                            help.curPage = 0;
                        } else if (this.menuEvent == 2) {
                            this.canvas.screens[1].enter();
                        }
                        // busy is cleared again so the next screen starts its own transition.
                        this.canvas.busy = false;
                        this.pendingAction = 0;
                        this.menuOpen = 0;
                        return;
                    }
                    this.menuOpen = 1;
                    this.canvas.choiceMenu.open(this.mainMenuSprite, this.menuBgSprite, this.menuSelectImage);
                    return;
                }
            }
        } else if (this.phase == 3) {
            GameCanvas.fillRect(this.graphics, 0, 0, this.canvas.width, this.canvas.height, 0, 0, 0, true);
            int bgX = this.canvas.width - this.backgroundImage.getWidth() >> 1;
            int bgY = this.canvas.height - this.backgroundImage.getHeight() >> 1;
            this.graphics.drawImage(this.backgroundImage, bgX, bgY, 20);
            // Result stage: draws the solved grid once, then sets up the same cell arrays as the
            // intro for the clearing animation.
            if (this.subPhase == 0) {
                this.drawPuzzle();
                this.remainingCells = 81;
                this.cellState = new byte[this.remainingCells];
                this.shuffleOrder = new byte[this.remainingCells];
                for (byte i = 0; i < this.remainingCells; i++) {
                    this.cellState[i] = -2;
                    this.shuffleOrder[i] = i;
                }
                this.subPhase = 1;
                this.frame = 0;
            } else if (this.subPhase == 1) {
                this.drawTopBanner(0, 0);
                this.drawBoard(0, 0);
                this.drawCells(1);
            } else if (this.subPhase == 2) {
                // Slide-out: the head moves up and the pad and clock move down by one eighth of
                // their size per frame, the reverse of the intro.
                int headHeight = this.headImage.getHeight();
                this.drawTopBanner(0, -1 * this.frame * (headHeight >> 3));
                int bottomSpace = this.canvas.bottomImage.getHeight() + this.numBgSprite.position[1];
                this.drawBoard(0, this.frame * (bottomSpace >> 3));
            }
            // Centres the three score lines and the win image vertically, each line being
            // fontHeights[0] tall.
            int textY = this.canvas.height - this.winImage.getHeight() - this.canvas.fontHeights[0] * 3 >> 1;
            String line1 = "过关得分: " + this.baseScore;
            int line1X = this.canvas.width - this.canvas.textLayout.getTextWidth(line1) >> 1;
            // Each line is drawn four times in white, offset by one pixel, then once in black on
            // top, which outlines the text.
            this.canvas.textLayout.drawText(this.graphics, line1, line1X - 1, textY, 16777215);
            this.canvas.textLayout.drawText(this.graphics, line1, line1X + 1, textY, 16777215);
            this.canvas.textLayout.drawText(this.graphics, line1, line1X, textY - 1, 16777215);
            this.canvas.textLayout.drawText(this.graphics, line1, line1X, textY + 1, 16777215);
            this.canvas.textLayout.drawText(this.graphics, line1, line1X, textY, 0);
            String line2 = "时间得分: " + this.timeBonus;
            int line2X = this.canvas.width - this.canvas.textLayout.getTextWidth(line2) >> 1;
            int line2Y = textY + this.canvas.fontHeights[0];
            this.canvas.textLayout.drawText(this.graphics, line2, line2X - 1, line2Y, 16777215);
            this.canvas.textLayout.drawText(this.graphics, line2, line2X + 1, line2Y, 16777215);
            this.canvas.textLayout.drawText(this.graphics, line2, line2X, line2Y - 1, 16777215);
            this.canvas.textLayout.drawText(this.graphics, line2, line2X, line2Y + 1, 16777215);
            this.canvas.textLayout.drawText(this.graphics, line2, line2X, line2Y, 0);
            String line3 = "总得分: " + this.totalScore;
            int line3X = this.canvas.width - this.canvas.textLayout.getTextWidth(line3) >> 1;
            int line3Y = line2Y + this.canvas.fontHeights[0];
            this.canvas.textLayout.drawText(this.graphics, line3, line3X - 1, line3Y, 16777215);
            this.canvas.textLayout.drawText(this.graphics, line3, line3X + 1, line3Y, 16777215);
            this.canvas.textLayout.drawText(this.graphics, line3, line3X, line3Y - 1, 16777215);
            this.canvas.textLayout.drawText(this.graphics, line3, line3X, line3Y + 1, 16777215);
            this.canvas.textLayout.drawText(this.graphics, line3, line3X, line3Y, 0);
            int winY = line3Y + this.canvas.fontHeights[0];
            int winX = this.canvas.width - this.winImage.getWidth() >> 1;
            // The win image is drawn only from level 5 of world 4 onward.
            if (this.canvas.selectedLevel >= 5 && this.canvas.worldIndex >= 4) {
                this.graphics.drawImage(this.winImage, winX, winY, 20);
            }
            // subPhase 3 ends the result stage, so this frame hands off to screen 8.
            if (this.subPhase == 3) {
                this.finishGame();
            }
        }
    }

    /**
     * Handles keys only in phases 2 and 3, and in phase 2 only while busy is true, so input is
     * dropped during transitions. In phase 3 any key ends the result early.
     */
    public final void onKey(int key, String name, int action) {
        if (this.phase != 0 && this.phase != 1) {
            if (this.phase == 2) {
                if (!this.canvas.busy) {
                    return;
                }
                // Left soft key opens the pause box (dialogState 2); right soft key opens the
                // choice menu.
                if (key == this.canvas.leftSoftKey) {
                    this.dialogState = 2;
                    this.canvas.messageBox.show("暂停中。。。", 0, 0);
                    // The running time is banked when pausing or opening the menu. startMillis is
                    // reset on resume in onMenuResult and onDialogResult, so paused time is not
                    // counted.
                    this.elapsedMillis += System.currentTimeMillis() - this.startMillis;
                    return;
                }
                if (key == this.canvas.rightSoftKey) {
                    this.elapsedMillis += System.currentTimeMillis() - this.startMillis;
                    this.menuOpen = 1;
                    this.canvas.choiceMenu.open(this.mainMenuSprite, this.menuBgSprite, this.menuSelectImage);
                    return;
                }
                // Actions 1 and 6 move the cursor up and down a row, and 2 and 5 left and right a
                // column, wrapping at the edges. Each resets blinkTick so the selection shows at
                // once.
                if (action == 1) {
                    this.blinkTick = 0;
                    --this.cursorRow;
                    if (this.cursorRow < 0) {
                        this.cursorRow = 8;
                        return;
                    }
                } else if (action == 2) {
                    this.blinkTick = 0;
                    --this.cursorCol;
                    if (this.cursorCol < 0) {
                        this.cursorCol = 8;
                        return;
                    }
                } else if (action == 6) {
                    this.blinkTick = 0;
                    ++this.cursorRow;
                    if (this.cursorRow >= 9) {
                        this.cursorRow = 0;
                        return;
                    }
                } else if (action == 5) {
                    this.blinkTick = 0;
                    ++this.cursorCol;
                    if (this.cursorCol >= 9) {
                        this.cursorCol = 0;
                        return;
                    }
                } else {
                    // Only key codes 48 to 57, the MIDP number keys 0 to 9, reach the board.
                    if (key != 48 && key != 49 && key != 50 && key != 51 && key != 52 && key != 53 && key != 54 && key != 55 && key != 56 && key != 57) {
                        return;
                    }
                    // Puzzle cells are locked.
                    if (this.givens[this.cursorRow][this.cursorCol] > 0) {
                        return;
                    }
                    int digit = GameCanvas.keyToDigit(key);
                    // Entering the digit already in the cell clears it to 0; any other digit
                    // replaces it.
                    if (this.board[this.cursorRow][this.cursorCol] != digit) {
                        this.board[this.cursorRow][this.cursorCol] = digit;
                        return;
                    }
                    this.board[this.cursorRow][this.cursorCol] = 0;
                }
            } else if (this.phase == 3) {
                this.finishGame();
            }
            return;
        }
    }

    /**
     * Turns a touch into a key code. In play, a touch on the grid moves the cursor there, and a
     * touch on the pad row returns key 49 to 57 for pad cells 0 to 8, which onKey accepts as a
     * digit key. Any other touch returns the canvas mapping.
     */
    public final int pointerTarget(int x, int y) {
        int mappedKey = this.canvas.pointerToKey(x, y, -1000);
        if (this.phase == 2) {
            int col = -1;
            int row = -1;
            // Hit tests use the cached origin with a pitch of cell width plus 1, plus 2 pixels per
            // block gap. For origin x 9 and width 16, column 3 spans 9+51+2 = 62 to 9+68+2-1 = 78.
            if (x >= this.boardLayout[0] && x <= this.boardLayout[0] + 9 * (this.boardLayout[2] + 1) + 4 && y >= this.boardLayout[1] && y <= this.boardLayout[1] + 9 * (this.boardLayout[3] + 1) + 4) {
                for (int i = 0; i < 9; ++i) {
                    if (x >= this.boardLayout[0] + i * (this.boardLayout[2] + 1) + (i / 3 << 1) && x <= this.boardLayout[0] + (i + 1) * (this.boardLayout[2] + 1) + (i / 3 << 1) - 1) {
                        col = i;
                    }
                    if (y >= this.boardLayout[1] + i * (this.boardLayout[3] + 1) + (i / 3 << 1) && y <= this.boardLayout[1] + (i + 1) * (this.boardLayout[3] + 1) + (i / 3 << 1) - 1) {
                        row = i;
                    }
                    // The cursor moves only when both a row and a column were found.
                    if (col >= 0 && row >= 0) {
                        this.cursorRow = row;
                        this.cursorCol = col;
                        break;
                    }
                }
            }
            // The pad is a single row one cell high, so only x picks the column.
            if (x >= this.padLayout[0] && x <= this.padLayout[0] + 9 * (this.padLayout[2] + 1) + 4 && y >= this.padLayout[1] && y <= this.padLayout[1] + this.padLayout[3]) {
                for (int i = 0; i < 9; ++i) {
                    if (x >= this.padLayout[0] + i * (this.padLayout[2] + 1) + (i / 3 << 1) && x <= this.padLayout[0] + (i + 1) * (this.padLayout[2] + 1) + (i / 3 << 1) - 1) {
                        col = i;
                        break;
                    }
                }
                if (col >= 0) {
                    switch (col) {
                        case 0:
                            return 49;
                        case 1:
                            return 50;
                        case 2:
                            return 51;
                        case 3:
                            return 52;
                        case 4:
                            return 53;
                        case 5:
                            return 54;
                        case 6:
                            return 55;
                        case 7:
                            return 56;
                        case 8:
                            return 57;
                        default:
                            return mappedKey;
                    }
                }
                return mappedKey;
            }
        }
        return mappedKey;
    }

    /**
     * States -1 and 0 close the menu and restart the timer. States 1 and 2 start a transition that
     * onKey's render path will finish. State 3 leaves for screen 2 (newGame 1) or screen 6.
     */
    public final void onMenuResult(int state) {
        // menuEvent keeps the choice for render, which acts on 1 and 2 after the transition ends.
        this.menuEvent = state;
        if (state == -1) {
            this.menuOpen = 0;
            this.startMillis = System.currentTimeMillis();
        } else if (state == 0) {
            this.menuOpen = 0;
            this.startMillis = System.currentTimeMillis();
        } else if (state == 1) {
            // busy false makes render run the tile wipe and blocks onKey until the wipe ends.
            this.canvas.busy = false;
            this.pendingAction = 1;
        } else if (state == 2) {
            this.canvas.busy = false;
            this.pendingAction = 1;
        } else if (state == 3) {
            if (this.canvas.newGame == 1) {
                // The target screen is entered first, then this screen's images are dropped and a
                // LoadTask is started with the target id.
                this.canvas.screens[2].enter();
                this.releaseResources();
                new LoadTask(this.canvas, (byte) 2);
            } else {
                this.canvas.screens[6].enter();
                this.releaseResources();
                new LoadTask(this.canvas, (byte) 6);
            }
        }
    }

    /**
     * Called when a message box closes. Intro (1) and pause (2) restart startMillis, so the time
     * the box was up is not counted. After a time-out (3), result 0 restarts the level from the
     * intro with the same puzzle, and any other result leaves for screen 2.
     */
    public final void onDialogResult(int result) {
        if (this.dialogState == 1) {
            this.startMillis = System.currentTimeMillis();
            this.dialogState = 0;
        } else if (this.dialogState == 2) {
            this.startMillis = System.currentTimeMillis();
            this.dialogState = 0;
        } else if (this.dialogState == 3) {
            this.dialogState = 0;
            if (result == 0) {
                this.menuOpen = 0;
                // board goes back to the puzzle. subPhase is still 0 from the previous intro, so
                // wider screens replay the slide-in.
                this.frame = 0;
                for (byte i = 0; i < 9; i++) {
                    for (byte j = 0; j < 9; j++) {
                        this.board[i][j] = this.givens[i][j];
                    }
                }
                this.cursorRow = 4;
                this.cursorCol = 4;
                this.phase = 1;
                // As on first entry, width 128 has no head image and skips the slide-in.
                if (this.canvas.width == 128) {
                    this.subPhase = 1;
                }
                this.canvas.changeState((byte) 1);
            } else {
                this.canvas.screens[2].enter();
                this.releaseResources();
                new LoadTask(this.canvas, (byte) 2);
            }
        }
    }

    /**
     * Saves progress, then hands off to screen 8. In newGame 1 the mode is reset to 0 and the
     * first play is recorded once.
     */
    private void finishGame() {
        RankUploadScreen rankScreen = (RankUploadScreen) this.canvas.screens[8];
        if (this.canvas.newGame == 1) {
            rankScreen.afterExit = 1;
            this.canvas.newGame = 0;
            this.canvas.stageProgress[0] = 0;
            SaveStore.writeInt2("sdqq_newgame", this.canvas.newGame);
            SaveStore.writeIntArray("sdqq_hold", this.canvas.stageProgress);
            if (this.canvas.tryCount == 0) {
                this.canvas.tryCount = 1;
                SaveStore.writeInt2("sdqq_try", this.canvas.tryCount);
            }
        } else if (this.canvas.selectedLevel >= this.canvas.stageProgress[this.canvas.worldIndex]) {
            ++this.canvas.stageProgress[this.canvas.worldIndex];
            if (this.canvas.stageProgress[this.canvas.worldIndex] >= 6 && this.canvas.worldIndex < 4) {
                this.canvas.stageProgress[this.canvas.worldIndex + 1] = 0;
            }
            SaveStore.writeIntArray("sdqq_hold", this.canvas.stageProgress);
        }
        // Best scores are saved in both modes.
        SaveStore.writeIntArray("sdqq_jf", this.canvas.levelScores);
        rankScreen.enter();
        this.releaseResources();
        new LoadTask(this.canvas, (byte) 8);
    }

    /**
     * Called each tick, and it requests a redraw on every call. It advances slide frames, runs the
     * reveal and clearing animations, and in play updates the clock and the flashing cursor.
     */
    public final void animate() {
        this.canvas.needsRender = true;
        if (this.phase == 1) {
            if (this.subPhase == 0) {
                ++this.frame;
                if (this.frame >= 8) {
                    this.subPhase = 1;
                    this.frame = 0;
                    return;
                }
            } else if (this.subPhase == 2) {
                // Each tick picks a few new cells, then steps all animating ones. The reveal ends
                // only after all 81 are picked and have reached 3, because each tick that still
                // picks leaves a fresh cell at state 0.
                this.removeRandomCells();
                if (this.allCellsSettled()) {
                    this.subPhase = 0;
                    this.phase = 2;
                    this.frame = 0;
                    // The intro box shows only while introShown is 0, and it stops the clock until
                    // onDialogResult.
                    if (this.canvas.introShown == 0) {
                        this.canvas.introShown = 1;
                        this.dialogState = 1;
                        this.canvas.messageBox.show("进行游戏前，有一些重要的规则需要知道，数独游戏是一款风靡世界的数字游戏，是通过在空格里填写1－9数字的游戏，只要行、列、宫当中没有重复的数字即可通关！", 0, 0);
                    }
                    // The clock starts from zero here, and the cell arrays are freed until the
                    // next animation rebuilds them.
                    this.elapsedMillis = 0L;
                    this.startMillis = System.currentTimeMillis();
                    this.cellState = null;
                    this.shuffleOrder = null;
                    return;
                }
            }
        } else if (this.phase == 2) {
            ++this.blinkTick;
            this.blinkTick = (byte) (this.blinkTick % 2);
            ++this.blinkToggle;
            this.blinkToggle = (byte) (this.blinkToggle % 2);
            // The clock advances only while no menu or box is open and no transition runs.
            if (this.menuOpen == 0 && this.dialogState == 0 && this.canvas.busy) {
                // 3,725,000 ms gives 3725 s, that is 62 minutes or 1 hour 2 minutes, plus 5
                // seconds, shown as 1:02:05.
                long totalSeconds = (this.elapsedMillis + (System.currentTimeMillis() - this.startMillis)) / 1000L;
                this.minutes = (int) (totalSeconds / 60L);
                this.hours = this.minutes / 60;
                this.minutes %= 60;
                this.seconds = (int) (totalSeconds % 60L);
                // Two hours of play ends the level: the time-out box sets dialogState 3, which
                // also stops the clock.
                if (this.hours >= 2) {
                    this.dialogState = 3;
                    this.canvas.messageBox.show("游戏失败，是否继续！", 0, 0);
                    this.canvas.changeState((byte) 3);
                }
                return;
            }
        } else if (this.phase == 3) {
            if (this.subPhase == 1) {
                this.removeRandomCells();
                if (this.allCellsSettled()) {
                    // 128-wide screens skip the slide-out and finish at once.
                    if (this.canvas.width == 128) {
                        this.subPhase = 3;
                    } else {
                        this.subPhase = 2;
                    }
                    this.frame = 0;
                    this.cellState = null;
                    this.shuffleOrder = null;
                    return;
                }
            } else if (this.subPhase == 2) {
                ++this.frame;
                if (this.frame >= 8) {
                    this.subPhase = 3;
                    this.frame = 0;
                }
            }
        }
    }

    /**
     * Drops all images, including the canvas's shared bottom image and menu cache, after a short
     * sleep. It resets phase, clock and menu flags, so the next enter and load start again from
     * the loading stage and reload every image.
     */
    private void releaseResources() {
        try {
            Thread.sleep(100L);
        } catch (Exception ex) {
        }
        this.backgroundImage = null;
        if (this.mainMenuSprite != null) {
            this.mainMenuSprite.release();
            this.mainMenuSprite = null;
        }
        if (this.menuBgSprite != null) {
            this.menuBgSprite.release();
            this.menuBgSprite = null;
        }
        if (this.menuButtonsSprite != null) {
            this.menuButtonsSprite.release();
            this.menuButtonsSprite = null;
        }
        if (this.bombSprite != null) {
            this.bombSprite.release();
            this.bombSprite = null;
        }
        this.numSprite.release();
        this.numSprite = null;
        this.menuSelectImage = null;
        this.winImage = null;
        this.timeNumSprite.release();
        this.timeNumSprite = null;
        this.timeLabelImage = null;
        this.headImage = null;
        this.numBgSprite.release();
        this.numBgSprite = null;
        this.numSelImage = null;
        this.canvas.bottomImage = null;
        this.boardLayout = null;
        this.padLayout = null;
        this.phase = 0;
        this.subPhase = 0;
        this.frame = 0;
        this.blinkTick = 0;
        this.elapsedMillis = 0L;
        this.startMillis = 0L;
        this.hours = 0;
        this.minutes = 0;
        this.seconds = 0;
        this.menuOpen = 0;
        this.dialogState = 0;
        this.canvas.menuCache = null;
        this.board = null;
        this.givens = null;
        this.cellState = null;
        this.shuffleOrder = null;
        System.gc();
    }

    // Advances every animating cell; true once none is still animating.
    private boolean allCellsSettled() {
        boolean settled = true;
        for (byte i = 0; i < this.cellState.length; i++) {
            // States -1 to 2 move one step toward 3 per call, while -2 (unpicked) and 3 (finished)
            // stay. A cell picked this tick becomes 0 at once and needs three more ticks to reach
            // 3.
            if (this.cellState[i] > -2 && this.cellState[i] < 3) {
                this.cellState[i]++;
                settled = false;
            }
        }
        return settled;
    }

    // Starts the animation on a random batch of not yet picked cells.
    private int removeRandomCells() {
        if (this.remainingCells <= 0) {
            return 0;
        }
        int count;
        // Takes all remaining cells when fewer than 5 are left, otherwise canvas.random(5) + 1 of
        // them.
        if (this.remainingCells < 5) {
            count = this.remainingCells;
        } else {
            count = this.canvas.random(5) + 1;
        }
        for (byte i = 0; i < count; i++) {
            int pick = this.canvas.random(this.remainingCells);
            this.cellState[this.shuffleOrder[pick]] = -1;
            // The picked entry is swapped to the end of the live range and the range shrinks, so a
            // later pick below remainingCells cannot return it. With 81 left and pick 10, entries
            // 10 and 80 swap and 80 remain.
            if (pick != this.remainingCells - 1) {
                byte swap = this.shuffleOrder[this.remainingCells - 1];
                this.shuffleOrder[this.remainingCells - 1] = this.shuffleOrder[pick];
                this.shuffleOrder[pick] = swap;
            }
            this.remainingCells--;
        }
        return count;
    }

}
