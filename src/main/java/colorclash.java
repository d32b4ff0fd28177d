public class colorclash extends game.engine.GameApp {
    LanguageFile languageFile;
    HighScores highScores;
    MenuScreen mainMenu;
    MenuScreen pauseMenu;
    TextScreen bonusSprite;
    TextScreen gameOverSprite;
    TextScreen tileSprite;
    TextScreen hudSprite;
    TextScreen scoreSprite;
    TextScreen exitSprite;
    TextScreen endSprite;
    TextScreen introSprite;
    TextScreen winSprite;
    ShipGame sceneGraph;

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

        // The language pack must be loaded before any screen is configured, because the end screen
        // copies one of its strings further down.
        languageFile = new LanguageFile();
        languageFile.load("language.dat");
        // The loader is cleared right after loading, so the pack is used only for its strings and
        // section values from here on.
        languageFile.loader = null;
        languageFile.soundMode = 1;

        languageFile.vibrationMode = 1;
        languageFile.lives = 3;
        languageFile.level = 0;
        languageFile.score = 0;
        
        languageFile.sectionQ = 0;
        languageFile.scoreToSend = 0;

        highScores = new HighScores();
        // The high-score table is set up before any screen receives it through setData.
        highScores.init(5, 5000, 1000);
        highScores.open("colorclash");

        // Every screen is created before any is initialised, because the setup below links screens
        // to one another, including ones configured later, and each link needs the object to exist
        // already.
        introSprite = new TextScreen();
        winSprite = new TextScreen();
        sceneGraph = new ShipGame();
        mainMenu = new MenuScreen();
        pauseMenu = new MenuScreen();
        scoreSprite = new TextScreen();
        bonusSprite = new TextScreen();
        gameOverSprite = new TextScreen();
        tileSprite = new TextScreen();
        hudSprite = new TextScreen();
        endSprite = new TextScreen();
        exitSprite = new TextScreen();

        /****************************************************************************************/
        /*                                     SCENES                                           */
        /****************************************************************************************/

        /* Intro screen */
        introSprite.init();
        introSprite.setData("playerdata", languageFile);
        introSprite.imageName = "karma.mbp";
        introSprite.screenMode = 7;
        // The intro is shown once at start-up and then hands over to the main menu.
        introSprite.setNext(mainMenu);

        winSprite.init();
        winSprite.setData("playerdata", languageFile);
        winSprite.imageName = "textbg.mbp";
        winSprite.messageText = "well done!";
        winSprite.screenMode = 0;
        winSprite.setNext(endSprite);

        sceneGraph.init();
        sceneGraph.setData("playerdata", languageFile);
        sceneGraph.setData("highscores", highScores);
        // The game screen keeps separate targets for the next level, the win screen, game over and
        // the menu; its default successor is game over.
        sceneGraph.nextScreen = bonusSprite;
        sceneGraph.spareScreen = winSprite;
        sceneGraph.gameOverScreen = gameOverSprite;
        sceneGraph.menuScreen = mainMenu;
        sceneGraph.setNext(gameOverSprite);

        bonusSprite.init();
        bonusSprite.setData("playerdata", languageFile);
        bonusSprite.imageName = "textbg.mbp";
        bonusSprite.screenMode = 1;
        bonusSprite.variant = 2;
        // The bonus screen and the game screen point at each other, so play alternates between
        // them until the game hands off to another screen.
        bonusSprite.setNext(sceneGraph);

        tileSprite.init();
        tileSprite.setData("playerdata", languageFile);
        tileSprite.screenMode = 4;
        tileSprite.colorRgb = 0;
        tileSprite.setNext(mainMenu);


        gameOverSprite.init();
        gameOverSprite.setData("playerdata", languageFile);
        gameOverSprite.setData("highscores", highScores);
        // Game over gets the end screen as its score screen; the end screen leads on to the score
        // screen, then the pause menu.
        gameOverSprite.enterNameScreen = endSprite;
        gameOverSprite.skipNameScreen = mainMenu;
        gameOverSprite.imageName = "textbg.mbp";
        gameOverSprite.musicName = "gameover";
        gameOverSprite.screenMode = 3;
        gameOverSprite.setNext(mainMenu);

        exitSprite.init();
        exitSprite.setData("playerdata", languageFile);
        exitSprite.imageName = "textbg.mbp";
        exitSprite.screenMode = 5;
        exitSprite.setNext(mainMenu);

        scoreSprite.init();
        scoreSprite.setData("playerdata", languageFile);
        scoreSprite.setData("highscores", highScores);
        scoreSprite.imageName = "textbg.mbp";
        scoreSprite.scoreRecordName = "colorclash";
        scoreSprite.screenMode = 2;
        scoreSprite.setNext(pauseMenu);

        endSprite.init();
        endSprite.setData("playerdata", languageFile);
        endSprite.setData("highscores", highScores);
        endSprite.screenMode = 6;
        endSprite.imageName = "textbg.mbp";
        // This needs the pack loaded above with at least eight strings, or the index goes out of
        // bounds.
        endSprite.messageText = languageFile.strings[7];
        endSprite.textLength = 5;
        endSprite.setNext(scoreSprite);

        /****************************************************************************************/
        /*                                     MENUS                                            */
        /****************************************************************************************/

        pauseMenu.init();
        pauseMenu.setData("playerdata", languageFile);
        pauseMenu.setData("highscores", highScores);
        // The menus get no default successor, so leaving a menu relies on the screens assigned to
        // its items below.
        pauseMenu.setNext(null);
        pauseMenu.backgroundFile = "ccmenu.mbp";
        pauseMenu.plainItemFile = "ccmenu1.mbp";
        pauseMenu.toggleItemFile = "ccmenu2.mbp";
        pauseMenu.layoutMode = 1;
        pauseMenu.itemCount = 5;
        pauseMenu.offsetX = 40;
        pauseMenu.offsetY = 40;
        pauseMenu.itemSpacing = 5;
        pauseMenu.arrowX = -8;
        pauseMenu.arrowY = 0;
        // Both menus share the same item targets, so a change to one usually belongs in the other
        // too.
        pauseMenu.startScreen = bonusSprite;
        pauseMenu.highScoresScreen = tileSprite;
        pauseMenu.creditsScreen = pauseMenu;
        pauseMenu.exitScreen = exitSprite;
        pauseMenu.helpScreen = scoreSprite;
        pauseMenu.backScreen = mainMenu;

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
        mainMenu.startScreen = bonusSprite;
        mainMenu.highScoresScreen = tileSprite;
        mainMenu.creditsScreen = pauseMenu;
        mainMenu.exitScreen = exitSprite;
        mainMenu.helpScreen = scoreSprite;
        mainMenu.backScreen = mainMenu;

        /****************************************************************************************/
        /*                                COMMON CONTROL AND START                              */
        /****************************************************************************************/

        // Start!
        showScreen(introSprite);
    }
}
