package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import mtime.game.GameCanvas;
import mtime.game.Screen;

// QQ game score screen: shows the best scores per level group and uploads the converted points together with a QQ number
final public class RankUploadScreen extends Screen
{

	private byte uiPhase = 0;		// current stage
	private int cursorFrame = 0;		// animate the cursor
	private int lastMode = -1;		// the last mode page
	private int mode = 0;		// current mode page
	private int textWidth = 0;		
	private int panelHeight = 0;
	private int uploaded = 0;	// whether the upload is complete
	private String rankUrl = "http://g.3g.qq.com/g/s?aid=g_arenaIndex&cid=gamefile";	// the wap page to open
	
	
	private int[] leftArea = null;		// touch areas: scroll bar areas (filled by drawScrollBar) and the two cursors
	private int[] rightArea = null;
	private int[] cursorArea = null;
	private int[] iconArea = null;
	private int keySize = 0;
	private int keyGap = 0;
	private int keyCount = 11;
	private int keyCols = 4;
	/**
	 * Rounds up to whole rows: 11 keys over 4 columns gives 2 full rows plus one partial row, so
	 * keyRows is 3.
	 */
	private int keyRows = keyCount / keyCols + (keyCount % keyCols > 0 ? 1 : 0);
	private int keypadX = 0;
	private int keypadY = 0;
	private int keypadSel = 0;
	private int keypadCounter = 0;
	private int keyPressed = 0;
	private String title = null;
	private String leftText = null;
	private String rightText = null;
	private Image pointerImage = null;
	private String inputId = null;	// the id number they are inputting
	private int totalScores = 0;
	private int[] levelTotals = null;
	
	// 1 = return to the level select screen on exit
	public int afterExit = 0;

	public RankUploadScreen(GameCanvas canvas, Graphics graphics, byte screenId)
	{
		this.canvas = canvas;
		this.graphics = graphics;
		this.screenId = screenId;
		this.afterExit = 0;
	}

	public final void load()
	{
		// create the touch areas
		leftArea = new int[4];
		rightArea = new int[4];
		cursorArea = new int[4];
		iconArea = new int[4];
		
		// reset touchscreen areas
		for (byte i = 0; i < 4; i++) {
			leftArea[i] = -1;
			rightArea[i] = -1;
			canvas.leftSoftKeyRect[i] = -1;
			canvas.rightSoftKeyRect[i] = -1;
			cursorArea[i] = -1;
			iconArea[i] = -1;
		}

		// determine screen size	
		textWidth = canvas.width - canvas.fontHeights[0] - canvas.scrollBarWidth - canvas.scrollBarGap;
		panelHeight = canvas.height - ((canvas.fontHeights[0] + 2) << 1);
		lastMode = -1;
		mode = 0;
		uploaded = 0;
		
		// grab the cursor pointer image
		if (pointerImage == null)
		{
			try {
				pointerImage = Image.createImage("/picture/menu_pointer.png");
			}
			catch (Exception e) {}
			canvas.loadProgress += 3;
		}

		// get the saved qq number
		inputId = SaveStore.readString("sdqq_qq");
		
		// create and initialize the array of levels
		if (levelTotals == null)
		{
			// Index 0 holds the trial level and each later index holds one group of 6 levels. For
			// example, 13 scores give 13/6+1 = 3 slots: trial, levels 1-6 and levels 7-12.
			levelTotals = new int[canvas.levelScores.length / 6 + 1];
		}
		for (byte i = 0; i < levelTotals.length; i++)
		{
			levelTotals[i] = 0;
		}
		totalScores = 0;			
		for (byte i = 0; i < canvas.levelScores.length; i++)
		{
			if (i == 0)
			{
				levelTotals[i] = canvas.levelScores[i];		// trial level
			}
			else
			{
				// Score index i maps to group (i-1)/6+1, so indexes 1..6 go to group 1 and 7..12
				// to group 2. This keeps index 0 apart from the groups.
				levelTotals[(i - 1) / 6 + 1] += canvas.levelScores[i];	// sum up the levels in groups of 6
			}
			totalScores += canvas.levelScores[i];
		}

		keySize = canvas.fontHeights[0];
		keyGap = canvas.fontHeights[0] >> 1;
		keypadSel = 0;
		keypadCounter = 0;
			
		canvas.loadProgress = 100;
	}

