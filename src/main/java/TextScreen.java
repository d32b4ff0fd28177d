/*
 * Runs one screen whose behaviour is set by screenMode: 0 shows a message, 1 shows lives and
 * level, 2 records a pending high score and lists the table, 3 picks the next screen from the
 * score's rank, 4 pages through help lines, 5 animates credit strips, 6 edits a name and 7 fades
 * an image in and out. startGame builds screenImage and the mode's state before setting active.
 * paint redraws each frame and consumes flags set by keyPressed. releaseResources stores a saved
 * score or typed name. Text is centred on 96 pixels with 4-pixel glyphs, so x is 48 minus twice
 * the length.
 */
import game.engine.BaseCanvas;
import game.engine.DeviceUtil;
import game.engine.SoundClip;
import game.engine.SpriteSheet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TextScreen extends BaseCanvas {	
	BaseCanvas			skipNameScreen;
	BaseCanvas			enterNameScreen;
	public String		imageName;
	public String		musicName;
	public String 		unusedText;
	public String		scoreRecordName;
	public int			unusedSetting;
	public int			baseY					= 24;
	public int			screenMode;
	public int			variant;
	public int 			colorRgb;
	public int 			rowHeight				= 8;
	public int 			yOffset					= 0;	
	public int			textLength;		
	public String 		messageText;
	LanguageFile 		playerData;
	HighScores 			highScores;
	BitmapFont			font;
	SpriteSheet 		screenImage, textImage;
	short[] 			pixels;
	short[] 			savedPixels;
	SoundClip 			music;
	
	short 				paletteColor;
	int 				frameTick;
	int 				actionPending;
	int 				moveLeft;
	int 				moveRight;
	int 				inputDirty;
	SpriteSheet[] 		frames;
	SpriteSheet[] 		spareFrames;
	int 				currentChar;
	int 				cursorPos;
	public String 		pendingName;
	SpriteSheet 		arrowSprite;
	byte[] 				typedChars;
	int 				drawX;
	int 				drawY;
	SpriteSheet 		creditsSheet;
	int waveIndex;
	int waveState;
	int animStep;
	int clearScreen;
	long startTime;
	int pressCount;
	int pressLimit;
	long elapsedTime;
	int fadeState;
	int fadeLevel;
	long lastTime;
	long frameDelta;
	int tickCounter;
	int unusedCounter;
	int unusedValue;
	int unusedFlag;
	boolean nameSaved;
	
	/**
	 * Vertical pixel offsets for the credits strips, indexed by waveIndex from 0 to 63.
	 */
	static final byte[] WAVE_OFFSETS = {
		 0, 0, 0, 0,
		 0, 0, 0, 0, 1,
		 1, 1, 2, 2, 3,
		 3, 4, 4, 5, 6,
		 6, 7, 8, 9, 9,
		 10, 11, 12, 13, 14,
		 15, 16, 17, 18, 19,
		 21, 22, 23, 24, 25,
		 27, 28, 29, 31, 32,
		 33, 35, 36, 38, 39,
		 40, 42, 43, 45, 46,
		 48, 49, 51, 53, 54,
		 56, 57, 59, 60, 62
};
	
	/**
	 * After drawing, waveIndex moves by frameDelta: state 1 lowers it to 0, state 0 restarts at 0
	 * and enters state 2 in the same call, and state 2 raises it to 63, where animStep advances (5
	 * wraps to 0) and state 1 resumes, so the strips change only at index 63.
	 */
	void drawAnimation(Graphics gr) {
		drawX = originX + 16;
		drawY = originY + 32 + WAVE_OFFSETS[waveIndex];
		if (animStep == 0) frames[0].draw(gr, drawX, drawY); 
		if (animStep == 1) {
			frames[1].draw(gr, drawX, drawY); 
			frames[5].draw(gr, drawX, drawY + 16); 
		}
		if (animStep == 2) {
			frames[2].draw(gr, drawX, drawY); 
			frames[6].draw(gr, drawX, drawY + 16);
		}
		if (animStep == 3) {
			frames[3].draw(gr, drawX, drawY); 
			frames[7].draw(gr, drawX, drawY + 16);
		}
		if (animStep == 4) {
			frames[4].draw(gr, drawX, drawY); 
			frames[8].draw(gr, drawX, drawY + 16);
		}			
		if (animStep == 5) {
			frames[9].draw(gr, drawX, drawY + 8); 			
		}
		
		if (waveState == 0) {
			waveIndex = 0;	
			waveState = 2;
		}
		
		if (waveState == 1) {		
			waveIndex -= frameDelta;
			if (waveIndex < 0) {
				waveIndex = 0;	
				waveState = 0;
			}
		}
		
		if (waveState == 2) {
			waveIndex += frameDelta;
			if (waveIndex > 63) {
				waveIndex = 63;
				animStep++;
				if (animStep > 5) { 
					animStep = 0;
				}
				waveState = 1;
			}
		}		
	}	
		
	
	public void releaseResources() {
		try {
			active = false;
			
			// The table is saved only if startGame added a pending entry in mode 2; mode 6 stores
			// the typed name bytes.
			if (screenMode == 2 && nameSaved) highScores.saveScore(scoreRecordName);
			if (screenMode == 6) highScores.saveName(typedChars);			
			if (music != null) { music.close(); music = null; }
			pixels = null;	
			savedPixels = null;
			arrowSprite = null;
			screenImage = null;			
			textImage = null;
			frames = null;
			font = null;
			System.gc();
		} catch (Exception e) { }
	}
	
	public TextScreen() {
		super("textscr");
	}
			
	public void paint(Graphics gr) {
		if (!active) return; 		
		try {
			long thisTime = System.currentTimeMillis();
			frameTick= (int) System.currentTimeMillis() >> 4;
			// frameDelta counts whole 32 ms units and lastTime moves only once a unit has passed,
			// so short frames add up: 20 ms then 20 ms gives 0, then 1.
			frameDelta = (thisTime - lastTime) >> 5;
			if (frameDelta > 0) lastTime = thisTime;

			if (clearScreen == 1) {
				gr.setClip(0, 0, getWidth(), getHeight());					
				gr.setColor(0x000000);		
				gr.fillRect(0, 0, getWidth(), getHeight());
				clearScreen = 0;
			}
			
			gr.setClip(clipX, clipY, clipWidth, clipHeight);

			if (screenMode == 4) {
				if (textImage != null) textImage.draw(gr, originX, originY);
				screenImage.draw(gr, originX, originY + yOffset);
				if (actionPending == 1) {
					screenImage.fill(paletteColor);
					drawPage(pressCount);					
					actionPending = 0;
				}				
				return;
			}
			
			if (screenMode == 7) {
				elapsedTime = System.currentTimeMillis() - startTime;
				
				// fadeLevel runs from 0 (black) to 15 (the saved image unchanged).
				blendPixels(pixels, savedPixels, fadeLevel);
				screenImage.setPixels(pixels);
				screenImage.draw(gr, originX + ((96 - screenImage.getWidth()) >> 1),
							originY + ((64 - screenImage.getHeight()) >> 1));
				
				// From 4096 ms on, state 2 is forced every frame, so fading out starts even during
				// fade-in.
				if (elapsedTime > 4096) fadeState = 2;
				
				// State 1 fades in and then holds in state 0 until a key or the time limit starts
				// state 2; state 2 fades out and state 3 moves on.
				if (fadeState == 1) {
					fadeLevel += frameDelta;
					if (fadeLevel >= 15) { 
						fadeLevel = 15;
						fadeState = 0;
					}
				}
				
				if (fadeState == 2) {
					fadeLevel -= frameDelta;
					if (fadeLevel <= 0) { 
						fadeState = 3;
						fadeLevel = 0;
					}
				}
				
				if (fadeState == 3) showNext();
					 
				return;
			} 
			
			if (screenMode == 6) {
				drawNameEntry(gr);
				return;
			} 
			
			screenImage.draw(gr, originX, originY);
			if (screenMode != 5) return;
			drawAnimation(gr);
			
		} catch (Exception e) {}
	}		
	
	public void keyPressed(int keyCode) {
		if (!active) return;
		int action = getGameAction(keyCode);
		
			// Key -7 or star skips the help; other keys request the next page, and once pressCount
			// reaches pressLimit the screen moves on.
			if (screenMode == 4) {
				if (keyCode == -7 || keyCode == KEY_STAR) {
					showNext();
				}	else {
					pressCount++;
					if (pressCount < pressLimit) {
						actionPending = 1;
					} else {
						showNext();
					}
				}
			} else 
			
			if (screenMode == 5) {
				if (action == Canvas.FIRE || keyCode == -6 || keyCode == -7 || keyCode == KEY_STAR) {
					showNext();
				}				
			} else
			
			if (screenMode == 7) {
				if (fadeState == 0) fadeState = 2; 
			} 
			
			else 			
			if (screenMode == 6) {
				changeChar(action);
			} 
			
			else showNext();		
	}
	
	// Cycles the current character through 'a'-'z', ' ' and '0'-'9'
	void changeChar(int action) {
		// Going up, 'z' (122) wraps to '0' (48), the step past '9' (58) lands on space (32) and
		// the step past space (33) lands on 'a'.
		if (action == Canvas.UP) {
			currentChar++;
			if (currentChar > 122) currentChar = 48;
			if (currentChar > 57 && currentChar < 97) currentChar = 32;
			if (currentChar == 33) currentChar = 97;
		}		
		// Going down reverses it: 96 becomes space, 31 becomes '9' and 47 becomes 'z'.
		if (action == Canvas.DOWN) {
			currentChar--;
			if (currentChar > 57 && currentChar < 97) currentChar = 32;			
			if (currentChar == 31) currentChar = 57;
			if (currentChar > 32 && currentChar < 48) currentChar = 122;
		}		
		if (action == Canvas.LEFT) { 
			moveLeft = 1;
			inputDirty = 1;
		}
		if (action == Canvas.RIGHT) { 
			moveRight = 1;	
			inputDirty = 1;	
		}
		if (action == Canvas.FIRE) { 
			actionPending = 1;
			inputDirty = 1;	
		}
		// The slot is written on every key, before paint applies any pending cursor move.
		typedChars[cursorPos] = (byte)currentChar;
	}
	
	
	// Darkens each 4-bit colour channel of src by (15 - alpha), clamped at zero, with full opacity
	public static void blendPixels(short[] dest, short[] src, int alpha) {
		// Works on the inverted pixel so that darkening becomes a saturating add, and inverting
		// back gives max(0, c - brightness). For alpha 10 the brightness is 5, so channel 12
		// becomes 7 and channel 3 becomes 0. Red and blue are handled together under 0x0F0F, green
		// under 0x00F0.
		int brightness = 15 - alpha;
		int maskLow   = 0x0F0F;
		int maskHigh  = 0x00F0;
		int offsetLow  = 0x1010;
		int offsetHigh = 0x100;
		short colorPair  = (short)(brightness + (brightness << 8));
		short colorIndex = (short)(brightness << 4);
		int idx = 0;
		// Exactly 96x64 = 6144 pixels are processed, so both arrays need at least that length.
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 96; x++) {
				short v = (short) (src[idx] ^ 0xFFFF);
				short lo = (short) ((v & maskHigh) + colorIndex);
				short hi = (short) ((v & maskLow)  + colorPair);
				short loOv = (short) (lo & offsetHigh);
				short hiOv = (short) (hi & offsetLow);
				// A carry out of a channel, such as 0x100, becomes 0xF0 and fills that channel
				// with ones, which saturates it at 15; no carry changes nothing.
				lo |= loOv - (loOv >> 4);  
				hi |= hiOv - (hiOv >> 4); 
				short mixed = (short) ((lo & maskHigh) + (hi & maskLow));
				dest[idx] = (short) (mixed ^ 0xFFFF | 0xF000);
				idx++;
			}
		}
	}
	

	void drawPage(int startLine) {
		// Help lines start at string index 8. With 28 strings and rowHeight 8 there are 20 lines,
		// so page 2 starts at index 24 and shows 4.
		int total = playerData.stringCount - 8;
		int linesToDraw = (total - startLine * rowHeight < rowHeight) 
				? (total - startLine * rowHeight) : rowHeight;
		for (int i = 0; i < linesToDraw; i++) {
			String line = playerData.strings[8 + i + startLine * rowHeight];
			font.drawString(screenImage, line, 48 - (line.length() << 1), i * 8);
		}
	}
	
	
	public void startGame() {
		DeviceUtil.setBacklight(0, 100);
		playerData = (LanguageFile) getShared("playerdata");
		highScores = (HighScores) getShared("highscores");		
		try {
			nameSaved = false;
			if (screenMode == 4) {
				// 24-bit RGB to opaque 4-4-4-4 ARGB
				paletteColor = (short)(0xF000 + (((colorRgb & 0x00FF0000) >> 16) >> 4 << 8)
							   + (((colorRgb & 0x0000FF00) >> 8) >> 4 << 4)
							   + (((colorRgb & 0x000000FF) >> 0) >> 4));		
				// With a background image, screenImage is a taller text canvas drawn over it at
				// yOffset; otherwise it is a plain 96x64 canvas.
				if (imageName != null && imageName != "") {		
					textImage = new SpriteSheet(imageName);
					screenImage = new SpriteSheet(96, rowHeight * 12, paletteColor);					
				} else {
					screenImage = new SpriteSheet(96, 64, paletteColor);
				}
			} else {
				screenImage = new SpriteSheet(imageName); 
			}

			if (screenMode == 7) {			
				// The shown buffer starts zeroed, and blendPixels fills it from savedPixels as
				// fadeLevel rises.
				pixels = new short[6144];
				savedPixels = screenImage.getPixels();
				screenImage.setPixels(pixels);
				fadeState = 1;
				fadeLevel = 0;
			}
					
			if (screenMode < 7) {
				font = new BitmapFont(); 
				if (screenMode == 0) font.drawString(screenImage, messageText, 48 - (messageText.length() << 1), baseY);
				if (screenMode == 1) {
					font.drawString(screenImage, playerData.strings[0], 48 - (playerData.strings[0].length() << 1), baseY + 4);
					if (variant == 1) font.drawString(screenImage, playerData.strings[1] + ": " + playerData.lives, 48 - (
								(playerData.strings[1] + ": " + playerData.lives).length() << 1), baseY + 16);			
					if (variant == 2) font.drawString(screenImage, playerData.strings[2] + ": " + (playerData.level + 1), 48 - (
							(playerData.strings[2] + ": " + (playerData.level + 1)).length() << 1), baseY + 16);
					if (variant == 3) { 
						font.drawString(screenImage, playerData.strings[1] + ": " + playerData.lives, 48 - (
								(playerData.strings[1] + ": " + playerData.lives).length() << 1), baseY + 12);			
						font.drawString(screenImage, playerData.strings[2] + ": " + (playerData.level + 1), 48 - (
								(playerData.strings[2] + ": " + (playerData.level + 1)).length() << 1), baseY + 20);
					}
					font.drawString(screenImage, playerData.strings[3], 48 - (
						(playerData.strings[3]).length() << 1), baseY + 28);
				}
				if (screenMode == 2) {
					// A name left by name entry is added with the current score once; both copies
					// are cleared, the score is reset and nameSaved lets releaseResources save.
					pendingName = highScores.pendingName;
					if (pendingName != null) {
						highScores.addScore(pendingName, playerData.score);
						pendingName = null;
						highScores.pendingName = null;
						playerData.score = 0;
						nameSaved = true;
					}				
					font.drawString(screenImage, playerData.strings[5], 48 - (playerData.strings[5].length() << 1), baseY);				
					for (int i = 0; i < highScores.entryCount; i++) {
						// Rows sit 6 pixels apart, starting 8 below the title, at x 24.
						font.drawString(screenImage, String.valueOf(i + 1) + " " + highScores.entryNames[i] + " " + String.valueOf(highScores.entryScores[i]), 24, baseY + 8 + i * 6);
					}
				}
				if (screenMode == 3) {
					font.drawString(screenImage, playerData.strings[4], 48 - (playerData.strings[4].length() << 1), baseY + 16);
					// enterNameScreen follows when the score has a positive rank, otherwise
					// skipNameScreen.
					if (highScores.rank(playerData.score) > 0) setNext(enterNameScreen);
					else setNext(skipNameScreen);
				}	
				if (screenMode == 4) {
					// Page count is helpLineCount / rowHeight rounded up, for example 20 lines give 3.
					pressLimit = (playerData.helpLineCount + rowHeight - 1) / rowHeight;
					drawPage(0);
				}
				if (screenMode == 5) {
					creditsSheet = new SpriteSheet("credtext.mbp");										
					frames = new SpriteSheet[10];
					for (int i = 0; i < 10; i++) {
						// Frame i is the 64x8 band at y i * 8 of the credits sheet.
						frames[i] = creditsSheet.crop(0, i * 8, 64, 8); 
					}
					creditsSheet = null;							
					animStep = 0;
					// Starting at 63 in state 1 makes the first strip slide in from the largest
					// offset.
					waveIndex = 63;
					waveState = 1;
				}			
				if (screenMode == 6) {
					arrowSprite = new SpriteSheet("arrow2.mbp");
					// Each 8-bit channel keeps its top 4 bits, so 0xFF8040 becomes 0xFF84.
					paletteColor = (short)(0xF000 + (((colorRgb & 0x00FF0000) >> 16) >> 4 << 8)
								   + (((colorRgb & 0x0000FF00) >> 8) >> 4 << 4)
								   + (((colorRgb & 0x000000FF) >> 0) >> 4));				
					textImage = new SpriteSheet(40, 8, paletteColor);
					font.drawString(screenImage, messageText, 48 - (messageText.length() << 1), baseY + 4);
					font.drawString(textImage, "a b c d e", 0, 0);
					typedChars = new byte[textLength];
					// The name starts as 'a', 'b', ... so that each slot holds a drawable
					// character.
					for (int i = 0; i < textLength; i++) typedChars[i] = (byte)(97 + i);
					currentChar = 97;
					cursorPos = 0;
				}							
			}			
			System.gc();
			if (playerData.soundMode == 1 && musicName != "" && musicName != null) {
				music = new SoundClip(musicName);
				music.play();
			}
			startTime = System.currentTimeMillis();
			lastTime = startTime;
			frameTick = 0;
			pressCount = 0;
			tickCounter = 0;
			moveLeft = 0;
			moveRight = 0;	
			inputDirty = 0;
			actionPending = 0;
			if (getWidth() > 96 || getHeight() > 64) clearScreen = 1;
			active = true;			
		} catch (Exception e) {}
	}
	
	void drawNameEntry(Graphics gr) {
		// Cursor moves stay within 0 to textLength - 1, and currentChar reloads from the slot so
		// that changeChar continues from that letter.
		if (moveLeft == 1) {
			if (cursorPos > 0) cursorPos--;
			currentChar = typedChars[cursorPos];
		}
		if (moveRight == 1) {
			if (cursorPos < textLength - 1) cursorPos++;
			currentChar = typedChars[cursorPos];				
		}
		if (actionPending == 1) {
			// FIRE on the last slot leaves the screen instead of advancing.
			if (cursorPos < textLength - 1) cursorPos++; else showNext();
			currentChar = typedChars[cursorPos];				
		}
		moveLeft = 0;
		moveRight = 0;	
		actionPending = 0;
		inputDirty = 0;
		
		textImage.fill(paletteColor);
		// Characters sit 8 pixels apart, and the arrow below follows the cursor at the same
		// spacing.
		for (int i = 0; i < textLength; i++) font.drawChar(textImage, i << 3, 0, (char)typedChars[i]);
		screenImage.draw(gr, originX, originY);
		textImage.draw(gr, originX + 30, originY + baseY + 20);
		arrowSprite.draw(gr, originX + 30 + (cursorPos << 3), originY + baseY + 28);		
	}
	
	
}
