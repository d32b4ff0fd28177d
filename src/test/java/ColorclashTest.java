/*
 * Plays the real game end to end in MicroEmulator's headless host. Each test boots the MIDlet,
 * steers it by calling keyPressed on the current screen, and polls game fields until the expected
 * screen or state appears. The helpers chain: toMenu waits out the intro fade, newGame walks from
 * the menu through the level screen into play, and dieWithScore forces game over. Tests also set
 * game fields directly to reach rare cases quickly.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs the real MIDlet in MicroEmulator's headless host and plays it through its keys.
 */
public class ColorclashTest {
	/**
	 * Key codes as the tests pass them to keyPressed: negative numbers for the four arrows and
	 * fire, and the standard star key.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = Canvas.KEY_STAR;
	colorclash game;

	@Before
	public void start() {
		// The system class loader is asked for so that the MIDlet's classes are the ones this test
		// sees, which the cast on the next line needs; record stores are kept in memory.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "colorclash"});
		game = (colorclash) MIDletBridge.getCurrentMIDlet();
	}

	@After
	public void stop() throws Exception {
		// Destroys the MIDlet only while it still has a context; the exit test has already ended
		// it, so the destroy is skipped there.
		if (MIDletBridge.getMIDletContext(game) != null) MIDletBridge.getMIDletAccess(game).destroyApp(true);
	}

	Displayable current() {
		return Display.getDisplay(game).getCurrent();
	}

	void until(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 400 tries, about eight seconds, then asserts, so a timeout
		// fails the test instead of letting it run on.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) Thread.sleep(20);
		assertTrue(condition.getAsBoolean());
	}

	void shows(Displayable screen) throws InterruptedException {
		until(() -> current() == screen);
	}

	/** Presses each key on the current screen, then lets a few frames pass. */
	void press(int... keys) throws Exception {
		// keyPressed is protected in Canvas, so it is fetched by reflection and made accessible;
		// invoke still dispatches to the screen's own override.
		Method keyPressed = Canvas.class.getDeclaredMethod("keyPressed", int.class);
		keyPressed.setAccessible(true);
		for (int key : keys) {
			keyPressed.invoke(current(), key);
			// 80 ms is about four frames at the default 20 ms delay, which gives the screens time
			// to act on the key from paint.
			Thread.sleep(80);
		}
	}

	void toMenu() throws Exception {
		shows(game.introScreen);
		// Waits until the intro has fully faded in, level 15 with state 0, before pressing fire.
		until(() -> game.introScreen.fadeLevel == 15 && game.introScreen.fadeState == 0);
		press(FIRE);
		shows(game.mainMenu);
	}

	ShipGame toGame() throws Exception {
		toMenu();
		return newGame();
	}

	/** Chooses new game in the main menu and starts play from the level screen. */
	ShipGame newGame() throws Exception {
		// Fire on the first menu item starts a new game; fire on the level screen starts play.
		press(FIRE);
		shows(game.levelScreen);
		press(FIRE);
		shows(game.gameScreen);
		return game.gameScreen;
	}

	/** Lets the lowest gem pass y 40 with the given score, and waits for game over. */
	void dieWithScore(ShipGame ship, int score) throws Exception {
		game.languageFile.score = score;
		// 41 is the first height past the limit of 40, so the next frame ends the game with the
		// score set above.
		ship.gemY[0] = 41;
		until(() -> game.languageFile.shipDead == 1);
		shows(game.gameOverScreen);
	}

	@Test
	public void introFadesInAndAKeyLeadsToTheMenu() throws Exception {
		assertSame(game.introScreen, current());
		until(() -> game.introScreen.fadeLevel == 15 && game.introScreen.fadeState == 0);
		press(UP);
		// Any key, here up, puts the intro into fade state 2 at once; the menu follows only after
		// that.
		assertEquals(2, game.introScreen.fadeState);
		shows(game.mainMenu);
	}

	@Test
	public void menuArrowStaysOnTheItemsAndFireOpensTheOneUnderIt() throws Exception {
		toMenu();
		press(UP);
		// The selection is clamped: up from the first item stays at 0, and six downs stop at 4,
		// the last of five items; two ups from there reach options at 2.
		assertEquals(0, game.mainMenu.selectedIndex);
		press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
		assertEquals(4, game.mainMenu.selectedIndex);
		press(UP, UP, FIRE);
		shows(game.optionsMenu);
	}

