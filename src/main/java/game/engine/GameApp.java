package game.engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: sets the game up once, shows its screens and repaints the current one in a
 * frame loop, since the screens run their logic from paint.
 */
public abstract class GameApp extends MIDlet implements Runnable {
	static GameApp		app;
	static long			frameDelay				= 20;
	protected String	title;
	BaseCanvas			current;
	Thread				loop;

	/**
	 * Sets the pause between frames in ms; a negative value keeps the default.
	 */
	public static void configure(long delay) {
		if (delay >= 0) frameDelay = delay;
	}

	public abstract void startGame();

	protected void startApp() {
		// startApp runs again after a pause. Resuming only re-shows the current screen, so the
		// game is not set up twice.
		if (loop != null) {
			Display.getDisplay(this).setCurrent(current);
			return;
		}
		// app is set before startGame, so screens started there can reach it.
		app = this;
		startGame();
		loop = new Thread(this);
		loop.start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		// The loop ends at its next check.
		loop = null;
	}

	/**
	 * Starts the screen and makes it the current one.
	 */
	public void showScreen(BaseCanvas screen) {
		// run repaints current, so startGame must show a screen before the loop starts.
		current = screen;
		screen.startGame();
		Display.getDisplay(this).setCurrent(screen);
	}

	public void run() {
		// Only the thread stored in loop keeps running; clearing or replacing loop stops this one.
		while (loop == Thread.currentThread()) {
			current.repaint();
			current.serviceRepaints();
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) { }
		}
	}
}
