/*
 * Gallery screen that loads and shows one picture per stage, with arrows to page through them.
 * load fetches the images for canvas.pictureIndex according to canvas.stageProgress, render shows
 * a loading frame in state 0 and the picture with moving arrows in state 1, and animate drives
 * both the redraw flag and the arrow phase. Paging in onKey resets state and counter and calls
 * load before returning, so the next frames show loading again; the back key releases images and
 * rectangles before constructing a LoadTask for the previous screen.
 */
package unnamed;

import mtime.game.GameCanvas;
import mtime.game.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PictureScreen extends Screen {

    /**
     * 0 while loading, when keys are ignored; 1 while the picture is shown.
     */
    private byte state = 0;
    /**
     * In state 0 a flag set to 1 once the page indicator is drawn; in state 1 the arrow phase,
     * cycled 0 to 4 by animate.
     */
    private int counter = 0;
    /**
     * 0 until the intro message has been shown after enter, then 1; also passed to drawLoading.
     */
    private byte step = 0;
    /**
     * fullImage comes from /picture/0.png and curImage from GameCanvas.loadPicture for the current
     * stage; which of them exist depends on that stage's progress.
     */
    private Image fullImage = null;
    private Image curImage = null;
    private Image scrollImage = null;
    /**
     * Touch areas for the two arrows, filled on the first state-1 frame; -1 in slot 0 means not
     * yet laid out.
     */
    private int[] leftRect = null;
    private int[] rightRect = null;

    public PictureScreen(GameCanvas gameCanvas, Graphics g, byte stateId) {
        canvas = gameCanvas;
        graphics = g;
        this.screenId = stateId;
    }

    /**
     * 加载图片
     */
    public final void load() {
        try {
            canvas.loadProgress = 2;
            // Releases the previous picture's images and requests collection before new ones are
            // loaded.
            if (fullImage != null || curImage != null) {
                fullImage = null;
                curImage = null;
                Runtime.getRuntime().gc();
            }
            canvas.loadProgress = 2;
            Thread.sleep(100);

            // Stage progress picks what to load: 0 or less needs only the full image, 6 only the
            // stage picture, and any other value both, for the partial reveal in render.
            if (canvas.stageProgress[canvas.pictureIndex] <= 0) {
                fullImage = Image.createImage("/picture/0.png");
                canvas.loadProgress = 2;
            } else {
                if (canvas.stageProgress[canvas.pictureIndex] == 6) { // 已有完整碎片
                    curImage = GameCanvas.loadPicture(0, canvas.pictureIndex);
                    canvas.loadProgress = 2;
                } else {
                    curImage = GameCanvas.loadPicture(0, canvas.pictureIndex);
                    canvas.loadProgress = 2;
                    Thread.sleep(200);
                    fullImage = Image.createImage("/picture/0.png");
                    canvas.loadProgress = 2;
                }
            }
            // The arrow image is loaded once and kept across pictures until the back key clears
            // it.
            if (scrollImage == null) {
                scrollImage = Image.createImage("/picture/menu_pointer.png");
                canvas.loadProgress += 3;
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // loadProgress ends at 100 whether or not loading threw.
        canvas.loadProgress = 100;
    }

    public final void enter() {
        graphics = GameCanvas.bufferGraphics;
        // Fresh rectangles on every enter, so the arrow hit areas are laid out again on the first
        // state-1 frame.
        leftRect = new int[4];
        rightRect = new int[4];
        for (byte b = 0; b < 4; b++) {
            canvas.leftSoftKeyRect[b] = -1;
            canvas.rightSoftKeyRect[b] = -1;
            leftRect[b] = -1;
            rightRect[b] = -1;
        }
        // The gallery always opens on the first picture with the intro message pending.
        canvas.pictureIndex = 0;
        step = 0;

        previousScreen = canvas.currentScreen;
        canvas.currentScreen = screenId;
    }

    public final void render() {
        String str = "";

        if (state == 0) {
            // When drawLoading reports completion the screen switches to showing the picture; the
            // intro message box is shown only on the first completion after enter.
            if (canvas.drawLoading(graphics, frameDelay, step)) {
                state = 1;
                if (step == 0) {
                    str = "游戏里除了可以享受数独的游戏乐趣之外，还可以收集美女的图片噢！只要你完成每一个场景任务，就可获得一张！";
                    canvas.messageBox.show(str, 1, 0);
                    step = 1;
                }
            }
            if (counter == 0) {
                // Drawn once per load: the 1-based index over a fixed total of 5, centred in a
                // panel padded by 2 pixels, e.g. pictureIndex 2 shows " 3 / 5 ".
                if (step == 1) {
                    counter = 1;
                    str = new StringBuffer().append(" ").append(canvas.pictureIndex + 1).append(" / ").append(5).append(" ").toString();
                    int p4 = canvas.textLayout.getTextWidth(str);
                    int f1 = (canvas.width - p4) >> 1;
                    int f2 = (canvas.height - canvas.fontHeights[0]) >> 1;

                    canvas.drawPanel(graphics, f1 - 2, f2 - 2, p4 + 4, canvas.fontHeights[0] + 4, 0, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 0);
                    canvas.textLayout.drawText(graphics, str, f1, f2, 0xf6ff39);
                }
            }
        } else if (state == 1) {
            GameCanvas.fillRect(graphics, 0, 0, canvas.width, canvas.height, 0, 0, 0, true);
            if (canvas.stageProgress[canvas.pictureIndex] <= 0) {
                int f1 = (canvas.width - fullImage.getWidth()) >> 1;
                int f2 = (canvas.height - fullImage.getHeight()) >> 1;
                graphics.drawImage(fullImage, f1, f2, Graphics.LEFT | Graphics.TOP);
            } else {
                if (canvas.stageProgress[canvas.pictureIndex] == 6) {
                    int f1 = (canvas.width - curImage.getWidth()) >> 1;
                    int f2 = (canvas.height - curImage.getHeight()) >> 1;
                    graphics.drawImage(curImage, f1, f2, Graphics.LEFT | Graphics.TOP);
                } else {
                    int f1 = (canvas.width - fullImage.getWidth()) >> 1;
                    int f2 = (canvas.height - fullImage.getHeight()) >> 1;
                    // Partial reveal: the top progress sixths show the stage picture, the rest the
                    // full image; e.g. height 240 and progress 2 give clipHeight 40 and nH 80, so
                    // rows 0-79 show curImage and 80-239 fullImage.
                    int clipHeight = fullImage.getHeight() / 6;
                    int nH = canvas.stageProgress[canvas.pictureIndex] * clipHeight;
                    graphics.setClip(f1, f2, fullImage.getWidth(), nH);
                    // The stage picture is centred on the screen, which lines up with the clip box
                    // only when both images have the same size.
                    graphics.drawImage(curImage, (canvas.width) >> 1, (canvas.height) >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setClip(0, 0, canvas.width, canvas.height);
                    graphics.setClip(f1, f2 + nH, fullImage.getWidth(), fullImage.getHeight() - nH);
                    graphics.drawImage(fullImage, f1, f2, Graphics.LEFT | Graphics.TOP);
                    // Restoring the full clip keeps the arrows and soft keys drawn below from
                    // being cut off.
                    graphics.setClip(0, 0, canvas.width, canvas.height);
                }
            }
            // counter cycles 0 to 4 in animate; mapping 2 to 1 makes the arrows shift back and forth,
            // giving a blinking offset.
            int tmp = counter;
            if (counter == 2) {
                tmp = 1;
            }
            // The left arrow slides with the phase: for a 30-pixel image, phases 0 to 4 give x =
            // 30, 20, 20, 0, -10.
            int P4 = (3 - tmp) * scrollImage.getWidth() / 3;
            int nY = (canvas.height - scrollImage.getHeight()) >> 1;

            graphics.drawImage(scrollImage, P4, nY, Graphics.LEFT | Graphics.TOP);
            // The hit area is recorded once, two image widths wide from the left edge, which
            // covers the arrow's on-screen travel.
            if (leftRect[0] == -1) {
                leftRect[0] = 0;
                leftRect[1] = (short) (nY);
                leftRect[2] = (short) (scrollImage.getWidth() << 1);
                leftRect[3] = (short) (scrollImage.getHeight());
            }

            // The right arrow is the mirrored image moving the opposite way: with width 240 and a
            // 30-pixel image, x runs 180, 190, 190, 210, 220.
            P4 = canvas.width - (scrollImage.getWidth() << 1) + tmp * scrollImage.getWidth() / 3;
            graphics.drawRegion(scrollImage, 0, 0, scrollImage.getWidth(), scrollImage.getHeight(), Sprite.TRANS_MIRROR, P4, nY, Graphics.LEFT | Graphics.TOP);
            if (rightRect[0] == -1) {
                rightRect[0] = (short) (canvas.width - (scrollImage.getWidth() << 1));
                rightRect[1] = (short) (nY);
                rightRect[2] = (short) (scrollImage.getWidth() << 1);
                rightRect[3] = (short) (scrollImage.getHeight());
            }
            canvas.drawSoftKeys(graphics, (byte) -1, (byte) 2, null, canvas.rightSoftKeyRect, false);
        }
    }

    public final void onKey(int keyCode, String keyName, int gameAction) {
        if (state == 0) {
        } else if (state == 1) {
            // UP and LEFT step back and RIGHT and DOWN step forward, wrapping at both ends of
            // stageProgress.
            if (gameAction == Canvas.LEFT || gameAction == Canvas.UP) {
                if (canvas.pictureIndex <= 0) {
                    canvas.pictureIndex = (short) (canvas.stageProgress.length - 1);
                } else {
                    canvas.pictureIndex--;
                }
                // State 0 with counter 0 makes render show loading and then the page indicator for
                // the new picture.
                state = 0;
                counter = 0;
                this.load();
            } else if (gameAction == Canvas.RIGHT || gameAction == Canvas.DOWN) {
                if (canvas.pictureIndex >= canvas.stageProgress.length - 1) {
                    canvas.pictureIndex = 0;
                } else {
                    canvas.pictureIndex++;
                }
                state = 0;
                counter = 0;
                load();
            } else if (keyCode == canvas.rightSoftKey) {
                // The previous screen is entered first; this screen's images, rectangles, index
                // and state are then cleared, and enter allocates new rectangles on the next
                // visit.
                canvas.screens[previousScreen].enter();
                // 释放资源
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                fullImage = null;
                curImage = null;
                scrollImage = null;
                canvas.pictureIndex = 0;
                leftRect = null;
                rightRect = null;
                counter = 0;
                state = 0;
                System.gc();

                // The LoadTask is constructed only after this screen's resources are released.
                new LoadTask(canvas, previousScreen);
            }
        }
    }

    public final int pointerTarget(int x, int y) {
        int result = -1000;
        // pointerToKey answers first and an arrow hit then replaces its result: -1003 for the left
        // arrow, -1004 for the right, the right winning where both match.
        result = canvas.pointerToKey(x, y, result);

        if (x >= leftRect[0] && x <= leftRect[0] + leftRect[2]
                && y >= leftRect[1] && y <= leftRect[1] + leftRect[3]) {
            if (leftRect[0] < 0 || leftRect[1] < 0) {
            } else {
                result = -1003;
            }
        }
        if (x >= rightRect[0] && x <= rightRect[0] + rightRect[2]
                && y >= rightRect[1] && y <= rightRect[1] + rightRect[3]) {
            if (rightRect[0] < 0 || rightRect[1] < 0) {
            } else {
                result = -1004;
            }
        }
        return result;
    }

    public final void animate() {
        // A redraw is requested on every tick, in both states.
        canvas.needsRender = true;

        if (state == 1) { // 闪烁画面
            // The counter reaches 4 and then wraps to 0, giving five phases.
            if (counter > 3) {
                counter = 0;
            } else {
                counter++;
            }
        }
    }
}
