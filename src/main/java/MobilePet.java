import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Root class for the entire Western game.

public class MobilePet extends MIDlet implements Runnable
{
    // Flags for the currently active scene
    private int                 sceneSplash = 0;
    private int                 sceneMain = 1;
    private int                 sceneMap = 2;
    private int                 sceneTrain = 3;
    private int                 sceneHilo = 4;
    private int                 sceneRodeo = 5;
    private int                 sceneNotice = 6;
    private int                 sceneTownHall = 7;
    private int                 sceneStore = 8;
    private int                 sceneBag = 9;
    private int                 sceneExit = 11;

    private int					currentScene = sceneSplash;	// Initial scene
    public AnimatedSprite		loadingCanvas = null;		// The loading screen while other screens load

    private SplashScreen		splashCanvas = null;		// The splash screen
    private IntroCanvas			introCanvas = null;			// Another intro screen
    private MapCanvas			mapCanvas = null;			// The map screen
    private TrainRobberyCanvas	trainGame = null;			// Train robbery mini-game
    private HiLoCanvas			hiloGame = null;			// Hi-Lo gambler mini-game
    private RodeoGameCanvas		rodeoGame = null;			// Rodeo mini-game
    private NoticeBoard			noticeBoard = null;			// Notice board
    private TownHall			townHall = null;			// The Town Hall
    private StoreCanvas			generalStore = null;		// The General Store
    private SaddleBag			saddleBag = null;			// Saddle Bag
    private PetSimulation		gameState = null;			// Current game state (tamagotchi)
    private ExitScreen			exitScreen = null;			// Exit screen

    // Constructor
    public MobilePet()
    {
        // Be sure to initialize the GameUtil, otherwise NULL pointers everywhere
        GameUtil.initDisplay(Display.getDisplay(this));
        loadingCanvas = new AnimatedSprite( "/loading.png", 4, this, GameUtil.screenWidth, GameUtil.screenHeight);
        loadingCanvas.load();
        loadingCanvas.backgroundColor = 0x00D7B67B;
        switchScene(sceneSplash);
    }

