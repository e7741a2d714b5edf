/*
 * Draws one frame of a block transition into screen.graphics per call, on a grid of 14 rows by 10
 * columns of 24-pixel black squares covering 240 by 336 pixels. Each row starts changing one frame
 * after the row above it, so a full wipe takes 26 calls. active, phase and the saved frame delay
 * carry state from call to call, so one instance drives one wipe at a time.
 */
package unnamed;

import mtime.game.GameCanvas;
import mtime.game.Screen;

/**
 * Covers the screen with a grid of black tiles; mode 0 shrinks the tiles,
 * any other mode grows them. step returns true once the wipe is finished.
 */
public final class TileWipe {
    /**
     * True from the first call of a wipe until the call that completes it.
     */
    private boolean active;
    /**
     * Frame delay applied to the screen while the wipe runs.
     */
    private short savedSpeed;
    /**
     * Screen frame delay from before the wipe, put back at the end.
     */
    private short savedValue;
    /**
     * Frame counter; row x starts changing once phase reaches x.
     */
    private byte phase;

    public TileWipe() {
        active = false;
        savedSpeed = 50;
        savedValue = 0;
        phase = 0;
    }

    /**
     * Call once per frame until it returns true. The first call overrides screen.frameDelay with 50 and
     * the last restores it.
     */
    public final boolean step(Screen screen, byte mode) {
        if (!active) {
            active = true;
            savedValue = screen.frameDelay;
            screen.frameDelay = savedSpeed;
            phase = 0;
        }
        boolean complete = false;
        if (mode == 0) {
            int tileX;
            int tileHeight;
            int tileSize;
            int startOffset;
            int offset;
            int x;
            int y;
            // Here x picks the row and y the column.
            for (tileX = 0, startOffset = 0, y = 0, tileHeight = 0, x = 0; x < 14; x++) {
                // A started row shrinks by 2 pixels per frame while staying centred in its cell:
                // at phase 5, row 2 is 18 pixels wide with a 3-pixel inset, and at phase - x = 12
                // it is gone.
                if (x <= phase) {
                    tileHeight = 24 - (phase - x << 1);
                    offset = phase - x;
                } else {
                    offset = 0;
                    tileHeight = 24;
                }
                tileSize = tileHeight;
                for (y = 0; y < 10; y++) {
                    tileX = y * 24 + offset;
                    startOffset = x * 24 + offset;
                    GameCanvas.fillRect(screen.graphics, tileX, startOffset, tileSize, tileHeight, 0, 0, 0, true);
                }
            }
            phase = (byte) (phase + 1);
            // The last row, 13, is empty at phase 25, so the wipe ends on the 26th call, when
            // phase becomes 26.
            if (phase - 14 == 12) {
                complete = true;
            }
        } else {
            int startX;
            int startY;
            int tileSize;
            int x;
            int y;
            // Only started rows are drawn; each square grows from 0 by 2 pixels per frame around
            // its cell centre, e.g. phase - x = 6 gives a 12-pixel square inset by 6, reaching the
            // full 24 at phase - x = 12.
            for (startX = 0, startY = 0, tileSize = 0, x = 0; x < 14 && x <= phase; x++) {
                tileSize = 24 - (12 - (phase - x) << 1);
                startY = x * 24 + 12 - (phase - x);
                for (y = 0; y < 10; y++) {
                    startX = y * 24 + 12 - (phase - x);
                    GameCanvas.fillRect(screen.graphics, startX, startY, tileSize, tileSize, 0, 0, 0, true);
                }
            }
            phase = (byte) (phase + 1);
            if (phase - 14 == 12) {
                complete = true;
            }
        }
        // Resetting phase and active lets the same instance start a new wipe on its next call.
        if (complete) {
            phase = 0;
            screen.frameDelay = savedValue;
            savedValue = 0;
            active = false;
        }
        return complete;
    }
}
