package game.engine;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

/**
 * A full-screen game screen with the 96x64 play area centred in it; it keeps its own data by key
 * and knows the screen that follows it.
 */
public abstract class BaseCanvas extends Canvas {
	public boolean		active;
	public int			originX;
	public int			originY;
	public int			clipX;
	public int			clipY;
	public int			clipWidth;
	public int			clipHeight;
	Hashtable			data;
	BaseCanvas			next;

	public BaseCanvas(String name) {
		setTitle(name);
	}

	public void init() {
		setFullScreenMode(true);
		// data exists only after init, so setData and getShared fail on a screen that was never
		// initialised.
		data = new Hashtable();
		// Halving centres the 96x64 area: on a 128x96 screen the origin is (16, 16). A smaller
		// screen gives a negative origin.
		originX = (getWidth() - 96) >> 1;
		originY = (getHeight() - 64) >> 1;
		clipX = originX;
		clipY = originY;
		clipWidth = 96;
		clipHeight = 64;
	}

	public void setData(String key, Object value) {
		data.put(key, value);
	}

	public Object getShared(String key) {
		return data.get(key);
	}

	public void setNext(BaseCanvas screen) {
		next = screen;
	}

	public void showNext() {
		switchTo(next);
	}

	/**
	 * Releases this screen and shows the given one; null ends the MIDlet.
	 */
	public void switchTo(BaseCanvas screen) {
		// Resources are released before the next screen starts, and also when the MIDlet ends.
		releaseResources();
		if (screen != null) {
			GameApp.app.showScreen(screen);
		} else {
			// destroyApp clears loop, so the frame loop stops before the MIDlet is reported
			// destroyed.
			GameApp.app.destroyApp(true);
			GameApp.app.notifyDestroyed();
		}
	}

	public abstract void startGame();

	public abstract void releaseResources();
}
