/*
 * Runs the game's display, input and shared services. Every screen and overlay draws into one
 * 240x320 off-screen image through the static bufferGraphics. drawFrame renders the current
 * screen, then any open choice menu and message box on top, and paint only copies that image to
 * the display. Keys and taps go to a single receiver: the open message box first, then the open
 * menu, then the current screen. The class also holds shared drawing helpers, MIDI music through
 * one player at a time, SMS sending on a separate thread, and the values the MIDlet reads from its
 * descriptor.
 */
package mtime.game;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.ChoiceMenuView;
import unnamed.GameLoop;
import unnamed.HelpScreen;
import unnamed.ImageFrames;
import unnamed.LevelMapScreen;
import unnamed.PictureScreen;
import unnamed.RankUploadScreen;
import unnamed.SoundOptionsView;
import unnamed.SplashScreen;
import unnamed.SplashScreen2;
import unnamed.StartScreen;
import unnamed.SudokuScreen;
import unnamed.TextLayout;
import unnamed.TileWipe;
import unnamed.TransitionView;

/**
 * The game's canvas: a 240x320 back buffer that the current screen draws into, the views laid
 * over it, key and pointer dispatch, shared drawing helpers, music, SMS and the saved values.
 */
public final class GameCanvas extends Canvas {
   /**
    * Static and set by each constructor, so it always points at the most recently built canvas's
    * buffer; every screen is handed this same object.
    */
   public static Graphics bufferGraphics = null;
   /**
    * Off-screen image that drawFrame fills; paint copies it to the display whole.
    */
   private Image buffer = null;
   /**
    * The one playing or paused music player, or null when music is off or creating it failed.
    */
   private Player player = null;
   private Random rand = new Random();

   public MIDlet midlet = null;
   /**
    * Indexed by screen id: the constructor builds each screen at the index equal to the id it is
    * given, so currentScreen can index this array directly.
    */
   public Screen[] screens = null;
   public byte currentScreen = 0;
   /**
    * The two overlays count as open while their state is not 0; the negative ids keep them apart
    * from the screen indices 0 to 8.
    */
   public ChoiceMenuView choiceMenu = null;
   public TransitionView messageBox = null;
   public TileWipe tileWipe = null;
   public TextLayout textLayout = null;
   /**
    * running is cleared by exitGame and by the MIDlet's destroyApp; paused is set and cleared by
    * pauseApp and startApp.
    */
   public boolean running = true;
   public boolean paused = false;
   /**
    * Written only by changeState; the switch itself happens elsewhere.
    */
   public boolean switchPending = false;
   public byte switchTarget = 0;

   /**
    * The logical size, matching the buffer; every layout in this class is measured against it.
    */
   public int width = 240;
   public int height = 320;
   /**
    * Subtracted from pointer coordinates before a screen sees them, so screens work in buffer
    * coordinates.
    */
   public short offsetX = 0;
   public short offsetY = 0;
   /**
    * Both entries hold the same measured height of text style 0.
    */
   public byte[] fontHeights = new byte[2];
   public int scrollBarWidth = 6;
   public int scrollBarGap = 4;
   public int bottomHeight = 0;
   public Vector textLines = null;
   /**
    * Slots read here: 1 is the first visible line, 2 the number of lines that fit, 3 the total
    * number of lines, and 5 the width used for centring.
    */
   public int[] scrollState = new int[6];
   /**
    * An x of -1 means the rectangle is not laid out yet; inRect never matches it, and drawSoftKeys
    * fills it on the first draw only.
    */
   public int[] leftSoftKeyRect = new int[] {-1, -1, -1, -1};
   public int[] rightSoftKeyRect = new int[] {-1, -1, -1, -1};
   /**
    * mapKeyCode turns -21 and -22 into these two codes.
    */
   public int leftSoftKey = -6;
   public int rightSoftKey = -7;
   public boolean busy = false;
   public int loadProgress = 0;
   public int elapsed = 0;
   public boolean needsRender = false;
   public Image menuCache = null;
   public byte metricsReady = 0;
   public int layoutY = 0;
   public byte cheatKeyCount = 0;
   public byte introShown = 0;

   public Image coverImage = null;
   public Image bottomImage = null;
   public int bottomState = 0;
   public Image pauseBgImage = null;
   public ImageFrames smallMenuSprite = null;
   public ImageFrames tipFrameSprite = null;

