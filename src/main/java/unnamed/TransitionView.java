/*
 * A scrolling text page shown either as a centred panel that zooms in over four frames (variant 0)
 * or on a full black screen (variant 1). show wraps the title text into game.textLines and sets
 * game.scrollState, which render, onKey and the game's drawing helpers then share. In mode 1, UP
 * and DOWN scroll and any other key or tap closes the page without a result. In mode 0, soft keys
 * are drawn and closing reports 0 for the left key or 1 for the right key to the previous screen's
 * onDialogResult. animate advances the zoom, and variant 0 holds back text and keys until it
 * finishes.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import mtime.game.GameCanvas;
import mtime.game.Screen;

public final class TransitionView extends Screen {
    public int state;
    private String pageTitle;
    private int mode;
    private int variant;
    /**
     * Passed to drawSoftKeys: true for variant 0, false for variant 1.
     */
    private boolean ready;
    /**
     * Size of the text area; lines are wrapped to contentWidth.
     */
    private short contentWidth;
    private short contentHeight;
    /**
     * Top-left of the text, moved down in show when the text is shorter than one page.
     */
    private int originX;
    private int originY;
    private int offsetX;
    private int offsetY;
    private int boxWidth;
    private int boxHeight;
    /**
     * Hit boxes {x, y, width, height} handed to drawScrollBar and tested in pointerTarget, where
     * entries with a negative x or y are ignored.
     */
    private int[] leftBounds;
    private int[] rightBounds;
    private byte maxSteps;
    /**
     * Zoom frame 0..maxSteps; text and input start at maxSteps.
     */
    private int step;
    /**
     * Panel size in font heights for variant 0, chosen from the screen width.
     */
    private byte cellSize;

    public TransitionView(GameCanvas _game, Graphics _graphics, byte _screenID) {
        state = 0;
        pageTitle = null;
        mode = 0;
        variant = 0;
        ready = false;
        contentWidth = 0;
        contentHeight = 0;
        originX = 0;
        originY = 0;
        offsetX = 0;
        offsetY = 0;
        boxWidth = 0;
        boxHeight = 0;
        leftBounds = null;
        rightBounds = null;
        maxSteps = 4;
        step = 0;
        cellSize = 8;
        game = _game;
        graphics = _graphics;
        // Always -2 whatever id is passed, so this view is never made the current screen; open
        // leaves currentScreen alone.
        screenId = -2;
    }

    /**
     * Must run before render or onKey, because it allocates the hit boxes and builds the text they
     * read. For example, variant 0 on a 240-wide screen with font 12 and gap 4 gives cellSize 8, a
     * 12 * 9 + 4 = 112 square box and a 96-square text area inset by 6.
     */
    public final void show(String title, int mode, int variant) {
        graphics = GameCanvas.bufferGraphics;
        previousScreen = game.currentScreen;
        pageTitle = title;
        this.variant = variant;
        this.mode = mode;
        if (rightBounds == null) {
            rightBounds = new int[4];
            leftBounds = new int[4];
        }
        for (byte b = 0; b < 4; b++) {
            game.leftSoftKeyRect[b] = -1;
            game.rightSoftKeyRect[b] = -1;
            rightBounds[b] = -1;
            leftBounds[b] = -1;
        }
        setState(1);
        if (variant == 0) {
            if (game.width == 128) {
                cellSize = 6;
            } else if (game.width == 360) {
                cellSize = 12;
            } else {
                cellSize = 8;
            }
            boxWidth = game.fontHeights[0] * (cellSize + 1) + game.scrollBarGap;
            boxHeight = boxWidth;
            offsetX = game.width - boxWidth >> 1;
            offsetY = game.height - boxHeight >> 1;
            contentWidth = (short) (game.fontHeights[0] * cellSize);
            contentHeight = contentWidth;
            originX = offsetX + (game.fontHeights[0] >> 1);
            originY = offsetY + (game.fontHeights[0] >> 1);
        } else {
            offsetX = game.fontHeights[0] >> 1;
            offsetY = game.fontHeights[0];
            boxWidth = game.width;
            boxHeight = game.height;
            // Leaves half a font height of margin on each side plus room for the scroll bar and
            // its gap.
            contentWidth = (short) (game.width - game.fontHeights[0] - game.scrollBarWidth - game.scrollBarGap);
            // Sits below a one-font-height top margin and above the bottom strip of bottomHeight.
            contentHeight = (short) (game.height - game.fontHeights[0] - game.bottomHeight);
            originX = offsetX;
            originY = offsetY;
        }
        if (game.textLines != null) {
            game.textLines = null;
        }
        // The lines live in a single shared game field, which setState(0) clears again.
        game.textLines = game.textLayout.wrapText(pageTitle, (byte) 0, contentWidth, true);
        // scrollState: [1] first visible line, [2] lines per page, [3] total lines
        game.scrollState[3] = game.textLines.size();
        // Whole lines per page, e.g. 96 / 12 = 8.
        game.scrollState[2] = contentHeight / game.fontHeights[0];
        game.scrollState[1] = 0;
        game.scrollState[0] = 0;
        game.scrollState[4] = 0;
        game.scrollState[5] = contentWidth;
        // Short text is vertically centred in the content area, e.g. 3 lines of 12 in a 96-high
        // area shifts down from the area's top by (96-36)/2 = 30.
        if (game.scrollState[3] < game.scrollState[2]) {
            originY += contentHeight - game.scrollState[3] * game.fontHeights[0] >> 1;
        }
        // the full-screen variant skips the zoom-in animation
        if (variant == 1) {
            // Starting at maxSteps makes render and onKey treat the page as fully shown from
            // the first frame.
            step = maxSteps;
            ready = false;
        } else {
            ready = true;
        }
    }

    /**
     * State 0 also resets step, so the next show for variant 0 zooms in from nothing.
     */
    public final void setState(int state) {
        this.state = state;
        if (state == 0) {
            game.textLines = null;
            rightBounds = null;
            leftBounds = null;
            step = 0;
        }
    }

    public final void render() {
        if (state == 0) {
            return;
        }
        int left = offsetX;
        int top = offsetY;
        if (variant == 0) {
            game.tileImage(graphics, 0, 0, game.width, game.height, game.pauseBgImage);
            if (step < maxSteps) {
                if (step > 0) {
                    // Centres the growing panel: with boxWidth 112 at step 2 the width is 28 * 2 =
                    // 56 and the left edge moves in 14 * 2 = 28, which is (112 - 56) / 2. Step 0
                    // draws no panel.
                    int x = left + (boxWidth >> 1 >> 2) * (maxSteps - step);
                    int y = top + (boxHeight >> 1 >> 2) * (maxSteps - step);
                    int w = boxWidth / maxSteps * step;
                    int h = boxHeight / maxSteps * step;
                    game.drawPanel(graphics, x, y, w, h, 16118445, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1);
                }
            } else {
                // At maxSteps this is the full box, less whatever remainder boxWidth / maxSteps
                // drops.
                int w2 = boxWidth / maxSteps * step;
                int h2 = boxHeight / maxSteps * step;
                game.drawPanel(graphics, left, top, w2, h2, 16118445, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1);
            }
        } else {
            GameCanvas.fillRect(graphics, 0, 0, game.width, game.height, 0, 0, 0, true);
        }
        // Text, scroll bar and soft keys appear only once the zoom is done, which variant 1 is
        // from the start.
        if (step >= maxSteps) {
            int textX = originX;
            int textY = originY;
            int textColor;
            if (variant == 0) {
                textColor = 7812391;
            } else {
                textColor = 16187193;
            }
            game.drawTextLines(graphics, textX, textY, game.textLines, game.scrollState, textColor, true, (byte) 0);
            // The bar sits right of the text area, separated by scrollBarGap.
            int barX = textX + (contentWidth + game.scrollBarGap);
            game.drawScrollBar(graphics, barX, textY, game.scrollBarWidth, contentHeight, game.scrollState, 8421504, textColor, leftBounds, rightBounds);
            if (mode == 0) {
                // The left label index is -1 while lines remain below the page and 0 once the last
                // line is visible, matching onKey's refusal of the left key until then.
                if (game.scrollState[1] + game.scrollState[2] < game.scrollState[3]) {
                    game.drawSoftKeys(graphics, (byte) -1, (byte) 1, game.leftSoftKeyRect, game.rightSoftKeyRect, ready);
                } else {
                    game.drawSoftKeys(graphics, (byte) 0, (byte) 1, game.leftSoftKeyRect, game.rightSoftKeyRect, ready);
                }
            }
        }
    }

    public final void onKey(int keyCode, String keyName, int gameAction) {
        if (state == 0) {
            return;
        }
        // Variant 0 ignores keys while zooming.
        if (variant == 0 && step < maxSteps) {
            return;
        }
        // UP at the top and DOWN at the bottom do nothing here; any key other than UP and DOWN
        // closes the page without a callback.
        if (mode == 1) {
            if (gameAction == Canvas.UP) {
                if (game.scrollState[1] > 0) {
                    game.scrollState[1]--;
                    return;
                }
            } else if (gameAction == Canvas.DOWN) {
                if (game.scrollState[1] + game.scrollState[2] < game.scrollState[3]) {
                    game.scrollState[1]++;
                    return;
                }
            } else {
                setState(0);
            }
        } else if (gameAction == Canvas.UP) {
            if (game.scrollState[1] > 0) {
                game.scrollState[1]--;
                return;
            }
        } else if (gameAction == Canvas.DOWN) {
            if (game.scrollState[1] + game.scrollState[2] < game.scrollState[3]) {
                game.scrollState[1]++;
                return;
            }
        } else if (keyCode == game.leftSoftKey || keyCode == game.rightSoftKey) {
            // confirming is only allowed once the last line has been shown
            if (keyCode == game.leftSoftKey && game.scrollState[1] + game.scrollState[2] < game.scrollState[3]) {
                return;
            }
            // The page is closed before reporting, so the receiving screen already sees it closed.
            setState(0);
            int result = keyCode == game.leftSoftKey ? 0 : 1;
            game.screens[previousScreen].onDialogResult(result);
        }
    }

    /**
     * In mode 1 every tap becomes the left soft key, which onKey's mode 1 branch treats as a
     * close. In mode 0, a tap in the right box gives -1002 and one in the left box gives -1001,
     * the right box winning on overlap, and the result becomes the fallback argument of
     * pointerToKey.
     */
    public final int pointerTarget(int x, int y) {
        int action = -1000;
        if (mode == 1) {
            action = game.leftSoftKey;
        } else {
            if (x >= leftBounds[0] && x <= leftBounds[0] + leftBounds[2] && y >= leftBounds[1] && y <= leftBounds[1] + leftBounds[3] && leftBounds[0] >= 0 && leftBounds[1] >= 0) {
                action = -1001;
            }
            if (x >= rightBounds[0] && x <= rightBounds[0] + rightBounds[2] && y >= rightBounds[1] && y <= rightBounds[1] + rightBounds[3] && rightBounds[0] >= 0 && rightBounds[1] >= 0) {
                action = -1002;
            }
            action = game.pointerToKey(x, y, action);
        }
        return action;
    }

    /**
     * step stops at maxSteps and stays there until setState(0) resets it.
     */
    public final void animate() {
        if (step < maxSteps) {
            step++;
        }
    }
}
