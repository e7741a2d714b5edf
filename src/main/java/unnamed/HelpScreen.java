/*
 * Shows help text as a scrollable, word-wrapped page with a scroll bar and a back soft key. enter
 * resets the layout rectangles and sizes the text area, render wraps the text into
 * canvas.textLines on its first call and then draws from canvas.scrollState, and onKey moves the
 * first visible line or returns to the screen that was current before enter. The lines and scroll
 * state live on the shared canvas, so enter must run before render.
 */
package unnamed;

import mtime.game.GameCanvas;
import mtime.game.GameTexts;
import mtime.game.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable help text; the text is split into lines lazily in render and cached in
 * canvas.textLines.
 */
public final class HelpScreen extends Screen {

    public int curPage = 0;
    private short itemWidth = 0;
    private short itemHeight = 0;
    private int[] leftUpRect = null;
    private int[] rightUpRect = null;

    public HelpScreen(GameCanvas gameCanvas, Graphics g, byte state) {
        canvas = gameCanvas;
        graphics = g;
        screenId = state;
    }

    public final void enter() {
        graphics = GameCanvas.bufferGraphics;
        previousScreen = canvas.currentScreen;
        canvas.currentScreen = screenId;
        // Clearing the cached lines forces render to re-split text for the current page.
        if (canvas.textLines != null) {
            canvas.textLines = null;
        }
        if (leftUpRect == null) {
            leftUpRect = new int[4];
            rightUpRect = new int[4];
        }
        // -1 marks a rectangle as not yet laid out; pointerTarget ignores rectangles with negative
        // origin.
        for (byte b = 0; b < 4; b++) {
            leftUpRect[b] = -1;
            rightUpRect[b] = -1;
            canvas.leftSoftKeyRect[b] = -1;
            canvas.rightSoftKeyRect[b] = -1;
        }
        curPage = 0;

        // Leaves a half-font margin on each side plus the scroll bar; e.g. width 240, font 16, bar
        // 6 and gap 4 give 240 - 16 - 10 = 214.
        itemWidth = (short) (canvas.width - canvas.fontHeights[0] - (canvas.scrollBarWidth + canvas.scrollBarGap)); // 公共项宽
        // One font height of padding and the bottom soft-key strip are taken from the screen
        // height.
        itemHeight = (short) (canvas.height - canvas.fontHeights[0] - canvas.bottomHeight); // 内容项高度
    }

    public final void render() {
        if (canvas.textLines == null) {
            String str = "";
            // Page 0 joins the first two help pages with two carriage returns between them, so
            // they wrap and scroll as one text.
            if (curPage == 0) {
                str = new StringBuffer().append(GameTexts.helpPages[curPage]).append("\r\r").append(GameTexts.helpPages[curPage + 1]).toString();
            } else {
                str = GameTexts.helpPages[curPage];
            }
            canvas.textLines = canvas.textLayout.wrapText(str, (byte) 0, itemWidth, true);
            // scrollState holds the total line count in 3, visible lines in 2, and the first
            // visible line in 1.
            canvas.scrollState[3] = canvas.textLines.size();
            // The visible line count rounds down, e.g. itemHeight 280 with a 16-pixel font gives
            // 17 lines.
            canvas.scrollState[2] = itemHeight / canvas.fontHeights[0];
            canvas.scrollState[1] = 0;
            canvas.scrollState[0] = 0;
            canvas.scrollState[4] = 0;
            canvas.scrollState[5] = itemWidth;
        }

        GameCanvas.fillRect(graphics, 0, 0, canvas.width, canvas.height, 0, 0, 0, true);

        int f1 = (canvas.fontHeights[0] >> 1); // 内容项x
        int f2 = 0;

        // Text shorter than the screen is centred vertically; e.g. 10 lines of 16 pixels on a
        // 320-pixel screen start at (320 - 160) / 2 = 80, and the scroll bar below shares that
        // top.
        if ((canvas.scrollState[3] * canvas.fontHeights[0]) < canvas.height) { // 阅读框内容文字居中

            f2 = (canvas.height - canvas.scrollState[3] * canvas.fontHeights[0]) >> 1;

            canvas.drawTextLines(graphics, f1, f2, canvas.textLines, canvas.scrollState, 0xf6ff39, true, (byte) 0);
        } else {
            f2 = canvas.fontHeights[0];
            canvas.drawTextLines(graphics, f1, f2, canvas.textLines, canvas.scrollState, 0xf6ff39, false, (byte) 0);
        }

        // The scroll bar sits at the right edge inside a half-font margin and spans the text
        // height; the arrow rectangles go to drawScrollBar with it.
        f1 = canvas.width - canvas.scrollBarWidth - (canvas.fontHeights[0] >> 1);
        canvas.drawScrollBar(graphics, f1, f2, canvas.scrollBarWidth, itemHeight, canvas.scrollState, 0x808080, 0xf6ff39, leftUpRect, rightUpRect);

        canvas.drawSoftKeys(graphics, (byte) -1, (byte) 2, null, canvas.rightSoftKeyRect, false);
    }

    public final void onKey(int keyCode, String keyName, int gameAction) {
        // Back drops the wrapped lines and the arrow rectangles; enter allocates the rectangles
        // again because they are then null.
        if (keyCode == canvas.rightSoftKey) {
            canvas.currentScreen = previousScreen;
            canvas.textLines = null;
            leftUpRect = null;
            rightUpRect = null;
            System.gc();
            return;
        }

        if (gameAction == Canvas.UP) {
            if (canvas.scrollState[1] > 0)
                canvas.scrollState[1]--;
        } else if (gameAction == Canvas.DOWN) {
            // Down stops once the last line is visible: with 30 lines and 17 visible, the first
            // visible line goes no further than 13.
            if (canvas.scrollState[1] + canvas.scrollState[2] < canvas.scrollState[3])
                canvas.scrollState[1]++;
        }
    }

    public final int pointerTarget(int x, int y) {
        // -1000 stands for no arrow hit, -1001 for the first rectangle and -1002 for the second,
        // with inclusive bounds and the second check winning where both match; pointerToKey gets
        // the code with the point.
        int result = -1000;
        if (x >= leftUpRect[0] && x <= leftUpRect[0] + leftUpRect[2]
                && y >= leftUpRect[1] && y <= leftUpRect[1] + leftUpRect[3]) {
            if (leftUpRect[0] < 0 || leftUpRect[1] < 0) {
            } else {
                result = -1001;
            }
        }
        if (x >= rightUpRect[0] && x <= rightUpRect[0] + rightUpRect[2]
                && y >= rightUpRect[1] && y <= rightUpRect[1] + rightUpRect[3]) {
            if (rightUpRect[0] < 0 || rightUpRect[1] < 0) {
            } else {
                result = -1002;
            }
        }
        return canvas.pointerToKey(x, y, result);
    }
}
