package game.engine;

import javax.microedition.lcdui.Display;

/**
 * Backlight and vibration through the running MIDlet's Display; never throws.
 */
public class DeviceUtil {
	/**
	 * Keeps the backlight on while level is above 0 and turns it off at 0; the display's light is
	 * the only one, so light is not read.
	 */
	public static void setBacklight(int light, int level) {
		try {
			// flashBacklight takes a duration in ms: Integer.MAX_VALUE holds the light on and 0
			// turns it off.
			Display.getDisplay(GameApp.app).flashBacklight(level > 0 ? Integer.MAX_VALUE : 0);
		} catch (Exception e) { }
	}

	public static void vibrate(int ms) {
		try {
			// Any exception from the display is swallowed.
			Display.getDisplay(GameApp.app).vibrate(ms);
		} catch (Exception e) { }
	}
}