	public final void enter()
	{
		graphics = GameCanvas.bufferGraphics;
		previousScreen = canvas.currentScreen;		// record the screen we came from
		canvas.currentScreen = screenId;
		canvas.changeState((byte) 2);
	}

	public final void render()
	{
		String text = null;

		// in the case when the intro has not yet been completed
		if (uiPhase == 0)
		{
			// if the intro is completed
			if (canvas.drawLoading(graphics, this.frameDelay, 0))
			{
				uiPhase = 1;
			}
		}
		else if (uiPhase == 1)
		{
			// draw the background
			GameCanvas.fillRect(graphics, 0, 0, canvas.width, canvas.height, 16118445, 0, 0, true);

			// determine whether we need to refresh the page
			if (lastMode == -1 || (lastMode != mode || canvas.textLines == null))
			{
				// refresh
				lastMode = mode;
				switch (mode)
				{
				case 0:
					title = "QQ游戏积分";
					text = "免费上传(不含通信费)QQ游戏积分,挑战QQ手游PK台,PK英雄榜,赢取大奖!";
					for (int i = 0; i < levelTotals.length; i++)
					{
						if (i == 0)
						{
							text += "\r\r体验关最高分: " + levelTotals[i];
						}
						else
						{
							text += "\r第" + i + "关卡最高分: " + levelTotals[i];
						}
					}
					text += "\r\r累计最高分: " + totalScores;
					// Integer division drops the remainder, so a total of 149 converts to 2
					// points. Mode 3 shows the same rule, and the upload uses it too.
					text += "\rQQ游戏积分: " + (totalScores / 50);
					
					leftText = "免费上传";
					rightText = "返回游戏";
					break;
				case 1:
					title = "积分上传";
					text = "请输入您的QQ号参与QQ游戏积分榜排名(#键清空操作)";
					leftText = "确定";
					rightText = "取消";
					break;
				case 2:
					title = "QQ手游PK台";
					text = "可查看自己的QQ游戏积分排名,点击“QQ手游PK台”,跳转wap页面.";
					if (uploaded == 1)
					{
						text = "恭喜您,积分已成功上传!\r" + text;
					}
					leftText = "QQ手游PK台";
					rightText = "返回游戏";
					break;
				case 3:
					title = "兑换规则";
					text = "累计最高分 / 50 \r = QQ游戏积分";
					leftText = null;
					rightText = "返回游戏";
					break;
				}
				// create wrapped lines
				canvas.textLines = canvas.textLayout.wrapText(text, (byte) 0, textWidth, true);

				// update list
				canvas.scrollState[3] = canvas.textLines.size();
				// This is how many whole lines fit in the panel. The DOWN handler uses it to stop
				// scrolling once the last line is visible.
				canvas.scrollState[2] = panelHeight / canvas.fontHeights[0];		// number of lines that will display at once
				canvas.scrollState[1] = 0;		// default to the top of the page
				canvas.scrollState[0] = 0;

				canvas.scrollState[4] = 0;
				canvas.scrollState[5] = textWidth;		// width for using as full width
			}

			// draw the titlebar and list
			GameCanvas.fillRect(graphics, 0, 0, canvas.width, canvas.fontHeights[0], 13396040, 0, 0, true);
			graphics.setColor(10917381);
			graphics.drawLine(0, (canvas.fontHeights[0] + 1), canvas.width, (canvas.fontHeights[0] + 1));
			int x = (canvas.width - canvas.textLayout.getTextWidth(title)) >> 1;
			canvas.textLayout.drawText(graphics, title, x, 0, 0);

			x = canvas.fontHeights[0] >> 1;
			int y = canvas.fontHeights[0] + 2;
			canvas.drawTextLines(graphics, x, y, canvas.textLines, canvas.scrollState, 7812391, false, (byte) 0);
			x = canvas.width - canvas.scrollBarWidth - (canvas.fontHeights[0] >> 1);
			canvas.drawScrollBar(graphics, x, y, canvas.scrollBarWidth, panelHeight, canvas.scrollState, 8421504, 7812391, leftArea, rightArea);
			
			// if in input mode, draw the input box and keypad
			if (mode == 1)
			{
				// draw the input box
				int w = 13 * canvas.textLayout.getTextWidth("0") + 6;
				int h = canvas.fontHeights[0] + 6;
				x = (canvas.width - w) >> 1;
				// The box sits below all wrapped lines, not just the visible ones. This assumes
				// the mode 1 text is short enough to fit without scrolling.
				y += (canvas.scrollState[3] * canvas.fontHeights[0]);
				GameCanvas.fillRect(graphics, x, y, w, h, 10917381, 0, 0, true);
				x += 1;
				y += 1;
				GameCanvas.fillRect(graphics, x, y, w - 2, h - 2, 16709154, 0, 0, true);
				x += 1;
				y += 1;
				GameCanvas.fillRect(graphics, x, y, w - 4, h - 4, 16777215, 0, 0, true);
				x += 1;
				y += 1;
				canvas.textLayout.drawText(graphics, inputId, x, y, 0);
				
				// now draw the keypad
				if (canvas.width != 128)	// don't draw on small screens where it won't fit
				{
					// determine the x position: the group of buttons is centered horizontally
					x = (canvas.width - (canvas.fontHeights[0] * keyCols + keyGap * (keyCols - 1))) >> 1;
					int pad = 0;

					// put the panel beneath the text box
					y += h;
					
					keypadX = x;
					keypadY = y;
					
					// cycle through the columns
					for (int ix = 0; ix < keyCols; ix++)
					{
						// now cycle through the rows
						for (int iy = 0; iy < keyRows; iy++)
						{
							// determine the next key index to draw
							int iDraw = iy * keyCols + ix;
							// The last row is partial: with 11 keys, column 3 of row 2 would be
							// index 11 and is skipped.
							if (iDraw >= keyCount)
							{
								// we're at the end of the keys
								break;
							}

							// get the x position for drawing
							x = ix * (keySize + keyGap);
							y = pad + iy * (keySize + keyGap);

							// now draw the rectangle giving the blinking red effect
							if (iDraw == keypadSel)
							{
								// draw the red blinking rectangle with a gap distance
								if (keypadCounter++ % 2 == 0)
								{
									GameCanvas.fillRect(graphics, (keypadX + x) - 2, (keypadY + y) - 2, keySize + 4, keySize + 4, 16711680, 0, 0, true);
								}
							}
							
							// the border of the key
							GameCanvas.fillRect(graphics, (keypadX + x) - 1, (keypadY + y) - 1, keySize + 2, keySize + 2, 10917381, 0, 0, true);

							// refresh the key if needed
							if (iDraw == keypadSel && keyPressed == 1)
							{
								// draw the pressed key in grey for one frame
								GameCanvas.fillRect(graphics, keypadX + x, keypadY + y, keySize, keySize, 8421504, 0, 0, true);
								// This is cleared right after drawing, so the grey pressed look
								// lasts for exactly one paint.
								keyPressed = 0;
							}
							else
							{
								GameCanvas.fillRect(graphics, keypadX + x, keypadY + y, keySize, keySize, 16709154, 0, 0, true);
							}

							// now draw the number
							int txtx = keypadX + x;
							int txty = keypadY + y;
							txtx += (keySize - canvas.textLayout.getTextWidth("0")) >> 1;
							// Indexes 0..9 are labelled with their digit. The last index,
							// keyCount-1, is the clear key and must stay in step with
							// selectedKey's default case.
							if (iDraw < keyCount - 1)
							{
								canvas.textLayout.drawText(graphics, "" + iDraw, txtx, txty, 0);
							}
							else
							{
								canvas.textLayout.drawText(graphics, "#", txtx, txty, 0);
							}
						}
					}
				}
			}
			
			// draw the softkeys
			canvas.drawSoftKeys(graphics, leftText, rightText);

			// draw the cursor
			int iFrame = cursorFrame;
			// animate() cycles cursorFrame through 0..4. Frames 2, 3 and 4 become 1, 3 and 4 here, so
			// the pointer can slide fully off screen at (3-4)*width/3.
			if (cursorFrame == 2)
			{
				// frame 2 is drawn like frame 1
				iFrame = 1;
			}
			// How much of the image shows depends on the frame. For a 30 px wide image, frame 0
			// draws at x=30 and frame 1 at x=20.
			int pointerX = ((3 - iFrame) * pointerImage.getWidth()) / 3;		// how much of the pointer is showing depends on position
			int pointerY = (canvas.height - pointerImage.getHeight()) >> 1;
			graphics.drawImage(pointerImage, pointerX, pointerY, Graphics.TOP | Graphics.LEFT);
			// track the pointer touchscreen area so we can select it with the pen
			if (cursorArea[0] == -1)
			{
				cursorArea[0] = 0;
				cursorArea[1] = (short)pointerY;
				cursorArea[2] = (short) (pointerImage.getWidth() << 1);
				cursorArea[3] = (short)pointerImage.getHeight();
			}

			// now draw the mirrored cursor on the right
			pointerX = (canvas.width - (2 * pointerImage.getWidth())) + (iFrame * pointerImage.getWidth()) / 3;		// how much of the pointer is showing depends on position
			graphics.drawRegion(pointerImage, 0, 0, pointerImage.getWidth(), pointerImage.getHeight(), Sprite.TRANS_MIRROR, pointerX, pointerY, Graphics.TOP | Graphics.LEFT);
			// track the pointer touchscreen area so we can select it with the pen
			if (iconArea[0] == -1)
			{
				iconArea[0] = (short)(canvas.width - (pointerImage.getWidth() << 1));
				iconArea[1] = (short)pointerY;
				iconArea[2] = (short)(pointerImage.getWidth() << 1);
				iconArea[3] = (short)pointerImage.getHeight();
			}
		}
	}

