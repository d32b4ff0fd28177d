/*
 * Shows a menu with an arrow cursor in one of two layouts chosen by layoutMode. In layout 1 the
 * rows toggle sound and vibration settings held in the shared player data, open the high score
 * screen or upload a score; otherwise they start a new game or switch to the help, options or
 * credits screens. startGame loads images and sounds and only then sets active, paint draws from
 * them, keyPressed moves and acts on selectedIndex, and releaseResources drops them. In both
 * layouts the last row (itemCount - 1) leaves the menu.
 */
import game.engine.BaseCanvas;
import game.engine.DeviceUtil;
import game.engine.SoundClip;
import game.engine.SpriteSheet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MenuScreen extends BaseCanvas {
	public BaseCanvas	startScreen;
	public BaseCanvas	helpScreen;
	public BaseCanvas	optionsScreen;
	public BaseCanvas	creditsScreen;
	public BaseCanvas	highScoresScreen;
	public BaseCanvas	backScreen;
	public String 		backgroundFile;
	public String 		plainItemFile;
	public String		toggleItemFile;  
	public String		musicFile;
	public int			itemCount;
	public int			offsetX;
	public int			offsetY;
	public int			itemSpacing;
	public int			arrowX;
	public int			arrowY;
	public int			layoutMode;
	LanguageFile 		playerData;
	HighScores 			highScores;
	SpriteSheet 		backgroundImage,
						plainItemImage,
						toggleItemImage,
						popupImage,	
						onIcon,
						offIcon,
						variantTwoIcon,
						variantThreeIcon,
						arrowImage,
						loadedSheet;
	int 				frameTick;
	int					selectedIndex;
	int					clearScreen;
	int					unusedCounter;
	int					showPopup;
	SoundClip 			musicPlayer,
						moveSound,
						selectSound;
	public MenuScreen() {
		super("menu");
	}
		
	public void paint(Graphics gr) {
		if (!active) return; 
		try {
			frameTick= (int) System.currentTimeMillis() >> 5;
			
			// Set in startGame when the canvas is larger than 96x64; the whole canvas is blanked
			// once, then drawing is limited to the clip rectangle.
			if (clearScreen == 1) {
				gr.setClip(0, 0, getWidth(), getHeight());					
				gr.setColor(0x000000);		
				gr.fillRect(0, 0, getWidth(), getHeight());
				clearScreen = 0;
			}			
			gr.setClip(clipX, clipY, clipWidth, clipHeight);			
			backgroundImage.draw(gr, originX, originY);			
			// Each setting's state icon sits on its row, sound on the first and vibration
			// itemSpacing below, at an x offset taken from the player data.
			if (layoutMode == 1) {
				toggleItemImage.draw(gr, originX + offsetX, originY + offsetY);
				if (playerData.soundMode > 0) {
					if (playerData.soundMode == 3) variantThreeIcon.draw(gr, originX + offsetX + playerData.soundIconX, originY + offsetY);
					else if (playerData.soundMode == 2) variantTwoIcon.draw(gr, originX + offsetX + playerData.soundIconX, originY + offsetY); 
					else onIcon.draw(gr, originX + offsetX + playerData.soundIconX, originY + offsetY);
				} else offIcon.draw(gr, originX + offsetX + playerData.soundIconX, originY + offsetY);																	
				if (playerData.vibrationMode == 2) variantThreeIcon.draw(gr, originX + offsetX + playerData.vibrationIconX, originY + offsetY + itemSpacing);
				else if (playerData.vibrationMode == 1) onIcon.draw(gr, originX + offsetX + playerData.vibrationIconX, originY + offsetY + itemSpacing);
					 else offIcon.draw(gr, originX + offsetX + playerData.vibrationIconX, originY + offsetY + itemSpacing);
			} else {
				plainItemImage.draw(gr, originX + offsetX, originY + offsetY);
			}						
			// The arrow moves itemSpacing pixels down per row, so row 2 with a spacing of 10 sits
			// 20 pixels below row 0.
			arrowImage.draw(gr, originX + offsetX + arrowX, originY + arrowY + offsetY + selectedIndex * itemSpacing);
			// The popup only appears after choosing the upload row with no score to send; UP or
			// DOWN hides it again.
			if (showPopup != 1) return;
			popupImage.draw(gr, originX + 8, originY + 56);
		} catch (Exception e) { 
			System.out.println("menu: " + e.toString());
		}
	}
	
	public void keyPressed(int keyCode) {
		if (!active) return; 
		int action = getGameAction(keyCode);		
		if (action == Canvas.UP) {
			if (selectedIndex > 0) selectedIndex--;
			if (playerData.soundMode > 0) moveSound.play();	
			showPopup = 0;
		}				
		if (action == Canvas.DOWN) {
			if (selectedIndex < itemCount - 1) selectedIndex++;
			if (playerData.soundMode > 0) moveSound.play();		
			showPopup = 0;
		}
		if (action == Canvas.FIRE || keyCode == -6) {
			if (playerData.soundMode > 0) selectSound.play();				
			if (layoutMode == 1) {
				if (selectedIndex == itemCount - 1) switchTo(backScreen);
				else {				
					// Sound toggles between 0 and 1; mode 2 also becomes 0 because 2 + 1 exceeds
					// 1, and mode 3 is never changed here.
					if (selectedIndex == 0 && playerData.soundMode < 3) {
						playerData.soundMode++;
						if (playerData.soundMode > 1) playerData.soundMode = 0;
					}
					// Vibration toggles between 0 and 1; mode 2 is left as it is.
					if (selectedIndex == 1 && playerData.vibrationMode < 2) {
						if (playerData.vibrationMode == 0) playerData.vibrationMode = 1;
						else playerData.vibrationMode = 0;
					}
					if (selectedIndex == 2) switchTo(highScoresScreen);
					if (selectedIndex == 3) { 
						if (playerData.scoreToSend > 0) {
							try {
								highScores.uploadScore("http://highscores.example", playerData.scoreToSend);																
							} catch (Exception e) {
								System.out.println("upload: " + e.toString());
							}							
						} else {
							showPopup = 1;
						}
					}
				}
			} else {			
				// The return skips the row checks below once the menu is left.
				if (selectedIndex == itemCount - 1) { switchTo(null); return; }
				if (selectedIndex == 0) {
					// A new game starts from 3 lives, level 0 and score 0 in the shared player
					// data.
					playerData.lives = 3;
					playerData.level = 0;
					playerData.score = 0;				
					switchTo(startScreen);
				}
				if (selectedIndex == 1) switchTo(helpScreen);
				if (selectedIndex == 2) switchTo(optionsScreen);
				if (selectedIndex == 3) switchTo(creditsScreen);
			}
		}
		// In layout 1 the star key and key code -7 also go back, whatever row is selected.
		if (layoutMode == 1 && (keyCode == KEY_STAR || keyCode == -7)) {
			switchTo(backScreen);
		}
	}

	public void startGame() {	
		playerData = (LanguageFile) getShared("playerdata");
		highScores = (HighScores) getShared("highscores");		
		DeviceUtil.setBacklight(0, 100);
		try {
			loadedSheet = new SpriteSheet("loading.mbp");
			popupImage = loadedSheet.crop(118, 0, 80, 8);
			loadedSheet = null;
			System.gc();

			backgroundImage = new SpriteSheet(backgroundFile);										
			if (layoutMode == 1) toggleItemImage = new SpriteSheet(toggleItemFile);
			else plainItemImage = new SpriteSheet(plainItemFile);
			arrowImage = new SpriteSheet("arrow.mbp");
			loadedSheet = new SpriteSheet("onoff.mbp");
			// The sheet holds four 16x8 icons side by side: off, on, then the two extra variants.
			offIcon = loadedSheet.crop(0, 0, 16, 8);
			onIcon = loadedSheet.crop(16, 0, 16, 8);
			variantTwoIcon = loadedSheet.crop(32, 0, 16, 8);
			variantThreeIcon = loadedSheet.crop(48, 0, 16, 8);
			loadedSheet = null;
			System.gc();
			
			moveSound = new SoundClip("move");
			selectSound = new SoundClip("select");		
			// Music plays only in sound mode 1, while key sounds play in any positive mode.
			if (playerData.soundMode == 1 && musicFile != "" && musicFile != null) {
				musicPlayer = new SoundClip(musicFile);
				musicPlayer.play();
			} 
			frameTick = 0;
			unusedCounter = 0;
			selectedIndex = 0;
			showPopup = 0;
			if (getWidth() > 96 || getHeight() > 64) clearScreen = 1;
			// active is set last, so if any load throws, the empty catch leaves the screen
			// inactive and paint and keyPressed return at once.
			active = true;			
		} catch (Exception e) {}
	}
	
	public void releaseResources() {		
		try {
			// Clearing active first keeps paint and keyPressed away from the fields nulled below.
			active = false;
			if (musicPlayer != null) { musicPlayer.close(); musicPlayer = null; }
			moveSound.close();
			selectSound.close();
			moveSound = null;
			selectSound = null;
			backgroundImage = null;
			popupImage = null;
			plainItemImage = null;
			toggleItemImage = null;
			variantThreeIcon = null;
			offIcon = null;
			variantTwoIcon = null;
			onIcon = null;
			arrowImage = null;
			System.gc();
		} catch (Exception e) { }		
	}
	
}
