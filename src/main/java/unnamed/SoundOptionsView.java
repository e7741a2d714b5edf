/*
 * A volume and music on/off screen. enter makes it the current screen and resets the label hit
 * boxes. render draws five volume bars, two labels beside them and a centred question. onKey
 * changes game.volume or, on a soft key, switches music and returns to the previous screen. render
 * fills the two hit boxes on its first frame, and pointerTarget maps taps on them to -1001 and
 * -1002 in place of pointerToKey's result.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import mtime.game.GameCanvas;
import mtime.game.GameTexts;
import mtime.game.Screen;

public final class SoundOptionsView extends Screen {
    /**
     * Tap box {x, y, width, height} around volumeLabels[1], which is drawn right of the bars; -1
     * until render fills it.
     */
    private short[] leftBounds;
    /**
     * Tap box around volumeLabels[0], which is drawn left of the bars.
     */
    private short[] rightBounds;

    public SoundOptionsView(GameCanvas _game, Graphics _graphics, byte _screenID) {
        leftBounds = null;
        rightBounds = null;
        game = _game;
        graphics = _graphics;
        screenId = _screenID;
    }

    public final void enter() {
        graphics = GameCanvas.bufferGraphics;
        previousScreen = game.currentScreen;
        game.currentScreen = screenId;
        // Allocated once and reused; leaving the screen nulls them, so the next enter allocates
        // again.
        if (leftBounds == null) {
            leftBounds = new short[4];
            rightBounds = new short[4];
        }
        for (byte b = 0; b < 4; b++) {
            game.leftSoftKeyRect[b] = -1;
            game.rightSoftKeyRect[b] = -1;
            leftBounds[b] = -1;
            rightBounds[b] = -1;
        }
    }

    public final void render() {
        GameCanvas.fillRect(graphics, 0, 0, game.width, game.height, 0, 0, 0, true);
        // A y offset rather than a size, e.g. height 320 with font 12 gives (320 - 24 - 36) >> 1 =
        // 130, so the bars stand on y 160.
        int panelH = game.height - (game.fontHeights[0] << 1) - 6 - 30 >> 1;
        // Left x of the bar group, e.g. width 240 gives 85, and the five bars then span x 85 to
        // 155.
        int panelW = (game.width - 50 - 20) >> 1;
        int barBaseY = panelH + 30;
        // number of highlighted volume bars, one per 20 volume steps
        byte filled = (byte) (game.volume / 20 - 1);
        int barX = 0;
        for (byte b = 0; b < 5; b++) {
            barX = panelW + b * 15;
            // Bars grow by 5 pixels each from 10 to 30, with their bottoms aligned on barBaseY.
            short barTop = (short) (barBaseY - (10 + b * 5));
            int barColor = b <= filled ? 16187193 : 8421504;
            GameCanvas.fillRect(graphics, barX, barTop, 10, (short) (10 + b * 5), barColor, 0, 0, true);
        }
        int labelY = barBaseY + 2;
        // Starts at the right edge of the last bar.
        int labelX = barX + 10;
        game.textLayout.drawText(graphics, GameTexts.volumeLabels[1], labelX, labelY, 16187193);
        // Each box pads its text by one font height on every side and is three font heights tall.
        if (leftBounds[0] == -1) {
            leftBounds[0] = (short) (labelX - game.fontHeights[0]);
            leftBounds[1] = (short) (labelY - game.fontHeights[0]);
            leftBounds[2] = (short) (game.textLayout.getTextWidth(GameTexts.volumeLabels[1]) + (game.fontHeights[0] << 1));
            leftBounds[3] = (short) (game.fontHeights[0] * 3);
        }
        // Right-aligned so the text ends where the first bar starts.
        int rightLabelX = panelW - game.textLayout.getTextWidth(GameTexts.volumeLabels[0]);
        game.textLayout.drawText(graphics, GameTexts.volumeLabels[0], rightLabelX, labelY, 16187193);
        if (rightBounds[0] == -1) {
            rightBounds[0] = (short) (rightLabelX - game.fontHeights[0]);
            rightBounds[1] = (short) (labelY - game.fontHeights[0]);
            rightBounds[2] = (short) (game.textLayout.getTextWidth(GameTexts.volumeLabels[0]) + (game.fontHeights[0] << 1));
            rightBounds[3] = (short) (game.fontHeights[0] * 3);
        }
        // Centred horizontally, one line below the labels.
        int questionX = game.width - game.textLayout.getTextWidth("\u5f00\u542f\u97f3\u4e50\uff1f") >> 1;
        int questionY = labelY + game.fontHeights[0] + 2;
        game.textLayout.drawText(graphics, "\u5f00\u542f\u97f3\u4e50\uff1f", questionX, questionY, 16187193);
        game.drawSoftKeys(graphics, (byte) 0, (byte) 1, game.leftSoftKeyRect, game.rightSoftKeyRect, false);
    }

    public final void onKey(int keyCode, String keyName, int gameAction) {
        // UP and RIGHT raise volume, DOWN and LEFT lower it; confirm turns music on, cancel turns
        // it off, and both return to the previous screen.
        if (gameAction != Canvas.UP && gameAction != Canvas.RIGHT) {
            if (gameAction != Canvas.DOWN && gameAction != Canvas.LEFT) {
                if (keyCode == game.leftSoftKey || keyCode == game.rightSoftKey) {
                    if (keyCode == game.leftSoftKey) {
                        if (!game.musicEnabled) {
                            game.musicEnabled = true;
                            // Track 1 is played when the previous screen id is 4, track 0
                            // otherwise; nothing restarts if music was already on.
                            if (previousScreen != 4) {
                                game.playMusic((byte) 0);
                            } else {
                                game.playMusic((byte) 1);
                            }
                        }
                    } else if (keyCode == game.rightSoftKey && game.musicEnabled) {
                        game.musicEnabled = false;
                        game.stopMusic(false);
                    }
                    game.currentScreen = previousScreen;
                    // Nulling the boxes makes the next enter allocate fresh ones.
                    leftBounds = null;
                    rightBounds = null;
                    System.gc();
                }
            } else {
                // Steps of 20 keep a multiple of 20 within 0..100; applyVolume runs even when the
                // limit blocked the change.
                if (game.volume > 0) {
                    game.volume -= 20;
                }
                game.applyVolume();
            }
        } else {
            if (game.volume < 100) {
                game.volume += 20;
            }
            game.applyVolume();
        }
    }

    /**
     * The right label box is tested last, so it wins where the boxes overlap; unset boxes fail the
     * non-negative checks and leave pointerToKey's result.
     */
    public final int pointerTarget(int x, int y) {
        int action = game.pointerToKey(x, y, -1000);
        if (x >= leftBounds[0] && x <= leftBounds[0] + leftBounds[2] && y >= leftBounds[1] && y <= leftBounds[1] + leftBounds[3] && leftBounds[0] >= 0 && leftBounds[1] >= 0) {
            action = -1001;
        }
        if (x >= rightBounds[0] && x <= rightBounds[0] + rightBounds[2] && y >= rightBounds[1] && y <= rightBounds[1] + rightBounds[3] && rightBounds[0] >= 0 && rightBounds[1] >= 0) {
            action = -1002;
        }
        return action;
    }
}
