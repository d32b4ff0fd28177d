/**
 * Builds the whole game at start-up: it loads the language pack, gives the player starting values,
 * opens the high-score store, then creates, sets up and links every screen and menu before showing
 * the intro. One LanguageFile is passed to every screen under "playerdata", so lives, level, score
 * and the sound and vibration settings are state they all share, and screens that deal with scores
 * also get the one HighScores object under "highscores". Screens are linked both through setNext
 * and through named fields such as winScreen or startScreen. The constructor only sets the title,
 * and startGame does the rest.
 */
public class colorclash extends game.engine.GameApp {
    LanguageFile languageFile;
    HighScores highScores;
    MenuScreen mainMenu;
    MenuScreen optionsMenu;
    TextScreen levelScreen;
    TextScreen gameOverScreen;
    TextScreen helpScreen;
    TextScreen hudScreen;
    TextScreen highScoresScreen;
    TextScreen creditsScreen;
    TextScreen nameEntryScreen;
    TextScreen introScreen;
    TextScreen winScreen;
    ShipGame gameScreen;

    /**
     * Sets the game title.
     */
    public colorclash() {
        title = "Colorclash";
    }

    /**
     * Sets up the language pack, the high scores, the screens and the menus,
     * then shows the first screen.
     */
    public void startGame() {
        /****************************************************************************************/
        /*                                    SYSTEM                                            */
        /****************************************************************************************/
        game.engine.GameApp.configure(-1L);

        languageFile = new LanguageFile();
        languageFile.load("language.dat");
        // The loader is cleared right after loading, so the pack is used only for its strings and
        // game values from here on.
        languageFile.loader = null;
        // load does not set soundMode or vibrationMode, so the values given here are the settings
        // the player starts with.
        languageFile.soundMode = 1;

        languageFile.vibrationMode = 1;
        // The starting state of a session is three lives, level 0 and score 0, and it is set only
        // once here in startGame.
        languageFile.lives = 3;
        languageFile.level = 0;
        languageFile.score = 0;
        
        languageFile.sectionQ = 0;
        languageFile.scoreToSend = 0;

        highScores = new HighScores();
        highScores.init(5, 5000, 1000);
        highScores.open("colorclash");

        introScreen = new TextScreen();
        winScreen = new TextScreen();
        gameScreen = new ShipGame();
        mainMenu = new MenuScreen();
        optionsMenu = new MenuScreen();
        highScoresScreen = new TextScreen();
        levelScreen = new TextScreen();
        gameOverScreen = new TextScreen();
        helpScreen = new TextScreen();
        hudScreen = new TextScreen();
        nameEntryScreen = new TextScreen();
        creditsScreen = new TextScreen();

        /****************************************************************************************/
        /*                                     SCENES                                           */
        /****************************************************************************************/

        /* Intro screen */
        introScreen.init();
        introScreen.setData("playerdata", languageFile);
        introScreen.imageName = "karma.mbp";
        introScreen.screenMode = 7;
        introScreen.setNext(mainMenu);

        // The win screen is reached through gameScreen.winScreen and goes straight to name entry,
        // skipping the game-over screen.
        winScreen.init();
        winScreen.setData("playerdata", languageFile);
        winScreen.imageName = "textbg.mbp";
        winScreen.messageText = "well done!";
        winScreen.screenMode = 0;
        winScreen.setNext(nameEntryScreen);

        gameScreen.init();
        gameScreen.setData("playerdata", languageFile);
        gameScreen.setData("highscores", highScores);
        // The game screen has four named exits (next level, win, game over and menu), and its
        // setNext target is the game-over screen as well.
        gameScreen.nextScreen = levelScreen;
        gameScreen.winScreen = winScreen;
        gameScreen.gameOverScreen = gameOverScreen;
        gameScreen.menuScreen = mainMenu;
        gameScreen.setNext(gameOverScreen);

        levelScreen.init();
        levelScreen.setData("playerdata", languageFile);
        levelScreen.imageName = "textbg.mbp";
        levelScreen.screenMode = 1;
        levelScreen.variant = 2;
        // The level screen and the game screen point at each other, so play alternates between
        // them until the game hands off to another screen.
        levelScreen.setNext(gameScreen);

        helpScreen.init();
        helpScreen.setData("playerdata", languageFile);
        helpScreen.screenMode = 4;
        helpScreen.colorRgb = 0;
        helpScreen.setNext(mainMenu);


        gameOverScreen.init();
        gameOverScreen.setData("playerdata", languageFile);
        gameOverScreen.setData("highscores", highScores);
        // Game over leads to name entry for a score that places; name entry leads on to the
        // high-score table, then the options menu.
        gameOverScreen.enterNameScreen = nameEntryScreen;
        // When no name is entered, game over returns to the main menu and never reaches the
        // high-score table.
        gameOverScreen.skipNameScreen = mainMenu;
        gameOverScreen.imageName = "textbg.mbp";
        gameOverScreen.musicName = "gameover";
        gameOverScreen.screenMode = 3;
        gameOverScreen.setNext(mainMenu);

        creditsScreen.init();
        creditsScreen.setData("playerdata", languageFile);
        creditsScreen.imageName = "textbg.mbp";
        creditsScreen.screenMode = 5;
        creditsScreen.setNext(mainMenu);

        highScoresScreen.init();
        highScoresScreen.setData("playerdata", languageFile);
        highScoresScreen.setData("highscores", highScores);
        highScoresScreen.imageName = "textbg.mbp";
        highScoresScreen.scoreRecordName = "colorclash";
        highScoresScreen.screenMode = 2;
        highScoresScreen.setNext(optionsMenu);

        nameEntryScreen.init();
        nameEntryScreen.setData("playerdata", languageFile);
        nameEntryScreen.setData("highscores", highScores);
        nameEntryScreen.screenMode = 6;
        nameEntryScreen.imageName = "textbg.mbp";
        nameEntryScreen.messageText = languageFile.strings[7];
        // textLength is 5, so at most five characters can be entered for a high-score name.
        nameEntryScreen.textLength = 5;
        nameEntryScreen.setNext(highScoresScreen);

        /****************************************************************************************/
        /*                                     MENUS                                            */
        /****************************************************************************************/

        optionsMenu.init();
        optionsMenu.setData("playerdata", languageFile);
        optionsMenu.setData("highscores", highScores);
        // Menus pass null to setNext and move on only through the screen fields set below.
        optionsMenu.setNext(null);
        optionsMenu.backgroundFile = "ccmenu.mbp";
        optionsMenu.plainItemFile = "ccmenu1.mbp";
        optionsMenu.toggleItemFile = "ccmenu2.mbp";
        optionsMenu.layoutMode = 1;
        optionsMenu.itemCount = 5;
        optionsMenu.offsetX = 40;
        optionsMenu.offsetY = 40;
        optionsMenu.itemSpacing = 5;
        optionsMenu.arrowX = -8;
        optionsMenu.arrowY = 0;
        optionsMenu.startScreen = levelScreen;
        optionsMenu.helpScreen = helpScreen;
        // The options menu's options entry points back at itself, while its back entry goes to the
        // main menu.
        optionsMenu.optionsScreen = optionsMenu;
        optionsMenu.creditsScreen = creditsScreen;
        optionsMenu.highScoresScreen = highScoresScreen;
        optionsMenu.backScreen = mainMenu;

        mainMenu.init();
        mainMenu.setData("playerdata", languageFile);
        mainMenu.setData("highscores", highScores);
        mainMenu.setNext(null);
        mainMenu.backgroundFile = "ccmenu.mbp";
        mainMenu.plainItemFile = "ccmenu1.mbp";
        mainMenu.toggleItemFile = "ccmenu2.mbp";
        mainMenu.layoutMode = 0;
        mainMenu.itemCount = 5;
        mainMenu.offsetX = 40;
        mainMenu.offsetY = 40;
        mainMenu.itemSpacing = 5;
        mainMenu.arrowX = -8;
        mainMenu.arrowY = 0;
        // Starting a game from either menu opens the level screen first, and that screen then
        // hands off to gameScreen.
        mainMenu.startScreen = levelScreen;
        mainMenu.helpScreen = helpScreen;
        mainMenu.optionsScreen = optionsMenu;
        mainMenu.creditsScreen = creditsScreen;
        mainMenu.highScoresScreen = highScoresScreen;
        // backScreen on the main menu is the main menu itself, so going back from it stays on the
        // same screen.
        mainMenu.backScreen = mainMenu;

        /****************************************************************************************/
        /*                                COMMON CONTROL AND START                              */
        /****************************************************************************************/

        // Start!
        showScreen(introScreen);
    }
}