	public final void onKey(int appKey, String appKeyName, int actionKey)
	{
		if (uiPhase == 0)
		{
			return;		// input is not taken keys in this stage
		}

		// navigate the list
		if (actionKey == Canvas.UP)
		{
			if (mode == 1)
			{
				// move the key selection up
				keypadSel--;
				if (keypadSel < 0)
				{
					keypadSel = keyCount - 1;
				}
			}
			else if (canvas.scrollState[1] > 0)
			{
				// scroll up 1 line
				canvas.scrollState[1]--;
			}
		}
		else if (actionKey == Canvas.DOWN)
		{
			if (mode == 1)
			{
				// move the key selection down
				keypadSel++;
				if (keypadSel >= keyCount)
				{
					keypadSel = 0;
				}
			}
			else if (canvas.scrollState[1] + canvas.scrollState[2] < canvas.scrollState[3])
			{
				// scroll down 1 line
				canvas.scrollState[1]++;
			}
		}
		
		// flip the pages with left and right
		if (actionKey == Canvas.LEFT)
		{
			if (mode <= 0)
			{
				mode = 3;
			}
			else
			{
				mode--;
			}
		}
		else if (actionKey == Canvas.RIGHT)
		{
			if (mode >= 3)
			{
				mode = 0;
			}
			else
			{
				mode++;
			}
		}
		else if (actionKey == Canvas.FIRE && mode == 1)
		{
			// FIRE on the keypad page is turned into the character of the selected key. The switch
			// below then treats it like a typed digit or '#'.
			appKey = selectedKey();		// sim clicking it or pressing fire on it
		}
		// handle key pressing from the list
		switch (mode)
		{
		case 0:		// list page
			if (appKey == canvas.leftSoftKey)
			{
				// go to id registration screen
				mode = 1;
			}
			else if (appKey == canvas.rightSoftKey)
			{
				// return to previous screen
				navigateBack();
			}
			break;
		case 1:		// id number registration page
			if (appKey >= '0' && appKey <= '9')
			{
				// no leading zero, limit input length to 13
				if (appKey != '0' || !inputId.equals("")) {
					if (inputId.length() < 13)
					{
						// highlight the keypad for the corresponding key
						keypadSel = GameCanvas.keyToDigit(appKey);
						keyPressed = 1;		// refresh the key
						inputId += "" + keypadSel;				// add the number to the input
					}
				}
			}
			// clear input control
			else if (appKey == '#')
			{
				inputId = "";
				keypadSel = keyCount - 1;		// set the keypad selection to the clear option
				keyPressed = 1;					// show graphic on clear button effect
			}
			// register id
			else if (appKey == canvas.leftSoftKey)
			{
				// build the upload message
				String upload = canvas.accountId + " " + canvas.sessionId;
				if (inputId.equals(""))
				{
					// An empty id is sent as "0". This keeps the field count of the
					// space-separated message fixed.
					upload += " " + "0" + " ";		// they didn't enter a value so just a placeholder is used
				}
				else
				{
					upload += " " + inputId + " ";
				}
				// now add the total score
				upload += (totalScores / 50);

				// now get the checksum and limit to 4 characters
				Checksum check = new Checksum();
				String sum = check.checksum(upload);
				// The check value is cut down to its first two and last two characters. This needs
				// a checksum string of at least 2 characters, otherwise substring throws.
				sum = sum.substring(0, 2) + sum.substring(sum.length() - 2, sum.length());
				// The final message is the prefix from uploadParams[0], then the fields, then the
				// 4-character check value, then a fixed suffix. It is sent to the target held in
				// uploadParams[1].
				upload = canvas.uploadParams[0] + " " + upload + " " + sum + "#Z600";
								
				canvas.messageBox.show("91soyo小爱激活", 1, 1);
				
				canvas.sendSms(canvas.uploadParams[1], upload);
			}
			else if (appKey == canvas.rightSoftKey)
			{
				// clear the input box
				inputId = "";
				// return to previous screen
				navigateBack();
			}
			break;
		case 2:		// pk page
			if (appKey == canvas.leftSoftKey)
			{
				// open the wap page
				try {
					canvas.midlet.platformRequest(rankUrl);
				}
				catch (Exception e) {}
			}
			else if (appKey == canvas.rightSoftKey)
			{
				// return to previous screen
				navigateBack();
			}
			break;
		case 3:		// rules page
			if (appKey == canvas.rightSoftKey)
			{
				// return to previous screen
				navigateBack();
			}
			break;
		}
	}
	
