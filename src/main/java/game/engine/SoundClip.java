package game.engine;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One sound, the resource /name.wav, played through the MIDP media API. Where the device cannot
 * play it, the clip stays silent; it never throws to its callers.
 */
public class SoundClip {
	Player		player;

	public SoundClip(String name) {
		try {
			player = Manager.createPlayer(SoundClip.class.getResourceAsStream("/" + name + ".wav"), "audio/x-wav");
			// Prefetching at load keeps the delay out of the first play.
			player.prefetch();
		} catch (Exception e) {
			// With no player, play and close do nothing through their catch blocks.
			player = null;
		}
	}

	public void play() {
		try {
			// Stopping and rewinding lets a clip that is already playing restart from the
			// beginning.
			player.stop();
			player.setMediaTime(0);
			player.start();
		} catch (Exception e) { }
	}

	public void close() {
		try {
			player.close();
		} catch (Exception e) { }
	}
}