	@Test
	public void newGameShowsLevelOneThenPlay() throws Exception {
		toMenu();
		// Leftover score and level must both be reset to 0 when a new game is chosen.
		game.languageFile.score = 700;
		game.languageFile.level = 4;
		press(FIRE);
		shows(game.levelScreen);
		assertEquals(0, game.languageFile.score);
		assertEquals(0, game.languageFile.level);
		press(UP);
		shows(game.gameScreen);
		assertTrue(game.gameScreen.gameOn);
	}

	@Test
	public void shipStepsChangesColourShootsAndStarReturnsToTheMenu() throws Exception {
		ShipGame ship = toGame();
		LanguageFile data = game.languageFile;
		press(RIGHT);
		// The ship moves toward its target over several frames, so the test polls for x 52; four
		// lefts from there are expected to set the target to 4.
		until(() -> data.shipX == 52);
		press(LEFT, LEFT, LEFT, LEFT);
		assertEquals(4, data.targetX);
		press(DOWN);
		// The expected values show the colour wrapping among five: two ups from 4 pass through 0
		// to 1.
		assertEquals(4, data.shipColor);
		press(UP, UP);
		assertEquals(1, data.shipColor);
		press(FIRE);
		// The laser takes the ship's current colour; the test then waits for the shot to end.
		assertEquals(1, data.laserColor);
		until(() -> data.laserLive == 0);
		press(STAR);
		shows(game.mainMenu);
	}

	@Test
	public void gameOverLeadsToNameEntryOnlyWhenTheScorePlaces() throws Exception {
		// The tests expect a fresh table of 5000 down to 1000, so 900 does not place and fire
		// leads back to the menu, while 4500 ranks second and leads to name entry.
		dieWithScore(toGame(), 900);
		press(FIRE);
		shows(game.mainMenu);
		dieWithScore(newGame(), 4500);
		press(FIRE);
		shows(game.nameEntryScreen);
	}

	@Test
	public void nameEntryCyclesCharactersAndSavesTheTable() throws Exception {
		dieWithScore(toGame(), 4500);
		press(FIRE);
		shows(game.nameEntryScreen);
		TextScreen entry = game.nameEntryScreen;
		// Down steps backward from the starting character to space, then from 9 through 0 to z; up
		// steps forward, so z wraps to 0 and 9 to space.
		press(DOWN);
		assertEquals(' ', entry.currentChar);
		press(DOWN);
		assertEquals('9', entry.currentChar);
		for (int i = 0; i < 10; i++) press(DOWN);
		assertEquals('z', entry.currentChar);
		press(UP);
		assertEquals('0', entry.currentChar);
		press(UP, UP, UP, UP, UP, UP, UP, UP, UP, UP);
		assertEquals(' ', entry.currentChar);
		press(UP, RIGHT, UP, RIGHT, RIGHT, LEFT, FIRE, FIRE);
		// From the first place, three rights and a left leave the cursor at 2, and the two fires
		// move it on to 4; fire there ends the entry.
		assertEquals(4, entry.cursorPos);
		press(FIRE);
		shows(game.highScoresScreen);
		HighScores table = game.highScores;
		assertEquals("accde", table.entryNames[1]);
		assertEquals(4500, table.entryScores[1]);
		assertEquals(4000, table.entryScores[2]);
		press(FIRE);
		shows(game.optionsMenu);
		// A fresh table opened from the same store name reads what the game saved, showing the
		// result reached the record store and not only memory.
		HighScores saved = new HighScores();
		saved.init(5, 5000, 1000);
		saved.open("colorclash");
		assertEquals("accde", saved.entryNames[1]);
		assertEquals(4500, saved.entryScores[1]);
	}

	@Test
	public void helpTurnsPagesAndStarLeaves() throws Exception {
		toMenu();
		press(DOWN, FIRE);
		shows(game.helpScreen);
		TextScreen help = game.helpScreen;
		// The font's first pixel is used as the text colour; 96 * 60 + 48 is column 48 of row 60
		// in the 96-wide screen image.
		short text = help.font.pixelData[0];
		assertEquals(text, help.screenImage.getPixels()[96 * 60 + 48]);
		press(FIRE);
		// actionPending back at 0 marks the end of the page turn; the new page is expected to have
		// text on its top row and the palette colour on row 60.
		until(() -> help.actionPending == 0);
		assertEquals(text, help.screenImage.getPixels()[48]);
		assertEquals(help.paletteColor, help.screenImage.getPixels()[96 * 60 + 48]);
		press(FIRE);
		shows(game.mainMenu);
		press(DOWN, FIRE);
		shows(game.helpScreen);
		// Star leaves the help screen without paging through it.
		press(STAR);
		shows(game.mainMenu);
	}