   public int tryCount = -1;
   public int newGame = 0;
   public int[] stageProgress = null;
   public int[] levelScores = null;
   public int worldIndex = 0;
   public int selectedLevel = 0;
   public short pictureIndex = 0;

   public boolean musicEnabled = false;
   public int volume = 60;

   public String[][] smsTarget = null;
   public String[] uploadParams = null;
   public String accountId = null;
   public String sessionId = null;
   public String platformUrl = null;

   /**
    * Order matters: the buffer and its Graphics must exist before the screens and overlays are
    * built, because each one keeps a reference to bufferGraphics.
    */
   public GameCanvas(MIDlet midlet) {
      this.midlet = midlet;
      setFullScreenMode(true);
      buffer = Image.createImage(240, 320);
      bufferGraphics = buffer.getGraphics();
      textLayout = new TextLayout();
      // The text height is measured once here; the soft keys, loading text and line spacing all
      // use it.
      fontHeights[0] = (byte) textLayout.measureHeight((byte) 0);
      fontHeights[1] = fontHeights[0];
      screens = new Screen[] {
         new SplashScreen2(this, bufferGraphics, (byte) 0), new SoundOptionsView(this, bufferGraphics, (byte) 1),
         new StartScreen(this, bufferGraphics, (byte) 2), new HelpScreen(this, bufferGraphics, (byte) 3),
         new SudokuScreen(this, bufferGraphics, (byte) 4), new PictureScreen(this, bufferGraphics, (byte) 5),
         new LevelMapScreen(this, bufferGraphics, (byte) 6), new SplashScreen(this, bufferGraphics, (byte) 7),
         new RankUploadScreen(this, bufferGraphics, (byte) 8)};
      choiceMenu = new ChoiceMenuView(this, bufferGraphics, (byte) -1);
      messageBox = new TransitionView(this, bufferGraphics, (byte) -2);
      tileWipe = new TileWipe();
      // Built last, so every screen and overlay already exists when it receives this canvas.
      new GameLoop(this);
   }

   /** One frame: the current screen, then the open overlays, then onto the display. */
   public void drawFrame() {
      // The overlays are drawn after the screen so they cover it, and the message box is drawn
      // last so it sits above an open menu.
      screens[currentScreen].render();
      if (choiceMenu.state != 0) {
         choiceMenu.render();
      }
      if (messageBox.state != 0) {
         messageBox.render();
      }
      flush(bufferGraphics, true);
   }