	private void navigateBack()
	{
		// go back to the screen that opened this one
		if (previousScreen == 2)
		{
			canvas.screens[2].enter();
			reset();
			new LoadTask(canvas, (byte) 2);
		}
		else if (afterExit == 1)
		{
			afterExit = 0;
			if (canvas.newGame != 1)
			{
				canvas.worldIndex = 0;
			}
			canvas.screens[7].enter();
			reset();
			new LoadTask(canvas, (byte) 7);
		}
		// last level of the page: move on to the next level page
		else if (canvas.selectedLevel == 5)
		{
			if (canvas.worldIndex < 4)
			{
				canvas.worldIndex++;
				canvas.screens[6].enter();
				reset();
				new LoadTask(canvas, (byte) 6);
			}
			else
			{
				canvas.screens[2].enter();				
				reset();
				new LoadTask(canvas, (byte) 2);
			}
		}
		else
		{
			canvas.selectedLevel++;
			LevelMapScreen menu = (LevelMapScreen) canvas.screens[6];
			menu.enter();
			// This is set after enter() so that enter() cannot overwrite it.
			menu.mode = 2;		// tells it to go directly to a level
			reset();
			new LoadTask(canvas, (byte) 6);
		}
	}

	public final int pointerTarget(int x, int y)
	{
		int result = -1000;		// nothing hit
	
		if (mode == 1 && canvas.width != 128)
		{
			// determine if the pointer is within the keypad
			int xClick = -1;		// column the pointer appears over
			int yClick = -1;		// row the pointer appears over
			
			// The outer box includes one trailing gap in each direction. The per-column and
			// per-row checks below exclude gaps, so a tap inside a gap finds no key.
			if (x >= keypadX && x <= keypadX + (keyCols * (keySize + keyGap)) && y >= keypadY && y <= keypadY + (keyRows * (keySize + keyGap)))
			{
				// cycle through the columns
				for (int ix = 0; ix < keyCols; ix++)
				{
					if (x >= keypadX + (ix * (keySize + keyGap)) && x <= keypadX + ((ix + 1) * (keySize + keyGap)) - keyGap)
					{
						xClick = ix;
						break;
					}
				}
				// cycle through the rows
				for (int iy = 0; iy < keyRows; iy++)
				{
					if (y >= keypadY + (iy * (keySize + keyGap)) && y <= keypadY + ((iy + 1) * (keySize + keyGap)) - keyGap)
					{
						yClick = iy;
						break;
					}
				}
				// now if it's a valid click, then the key is clicked
				if (xClick >= 0 && yClick >= 0)
				{
					// now calculate which key it is
					int iDraw = yClick * keyCols + xClick;

					// only if not the blank square
					if (iDraw < keyCount)
					{
						keypadSel = iDraw;
						result = selectedKey();
					}
				}
			}
		}
		// check the scroll bar areas
		if ((x >= leftArea[0] && x <= (leftArea[0] + leftArea[2])) &&
				(y >= leftArea[1] && y <= (leftArea[1] + leftArea[3])) && leftArea[0] >= 0 && leftArea[1] >= 0)
		{
			result = -1001;
		}
		if ((x >= rightArea[0] && x <= (rightArea[0] + rightArea[2])) &&
				(y >= rightArea[1] && y <= (rightArea[1] + rightArea[3])) && rightArea[0] >= 0 && rightArea[1] >= 0)
		{
			result = -1002;
		}
		if ((x >= cursorArea[0] && x <= (cursorArea[0] + cursorArea[2])) &&
				(y >= cursorArea[1] && y <= (cursorArea[1] + cursorArea[3])) && cursorArea[0] >= 0 && cursorArea[1] >= 0)
		{
			result = -1003;		// left cursor
		}
		if ((x >= iconArea[0] && x <= (iconArea[0] + iconArea[2])) &&
				(y >= iconArea[1] && y <= (iconArea[1] + iconArea[3])) && iconArea[0] >= 0 && iconArea[1] >= 0)
		{
			// right cursor
			result = -1004;
		}
		result = canvas.pointerToKey(x, y, result);
		return result;
	}
	
