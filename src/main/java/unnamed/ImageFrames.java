package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Holder for an image, its frames and related values.
 */
public final class ImageFrames {
    public Image image = null;
    public int offsetX = 0;
    public int offsetY = 0;
    public int frameDelay = 0;
    public int[] position = new int[]{0, 0};
    public Image[] frames = null;

    /**
     * This drops every reference so the images can be collected. The fields stay null afterwards.
     */
    public final void release() {
        this.position = null;
        this.image = null;
        this.frames = null;
    }
}