   protected void paint(Graphics g) {
      g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * repaint only schedules paint; with now set, serviceRepaints waits until paint has run, so the
    * next frame does not start drawing into the buffer while it is still being copied.
    */
   public void flush(Graphics g, boolean now) {
      repaint();
      if (now) {
         serviceRepaints();
      }
   }

   /** The open message box gets input first, then the open menu, then the current screen. */
   private Screen receiver() {
      if (messageBox.state != 0) {
         return messageBox;
      }
      return choiceMenu.state != 0 ? choiceMenu : screens[currentScreen];
   }

   /**
    * Game action 0 means none. It stays 0 for digits, '*' and '#', and also when getGameAction
    * rejects a code it has no mapping for. The name argument is always null.
    */
   protected void keyPressed(int keyCode) {
      int action = 0;
      // Digits, '*' and '#' stay keys: the emulator would report '2' as UP and so on.
      if ((keyCode < '0' || keyCode > '9') && keyCode != '*' && keyCode != '#') {
         try {
            action = getGameAction(keyCode);
         } catch (Exception e) {
         }
      }
      receiver().onKey(keyCode, null, action);
   }

   protected void pointerPressed(int x, int y) {
      Screen target = receiver();
      // The receiver answers -1000 to ignore the tap, -1001 to -1005 for a direction or fire, or a
      // key code.
      int key = target.pointerTarget(x - offsetX, y - offsetY);
      if (key == -1000) {
         return;
      }
      int[] actions = {UP, DOWN, LEFT, RIGHT, FIRE};
      // -1001 to -1005 map in order to UP, DOWN, LEFT, RIGHT, FIRE. For example, -1003 gives
      // actions[2], LEFT, and is delivered with key code 0.
      if (key <= -1001 && key >= -1005) {
         target.onKey(0, null, actions[-1001 - key]);
      } else {
         // Any other answer counts as a real key press and goes through the same filtering and
         // routing as keyPressed.
         keyPressed(key);
      }
   }

   public int mapKeyCode(int keyCode) {
      if (keyCode == -21) {
         return leftSoftKey;
      }
      return keyCode == -22 ? rightSoftKey : keyCode;
   }

   /** The soft key whose label rectangle holds the point, else fallback. */
   public int pointerToKey(int x, int y, int fallback) {
      if (inRect(leftSoftKeyRect, x, y)) {
         return leftSoftKey;
      }
      return inRect(rightSoftKeyRect, x, y) ? rightSoftKey : fallback;
   }

   /**
    * Edges are inclusive: a rectangle {0, 300, 40, 20} holds x from 0 to 40 and y from 300 to 320.
    */
   private static boolean inRect(int[] r, int x, int y) {
      return r[0] != -1 && x >= r[0] && x <= r[0] + r[2] && y >= r[1] && y <= r[1] + r[3];
   }

   private static void setRect(int[] r, int x, int y, int w, int h) {
      r[0] = x;
      r[1] = y;
      r[2] = w;
      r[3] = h;
   }

   /** Soft key labels from the frames of smallMenuSprite (-1: none) in the bottom corners. */
   public void drawSoftKeys(Graphics g, byte left, byte right, int[] leftRect, int[] rightRect, boolean cover) {
      int w = smallMenuSprite.position[0];
      int h = smallMenuSprite.position[1];
      if (left >= 0) {
         if (cover) {
            fillRect(g, 0, height - h, w, h, 0, 0, 0, true);
         }
         drawFrame(g, smallMenuSprite, left, 0, height - h, false, 0);
         if (leftRect != null && leftRect[0] == -1) {
            setRect(leftRect, 0, height - h, w, h);
         }
      }
      if (right >= 0) {
         if (cover) {
            fillRect(g, width - w, height - h, w, h, 0, 0, 0, true);
         }
         drawFrame(g, smallMenuSprite, right, width - w, height - h, false, 0);
         if (rightRect != null && rightRect[0] == -1) {
            setRect(rightRect, width - w, height - h, w, h);
         }
      }
   }

   /** Soft key labels as text (null: none), with the same two rectangles. */
   public void drawSoftKeys(Graphics g, String left, String right) {
      // Labels sit on the last text row. The right label is right-aligned, so width - x equals the
      // text's width.
      int y = height - fontHeights[0];
      if (left != null) {
         textLayout.drawText(g, left, 0, y, 0);
         if (leftSoftKeyRect[0] == -1) {
            setRect(leftSoftKeyRect, 0, y, textLayout.getTextWidth(left), fontHeights[0]);
         }
      }
      if (right != null) {
         int x = width - textLayout.getTextWidth(right);
         textLayout.drawText(g, right, x, y, 0);
         if (rightSoftKeyRect[0] == -1) {
            setRect(rightSoftKeyRect, x, y, width - x, fontHeights[0]);
         }
      }
   }

   /**
    * The loading screen: a bar of loadProgress out of 100, on black for style 0 and over the last
    * frame otherwise. True once loading is done; loadProgress then goes back to 0 for the next.
    */
   public boolean drawLoading(Graphics g, int delay, int style) {
      if (style == 0) {
         fillRect(g, 0, 0, width, height, 0, 0, 0, true);
      }
      // With width 240 the bar is 160 wide. Shift binds looser than minus, so barX is (240 - 160)
      // >> 1 = 40, and barY is 160.
      int barWidth = width * 2 / 3;
      int barX = width - barWidth >> 1;
      int barY = height >> 1;
      fillRect(g, barX, barY, barWidth, 6, 8421504, 0, 0, true);
      // Math.min caps the fill, so a loadProgress of 150 still draws only the full 160 pixels; 50
      // draws 80.
      fillRect(g, barX, barY, barWidth * Math.min(loadProgress, 100) / 100, 6, 16187193, 0, 0, true);
      textLayout.drawText(g, "载入中...", barX, barY - fontHeights[0] - 2, 16187193);
      if (loadProgress >= 100) {
         loadProgress = 0;
         return true;
      }
      return false;
   }

   /** Loads the image and cuts it into rows x cols frames; position holds the frame size. */
   public void loadSprite(ImageFrames frames, int rows, int cols, String path) throws IOException {
      frames.image = Image.createImage(path);
      // Integer division: an image 100 wide cut into 3 columns gives frames 33 wide, and the last
      // pixel column is never drawn.
      frames.position = new int[] {frames.image.getWidth() / cols, frames.image.getHeight() / rows};
   }

   public void drawFrame(Graphics g, ImageFrames frames, int index, int x, int y, boolean flip, int anchor) {
      int w = frames.position[0];
      int h = frames.position[1];
      // Frames are numbered row by row. With a 120-wide image and 40-wide frames there are 3
      // columns, so index 4 is taken from column 1, row 1, at (40, h).
      int cols = frames.image.getWidth() / w;
      // An anchor of 0 is read as top-left; any other value is passed to drawRegion unchanged.
      g.drawRegion(frames.image, index % cols * w, index / cols * h, w, h, flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
   }

   /** A filled box with tipFrameSprite corners (top left, top right, bottom left, bottom right) and a border. */
   public void drawPanel(Graphics g, int x, int y, int w, int h, int color, byte topLeft, byte topRight, byte bottomLeft, byte bottomRight, byte border) {
      if (w <= 0 || h <= 0) {
         return;
      }
      // The border argument is the number of one-pixel outline rings fillRect draws inside the
      // box.
      fillRect(g, x, y, w, h, color, 10917381, border, true);
      int cw = tipFrameSprite.position[0];
      int ch = tipFrameSprite.position[1];
      byte[] corners = {topLeft, topRight, bottomLeft, bottomRight};
      for (int i = 0; i < 4; i++) {
         if (corners[i] != 0) {
            // Corner i is frame i of tipFrameSprite. Even i goes on the left edge and odd i on the
            // right; i below 2 goes on the top edge, otherwise the bottom. A corner flag of 0
            // skips that frame.
            drawFrame(g, tipFrameSprite, i, i % 2 == 0 ? x : x + w - cw, i < 2 ? y : y + h - ch, false, 0);
         }
      }
   }

   /** Repeats img over the rectangle. */
   public void tileImage(Graphics g, int x, int y, int w, int h, Image img) {
      // The caller's clip is saved and restored afterwards, so clipping the tiles to the rectangle
      // does not leak out of this method.
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipW = g.getClipWidth();
      int clipH = g.getClipHeight();
      g.clipRect(x, y, w, h);
      // Tiles start at the rectangle's top-left corner; the last row and column are cut off by the
      // clip instead of being checked.
      for (int tileY = y; tileY < y + h; tileY += img.getHeight()) {
         for (int tileX = x; tileX < x + w; tileX += img.getWidth()) {
            g.drawImage(img, tileX, tileY, Graphics.TOP | Graphics.LEFT);
         }
      }
      g.setClip(clipX, clipY, clipW, clipH);
   }

   /** Lines state[1] .. state[1] + state[2] - 1, one font height apart; centred within state[5]. */
   public void drawTextLines(Graphics g, int x, int y, Vector lines, int[] state, int color, boolean centred, byte mode) {
      // Stops at the end of the vector, so a window that runs past the last line draws only what
      // exists.
      int last = Math.min(state[1] + state[2], lines.size());
      for (int i = state[1]; i < last; i++) {
         String line = (String) lines.elementAt(i);
         // The shift applies to the difference, so a 60-pixel line in a 200-wide area starts at x
         // + 70.
         int lineX = centred ? x + (state[5] - textLayout.getTextWidth(line) >> 1) : x;
         textLayout.drawText(g, line, lineX, y + (i - state[1]) * fontHeights[0], color);
      }
   }

   /** Drawn only when there are more lines than fit; its halves become the up and down tap areas. */
   public void drawScrollBar(Graphics g, int x, int y, int w, int h, int[] state, int trackColor, int thumbColor, int[] upRect, int[] downRect) {
      // Slot 3 is the total number of lines, slot 2 the number visible and slot 1 the first
      // visible line; the bar is skipped whenever everything fits.
      if (state[3] <= state[2]) {
         return;
      }
      fillRect(g, x, y, w, h, trackColor, 0, 0, true);
      fillRect(g, x, y + h * state[1] / state[3], w, h * state[2] / state[3], thumbColor, 0, 0, true);
      // The tap rectangles are rewritten on every draw, so they follow the bar; with an odd h the
      // bottom pixel falls in neither half.
      setRect(upRect, x, y, w, h >> 1);
      setRect(downRect, x, y + (h >> 1), w, h >> 1);
   }

   /** value in digit frames 0-9, zero-padded to digits when pad is set. */
   public void drawNumber(Graphics g, int x, int y, int value, int digits, boolean pad, ImageFrames frames) {
      String text = "" + value;
      // For value 7, 3 digits and pad set, the text becomes "007" and draws frames 0, 0, 7, each
      // one frame width further right.
      while (pad && text.length() < digits) {
         text = "0" + text;
      }
      for (int i = 0; i < text.length(); i++) {
         drawFrame(g, frames, text.charAt(i) - '0', x + i * frames.position[0], y, false, 0);
      }
   }

   /**
    * Draws lineWidth rectangles, each inset one more pixel, so a lineWidth of 0 draws no outline.
    * g's colour is left set to lineColor either way.
    */
   public static void fillRect(Graphics g, int x, int y, int w, int h, int color, int lineColor, int lineWidth, boolean filled) {
      if (filled) {
         g.setColor(color);
         g.fillRect(x, y, w, h);
      }
      g.setColor(lineColor);
      for (int i = 0; i < lineWidth; i++) {
         g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
      }
   }

   /** The gallery picture of world index. */
   public static Image loadPicture(int set, int index) throws IOException {
      // The two numbers are joined as decimal text: set 0 and index 4 give /picture/p04.png.
      return Image.createImage("/picture/p" + set + index + ".png");
   }

   public static int keyToDigit(int keyCode) {
      // Correct only for '0' to '9'; any other code gives a value outside 0 to 9, which the caller
      // must reject.
      return keyCode - '0';
   }

   public int random(int bound) {
      // bound must be positive, or Random.nextInt throws.
      return rand.nextInt(bound);
   }

   /** The screen's music cue (0 menus, 1 board, 2 splash and score, 3 time-out), applied by GameLoop. */
   public void changeState(byte state) {
      // Only records the request; nothing changes until switchPending is read.
      switchTarget = state;
      switchPending = true;
   }

   public void switchScreen(byte state) {
      playMusic(state);
   }

   /**
    * Closes the previous player first, so at most one exists. The track plays /music/<track>.mid
    * on an endless loop (loop count -1). If anything fails, player stays null and the game runs
    * silent.
    */
   public void playMusic(byte track) {
      if (!musicEnabled) {
         return;
      }
      stopMusic(true);
      try {
         player = Manager.createPlayer(getClass().getResourceAsStream("/music/" + track + ".mid"), "audio/midi");
         player.setLoopCount(-1);
         // realize comes before applyVolume because a player's controls are only available once it
         // is realized.
         player.realize();
         applyVolume();
         player.start();
      } catch (Exception e) {
         player = null;
      }
   }

   /**
    * stop errors are ignored. With close false the player is kept and can be started again; with
    * true it is released and cleared.
    */
   public void stopMusic(boolean close) {
      if (player == null) {
         return;
      }
      try {
         player.stop();
      } catch (Exception e) {
      }
      if (close) {
         player.close();
         player = null;
      }
   }

   public void applyVolume() {
      if (player != null) {
         VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
         if (control != null) {
            // volume is passed straight through, and VolumeControl levels run from 0 to 100.
            control.setLevel(volume);
         }
      }
   }

   /**
    * Sends on its own thread. Sent: the box closes and the sender's success hook runs. Not sent:
    * the box says so, or the score screen goes back to its first page.
    */
   public void sendSms(final String address, final String text) {
      // The send can block, so it runs off the key and paint threads. The result hooks below run
      // on this sending thread.
      new Thread() {
         public void run() {
            try {
               MessageConnection connection = (MessageConnection) Connector.open("sms://" + address);
               TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
               message.setPayloadText(text);
               connection.send(message);
               connection.close();
            } catch (Exception e) {
               // The score screen goes back to its first page; the box would share its lines.
               if (screens[currentScreen] instanceof RankUploadScreen) {
                  messageBox.setState(0);
                  ((RankUploadScreen) screens[currentScreen]).resetMode();
               } else {
                  messageBox.show("短信发送失败！", 1, 1);
               }
               return;
            }
            // On success the box closes before the hook runs: the score screen saves its input,
            // and any other screen gets onRetry.
            messageBox.setState(0);
            if (screens[currentScreen] instanceof RankUploadScreen) {
               ((RankUploadScreen) screens[currentScreen]).saveInput();
            } else {
               screens[currentScreen].onRetry();
            }
         }
      }.start();
   }

   public void exitGame() {
      // running is cleared before the player closes and the MIDlet is destroyed.
      running = false;
      stopMusic(true);
      midlet.notifyDestroyed();
   }
}