    // Process the splash screen, create the pet simulation
    public void run()
    {
        try
        {
            while (GameUtil.display.getCurrent() != loadingCanvas)
            {
                try
                {
                    // Sleep until loading animation drawn
                    Thread.sleep(50);
                }
                catch( Exception e ) {};
            }

            // If we've just completed loading then display the splash
            if(currentScene == sceneSplash )
            {
                GameUtil.initState();

                introCanvas = new IntroCanvas(this, GameUtil.screenWidth, GameUtil.screenHeight);
                introCanvas.load();

                splashCanvas = new SplashScreen( "/splash.png", 0x00FFFFFF, GameUtil.screenWidth, GameUtil.screenHeight);
                splashCanvas.displaySeconds = 7;
                splashCanvas.owner          = this;
                GameUtil.display.setCurrent(introCanvas);
                return;
            }

            // If we're starting the Main scene then create the game scene canvaes
            if(currentScene == sceneMain )
            {
                // Release splash screen, if not already released
                if (splashCanvas != null)
                {
                    splashCanvas.release();
                    introCanvas.release();
                    splashCanvas = null;
                    introCanvas = null;

                    if( GameUtil.gcEnabled )
                    {
                        System.gc();
                    }
                }

                // Create pet simulation
                gameState = new PetSimulation();
                gameState.load();
                gameState.startSimulation();

                // Create game scenes
                trainGame = new TrainRobberyCanvas(this, gameState, GameUtil.screenWidth, GameUtil.screenHeight);
                hiloGame = new HiLoCanvas(this, gameState, GameUtil.screenWidth, GameUtil.screenHeight);
                rodeoGame = new RodeoGameCanvas(this, gameState, GameUtil.screenWidth, GameUtil.screenHeight);
                townHall = new TownHall(this, gameState, GameUtil.screenWidth, GameUtil.screenHeight);
                generalStore = new StoreCanvas(this, gameState, GameUtil.screenWidth, GameUtil.screenHeight);
                mapCanvas = new MapCanvas(this, gameState, GameUtil.screenWidth, GameUtil.screenHeight);
                saddleBag = new SaddleBag(this, gameState, GameUtil.screenWidth, GameUtil.screenHeight);
                noticeBoard = new NoticeBoard(this, gameState, GameUtil.screenWidth, GameUtil.screenHeight);
                noticeBoard.load();
                setNoticeFlag(false);
                noticeBoard.showLatestNews = true;

                // Display intro notice board
                noticeBoard.reset();
                GameUtil.display.setCurrent(noticeBoard);
                return;
            }

            // If we're heading to the map, display the canvas
            if( currentScene == sceneMap )
            {
                GameUtil.logScene("LS_MAP_CANVAS");
                hideOtherScenes(currentScene);

                // Do some resets from other scenes
                if( gameState.paused )
                {
                    gameState.resume();
                }

                mapCanvas.loadImages();
                GameUtil.display.setCurrent(mapCanvas);

                // Returning from a location that stopped the map sound
                if(mapCanvas.lastMapChoice == 8 || mapCanvas.lastMapChoice == 3 ||
                        mapCanvas.lastMapChoice == 2 || mapCanvas.lastMapChoice == 4)
                {
                    MapCanvas.playTrackMusic();
                }
                return;
            }

            // If we're heading into the train robbery game
            if( currentScene == sceneTrain )
            {
                GameUtil.logScene("LS_TRAIN_GAME");
                hideOtherScenes(currentScene);

                gameState.pause();
                trainGame.loadImages();
                trainGame.startLevel();
                GameUtil.display.setCurrent(trainGame);
                return;
            }

            // If heading into the hi-lo gambler
            if( currentScene == sceneHilo )
            {
                GameUtil.logScene("LS_HILO_GAME");
                hideOtherScenes(currentScene);

                gameState.pause();
                hiloGame.loadImages();
                hiloGame.startGame(gameState.money);
                GameUtil.display.setCurrent(hiloGame);
                return;
            }

            // If heading into the rodeo
            if( currentScene == sceneRodeo )
            {
                GameUtil.logScene("LS_RODEO_GAME");
                hideOtherScenes(currentScene);

                gameState.pause();
                rodeoGame.loadImages();
                rodeoGame.resetGame();
                GameUtil.display.setCurrent(rodeoGame);
                return;
            }

            // If heading into the notice board
            if( currentScene == sceneNotice )
            {
                GameUtil.logScene("LS_NOTICE_BOARD");
                hideOtherScenes(currentScene);

                noticeBoard.load();
                noticeBoard.reset();
                GameUtil.display.setCurrent(noticeBoard);
                return;
            }

            // If heading into the town hall
            if( currentScene == sceneTownHall )
            {
                GameUtil.logScene("LS_TOWN_HALL");
                hideOtherScenes(currentScene);

                townHall.loadImages();
                townHall.reset();
                GameUtil.display.setCurrent(townHall);
                return;
            }

            // If heading into the store
            if( currentScene == sceneStore )
            {
                GameUtil.logScene("LS_GENERAL_STORE");
                hideOtherScenes(currentScene);

                generalStore.loadImages();
                generalStore.reset();

                GameUtil.display.setCurrent(generalStore);
                return;
            }

            // If heading into the saddle bag
            if( currentScene == sceneBag ) {
                GameUtil.logScene("LS_SADDLE_BAG");
                hideOtherScenes(currentScene);

                saddleBag.loadImages();
                saddleBag.reset();

                GameUtil.display.setCurrent(saddleBag);
                return;
            }

            // Exit the game
            if( currentScene == sceneExit )
            {
                GameUtil.logScene("LS_EXIT");
                hideOtherScenes(currentScene);
                GameUtil.stopAllSounds();

                exitScreen = new ExitScreen(this, 9000, GameUtil.screenWidth, GameUtil.screenHeight);
                exitScreen.loadImages();
                GameUtil.display.setCurrent(exitScreen);
                exitScreen.startAnimation();
            }
        }
        catch(Exception e )
        {

            e.printStackTrace();
        }
    }

