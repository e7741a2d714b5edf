/*
 * A modal four-item menu drawn over a tiled pause background. open sizes and centres a panel from
 * the icon and item frame sizes. render first unfolds the panel over several frames, then draws
 * the items with a pair of icons around the selected one, while onKey or pointerTarget move or
 * confirm the selection. animate advances the unfold counter and switches to the interactive
 * phase, so it has to be called each frame alongside render. Confirming or cancelling closes the
 * menu and reports the chosen index, or -1, to onMenuResult of the screen that was current when
 * open ran.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import mtime.game.GameCanvas;
import mtime.game.GameTexts;
import mtime.game.Screen;

public final class ChoiceMenuView extends Screen {
    /**
     * Zero means closed, and render and onKey then return at once; open sets it to 1.
     */
    public int state;
    /**
     * One {x, y, width, height} box per item, all -1 until the first interactive render fills
     * them; pointerTarget skips boxes with a negative x or y.
     */
    private int[][] itemBounds;
    private ImageFrames itemTemplate;
    private ImageFrames selectionTemplate;
    private Image icon;
    private byte itemCount;
    /**
     * Counts unfold frames while phase is 0 and cycles 0..5 afterwards; every selection move or
     * tap resets it to 0.
     */
    private byte frameTick;
    /**
     * 0 while the panel unfolds, 1 once it accepts input.
     */
    private byte phase;
    private byte maxFrames;
    private int offsetX;
    private int offsetY;
    private int boxWidth;
    private int boxHeight;
    private int selectedIndex;

    /**
     * Sets a provisional centred square seven font heights per side, which open recomputes;
     * screenId is fixed at -1 whatever id is passed.
     */
    public ChoiceMenuView(GameCanvas _game, Graphics _graphics, byte _screenID) {
        state = 0;
        itemBounds = null;
        itemTemplate = null;
        selectionTemplate = null;
        icon = null;
        itemCount = 0;
        frameTick = 0;
        phase = 0;
        maxFrames = 4;
        offsetX = 0;
        offsetY = 0;
        boxWidth = 0;
        boxHeight = 0;
        selectedIndex = 0;
        game = _game;
        graphics = _graphics;
        screenId = -1;
        boxWidth = game.fontHeights[0] * 7;
        boxHeight = game.fontHeights[0] * 7;
        // Subtraction binds tighter than the shift, so this is (width - boxWidth) / 2, e.g. (240 -
        // 84) >> 1 = 78.
        offsetX = game.width - boxWidth >> 1;
        offsetY = game.height - boxHeight >> 1;
    }

    /**
     * Must run before the first render, which dereferences the templates and icon stored here; the
     * current screen is remembered as the receiver of the result.
     */
    public final void open(ImageFrames itemTemplate, ImageFrames selectionTemplate, Image icon) {
        graphics = GameCanvas.bufferGraphics;
        previousScreen = game.currentScreen;
        this.itemTemplate = itemTemplate;
        this.selectionTemplate = selectionTemplate;
        this.icon = icon;
        selectedIndex = 0;
        setState(1);
        // Wide enough for the icon pair plus one font height of margin.
        boxWidth = (icon.getWidth() << 1) + game.fontHeights[0];
        itemCount = 4;
        // Each row takes the item frame height plus half a font height, with one and a half font
        // heights of padding in total; e.g. item height 20 and font 12 give (20 + 6) * 4 + 6 * 3 =
        // 122.
        boxHeight = (itemTemplate.position[1] + (game.fontHeights[0] >> 1)) * itemCount + (game.fontHeights[0] >> 1) * 3;
        offsetX = game.width - boxWidth >> 1;
        offsetY = game.height - boxHeight >> 1;
        // Reset to -1 so render records the boxes again for the new layout.
        itemBounds = new int[itemCount][4];
        for (byte b = 0; b < itemCount; b++) {
            for (byte b2 = 0; b2 < 4; b2++) {
                itemBounds[b][b2] = -1;
            }
        }
        for (byte b = 0; b < 4; b++) {
            game.leftSoftKeyRect[b] = -1;
            game.rightSoftKeyRect[b] = -1;
        }
        // Restarts the unfold from an empty panel.
        frameTick = 0;
        phase = 0;
        System.gc();
    }

    /**
     * State 0 drops the templates, icon and hit boxes so they can be collected.
     */
    public final void setState(int state) {
        this.state = state;
        if (state == 0) {
            itemBounds = null;
            itemTemplate = null;
            selectionTemplate = null;
            icon = null;
            frameTick = 0;
            phase = 0;
        }
        System.gc();
    }

    public final void render() {
        if (state == 0) {
            return;
        }
        game.tileImage(graphics, 0, 0, game.width, game.height, game.pauseBgImage);
        if (phase == 0) {
            // opening animation: the panel unfolds vertically
            int x = offsetX;
            // Keeps the growing panel vertically centred: with boxHeight 120 at frameTick 1 the
            // height is 30 and the top sits 15 * 3 = 45 below offsetY, which equals (120 - 30) /
            // 2; at frameTick 4 it fills the whole box.
            int y = offsetY + (boxHeight >> 1 >> 2) * (maxFrames - frameTick);
            int w = boxWidth;
            int h = boxHeight / maxFrames * frameTick;
            game.drawPanel(graphics, x, y, w, h, 16118445, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1);
        } else {
            game.drawPanel(graphics, offsetX, offsetY, boxWidth, boxHeight, 16118445, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1);
            // Left edge that centres the selection cell in the panel; cellH is the y of the first
            // row, one font height below the panel top.
            int cellW = offsetX + (boxWidth - selectionTemplate.position[0] >> 1);
            int cellH = offsetY + game.fontHeights[0];
            for (byte b = 0; b < itemCount; b++) {
                // Rows use the same pitch as the height computed in open.
                int cellY = cellH + b * (itemTemplate.position[1] + (game.fontHeights[0] >> 1));
                // Boxes are recorded only once per open, on the first interactive frame, because
                // the layout stays fixed until open runs again.
                if (itemBounds[b][0] == -1) {
                    itemBounds[b][0] = cellW;
                    itemBounds[b][1] = cellY;
                    itemBounds[b][2] = selectionTemplate.position[0];
                    itemBounds[b][3] = selectionTemplate.position[1];
                }
                // Centres the item frame inside the larger selection cell.
                int x = cellW + (selectionTemplate.position[0] - itemTemplate.position[0] >> 1);
                int y = cellY + (selectionTemplate.position[1] - itemTemplate.position[1] >> 1);
                game.drawFrame(graphics, itemTemplate, GameTexts.menuItems[b], x, y, false, 0);
                if (b == selectedIndex) {
                    // selection marker: icon on the left, mirrored copy on the right
                    int iconX = x + (itemTemplate.position[0] >> 1) - icon.getWidth();
                    int iconY = y + (itemTemplate.position[1] - icon.getHeight() >> 1);
                    graphics.drawImage(icon, iconX, iconY, 20);
                    graphics.drawRegion(icon, 0, 0, icon.getWidth(), icon.getHeight(), 2, iconX + icon.getWidth(), iconY, 20);
                }
            }
            game.drawSoftKeys(graphics, (byte) 0, (byte) 2, game.leftSoftKeyRect, game.rightSoftKeyRect, true);
        }
    }

    /**
     * Keys are ignored until the unfold finishes. UP and DOWN wrap around, e.g. UP at index 0 goes
     * to 3.
     */
    public final void onKey(int keyCode, String keyName, int gameAction) {
        if (state == 0) {
            return;
        }
        if (phase == 0) {
            return;
        }
        if (gameAction == Canvas.UP) {
            if (selectedIndex <= 0) {
                selectedIndex = itemCount - 1;
            } else {
                selectedIndex--;
            }
            frameTick = 0;
        } else if (gameAction == Canvas.DOWN) {
            if (selectedIndex >= itemCount - 1) {
                selectedIndex = 0;
            } else {
                selectedIndex++;
            }
            frameTick = 0;
        } else if (gameAction == Canvas.FIRE || keyCode == game.leftSoftKey) {
            // The menu is closed before the callback, so a callback that opens it again is not
            // undone afterwards.
            setState(0);
            game.screens[previousScreen].onMenuResult(selectedIndex);
        } else if (keyCode == game.rightSoftKey) {
            setState(0);
            // Cancel reports -1 instead of an index.
            selectedIndex = -1;
            game.screens[previousScreen].onMenuResult(selectedIndex);
        }
    }

    /**
     * Returns the left soft key when the selected item is tapped again. Otherwise it first moves
     * the selection to a newly tapped item, then returns what pointerToKey maps the point to,
     * passing -1000 as the fallback.
     */
    public final int pointerTarget(int x, int y) {
        for (byte b = 0; b < itemCount; b++) {
            // Edges are inclusive; the non-negative checks skip boxes that render has not filled
            // yet.
            if (x >= itemBounds[b][0] && x <= itemBounds[b][0] + itemBounds[b][2] && y >= itemBounds[b][1] && y <= itemBounds[b][1] + itemBounds[b][3] && itemBounds[b][0] >= 0 && itemBounds[b][1] >= 0) {
                // tapping the already selected item confirms it
                if (selectedIndex == b) {
                    frameTick = 0;
                    return game.leftSoftKey;
                }
                selectedIndex = b;
                frameTick = 0;
                break;
            }
        }
        return game.pointerToKey(x, y, -1000);
    }

    /**
     * While opening, frameTick runs 1..4 and the next call switches to phase 1, so the full panel
     * is shown for one frame before input is accepted.
     */
    public final void animate() {
        if (phase == 0) {
            if (frameTick < maxFrames) {
                frameTick++;
            } else {
                phase = 1;
                frameTick = 0;
            }
        } else {
            // render does not read the counter in this phase; it only cycles 0..5.
            frameTick++;
            if (frameTick > 5) {
                frameTick = 0;
            }
        }
    }
}