	@Test
	public void optionsToggleAndShowTheTableThePopupAndBack() throws Exception {
		toMenu();
		press(DOWN, DOWN, FIRE);
		shows(game.optionsMenu);
		LanguageFile data = game.languageFile;
		// Each fire toggles the option under the selection: sound goes from 1 to 0 and back, and
		// vibration goes to 0.
		press(FIRE);
		assertEquals(0, data.soundMode);
		press(FIRE);
		assertEquals(1, data.soundMode);
		press(DOWN, FIRE);
		assertEquals(0, data.vibrationMode);
		press(DOWN, FIRE);
		shows(game.highScoresScreen);
		press(FIRE);
		shows(game.optionsMenu);
		// Three more downs reach the row that opens the popup; down dismisses it, and fire then
		// returns to the main menu.
		press(DOWN, DOWN, DOWN, FIRE);
		assertEquals(1, game.optionsMenu.showPopup);
		press(DOWN);
		assertEquals(0, game.optionsMenu.showPopup);
		press(FIRE);
		shows(game.mainMenu);
	}

	@Test
	public void creditsAnimateAndFireLeaves() throws Exception {
		toMenu();
		press(DOWN, DOWN, DOWN, FIRE);
		shows(game.creditsScreen);
		// waveIndex dropping under 60 shows the credits animation is running before fire leaves.
		until(() -> game.creditsScreen.waveIndex < 60);
		press(FIRE);
		shows(game.mainMenu);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		toMenu();
		press(DOWN, DOWN, DOWN, DOWN, FIRE);
		// Choosing exit destroys the MIDlet and removes its context.
		assertNull(MIDletBridge.getMIDletContext(game));
	}

	@Test
	public void uploadSendsTheScoreAndThrowsWhenRefused() throws Exception {
		// A local server on a free port records each query, then answers 200 on /scores and 403
		// elsewhere, so one upload succeeds and the other must throw.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String[] query = new String[1];
		server.createContext("/", exchange -> {
			query[0] = exchange.getRequestURI().getQuery();
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/scores") ? 200 : 403, -1);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			game.highScores.uploadScore(url + "/scores", 1234);
			assertEquals("score=1234", query[0]);
			try {
				game.highScores.uploadScore(url + "/closed", 1234);
				fail("a refused upload must throw");
			} catch (java.io.IOException expected) { }
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void hitsScoreByHeightWrongColoursDropGemsAndTheLastGemEndsTheLevel() throws Exception {
		ShipGame ship = toGame();
		LanguageFile data = game.languageFile;
		ship.dropTicks = -100000;
		// A hit on gem 2 at height 10 in its own colour is expected to score 30, send the gem back
		// to y 0 with a new colour from 0 to 4, and leave 29 gems.
		ship.gemY[2] = 10;
		ship.gemColor[2] = 3;
		data.shipColor = 3;
		press(FIRE);
		until(() -> data.laserLive == 0);
		assertEquals(30, data.score);
		assertEquals(0, ship.gemY[2]);
		assertTrue(ship.gemColor[2] >= 0 && ship.gemColor[2] < 5);
		assertEquals(29, data.gemsLeft);

		// Adding one modulo 5 always gives a colour different from the gem's.
		data.shipColor = (ship.gemColor[2] + 1) % 5;
		press(FIRE);
		until(() -> data.laserLive == 0);
		// A shot in the wrong colour scores nothing and is expected to leave all five gems at y 4.
		assertEquals(30, data.score);
		assertArrayEquals(new int[] {4, 4, 4, 4, 4}, ship.gemY);

		// With two gems left, a hit sets gem 2's colour to 127; the ship then moves right and hits
		// gem 3, which ends the level and raises it to 1.
		data.gemsLeft = 2;
		data.shipColor = ship.gemColor[2];
		press(FIRE);
		until(() -> data.laserLive == 0);
		assertEquals(127, ship.gemColor[2]);
		data.shipColor = ship.gemColor[3];
		press(RIGHT);
		until(() -> data.shipX == 52);
		press(FIRE);
		shows(game.levelScreen);
		assertEquals(1, data.level);
	}
}