    // Unloads every scene except the current one
    public final void hideOtherScenes(int current )
    {
        if(current != sceneMap )
        {
            mapCanvas.unloadImages();
        }

        if(current != sceneTownHall )
        {
            townHall.unloadImages();
        }

        if(current != sceneNotice )
        {
            noticeBoard.unload();
        }

        if(current != sceneStore )
        {
            generalStore.unloadImages();
        }

        if(current != sceneHilo )
        {
            hiloGame.purge();
        }

        if(current != sceneRodeo )
        {
            rodeoGame.unloadImages();
        }

        if(current != sceneTrain )
        {
            trainGame.releaseImages();
        }

        if(current != sceneBag )
        {
            saddleBag.unloadImages();
        }
    }

    public final void  requestQuit()
    {
        quitGame();
    }

    // Show the splash screen
    public final void showSplashScreen() {
        GameUtil.display.setCurrent(splashCanvas);
        GameUtil.logEvent("win");
    }

    // Switch to the specific new scene
    private void switchScene(int sceneActive)
    {
        GameUtil.display.setCurrent( loadingCanvas );
        currentScene        = sceneActive;
        new Thread( this ).start();
    }

    public final void setNoticeFlag( boolean flag )
    {
        noticeBoard.lockedView = flag;
    }

    // Handle menu selection
    public final void handleMapChoice(int id )
    {
        switch(id )
        {
        default:
            return;

        case 0:
            mapCanvas.lastMapChoice = 0;
            mapCanvas.resetPosition();
            switchScene(sceneStore);
            return;

        case 1:
            mapCanvas.lastMapChoice = 1;
            mapCanvas.resetPosition();
            switchScene(sceneTownHall);
            return;

        case 2:
            MapCanvas.stopMusic();
            mapCanvas.lastMapChoice = 2;
            mapCanvas.resetPosition();
            switchScene(sceneRodeo);
            return;

        case 3:
            MapCanvas.stopMusic();
            mapCanvas.lastMapChoice = 3;
            mapCanvas.resetPosition();
            switchScene(sceneHilo);
            return;

        case 4:
            MapCanvas.stopMusic();
            mapCanvas.lastMapChoice = 4;
            mapCanvas.resetPosition();
            switchScene(sceneTrain);
            return;

        case 5:
            mapCanvas.lastMapChoice = 5;
            mapCanvas.resetPosition();
            switchScene(sceneNotice);
            return;

        case 6:
            mapCanvas.lastMapChoice = 6;
            mapCanvas.resetPosition();
            switchScene(sceneBag);
            return;

        case 7:
            mapCanvas.resetPosition();
            switchScene(sceneExit);
            return;
        }
    }

    // Show the map screen
    public final void showMap()
    {
        switchScene(sceneMap);
    }

    // Quit the game
    public final void quitGame()
    {
        gameState.stopSimulation();
        gameState.save();
        notifyDestroyed();
    }

    // Save state, then quit
    public final void saveAndQuit()
    {
        gameState.putToSleep();
        quitGame();
    }

    // Do a game reset
    public final void resetGame()
    {
        gameState.reset();
    }

    // Key pressed on a splash screen
    public final void onSplashKey( Canvas c )
    {
        // If from splash screen, then start
        if(c == splashCanvas )
        {
            switchScene(sceneMain);
        }
    }

    // Splash screen ended
    public final void onSplashHide(Canvas src)
    {
        // If from splash screen, then start
        if(src == splashCanvas )
        {
            switchScene(sceneMain);
        }
    }


    public void startApp() {}

    // The phone ends the game: keep the pet, as leaving town does
    public void destroyApp(boolean unconditional) {
        if( gameState != null )
        {
            gameState.stopSimulation();
            gameState.save();
        }
    }

    public void pauseApp() { }
}