	public final void animate()
	{
		// animate cursor
		if (cursorFrame > 3)
		{
			cursorFrame = 0;
		}
		else
		{
			cursorFrame++;
		}
	}

	private void reset()
	{
		// unassign large images to help free memory
		pointerImage = null;
		// The touch arrays are nulled here, so pointerTarget and render depend on load recreating
		// them before the screen is used again.
		cursorArea = null;
		iconArea = null;
		leftArea = null;
		rightArea = null;
		canvas.textLines = null;
		// reset animation and states
		cursorFrame = 0;
		uiPhase = 0;
		System.gc();
	}

	public final void onDialogResult(int engineResult)
	{
		if (engineResult == 0)
		{
			canvas.screens[2].enter();						
			reset();
			new LoadTask(canvas, (byte) 2);
		}
	}
	
	public final void saveInput()
	{
		// save the entered QQ number to the record store
		String saveString = inputId;
		String recordName = "sdqq_qq";

		try	{
			// The record store is opened with create=true in both branches. When it already
			// exists, record 1 is overwritten on the assumption that it is the only record.
			// Otherwise the first record is added.
			if (SaveStore.exists(recordName))
			{		
				RecordStore r = RecordStore.openRecordStore(recordName, true);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(os);
				dos.writeUTF(saveString);
				byte[] bytes = os.toByteArray(); 
				r.setRecord(1, bytes, 0, bytes.length);
				dos.close();
				os.close();
				r.closeRecordStore();
			}
			else
			{
				RecordStore r = RecordStore.openRecordStore(recordName, true);
				if (r != null)
				{
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(os);
					dos.writeUTF(saveString);
					byte[] bytes = os.toByteArray(); 
					r.addRecord(bytes, 0, bytes.length);
					dos.close();
					os.close();
					r.closeRecordStore();
				}
			}
		}
		catch (Exception e) {}
		mode = 2;		// go to redirect page
		uploaded = 1;
	}
	
	public final void resetMode()
	{
		mode = 0;
	}

	private int selectedKey()
	{
		int key = 0;
		// Indexes 0..9 map to their digit characters. Anything else, including keyCount-1, maps to
		// '#', which clears the input.
		switch (keypadSel)	// convert the key to the corresponding keypad number's input value
		{
		case 0:
			key = '0';
			break;
		case 1:
			key = '1';
			break;
		case 2:
			key = '2';
			break;
		case 3:
			key = '3';
			break;
		case 4:
			key = '4';
			break;
		case 5:
			key = '5';
			break;
		case 6:
			key = '6';
			break;
		case 7:
			key = '7';
			break;
		case 8:
			key = '8';
			break;
		case 9:
			key = '9';
			break;
		default:
			key = '#';
			break;
		}
		return key;
	}
}
