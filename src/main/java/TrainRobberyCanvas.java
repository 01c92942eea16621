/*
 * Runs one side-scrolling train level on top of GameCanvas. startLevel resets every per-run value
 * and spawns enemies on each carriage except the last. updateFrame advances the parallax layers,
 * camera, jump, bullets, enemies, pickups and hazards once per tick, and paintContent draws the
 * background, the train, the actors, the HUD and then the overlay panel. An integer state steers
 * all of it: 0 is the intro panel, 6 the gun choice, 1 play, 2 the end banner, 3 the result text,
 * 4 the stat summary and 5 pause, and keyPressed and onStop move between these. Enemies are rows
 * of an int matrix addressed by the enemyX to enemyDucking column constants, while bullets,
 * pickups and popups are Vectors that are scanned each tick. loadImages must run before
 * startLevel, because startLevel reads image sizes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TrainRobberyCanvas extends GameCanvas {

    private MobilePet midlet;
    private PetSimulation simulation;
    private String title = "Train Robbery";
    private String description = "Duck, jump and shoot your way to the front of the train and pull the brake lever to grab the loot. Watch out for the oncoming signal posts and break away carriages!\nUse the right soft key to reload your gun";
    /**
     * Selected gun on the choice screen: 0 is the six shooter and 1 the shotgun. The left and
     * right keys keep it in 0..1. It indexes gunDescriptions and picks the store image
     * item_(gunIndex+2). Being static, it keeps its value across canvas instances.
     */
    private static int gunIndex = 0;
    /**
     * Shown on the gun choice panel. startLevel rewrites both entries each run, replacing them
     * with upgrade texts when the matching item is owned.
     */
    private static String[] gunDescriptions = {
        "These Six Shooters will give you 12 bullets but will take longer to reload.\n", 
        "The Big Iron Shotgun has 2 shots per round and can kill in 2 shots.\n"
    };
    /**
     * Ownership flags, refreshed by startLevel from the simulation's item counts. They are static,
     * so equipGun, the HUD and the enemy-fire check all read the values from the last startLevel.
     */
    private static boolean hasGoldenBullets = false;
    private static boolean hasAmmoBelt = false;
    private static boolean hasShotgun = false;
    private static boolean hasSixShooter = false;
    private static boolean hasArmour = false;
    private static boolean hasSheriffBadge = false;
    /**
     * Screen state: 0 intro, 1 playing, 2 win or death banner, 3 result text, 4 stat summary, 5
     * paused, 6 gun choice.
     */
    private int state = 0;
    /**
     * State restored when the pause screen (5) is left with the 5 key.
     */
    private int previousState = state;
    private boolean paused = false;
    /**
     * Last tick value passed to updateFrame. Its low bit drives the blinking of hurt sprites and
     * the ammo counter during reload.
     */
    private int frame = 0;
    private boolean won = false;
    private int screenWidth;
    private int screenHeight;
    /**
     * Each parallax offset drops by its speed every tick and wraps to 0 once a full image width
     * has scrolled. Drawing the tile at the offset and at offset plus width therefore always
     * covers the screen. Example: sandSpeed 6 moves the sand 6 px per tick.
     */
    public int postOffset = 0;
    public int poleBaseOffset = 160;
    public int trainSpeed = 6;
    public int skySpeed = 1;
    public int skyOffset = 0;
    public int mountainSpeed = 2;
    public int mountainOffset = 0;
    public int sandSpeed = 6;
    public int sandOffset = 0;
    /**
     * Horizontal shift added to every carriageX when drawing. It accumulates scrollSpeed and is
     * clamped to at most 0, so the view never moves before the first carriage.
     */
    public int cameraX = 0;
    /**
     * World scroll per tick. The right key sets -2 (walk forward), the left key sets +2 (walk
     * back), and 0 means standing. The player stays at playerX while enemies, pickups, popups and
     * carriages shift by this amount.
     */
    public int scrollSpeed = 0;
    /**
     * Gun damage is derived from this value. The shotgun deals 4 >> 1 = 2, so it kills in two
     * hits. Golden bullets deal 4, one hit. The plain six shooter deals 1, four hits.
     */
    private int maxEnemyHealth = 4;
    /**
     * Column indices into each enemies row, which holds 14 ints with these columns at 0..12.
     */
    private int enemyX = 0;
    private int enemyY = 1;
    private int enemyWidth = 2;
    private int enemyHeight = 3;
    /**
     * initEnemy only ever stores 0 here, and drawing only handles type 0.
     */
    private int enemyType = 4;
    private int enemyIndex = 5;
    private int enemyHealth = 6;
    private int enemyCarriage = 7;
    private int enemyHurtTimer = 8;
    /**
     * 0 means idle. A shot sets it to 1, and updateFrame then counts it up each tick until 5
     * resets it to 0. Value 2 draws the muzzle-flash image, and 1, 3 and 4 draw the gun-raised
     * image.
     */
    private int enemyShotState = 9;
    /**
     * Set to randomInt(2) at spawn. When it equals 1, the enemy's death drops a pickup.
     */
    private int enemyHasPickup = 10;
    /**
     * Written when the enemy dies: 0 if it lay right of the player, 1 if left. It selects which
     * half of the dead sprite is shown.
     */
    private int enemyFacing = 11;
    private int enemyDucking = 12;
    /**
     * Subtracted from enemy health per hit. equipGun sets it, and it is static, so it persists
     * across levels until equipGun runs again.
     */
    private static int gunDamage = 1;
    /**
     * Next free enemy row while startLevel fills the matrix.
     */
    private int enemySpawnIndex = 0;
    private boolean ducking = false;
    /**
     * Fixed screen x of the player; the world scrolls past it instead.
     */
    public int playerX = 60;
    public int runFrame = 0;
    /**
     * 0 faces right, 1 faces left. It picks the sprite strip and the side bullets leave from.
     */
    public int direction = 0;
    /**
     * 0 on the ground, 1 rising, 2 falling.
     */
    public int jumpState = 0;
    /**
     * Firing sets 1. Every odd tick it advances, so 2 (fire image) appears one odd tick after the
     * shot, then 3, 4, and at 5 it returns to 0.
     */
    public int pedroPose = 0;
    /**
     * Pixel step applied to the player's y by paintContent while jumping. It counts from
     * maxJumpStep down to 0 while rising, then back up to maxJumpStep while falling.
     */
    public int jumpStep = 0;
    /**
     * Player's distance from the front of the first carriage. It starts at playerX and grows as
     * scrollSpeed goes negative. Divided by the carriage width it gives carriageIndex, and the
     * remainder gives distanceInCarriage.
     */
    public int trainDistance = 0;
    /**
     * Width of one run frame: the running strips hold four frames, hence a quarter of the image
     * width.
     */
    public int pedroFrameWidth = 0;
    public int distanceInCarriage = 0;
    public int carriageIndex = 0;
    /**
     * Walking progress inside the current carriage. On odd ticks it changes by -scrollSpeed, so
     * walking forward adds 2. It is reset to 0 on entering a new carriage. The left key only works
     * while it is above 0, which stops the player walking back into an earlier carriage.
     */
    private int carriageProgress = 0;
    /**
     * Invulnerability after a hit, decremented on odd ticks. While it is positive the sprite
     * blinks, scrolling is held at 0, and no further bullet or barrier damage is taken.
     */
    private int hurtTimer = 0;
    private int maxHealth = 100;
    private int health = maxHealth;
    private int maxAmmo = 6;
    private int ammo = maxAmmo;
    /**
     * Reload countdown in odd ticks. While it is above 0 the gun cannot fire, and ammo refills one
     * round at a time.
     */
    private int reloadTimer = 0;
    /**
     * Value copied into reloadTimer when a reload starts; equipGun sets it per gun.
     */
    private int reloadTime = 30;
    private int pedroY = 0;
    private int maxJumpStep = 9;
    private int loot = 0;
    /**
     * Set to 4 whenever the tick is a multiple of nextPayout, then counted down. At values 4 and 1
     * the train is drawn 1 px lower and the device vibrates, which gives a periodic jolt.
     */
    public int bounce = 0;
    /**
     * The last carriage is drawn as the engine with the brake lever, and no enemies spawn on it.
     */
    private int carriageCount = 6;
    /**
     * World x of each carriage's left edge. startLevel lays them end to end, and shiftCarriage
     * moves a detached one left.
     */
    private int[] carriageX = new int[carriageCount];
    /**
     * Rows in the enemy matrix. startLevel fills rows in order via enemySpawnIndex, and any row it
     * does not fill stays all zero.
     */
    private int maxEnemies = carriageCount * 4;
    private int[][] enemies = new int[maxEnemies][14];
    /**
     * Set when the player crosses into a new carriage. While set, shiftCarriage moves the previous
     * carriage and its enemies left one pixel per tick, until that carriage is 100 px off screen.
     */
    private boolean detachCarriage = false;
    private boolean leverPulled = false;
    /**
     * Period in ticks for the train bounce and, after the lever is pulled, for each slowdown step.
     * It grows by 20 after each payout.
     */
    private int nextPayout = 50;
    /**
     * Top of the carriages on screen: screen height minus carriage height, nudged down by 1 px
     * only during a bounce paint.
     */
    private int trainY = 0;
    private int pickupCount = 0;
    /**
     * Bound passed to randomInt when choosing a pickup type. Type 0 is a med kit and type 1 a
     * money bag.
     */
    private int pickupRoll = 2;
    /**
     * Popup objects hold a position, kind, timer and id. Pickups whose id already has a popup do
     * not add another.
     */
    private Vector popups = new Vector();
    private Vector pickups = new Vector();
    private Vector bullets = new Vector();
    private boolean flashRed = false;
    private boolean flashWhite = false;
    private boolean showBanner = false;
    /**
     * Counted down by updateFrame while it is above -30, vibrating on every such tick. Positive
     * values also shake the banner. Example: killPlayer sets 12, which gives 42 vibrating ticks
     * before it rests at -30.
     */
    private int bannerTimer = -100;
    /**
     * 3 draws the win banner and 4 the loss banner; updateFrame chooses it from won.
     */
    private int bannerType = 4;
    /**
     * Column indices into leverBox. The stage column holds the lever frame 0..2.
     */
    private int leverX = 0;
    private int leverY = 1;
    private int leverWidth = 2;
    private int leverHeight = 3;
    private int leverStage = 4;
    /**
     * Lever hit box. Its x is recomputed on each paint from the engine's position, and its y is
     * set in startLevel.
     */
    private int[] leverBox = new int[5];
    /**
     * Column indices into handBox, the bobbing hint hand drawn above the lever.
     */
    private int handX = 0;
    private int handY = 1;
    private int handWidth = 2;
    private int handHeight = 3;
    private int[] handBox = new int[4];
    /**
     * Bob direction. handY climbs to 4, then falls back to 0, while the lever is unpulled and the
     * hand is on screen.
     */
    private boolean handRising = false;
    private int handOffset = 5;
    private Image handDownImage;
    /**
     * True while a signal post sweeps left. Meanwhile enemies duck and hold fire, the warning text
     * blinks, and the barrier hurts the player unless ducking.
     */
    private boolean signalActive = false;
    private int signalX = 0;
    private int signalSpeed = 6;
    /**
     * Barrier hit box. Its x follows signalX + 2 on each paint.
     */
    private int barrierX;
    private int barrierY;
    private int barrierWidth;
    private int barrierHeight;
    private Image carriageImage;
    private Image wireImage;
    private Image poleImage;
    private Image skyStripImage;
    private Image sandImage;
    private Image mountainsImage;
    private Image topBarImage;
    private Image progressFrameImage;
    private Image progressBarImage;
    private Image pedroRightImage;
    private Image pedroLeftImage;
    private Image pedroGunImage;
    private Image pedroFireImage;
    private Image pedroDuckImage;
    private Image pedroMoneyImage;
    private Image bulletImage;
    private Image bulletUiImage;
    private Image yeehawImage;
    private Image darnitImage;
    private Image yahooImage;
    private Image moneyImage;
    private Image leverImage;
    private Image trainEngineImage;
    private Image barrierImage;
    private Image enemyHealthBarImage;
    private Image medKitImage;
    private Image moneyBagImage;
    public Image enemyImage;
    public Image enemyGunImage;
    public Image enemyFireImage;
    public Image enemyDuckImage;
    public Image enemyDeadImage;
    public Image panelImage;
    public Image greenUpImage;
    public Image greenDownImage;
    public Image redUpImage;
    public Image redDownImage;
    public Image finishedMoneyImage;
    public Image shieldImage;
    public Image starImage;
    public Image itemImage;
    public Image handLeftImage;
    public Image handRightImage;
    private boolean debug = false;

    /** Collectable item dropped by a defeated enemy. */
    private static final class Pickup {
        public int x = 0;
        public int y = 1;
        public int width = 2;
        public int height = 3;
        public int type = 4;
        public int id = 5;
    }

    /**
     * Only stores its collaborators and screen size. Images and level state are set up later by
     * loadImages and startLevel.
     */
    public TrainRobberyCanvas(MobilePet midlet, PetSimulation simulation, int width, int height) {
        super(width, height);
        this.midlet = midlet;
        this.simulation = simulation;
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Must run before startLevel and paintContent, which both read image dimensions. The
     * end-screen icons and the gun store image are loaded on demand in drawOverlay instead. It
     * finishes by clearing paused.
     */
    public final void loadImages() {
        carriageImage = GameUtil.loadImage("/games/train/carriage.png");
        poleImage = GameUtil.loadImage("/games/train/pole.png");
        wireImage = GameUtil.loadImage("/games/train/wire.png");
        skyStripImage = GameUtil.loadImage("/games/train/sky_strip.png");
        sandImage = GameUtil.loadImage("/games/sand.png");
        mountainsImage = GameUtil.loadImage("/games/train/mountains.png");
        topBarImage = GameUtil.loadImage("/games/topbar.png");
        progressFrameImage = GameUtil.loadImage("/games/progress_frame.png");
        progressBarImage = GameUtil.loadImage("/games/progress_bar.png");
        pedroRightImage = GameUtil.loadImage("/games/train/pedro_r.png");
        pedroLeftImage = GameUtil.loadImage("/games/train/pedro_l.png");
        pedroGunImage = GameUtil.loadImage("/games/train/pedro_gun.png");
        pedroFireImage = GameUtil.loadImage("/games/train/pedro_fire.png");
        pedroDuckImage = GameUtil.loadImage("/games/train/pedro_duck.png");
        pedroMoneyImage = GameUtil.loadImage("/games/train/pedro_money.png");
        enemyImage = GameUtil.loadImage("/games/train/enemy.png");
        enemyDeadImage = GameUtil.loadImage("/games/train/enemy_dead.png");
        enemyGunImage = GameUtil.loadImage("/games/train/enemy_gun.png");
        enemyFireImage = GameUtil.loadImage("/games/train/enemy_fire.png");
        enemyDuckImage = GameUtil.loadImage("/games/train/enemy_duck.png");
        enemyHealthBarImage = GameUtil.loadImage("/games/train/enemy_health_bar.png");
        medKitImage = GameUtil.loadImage("/games/train/med_kit.png");
        moneyBagImage = GameUtil.loadImage("/games/train/money_bag.png");
        moneyImage = GameUtil.loadImage("/games/money.png");
        leverImage = GameUtil.loadImage("/games/train/lever_single.png");
        barrierImage = GameUtil.loadImage("/games/train/barrier.png");
        trainEngineImage = GameUtil.loadImage("/games/train/train_engine.png");
        panelImage = GameUtil.loadImage("/panel_large.png");
        bulletImage = GameUtil.loadImage("/games/train/bullet.png");
        bulletUiImage = GameUtil.loadImage("/games/train/bullet_UI.png");
        yahooImage = GameUtil.loadImage("/games/yahooMsg.png");
        yeehawImage = GameUtil.loadImage("/games/yeehaw.png");
        darnitImage = GameUtil.loadImage("/games/darnit.png");
        shieldImage = GameUtil.loadImage("/games/shield.png");
        starImage = GameUtil.loadImage("/games/star.png");
        handLeftImage = GameUtil.loadImage("/notice/hand_l.png");
        handRightImage = GameUtil.loadImage("/notice/hand_r.png");
        handDownImage = GameUtil.loadImage("/games/train/hand_down.png");
        paused = false;
    }

    /**
     * Sets damage, magazine size and reload time for the chosen gun, and fills the magazine.
     * Shotgun: damage 2, 2 rounds, reload 30, or 6 rounds and reload 10 with the ammo belt. Six
     * shooter: damage 1, 12 rounds, reload 60, or damage 4, 6 rounds and reload 15 with golden
     * bullets. Any other value leaves the current stats as they are.
     */
    private void equipGun(int gun) {
        if (gun == 1) {
            if (debug) {
                System.out.println("--Got SHOT GUN--");
            }
            if (hasAmmoBelt) {
                if (debug) {
                    System.out.println("--Got SHELLS--");
                }
                gunDamage = maxEnemyHealth >> 1;
                ammo = 6;
                maxAmmo = ammo;
                reloadTime = 10;
            } else {
                gunDamage = maxEnemyHealth >> 1;
                ammo = 2;
                maxAmmo = ammo;
                reloadTime = 30;
            }
        } else if (gun == 0) {
            if (debug) {
                System.out.println("--Got SIX SHOOTER--");
            }
            if (hasGoldenBullets) {
                if (debug) {
                    System.out.println("--Got GOLDEN BULLETS--");
                }
                gunDamage = maxEnemyHealth;
                ammo = 6;
                maxAmmo = ammo;
                reloadTime = 15;
            } else {
                gunDamage = 1;
                ammo = 12;
                maxAmmo = ammo;
                reloadTime = 60;
            }
        } else {
            if (debug) {
                System.out.println("--STANDARD ISSUE GUN--");
            }
        }
        if (debug) {
            System.out.println("ammo counter = " + ammo);
        }
    }

    /**
     * Drops every image reference so the garbage collector can reclaim them, including the lazily
     * loaded end-screen icons, which drawOverlay reloads on next use. loadImages must run again
     * before the canvas is painted or restarted.
     */
    public final void releaseImages() {
        sandImage = null;
        mountainsImage = null;
        skyStripImage = null;
        wireImage = null;
        poleImage = null;
        carriageImage = null;
        trainEngineImage = null;
        topBarImage = null;
        pedroLeftImage = null;
        pedroRightImage = null;
        pedroGunImage = null;
        pedroFireImage = null;
        bulletUiImage = null;
        bulletImage = null;
        enemyImage = null;
        progressBarImage = null;
        progressFrameImage = null;
        pedroDuckImage = null;
        enemyDeadImage = null;
        progressFrameImage = null;
        progressBarImage = null;
        panelImage = null;
        enemyGunImage = null;
        enemyDuckImage = null;
        pedroMoneyImage = null;
        darnitImage = null;
        yeehawImage = null;
        enemyFireImage = null;
        leverImage = null;
        enemyHealthBarImage = null;
        yahooImage = null;
        medKitImage = null;
        moneyBagImage = null;
        redUpImage = null;
        greenUpImage = null;
        redDownImage = null;
        greenDownImage = null;
        shieldImage = null;
        starImage = null;
        finishedMoneyImage = null;
        handLeftImage = null;
        handRightImage = null;
        handDownImage = null;
        System.gc();
        GameUtil.log("~TrainRaiderCanvas purged");
    }

    /**
     * Resets the level. It reads the inventory, rebuilds the gun texts, and restores every speed,
     * timer and collection. It then lays out the carriages, lever, hand and signal and respawns
     * enemies. Debug mode grants every item.
     */
    public final void startLevel() {
        if (simulation.getItemCountByName("Six Shooter") > 0 || debug) {
            hasSixShooter = true;
        } else {
            hasSixShooter = false;
        }
        if (simulation.getItemCountByName("Big Iron Shotgun") > 0 || debug) {
            hasShotgun = true;
        } else {
            hasShotgun = false;
        }
        if (simulation.getItemCountByName("Ammo Belt") > 0 || debug) {
            hasAmmoBelt = true;
        } else {
            hasAmmoBelt = false;
        }
        if (simulation.getItemCountByName("Golden Bullets") > 0 || debug) {
            hasGoldenBullets = true;
        } else {
            hasGoldenBullets = false;
        }
        if (simulation.getItemCountByName("Armour") > 0 || debug) {
            hasArmour = true;
        } else {
            hasArmour = false;
        }
        if (simulation.getItemCountByName("Sheriff's Badge") > 0 || debug) {
            hasSheriffBadge = true;
        } else {
            hasSheriffBadge = false;
        }
        // Reset first so an upgrade text from an earlier run does not linger when the item is no
        // longer owned.
        gunDescriptions[0] = "These Six Shooters will give you 12 bullets but will take longer to reload.\n";
        gunDescriptions[1] = "The Big Iron Shotgun has 2 shots per round and can kill in 2 shots.\n";
        if (hasGoldenBullets) {
            gunDescriptions[0] = "You have Golden Bullets! With these Six Shooters, one shot kills.";
        }
        if (hasAmmoBelt) {
            gunDescriptions[1] = "You have the Ammo Belt! Your Big Iron Shotgun now has 6 shots per round and kills in 2 shots!";
        }
        state = 0;
        previousState = state;
        pickupCount = 0;
        won = false;
        leverPulled = false;
        showBanner = false;
        flashRed = false;
        flashWhite = false;
        nextPayout = 50;
        bannerTimer = -30;
        trainSpeed = 6;
        skySpeed = 1;
        mountainSpeed = 2;
        sandSpeed = 6;
        popups = new Vector();
        pickups = new Vector();
        bullets = new Vector();
        detachCarriage = false;
        cameraX = 0;
        // Needs carriageImage loaded; the same value anchors the lever, player, pickups and
        // enemies.
        trainY = screenHeight - carriageImage.getHeight();
        scrollSpeed = 0;
        // Carriages sit edge to edge. Example: with a 200 px carriage, carriage 3 starts at world
        // x 600.
        for (int j = 0; j < carriageX.length; j++) {
            carriageX[j] = j * carriageImage.getWidth();
        }

        // A fresh array resets the stage to frame 0. The lever's x is filled in by paintContent on
        // each paint from the engine's on-screen position.
        leverBox = new int[5];
        leverBox[leverStage] = 0;
        // The lever stands 21 px above the train top. Its sprite holds three frames side by side,
        // hence the width divided by 3.
        leverBox[leverY] = trainY - 21;
        leverBox[leverWidth] = leverImage.getWidth() / 3;
        leverBox[leverHeight] = leverImage.getHeight();
        // The hand's x is recomputed on each paint from the lever position, so only its size and
        // bob start matter here.
        handBox[handX] = leverX;
        handBox[handY] = 0;
        handBox[handWidth] = handDownImage.getWidth();
        handBox[handHeight] = handDownImage.getHeight();
        handRising = true;
        handOffset = 1;
        direction = 0;
        jumpState = 0;
        playerX = 60;
        pedroPose = 0;
        loot = 0;
        trainDistance = playerX;
        pedroFrameWidth = pedroLeftImage.getWidth() >> 2;
        distanceInCarriage = 0;
        carriageIndex = 0;
        carriageProgress = 0;
        hurtTimer = 0;
        reloadTimer = 0;
        health = maxHealth;
        jumpStep = 0;
        // Standing height: the player sprite's top sits 24 px above the carriage top.
        pedroY = trainY - 24;
        // When exactly one gun is owned, equipGun overrides this. With both, the choice screen
        // equips one. With neither, the current maxAmmo, gunDamage and reloadTime carry over.
        ammo = maxAmmo;
        if (hasSixShooter && !hasShotgun) {
            equipGun(0);
        } else if (!hasSixShooter && hasShotgun) {
            equipGun(1);
        }
        signalActive = false;
        // The signal waits 60 px past the right edge, so it slides in when activated.
        signalX = screenWidth + 60;
        barrierX = signalX + 2;
        barrierY = screenHeight - 89;
        barrierWidth = barrierImage.getWidth();
        barrierHeight = barrierImage.getHeight();
        enemySpawnIndex = 0;
        // A new zeroed matrix clears enemies from any earlier run.
        enemies = new int[maxEnemies][14];
        // Only carriages 0 to carriageCount-2 get enemies: 2 plus randomInt(2) each, written to
        // consecutive rows.
        for (int carriage = 0; carriage < carriageCount - 1; carriage++) {
            int spawnCount = GameUtil.randomInt(2) + 2;
            for (int s = 0; s < spawnCount; s++) {
                initEnemy(enemySpawnIndex++, carriage);
            }
        }
    }

    /**
     * Picks the panel size for the next overlay: 0 smaller, 1 small, 2 medium, 3 large. Other
     * values keep the current image.
     */
    private void setPanelImage(int size) {
        switch (size) {
            case 0:
                panelImage = GameUtil.loadImage("/panel_smaller.png");
                break;

            case 1:
                panelImage = GameUtil.loadImage("/panel_small.png");
                break;

            case 2:
                panelImage = GameUtil.loadImage("/panel_medium.png");
                break;

            case 3:
                panelImage = GameUtil.loadImage("/panel_large.png");
                break;
        }
    }

    /**
     * Draws the modal panel for states 0, 6, 3, 4 and 5 centred on screen. It reads panelImage's
     * size first, so the panel must be loaded.
     */
    private void drawOverlay(Graphics g) {
        int startY = (screenHeight - panelImage.getHeight()) >> 1;
        int panelOffsetX = (screenWidth - panelImage.getWidth()) >> 1;
        if (state == 0) {
            if (panelImage != null) {
                g.drawImage(panelImage, panelOffsetX, startY, Graphics.TOP | Graphics.LEFT);
                // The title is placed 35 px below the panel top, and body text starts 25 px
                // further down.
                startY += 35;
                GameUtil.largeFont.drawString(g, title, (screenWidth - GameUtil.largeFont.stringWidth(title)) >> 1, startY);
                startY += 25;
            }
            // Wraps the text to the panel width minus a 20 px margin, then centres each line
            // separately.
            String lines[] = StringUtil.split("\n", GameUtil.smallFont.wrapToWidth(description, panelImage.getWidth() - 20));
            for (int a = 0; a < lines.length; a++) {
                GameUtil.smallFont.drawString(g, lines[a], (screenWidth - GameUtil.smallFont.stringWidth(lines[a])) >> 1, startY);
                startY += GameUtil.smallFont.lineHeight;
            }

        } else if (state == 6) {
            if (panelImage != null) {
                g.drawImage(panelImage, panelOffsetX, startY, Graphics.TOP | Graphics.LEFT);
                startY += 35;
                GameUtil.largeFont.drawString(g, "CHOOSE GUN", (screenWidth - GameUtil.largeFont.stringWidth("CHOOSE GUN")) >> 1, startY);
                startY += GameUtil.largeFont.lineHeight + 10;
                // The store image loads on this paint and is drawn from the next one. Clearing
                // itemImage when gunIndex changes forces a reload. Example: gunIndex 1 loads
                // item_3.
                if (itemImage == null) {
                    itemImage = GameUtil.loadImage("/store/item_" + (gunIndex + 2) + ".png");
                } else {
                    g.drawImage(itemImage, (screenWidth - itemImage.getWidth()) >> 1, startY, Graphics.TOP | Graphics.LEFT);
                    // The description always starts at y 170, below the item image.
                    startY = 170;
                    String lines[] = StringUtil.split("\n", GameUtil.smallFont.wrapToWidth(gunDescriptions[gunIndex], panelImage.getWidth() - 20));
                    for (int a = 0; a < lines.length; a++) {
                        GameUtil.smallFont.drawString(g, lines[a], (screenWidth - GameUtil.smallFont.stringWidth(lines[a])) >> 1, startY);
                        startY += GameUtil.smallFont.lineHeight;
                    }

                    // Arrow hints point to the other gun only when it is owned: right when on the
                    // six shooter, left when on the shotgun.
                    if (gunIndex == 0) {
                        if (hasShotgun) {
                            g.drawImage(handRightImage, screenWidth - handRightImage.getWidth() - 3, (screenHeight >> 1) - 15, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (hasSixShooter) {
                        g.drawImage(handLeftImage, 3, (screenHeight >> 1) - 15, Graphics.TOP | Graphics.LEFT);
                    }
                }
                GameUtil.drawLeftKey(g, GameUtil.exitLabel, this);
                GameUtil.drawRightKey(g, GameUtil.continueLabel, this);
            }
        } else if (state == 3) {
            // Result text sits 20 px below the panel top, with wording picked by won.
            int infoHeight = (screenHeight - panelImage.getHeight()) >> 1;
            g.drawImage(panelImage, (screenWidth - panelImage.getWidth()) >> 1, infoHeight, Graphics.TOP | Graphics.LEFT);
            infoHeight += 20;
            if (won) {
                String lines[] = StringUtil.split("\n", GameUtil.smallFont.wrapToWidth("YOU DID IT, PARTNER!\nYou've stopped the train and robbed it's loot", panelImage.getWidth() - 20));
                for (int a = 0; a < lines.length; a++) {
                    GameUtil.smallFont.drawString(g, lines[a], (screenWidth - GameUtil.smallFont.stringWidth(lines[a])) >> 1, infoHeight);
                    infoHeight += GameUtil.smallFont.lineHeight;
                }

            } else {
                String lines[] = StringUtil.split("\n", GameUtil.smallFont.wrapToWidth("GAME OVER\nYou died. Press Continue.", panelImage.getWidth() - 20));
                for (int a = 0; a < lines.length; a++) {
                    GameUtil.smallFont.drawString(g, lines[a], (screenWidth - GameUtil.smallFont.stringWidth(lines[a])) >> 1, infoHeight);
                    infoHeight += GameUtil.smallFont.lineHeight;
                }

            }
        } else if (state == 4) {
            // The summary icons load on the first state-4 paint. releaseImages clears them again.
            if (redUpImage == null) {
                redUpImage = GameUtil.loadImage("/games/red_up.png");
                greenUpImage = GameUtil.loadImage("/games/green_up.png");
                redDownImage = GameUtil.loadImage("/games/red_down.png");
                greenDownImage = GameUtil.loadImage("/games/green_down.png");
                finishedMoneyImage = GameUtil.loadImage("/games/money.png");
            }
            if (panelImage != null) {
                int xOffset = (screenWidth - panelImage.getWidth()) >> 1;
                int yOffset = (screenHeight - panelImage.getHeight()) >> 1;
                g.drawImage(panelImage, xOffset, yOffset, Graphics.TOP | Graphics.LEFT);
                xOffset += 20;
                yOffset += 16;
                // Icon column, 100 px right of the label column.
                int iconX = xOffset + 100;
                GameUtil.largeFont.drawString(g, "FINISHED!", (screenWidth - GameUtil.largeFont.stringWidth("FINISHED!")) >> 1, yOffset);
                yOffset += GameUtil.largeFont.lineHeight + 3;
                GameUtil.smallFont.drawString(g, GameUtil.lootLabel, xOffset, yOffset);
                g.drawImage(finishedMoneyImage, iconX, yOffset, Graphics.TOP | Graphics.LEFT);
                GameUtil.smallFont.drawString(g, "$" + Integer.toString(loot), iconX + finishedMoneyImage.getWidth() + 3, yOffset);
                yOffset += GameUtil.smallFont.lineHeight + 3;
                GameUtil.smallFont.drawString(g, GameUtil.strengthLabel, xOffset, yOffset);
                // Strength, reputation and marksmanship show an up arrow on a win and a down arrow
                // on a loss. Wanted is always up and boredom always down.
                if (won) {
                    g.drawImage(greenUpImage, iconX, yOffset, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(redDownImage, iconX, yOffset, Graphics.TOP | Graphics.LEFT);
                }
                yOffset += GameUtil.smallFont.lineHeight + 3;
                GameUtil.smallFont.drawString(g, GameUtil.reputationLabel, xOffset, yOffset);
                if (won) {
                    g.drawImage(greenUpImage, iconX, yOffset, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(redDownImage, iconX, yOffset, Graphics.TOP | Graphics.LEFT);
                }
                yOffset += GameUtil.smallFont.lineHeight + 3;
                GameUtil.smallFont.drawString(g, GameUtil.marksmanshipLabel, xOffset, yOffset);
                if (won) {
                    g.drawImage(greenUpImage, iconX, yOffset, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(redDownImage, iconX, yOffset, Graphics.TOP | Graphics.LEFT);
                }
                yOffset += GameUtil.smallFont.lineHeight + 3;
                GameUtil.smallFont.drawString(g, GameUtil.wantedLabel, xOffset, yOffset);
                g.drawImage(greenUpImage, iconX, yOffset, Graphics.TOP | Graphics.LEFT);
                yOffset += GameUtil.smallFont.lineHeight + 3;
                GameUtil.smallFont.drawString(g, GameUtil.boredomLabel, xOffset, yOffset);
                g.drawImage(greenDownImage, iconX, yOffset, Graphics.TOP | Graphics.LEFT);
            }
        } else if (state == 5 && panelImage != null) {
            int infoHeight = (screenHeight - panelImage.getHeight()) >> 1;
            g.drawImage(panelImage, (screenWidth - panelImage.getWidth()) >> 1, infoHeight, Graphics.TOP | Graphics.LEFT);
            String lines[] = StringUtil.split("\n", GameUtil.smallFont.wrapToWidth(GameUtil.pausedText, panelImage.getWidth() - 20));
            for (int a = 0; a < lines.length; a++) {
                GameUtil.smallFont.drawString(g, lines[a], (screenWidth - GameUtil.smallFont.stringWidth(lines[a])) >> 1, infoHeight);
                infoHeight += GameUtil.smallFont.lineHeight;
            }

        }
    }

    /**
     * Shrinks the given box by off on every side, then tests it against each pickup with inclusive
     * edges. Example: x 60, width 20, off 4 gives a box from 64 to 76. The first pickup hit adds a
     * popup (unless one with its id exists) and applies its effect: a med kit gives +10 health up
     * to maxHealth, a money bag +100 loot. That pickup is then removed and the method returns
     * true, so one call collects at most one pickup.
     */
    private boolean checkPickupHit(int x, int y, int width, int height, int off) {
        int left = x + off;
        int top = y + off;
        int hitboxWidth = width - (off << 1);
        int hitboxHeight = height - (off << 1);
        for (int p = 0; p < pickups.size(); p++) {
            Pickup pickup = (Pickup) pickups.elementAt(p);
            if (left + hitboxWidth < pickup.x || left > pickup.x + pickup.width || top + hitboxHeight < pickup.y || top > pickup.y + pickup.height) {
                continue;
            }

            boolean aboveHead = false;
            for (int d = 0; d < popups.size(); d++) {
                if (((Popup) popups.elementAt(d)).id == pickup.id) {
                    aboveHead = true;
                }
            }

            if (!aboveHead) {
                popups.addElement(new Popup(playerX, pedroY, 0, pickup.id));
            }
            switch (pickup.type) {
                case 0:
                    health += 10;
                    if (health > maxHealth) {
                        health = maxHealth;
                    }
                    if (debug) {
                        System.out.println("pickup " + pickupCount + " collected: HEALTH");
                    }
                    break;

                case 1:
                    loot += 100;
                    if (debug) {
                        System.out.println("pickup " + pickupCount + " collected: KERCHING");
                    }
                    break;
            }
            pickups.removeElementAt(p);
            return true;
        }

        return false;
    }

    /**
     * Builds a pickup of a random type at the given spot, sized from the matching image, and tags
     * it with the caller's id.
     */
    private void spawnPickup(int id, int x, int y) {
        int pickupType = GameUtil.randomInt(pickupRoll);
        int width = 0;
        int height = 0;
        switch (pickupType) {
            case 0:
                width = medKitImage.getWidth();
                height = medKitImage.getHeight();
                break;

            case 1:
                width = moneyBagImage.getWidth();
                height = moneyBagImage.getHeight();
                break;
        }
        Pickup pickup = new Pickup();
        pickup.x = x;
        pickup.y = y;
        pickup.width = width;
        pickup.height = height;
        pickup.type = pickupType;
        pickup.id = id;
        pickups.addElement(pickup);
    }

    /**
     * Besides drawing, this moves each pickup by scrollSpeed and pins it 10 px above the train
     * top, so pickup movement happens once per paint rather than per tick.
     */
    private void drawPickups(Graphics g) {
        for (int p = 0; p < pickups.size(); p++) {
            Pickup pickup;
            if ((pickup = (Pickup) pickups.elementAt(p)) != null) {
                switch (pickup.type) {
                    case 0:
                        pickup.y = trainY - 10;
                        pickup.x += scrollSpeed;
                        g.drawImage(medKitImage, pickup.x, pickup.y, Graphics.TOP | Graphics.LEFT);
                        break;

                    case 1:
                        pickup.y = trainY - 10;
                        pickup.x += scrollSpeed;
                        g.drawImage(moneyBagImage, pickup.x, pickup.y, Graphics.TOP | Graphics.LEFT);
                        break;
                }
            }
        }

    }

    /**
     * Popup kind 0 draws the cheer image. It is raised by 15 - 2 * timer, so it climbs as the
     * timer falls: timer 5 draws 5 px up, timer 1 draws 13 px up.
     */
    private void drawPopups(Graphics g) {
        for (int p = 0; p < popups.size(); p++) {
            Popup popup;
            if ((popup = (Popup) popups.elementAt(p)) != null) {
                switch (popup.kind) {
                    case 0:
                        g.drawImage(yahooImage, popup.x, popup.y - (15 - (2 * popup.timer)), Graphics.TOP | Graphics.LEFT);
                        break;
                }
            }
        }

    }

    /**
     * Counts each live popup down and carries it along with the scroll. At 0 it is removed, and
     * p-- keeps the next element from being skipped. Popups with a timer at or below 0 are left
     * untouched.
     */
    private void updatePopups() {
        for (int p = 0; p < popups.size(); p++) {
            Popup popup;
            if ((popup = (Popup) popups.elementAt(p)) != null && popup.timer > 0) {
                popup.timer--;
                popup.x += scrollSpeed;
                if (popup.timer == 0) {
                    popups.removeElementAt(p--);
                }
            }
        }

    }

    /**
     * Fills one enemy row. On carriage 0 the enemy is placed in the right half of the carriage,
     * clear of the player's start. Elsewhere it goes anywhere from 5 px in, keeping room for a
     * sprite width. Example: a 200 px carriage with a 20 px frame gives 100 + randomInt(75) on
     * carriage 0. The x is then offset by the carriage's world start, so x divided by the width
     * recovers the carriage number.
     */
    private void initEnemy(int index, int carriageIndex) {
        if (carriageIndex == 0) {
            enemies[index][enemyX] = (carriageImage.getWidth() >> 1) + GameUtil.randomInt((carriageImage.getWidth() >> 1) - 5 - pedroFrameWidth);
        } else {
            enemies[index][enemyX] = 5 + GameUtil.randomInt((carriageImage.getWidth() - 10) - pedroFrameWidth);
        }
        enemies[index][enemyX] += carriageIndex * carriageImage.getWidth();
        enemies[index][enemyY] = screenHeight - carriageImage.getHeight() - 24;
        enemies[index][enemyType] = 0;
        enemies[index][enemyHealth] = maxEnemyHealth;
        enemies[index][enemyCarriage] = enemies[index][enemyX] / carriageImage.getWidth();
        enemies[index][enemyHurtTimer] = 0;
        enemies[index][enemyHasPickup] = GameUtil.randomInt(2);
        if (enemies[index][enemyHasPickup] == 1) {
            if (debug) {
                System.out.println("Enemy " + index + " has a pickup");
            }
        }
        // Type 0 sets its size and then falls into default, so every type gets its shot, index and
        // ducking columns reset.
        switch (enemies[index][enemyType]) {
            case 0:
                enemies[index][enemyWidth] = enemyImage.getWidth() >> 1;
                enemies[index][enemyHeight] = enemyImage.getHeight();
                // fall through

            default:
                enemies[index][enemyShotState] = 0;
                enemies[index][this.enemyIndex] = enemySpawnIndex;
                enemies[index][enemyDucking] = 0;
                break;
        }
    }

    /**
     * Draws every enemy row each paint, skipping rows fully off screen. It re-pins y to 24 px
     * above the train top, so enemies ride the bounce. A live enemy is drawn facing the player
     * with a health bar. A dead one shows its corpse frame, chosen by enemyFacing.
     */
    private void drawEnemies(Graphics g) {
        for (int e = 0; e < maxEnemies; e++) {
            if (health <= 0) {
                enemies[e][enemyHurtTimer] = 0;
            }
            enemies[e][enemyY] = trainY - 24;
            if (enemies[e][enemyX] >= screenWidth || enemies[e][enemyX] + enemies[e][enemyWidth] <= 0) {
                continue;
            }
            if (enemies[e][enemyHealth] > 0) {
                // Sprites hold two facings side by side. An enemy right of the player faces left
                // and shows the left half. Otherwise the image is drawn shifted left by half its
                // width, so the clip reveals the right half.
                if (enemies[e][enemyX] > playerX) {
                    switch (enemies[e][enemyType]) {
                        case 0:
                            // While hurt, the enemy is skipped on odd frames to blink. The break
                            // only leaves the switch, so the health bar is still drawn.
                            if (enemies[e][enemyHurtTimer] > 0 && (frame & 1) == 1) {
                                break;
                            }
                            if (enemies[e][enemyShotState] == 1 || enemies[e][enemyShotState] == 3 || enemies[e][enemyShotState] == 4) {
                                g.setClip(enemies[e][enemyX], enemies[e][enemyY], enemyGunImage.getWidth() >> 1, enemies[e][enemyHeight]);
                                g.drawImage(enemyGunImage, enemies[e][enemyX], enemies[e][enemyY], Graphics.TOP | Graphics.LEFT);
                            } else if (enemies[e][enemyShotState] == 2) {
                                g.setClip(enemies[e][enemyX] - 10, enemies[e][enemyY], enemyFireImage.getWidth() >> 1, enemies[e][enemyHeight]);
                                g.drawImage(enemyFireImage, enemies[e][enemyX] - 10, enemies[e][enemyY], Graphics.TOP | Graphics.LEFT);
                            } else if (enemies[e][enemyDucking] == 1) {
                                g.setClip(enemies[e][enemyX], enemies[e][enemyY] + 14, enemyDuckImage.getWidth() >> 1, enemyDuckImage.getHeight());
                                g.drawImage(enemyDuckImage, enemies[e][enemyX], enemies[e][enemyY] + 14, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.setClip(enemies[e][enemyX], enemies[e][enemyY], enemies[e][enemyWidth], enemies[e][enemyHeight]);
                                g.drawImage(enemyImage, enemies[e][enemyX], enemies[e][enemyY], Graphics.TOP | Graphics.LEFT);
                            }
                            break;
                    }
                } else {
                    switch (enemies[e][enemyType]) {
                        case 0:
                            if (enemies[e][enemyHurtTimer] > 0 && (frame & 1) == 1) {
                                break;
                            }
                            if (enemies[e][enemyShotState] == 1 || enemies[e][enemyShotState] == 3 || enemies[e][enemyShotState] == 4) {
                                g.setClip(enemies[e][enemyX], enemies[e][enemyY], enemyGunImage.getWidth() >> 1, enemies[e][enemyHeight]);
                                g.drawImage(enemyGunImage, enemies[e][enemyX] - (enemyGunImage.getWidth() >> 1), enemies[e][enemyY], Graphics.TOP | Graphics.LEFT);
                            } else if (enemies[e][enemyShotState] == 2) {
                                g.setClip(enemies[e][enemyX], enemies[e][enemyY], enemyFireImage.getWidth() >> 1, enemies[e][enemyHeight]);
                                g.drawImage(enemyFireImage, enemies[e][enemyX] - (enemyFireImage.getWidth() >> 1), enemies[e][enemyY], Graphics.TOP | Graphics.LEFT);
                            } else if (enemies[e][enemyDucking] == 1) {
                                g.setClip(enemies[e][enemyX], enemies[e][enemyY] + 14, enemyDuckImage.getWidth() >> 1, enemyDuckImage.getHeight());
                                g.drawImage(enemyDuckImage, enemies[e][enemyX] - (enemyDuckImage.getWidth() >> 1), enemies[e][enemyY] + 14, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.setClip(enemies[e][enemyX], enemies[e][enemyY], enemies[e][enemyWidth], enemies[e][enemyHeight]);
                                g.drawImage(enemyImage, enemies[e][enemyX] - enemies[e][enemyWidth], enemies[e][enemyY], Graphics.TOP | Graphics.LEFT);
                            }
                            break;
                    }
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.drawRect(enemies[e][enemyX] - 1, enemies[e][enemyY] - 5, enemyHealthBarImage.getWidth() + 1, enemyHealthBarImage.getHeight() + 1);
                // The bar is clipped to health / maxEnemyHealth of its width. Example: health 2 of
                // 4 on a 30 px bar shows 15 px.
                g.setClip(enemies[e][enemyX], enemies[e][enemyY] - 4, (enemyHealthBarImage.getWidth() * enemies[e][enemyHealth]) / maxEnemyHealth, enemyHealthBarImage.getHeight());
                g.drawImage(enemyHealthBarImage, enemies[e][enemyX], enemies[e][enemyY] - 4, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, screenWidth, screenHeight);
                continue;
            }
            g.setClip(enemies[e][enemyX], enemies[e][enemyY] + 12, enemyDeadImage.getWidth() >> 1, 20);
            g.drawImage(enemyDeadImage, enemies[e][enemyX] - (enemies[e][enemyFacing] * (enemyDeadImage.getWidth() >> 1)), enemies[e][enemyY] + 12, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, screenWidth, screenHeight);
        }

    }

    /**
     * Lets one live, standing enemy fire at random when it is in the player's carriage or has an x
     * below screenWidth + 3. A shot happens only when randomInt(100) returns below 2. The bullet
     * leaves from x + 20 moving +4, or from x - 7 moving -4 when the enemy is right of the player.
     */
    private void enemyShoot(int enemyIndex) {
        if (enemies[enemyIndex][enemyCarriage] == carriageIndex || enemies[enemyIndex][enemyX] < screenWidth + 3) {
            if (enemies[enemyIndex][enemyHealth] > 0) {
                if (enemies[enemyIndex][enemyDucking] == 0) {
                    int shotProb = GameUtil.randomInt(100);
                    int duckProb = GameUtil.randomInt(100);
                    if (shotProb < 2) {
                        int shootDirection = 4;
                        int bulletX = enemies[enemyIndex][enemyX] + 20;
                        int bulletY = enemies[enemyIndex][enemyY] + 13;
                        boolean high = false;
                        // Against a ducking player, and only when the second roll is below 20, the
                        // bullet starts 6 px lower and is flagged high. checkBulletHit lets
                        // flagged bullets hit a ducking player.
                        if (ducking && duckProb < 20) {
                            bulletY = enemies[enemyIndex][enemyY] + 19;
                            high = true;
                        }
                        if (enemies[enemyIndex][enemyX] > playerX) {
                            bulletX = enemies[enemyIndex][enemyX] - 7;
                            shootDirection = -4;
                        }
                        Bullet bullet = new Bullet(bulletX, bulletY, shootDirection, false, bulletImage.getWidth(), bulletImage.getHeight(), high);
                        bullets.addElement(bullet);
                        // Starts the gun-raise and fire animation that updateFrame steps through.
                        enemies[enemyIndex][enemyShotState] = 1;
                    }
                }
            }
        }
    }

    /**
     * Moves bullets whose x is strictly inside the screen. Any bullet at or beyond either edge is
     * removed, and b-- keeps the next element from being skipped.
     */
    private void updateBullets() {
        for (int b = 0; b < bullets.size(); b++) {
            Bullet bullet;
            if ((bullet = (Bullet) bullets.elementAt(b)) != null) {
                if (bullet.x > 0 && bullet.x < screenWidth) {
                    bullet.x += bullet.speed;
                } else {
                    bullets.removeElementAt(b--);
                }
            }
        }

    }

    /**
     * Shrinks the box by off on every side and tests it against bullets with inclusive edges. With
     * playerBullet true, it only matches bullets fired by the player (used for enemy hits). With
     * false, it only matches enemy bullets, and a ducking player is hit only by high ones. The
     * first match is removed and true is returned.
     */
    private boolean checkBulletHit(int x, int y, int width, int height, int off, boolean playerBullet) {
        int left = x + off;
        int top = y + off;
        int hitboxWidth = width - (off << 1);
        int hitboxHeight = height - (off << 1);
        for (int b = 0; b < bullets.size(); b++) {
            Bullet bullet;
            if ((bullet = (Bullet) bullets.elementAt(b)) != null) {
                if (playerBullet) {
                    if (left + hitboxWidth >= bullet.x && left <= bullet.x + bullet.width && top + hitboxHeight >= bullet.y && top <= bullet.y + bullet.height && bullet.fromPlayer) {
                        bullets.removeElementAt(b);
                        return true;
                    }
                    continue;
                }
                if (left + hitboxWidth >= bullet.x && left <= bullet.x + bullet.width && top + hitboxHeight >= bullet.y && top <= bullet.y + bullet.height && !bullet.fromPlayer) {
                    if (bullet.high || !ducking) {
                        bullets.removeElementAt(b);
                        return true;
                    }
                    continue;
                }
            }
        }

        return false;
    }

    /**
     * Inclusive overlap test between the shrunken box and leverBox. The lever's x comes from the
     * last paint.
     */
    private boolean hitsLever(int x, int y, int width, int height, int offset) {
        int left = x + offset;
        int top = y + offset;
        if (left + (width - (offset << 1)) >= leverBox[leverX] && left <= leverBox[leverX] + leverBox[leverWidth] && top + (height - (offset << 1)) >= leverBox[leverY] && top <= leverBox[leverY] + leverBox[leverHeight]) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same overlap test against the barrier, but it is always false while the player ducks, which
     * is how the signal post is passed.
     */
    private boolean hitsBarrier(int x, int y, int width, int height, int offset) {
        int left = x + offset;
        int top = y + offset;
        if (left + (width - (offset << 1)) >= barrierX && left <= barrierX + barrierWidth && top + (height - (offset << 1)) >= barrierY && top <= barrierY + barrierHeight && !ducking) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Nudges the given carriage one pixel left per call, together with every enemy left of the
     * player on that carriage or an earlier one. Once the carriage's right edge is more than 100
     * px off the left of the screen, it clears detachCarriage and stops.
     */
    private void shiftCarriage(int carriage) {
        if (carriageX[carriage] + carriageImage.getWidth() + cameraX >= -100) {
            carriageX[carriage]--;
            for (int e = 0; e < maxEnemies; e++) {
                if (enemies[e][enemyX] < playerX && enemies[e][enemyCarriage] <= carriage) {
                    enemies[e][enemyX]--;
                }
            }

        } else {
            detachCarriage = false;
        }
    }

    /**
     * Draws only bullets with x between -5 and the screen width, exclusive.
     */
    private void drawBullets(Graphics g) {
        for (int b = 0; b < bullets.size(); b++) {
            Bullet bullet;
            if ((bullet = (Bullet) bullets.elementAt(b)) != null && bullet.x < screenWidth && bullet.x > -5) {
                g.drawImage(bulletImage, bullet.x, bullet.y, Graphics.TOP | Graphics.LEFT);
            }
        }

    }

    /**
     * The win pose replaces everything in state 2 after a win. Otherwise the right or left strip
     * is chosen by direction, and the sprite is skipped on odd frames while hurt. Ducking, gun,
     * fire and run images are mutually exclusive, with ducking taking priority.
     */
    private void drawPedro(Graphics g) {
        if (state == 2 && won) {
            g.drawImage(pedroMoneyImage, playerX - 9, pedroY, Graphics.TOP | Graphics.LEFT);
        } else if (direction == 0) {
            if (hurtTimer <= 0 || (frame & 1) != 1) {
                if (ducking) {
                    // The right-facing frames are the right half of each two-facing image, so it
                    // is drawn half a width to the left of the clip.
                    g.setClip(playerX, pedroY + 13, pedroDuckImage.getWidth() >> 1, pedroDuckImage.getHeight());
                    g.drawImage(pedroDuckImage, playerX - (pedroDuckImage.getWidth() >> 1), pedroY + 13, Graphics.TOP | Graphics.LEFT);
                } else if (pedroPose == 1 || pedroPose == 3 || pedroPose == 4) {
                    g.setClip(playerX, pedroY, pedroGunImage.getWidth() >> 1, pedroGunImage.getHeight());
                    g.drawImage(pedroGunImage, playerX - (pedroGunImage.getWidth() >> 1), pedroY, Graphics.TOP | Graphics.LEFT);
                } else if (pedroPose == 2) {
                    g.setClip(playerX, pedroY, pedroFireImage.getWidth() >> 1, pedroFireImage.getHeight());
                    g.drawImage(pedroFireImage, playerX - (pedroFireImage.getWidth() >> 1), pedroY, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(playerX, pedroY, pedroFrameWidth, pedroRightImage.getHeight());
                    // The run strip holds four frames; runFrame times the frame width slides the
                    // chosen one under the clip.
                    g.drawImage(pedroRightImage, playerX - runFrame * pedroFrameWidth, pedroY, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
                g.setClip(0, 0, screenWidth, screenHeight);
            }
        } else if (hurtTimer <= 0 || (frame & 1) != 1) {
            if (ducking) {
                g.setClip(playerX, pedroY + 13, pedroDuckImage.getWidth() >> 1, pedroDuckImage.getHeight());
                g.drawImage(pedroDuckImage, playerX, pedroY + 13, Graphics.TOP | Graphics.LEFT);
            } else if (pedroPose == 1 || pedroPose == 3 || pedroPose == 4) {
                // The left-facing gun and fire sprites extend behind the player, so they are drawn
                // 6 and 19 px left of playerX.
                g.setClip(playerX - 6, pedroY, pedroGunImage.getWidth() >> 1, pedroGunImage.getHeight());
                g.drawImage(pedroGunImage, playerX - 6, pedroY, Graphics.TOP | Graphics.LEFT);
            } else if (pedroPose == 2) {
                g.setClip(playerX - 19, pedroY, pedroFireImage.getWidth() >> 1, pedroFireImage.getHeight());
                g.drawImage(pedroFireImage, playerX - 19, pedroY, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(playerX, pedroY, pedroFrameWidth, pedroLeftImage.getHeight());
                g.drawImage(pedroLeftImage, playerX - runFrame * pedroFrameWidth, pedroY, Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Paints one frame, back to front: sky, mountains, sand, poles, signal, carriages and engine,
     * then the play layer and HUD, then the banner, and finally drawOverlay on top. A pending
     * flash fills the whole screen for just this paint and skips the rest.
     */
    public final void paintContent(Graphics g, int width, int height) {
        if (flashRed) {
            g.setColor(0xe61414);
            g.fillRect(0, 0, width, height);
            flashRed = false;
            return;
        }
        if (flashWhite) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, width, height);
            flashWhite = false;
            return;
        }
        // Tiles the sky strip from its offset until one tile past the right edge. Because the
        // offset wraps within one tile width, there is never a gap.
        for (int c = 0; c + skyOffset < screenWidth + skyStripImage.getWidth(); c += skyStripImage.getWidth()) {
            if (c + skyStripImage.getWidth() > 0) {
                g.drawImage(skyStripImage, skyOffset + c, 0, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Two mountain copies placed side by side cover the wrap of mountainOffset.
        g.drawImage(mountainsImage, mountainOffset, skyStripImage.getHeight() - mountainsImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawImage(mountainsImage, mountainOffset + mountainsImage.getWidth(), skyStripImage.getHeight() - mountainsImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        for (int c = 0; c + sandOffset < screenWidth + sandImage.getWidth(); c += sandImage.getWidth()) {
            if (c + sandImage.getWidth() > 0) {
                g.drawImage(sandImage, sandOffset + c, skyStripImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }

        // One pole and wire pair plus a repeat. postOffset wraps after one pole plus one wire
        // width.
        g.drawImage(wireImage, postOffset + poleImage.getWidth(), height - poleBaseOffset + 10, Graphics.TOP | Graphics.LEFT);
        g.drawImage(wireImage, (postOffset + wireImage.getWidth()) + (poleImage.getWidth() * 2), height - poleBaseOffset + 10, Graphics.TOP | Graphics.LEFT);
        g.drawImage(poleImage, postOffset, height - poleBaseOffset, Graphics.TOP | Graphics.LEFT);
        g.drawImage(poleImage, postOffset + poleImage.getWidth() + wireImage.getWidth(), height - poleBaseOffset, Graphics.TOP | Graphics.LEFT);
        // The signal post is three vertical strips, 96 px tall from the screen bottom.
        if (signalActive) {
            g.setColor(4404527);
            g.drawLine(signalX, screenHeight - 96, signalX, screenHeight);
            g.setColor(5521721);
            g.drawLine(signalX + 1, screenHeight - 96, signalX + 1, screenHeight);
            g.setColor(7164487);
            g.fillRect(signalX + 2, screenHeight - 96, 2, 96);
        }
        // The train and everything anchored to trainY drop 1 px for this paint. The matching
        // decrement at the end of paintContent keeps the offset from accumulating.
        if (bounce == 4 || bounce == 1) {
            trainY++;
        }
        for (int c = 0; c < carriageX.length; c++) {
            // The last slot is drawn as the engine, 25 px above the carriage top, when either of
            // its edges is on screen.
            if (c == carriageX.length - 1) {
                if ((carriageX[c] + cameraX <= width && carriageX[c] + cameraX >= 0) || (carriageX[c] + cameraX + trainEngineImage.getWidth() >= 0 && carriageX[c] + cameraX + trainEngineImage.getWidth() <= width)) {
                    g.drawImage(trainEngineImage, carriageX[c] + cameraX, trainY - 25, Graphics.TOP | Graphics.LEFT);
                }
                // The lever rides 40 px into the engine. Its hit box x is refreshed here, so
                // hitsLever and the hand use the most recently painted position.
                leverBox[leverX] = (carriageX[c] + cameraX) + 40;
                if (leverBox[leverX] > width || leverBox[leverX] + leverBox[leverWidth] < 0) {
                    continue;
                }
                int frameWidth = leverImage.getWidth() / 3;
                g.setColor(0);
                g.setClip(leverBox[leverX], leverBox[leverY], frameWidth, leverBox[leverHeight]);
                // Drawn with a right anchor at leverX - stage * frameWidth + imageWidth, so the
                // image's left edge is leverX - stage * frameWidth. The clip then shows frame
                // `stage`. Example: stage 2 shows the third frame.
                g.drawImage(leverImage, (leverBox[leverX] - (leverBox[leverStage] * frameWidth)) + leverImage.getWidth(), leverBox[leverY], Graphics.TOP | Graphics.RIGHT);
                g.setClip(0, 0, screenWidth, screenHeight);
                continue;
            }
            // A carriage is skipped only when its left edge, midpoint and right edge all fall
            // outside the screen.
            if ((carriageX[c] + cameraX < 0 || carriageX[c] + cameraX > width) && (carriageX[c] + cameraX + carriageImage.getWidth() / 2 < 0 || carriageX[c] + cameraX + carriageImage.getWidth() / 2 > width) && (carriageX[c] + cameraX + carriageImage.getWidth() < 0 || carriageX[c] + cameraX + carriageImage.getWidth() > width)) {
                continue;
            }
            g.drawImage(carriageImage, carriageX[c] + cameraX, trainY, Graphics.TOP | Graphics.LEFT);
        }

        if (state == 0) {
            GameUtil.drawLeftKey(g, GameUtil.exitLabel, this);
        } else if (state == 6) {
            // intentionally empty
        } else if (state == 1 || state == 2) {
            // The hint hand is centred on the lever and bobs by handY.
            handBox[handX] = leverBox[leverX] + (handBox[handWidth] >> 1);
            if (handBox[handX] > 0 && handBox[handX] < screenWidth) {
                g.drawImage(handDownImage, handBox[handX], (handBox[handY] + trainY) - 55 + handOffset, Graphics.TOP | Graphics.LEFT);
            }
            // The jump is applied during paint: each paint moves the player up or down by
            // jumpStep, and the ground height is restored once the jump ends.
            if (jumpState != 0) {
                if (jumpState == 1) {
                    pedroY -= jumpStep;
                } else {
                    pedroY += jumpStep;
                }
            } else {
                pedroY = trainY - 24;
            }
            // Draw order sets layering: enemies, pickups, player, barrier, bullets, popups, then
            // the HUD.
            drawEnemies(g);
            drawPickups(g);
            if (health > 0) {
                drawPedro(g);
            }
            if (signalActive) {
                barrierX = signalX + 2;
                g.drawImage(barrierImage, barrierX, barrierY, Graphics.TOP | Graphics.LEFT);
            }
            drawBullets(g);
            drawPopups(g);
            g.drawImage(topBarImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            GameUtil.smallFont.drawString(g, "Health ", 90 - GameUtil.smallFont.stringWidth("Health "), 2);
            g.drawImage(progressFrameImage, 90, 3, Graphics.TOP | Graphics.LEFT);
            // The health bar clip assumes a 100-point scale. Example: health 60 on an 80 px bar
            // shows 48 px.
            g.setClip(90, 3, (progressBarImage.getWidth() * health) / 100, progressBarImage.getHeight());
            g.drawImage(progressBarImage, 90, 3, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, screenWidth, screenHeight);
            if (hasArmour) {
                g.drawImage(shieldImage, 22, 3, Graphics.TOP | Graphics.LEFT);
            }
            if (hasSheriffBadge) {
                g.drawImage(starImage, playerX + 3, pedroY - 13, Graphics.TOP | Graphics.LEFT);
            }
            GameUtil.smallFont.drawString(g, "Carriage " + carriageIndex + "/" + (carriageCount - 1), 12, GameUtil.smallFont.lineHeight + 15);
            g.drawImage(moneyImage, 170 - moneyImage.getWidth() - 2, GameUtil.smallFont.lineHeight + 15, Graphics.TOP | Graphics.LEFT);
            GameUtil.smallFont.drawString(g, "Loot $" + loot, 170, GameUtil.smallFont.lineHeight + 15);
            // During a reload the ammo counter blinks on odd frames.
            if (reloadTimer <= 0 || (frame & 1) != 1) {
                g.drawImage(bulletUiImage, screenWidth - (bulletUiImage.getWidth() + 20), screenHeight - 9, Graphics.TOP | Graphics.LEFT);
                GameUtil.smallFont.drawString(g, "x" + ammo, screenWidth - 20, screenHeight - 12);
            }
            if (state == 1) {
                // The reload notice shows while reloadTimer is positive, except on frames where
                // (frame - 1) is a multiple of 15.
                if ((reloadTimer <= 0 || (frame - 1) % 15 != 0) && reloadTimer != 0) {
                    GameUtil.smallFont.drawString(g, "Reloading Gun...", screenWidth - GameUtil.smallFont.stringWidth("Reloading Gun..."), (screenHeight - 12) - GameUtil.smallFont.lineHeight);
                }
                // The duck warning blinks, appearing on the two of every three frames where frame
                // % 3 is not 0.
                if (!signalActive || frame % 3 == 0) {
                    // intentionally empty
                } else if (signalActive) {
                    GameUtil.largeFont.drawString(g, "Duck!!!", (screenWidth - GameUtil.largeFont.stringWidth("Duck!!!")) >> 1, (screenHeight - GameUtil.largeFont.lineHeight) >> 1);
                }
            }
            if (state == 1) {
                GameUtil.drawLeftKey(g, GameUtil.exitLabel, this);
            } else if (state == 2) {
                GameUtil.drawRightKey(g, GameUtil.continueLabel, this);
            }
        } else if (state == 3) {
            GameUtil.drawRightKey(g, GameUtil.continueLabel, this);
        } else if (state == 4) {
            GameUtil.drawRightKey(g, GameUtil.continueLabel, this);
        }
        // While bannerTimer is positive, the banner jitters by ±1 depending on the timer's parity.
        if (showBanner) {
            int screenShake = 0;
            if (bannerTimer > 0) {
                if ((bannerTimer & 1) == 1) {
                    screenShake = 1;
                } else {
                    screenShake = -1;
                }
            }
            if (bannerType == 3) {
                g.drawImage(yeehawImage, screenShake + (width - yeehawImage.getWidth()) >> 1, ((height - yeehawImage.getHeight()) >> 1) - 20, Graphics.TOP | Graphics.LEFT);
            } else if (bannerType == 4) {
                g.drawImage(darnitImage, screenShake + (width - darnitImage.getWidth()) >> 1, ((height - darnitImage.getHeight()) >> 1) - 20, Graphics.TOP | Graphics.LEFT);
            }
        }
        // The overlay goes last so modal panels sit over the world and HUD.
        drawOverlay(g);
        if (bounce == 4 || bounce == 1) {
            trainY--;
        }
    }

    /**
     * Ends the run as a loss: zero health, state 2, the loss banner and a white flash, with
     * vibration driven through bannerTimer.
     */
    private void killPlayer() {
        health = 0;
        state = 2;
        GameUtil.stopSound();
        won = false;
        showBanner = true;
        flashWhite = true;
        bannerTimer = 12;
        GameUtil.playSound("cry_hi");
    }

    /**
     * Advances the game by one tick. The banner and vibration countdown runs in every state. All
     * world logic runs only in state 1 while no banner shows, so once a win or death raises the
     * banner the world freezes.
     */
    public final void updateFrame(int time) {
        frame = time;
        if (bannerTimer > -30) {
            bannerTimer--;
            if (showBanner) {
                if (won) {
                    bannerType = 3;
                } else {
                    bannerType = 4;
                }
            }
            GameUtil.vibrate(50);
        }
        if (state == 1 && !showBanner) {
            // After the lever is pulled, each tick that is a multiple of nextPayout adds 1 loot
            // and slows the scenery. From train 6, sand 6, mountain 2, sky 1, the payouts fall at
            // multiples of 50, then 70, then 90. On the third one trainSpeed hits 0, all speeds
            // are zeroed, the lever shows frame 2, and the win banner starts.
            if (leverPulled) {
                won = true;
                if (time % nextPayout == 0) {
                    loot++;
                    nextPayout += 20;
                    if (trainSpeed > 0) {
                        trainSpeed -= 2;
                    }
                    if (sandSpeed > 0) {
                        sandSpeed -= 2;
                    }
                    leverBox[leverStage] = 1;
                    if (trainSpeed <= 4) {
                        mountainSpeed--;
                        leverBox[leverStage] = 1;
                    }
                    if (trainSpeed <= 2) {
                        skySpeed--;
                        sandSpeed -= 2;
                        leverBox[leverStage] = 2;
                    }
                    if (trainSpeed == 0) {
                        skySpeed = 0;
                        mountainSpeed = 0;
                        sandSpeed = 0;
                        trainSpeed = 0;
                        leverBox[leverStage] = 2;
                        state = 2;
                        GameUtil.stopSound();
                        showBanner = true;
                        flashWhite = true;
                        bannerTimer = 12;
                        GameUtil.playSound("win");
                        if (debug) {
                            System.out.println("TRAIN STOPPED");
                        }
                    }
                }
            }
            if (time % nextPayout == 0) {
                bounce = 4;
            } else if (bounce > 0) {
                bounce--;
            }
            if (bounce == 4 || bounce == 1) {
                GameUtil.vibrate(10);
            }
            // Each layer scrolls by its own speed and wraps after one tile width. The sky steps
            // only on odd ticks, so it moves at half its speed.
            postOffset -= trainSpeed;
            if (postOffset <= -(poleImage.getWidth() + wireImage.getWidth())) {
                postOffset = 0;
            }
            // The signal slides left by signalSpeed and turns off once it is 13 px past the left
            // edge.
            if (signalActive) {
                signalX -= signalSpeed;
                if (signalX <= -13) {
                    signalX = 0;
                    signalActive = false;
                }
            }
            if ((time & 1) == 1) {
                skyOffset -= skySpeed;
                if (skyOffset <= -skyStripImage.getWidth()) {
                    skyOffset = 0;
                }
            }
            mountainOffset -= mountainSpeed;
            if (mountainOffset <= -mountainsImage.getWidth()) {
                mountainOffset = 0;
            }
            sandOffset -= sandSpeed;
            if (sandOffset <= -sandImage.getWidth()) {
                sandOffset = 0;
            }
            // Camera and distance move in opposite directions: walking forward with scroll -2 adds
            // 2 to trainDistance.
            cameraX += scrollSpeed;
            trainDistance -= scrollSpeed;
            if (time % 2 == 0) {
                // carriageIndex is refreshed only on even ticks, while distanceInCarriage is
                // refreshed every tick.
                carriageIndex = trainDistance / carriageImage.getWidth();
            }
            distanceInCarriage = trainDistance % carriageImage.getWidth();
            if (cameraX > 0) {
                cameraX = 0;
            }
            // Jump: rise while the step counts down, then fall back while it counts up
            if (jumpState != 0) {
                if (jumpState == 1) {
                    jumpStep--;
                    if (jumpStep == 0) {
                        jumpState = 2;
                    }
                } else {
                    jumpStep++;
                    if (jumpStep == maxJumpStep) {
                        jumpState = 0;
                        jumpStep = 0;
                    }
                }
            } else {
                pedroY = trainY - 24;
            }
            if (bullets.size() > 0) {
                updateBullets();
            }
            if (popups.size() > 0) {
                updatePopups();
            }
            // Per-odd-tick timers: pose animation, hurt countdown (which also holds scrolling at
            // 0), reload and run-cycle logic.
            if ((time & 1) == 1) {
                if (pedroPose > 0) {
                    pedroPose++;
                }
                if (pedroPose == 5) {
                    pedroPose = 0;
                }
                if (hurtTimer > 0) {
                    hurtTimer--;
                    scrollSpeed = 0;
                }
                // A reload adds a round on ticks where time % 10 == 1 and ends early once the
                // magazine is full. Example: reloadTime 60 spans 120 ticks, room for 12 rounds.
                if (reloadTimer > 0) {
                    reloadTimer--;
                    if (ammo < maxAmmo) {
                        if ((time - 1) % 10 == 0) {
                            ammo++;
                        }
                    } else {
                        reloadTimer = 0;
                    }
                }
                // An empty magazine restarts the reload timer on every odd tick until the first
                // round arrives.
                if (ammo == 0) {
                    if (debug) {
                        System.out.println("CLICK: start reloading");
                    }
                    reloadTimer = reloadTime;
                }
                if (scrollSpeed != 0) {
                    runFrame++;
                    carriageProgress -= scrollSpeed;
                    // Within the first 4 px of any carriage but the last, the progress is reset
                    // and the carriage behind is marked for detaching.
                    if (distanceInCarriage >= 0 && distanceInCarriage <= 3 && carriageIndex < carriageCount - 1) {
                        carriageProgress = 0;
                        if (carriageProgress == 0) {
                            detachCarriage = true;
                        }
                    }
                    // Walking back stops, facing left, once carriageProgress returns to 0.
                    if (carriageProgress == 0 && scrollSpeed == 2) {
                        scrollSpeed = 0;
                        direction = 1;
                    }
                    if (carriageIndex == carriageCount - 1 && carriageProgress == 0 && scrollSpeed == -2) {
                        scrollSpeed = 0;
                        direction = 0;
                    }
                    if (runFrame == 4) {
                        runFrame = 0;
                    }
                }
            }
            // Every row, including unfilled ones, moves with the scroll. Live standing enemies
            // take player-bullet hits here, and enemies fire only while the player lives, no
            // signal is active and no sheriff badge is owned.
            for (int e = 0; e < maxEnemies; e++) {
                enemies[e][enemyX] += scrollSpeed;
                if (enemies[e][enemyShotState] > 0) {
                    enemies[e][enemyShotState]++;
                }
                if (enemies[e][enemyShotState] == 5) {
                    enemies[e][enemyShotState] = 0;
                }
                if (enemies[e][enemyHealth] > 0 && enemies[e][enemyDucking] == 0 && checkBulletHit(enemies[e][enemyX], enemies[e][enemyY], enemies[e][enemyWidth], enemies[e][enemyHeight], 0, true)) {
                    if (debug) {
                        System.out.println("ENEMY " + e + ": ARGH");
                    }
                    enemies[e][enemyHurtTimer] = 25;
                    enemies[e][enemyHealth] -= gunDamage;
                    // Death is checked by equality. Every gunDamage value divides 4, so health
                    // lands exactly on 0: 4 → 2 → 0 with damage 2. The kill pays 30 loot, may drop
                    // a pickup 22 px above the train top, and records the facing for the corpse.
                    if (enemies[e][enemyHealth] == 0) {
                        loot += 30;
                        if (enemies[e][enemyHasPickup] == 1) {
                            int id = pickupCount++;
                            int x = enemies[e][enemyX];
                            int y = trainY - 22;
                            GameUtil.randomInt(1);
                            spawnPickup(id, x, y);
                        }
                        if (enemies[e][enemyX] > playerX) {
                            if (debug) {
                                System.out.println("enemy died facing LEFT");
                            }
                            enemies[e][enemyFacing] = 0;
                        } else {
                            if (debug) {
                                System.out.println("enemy died facing RIGHT");
                            }
                            enemies[e][enemyFacing] = 1;
                        }
                    }
                }
                if (signalActive) {
                    enemies[e][enemyDucking] = 1;
                } else {
                    enemies[e][enemyDucking] = 0;
                }
                if (enemies[e][enemyHurtTimer] > 0) {
                    enemies[e][enemyHurtTimer]--;
                }
                if (health <= 0) {
                    enemies[e][enemyHurtTimer] = 0;
                }
                if (health > 0 && !signalActive && !hasSheriffBadge) {
                    enemyShoot(e);
                }
            }

            // An enemy bullet hit costs 10 health and grants 15 odd ticks of invulnerability, so
            // 10 hits from 100 health kill. Armour blocks the damage, but the hit bullet is still
            // consumed and the device still vibrates.
            if (bullets.size() > 0 && hurtTimer == 0 && checkBulletHit(playerX, pedroY, pedroFrameWidth - 4, pedroLeftImage.getHeight(), 0, false)) {
                if (!hasArmour) {
                    flashRed = true;
                    if (debug) {
                        System.out.println("Pedro: OUCH");
                    }
                    hurtTimer = 15;
                    health -= 10;
                    if (health <= 0) {
                        killPlayer();
                    }
                }
                GameUtil.vibrate(50);
            }
            if ((time & 1) == 1) {
                if (ducking) {
                    // Pickups are gathered on odd ticks with a reduced hitbox: 2 px inset when
                    // ducking, 4 px when standing.
                    checkPickupHit(playerX, pedroY + 13, pedroDuckImage.getWidth() >> 1, pedroDuckImage.getHeight(), 2);
                } else {
                    checkPickupHit(playerX, pedroY, pedroFrameWidth - 4, pedroLeftImage.getHeight(), 4);
                }
                // The lever can only be grabbed on the engine carriage. Once pulled, movement keys
                // are ignored and the payout sequence starts.
                if (carriageIndex == carriageCount - 1 && hitsLever(playerX, pedroY, pedroFrameWidth, pedroLeftImage.getHeight(), 0)) {
                    leverPulled = true;
                }
                // Before the engine, there is a random signal post when randomInt(100) returns 0.
                // On the carriage just before the engine it also requires playerX below 60.
                if (!signalActive && !leverPulled && carriageIndex != carriageCount - 1 && (time & 1) == 1) {
                    if (GameUtil.randomInt(100) == 0) {
                        if (carriageIndex < carriageCount - 2) {
                            signalActive = true;
                        } else if (carriageIndex == carriageCount - 2 && playerX < 60) {
                            signalActive = true;
                        }
                        signalX = screenWidth + 60;
                    }
                }
            }
            // The previous carriage keeps drifting away while detachCarriage is set; none drifts
            // on carriage 0.
            if (detachCarriage && carriageIndex > 0) {
                shiftCarriage(carriageIndex - 1);
            }
            // The barrier is another hit source with the same 10-point cost and invulnerability.
            // The hit box is inset 2 px.
            if (hurtTimer == 0 && hitsBarrier(playerX, pedroY, pedroFrameWidth - 2, pedroLeftImage.getHeight(), 2)) {
                flashRed = true;
                if (debug) {
                    System.out.println("Pedro: OUCH barrier");
                }
                hurtTimer = 15;
                health -= 10;
                if (health <= 0) {
                    killPlayer();
                }
            }
            // Bobs the hint hand between 0 and 4 px while the lever is unpulled and the hand is on
            // screen.
            if (!leverPulled && state == 1 && handBox[handX] > 0 && handBox[handX] < screenWidth) {
                if (handRising) {
                    handBox[handY]++;
                    if (handBox[handY] == 4) {
                        handRising = false;
                    }
                } else {
                    handBox[handY]--;
                    if (handBox[handY] == 0) {
                        handRising = true;
                    }
                }
            }
        }
    }

    public final void onStart() {
        System.out.println("Thread started.");
    }

    /**
     * Losing the display mid-play switches to the pause screen and remembers state 1 for resuming.
     */
    public final void onStop() {
        System.out.println("Thread stopped.");
        if (state == 1 && !paused) {
            paused = true;
            previousState = state;
            state = 5;
            GameUtil.stopSound();
        }
    }

    /**
     * Routes key presses by state. Select exits to the map from the intro, choice or play screens.
     * The back (right soft) key reloads in play, confirms the gun choice, and steps through the
     * end screens. Any key starts from the intro. Direction and fire keys only act in play or on
     * the gun choice.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == 0) {
            return;
        }
        if (GameUtil.isSelectKey(keyCode)) {
            if (state == 0 || state == 1 || state == 6) {
                stopLoop();
                midlet.showMap();
            }
        } else if (GameUtil.isBackKey(keyCode)) {
            if (state == 1) {
                if (ammo < maxAmmo) {
                    reloadTimer = reloadTime;
                }
            } else if (state == 6) {
                // Confirming the gun equips it and begins play with the smaller panel for later
                // overlays.
                setPanelImage(0);
                state = 1;
                equipGun(gunIndex);
                GameUtil.playMusic("swgeorgb");
                startLoop();
            } else if (state == 2) {
                state = 3;
                showBanner = false;
            } else if (state == 3) {
                if (won) {
                    loot += 100;
                } else {
                    loot = 0;
                }
                setPanelImage(2);
                state = 4;
            } else if (state == 4) {
                // Final payout: the loot is added as money, and loot / 20 is passed as the effect
                // strength. Example: 430 loot gives 21.
                simulation.addMoney(loot);
                simulation.applyEffect(loot / 20, won);
                if (debug) {
                    System.out.println("SIM val " + (loot / 20));
                }
                stopLoop();
                midlet.showMap();
            }
        } else if (state == 5) {
            // Only the 5 key resumes from pause, restoring the state saved in previousState.
            if (keyCode == Canvas.KEY_NUM5) {
                state = previousState;
                paused = false;
                GameUtil.playMusic("swgeorgb");
                startLoop();
            }
        } else if (state == 0) {
            // Owning both guns sends the player to the choice screen first; otherwise play starts
            // with whichever gun startLevel equipped.
            if (hasShotgun && hasSixShooter) {
                state = 6;
            } else {
                setPanelImage(0);
                state = 1;
                pickupCount = 0;
                GameUtil.playMusic("swgeorgb");
            }
            startLoop();
        } else {
            int gameAction = getGameAction(keyCode);
            if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                if (state == 6) {
                    // The gun index is clamped to 0..1, and clearing itemImage makes drawOverlay
                    // load the other store image.
                    if (gunIndex == 1) {
                        gunIndex = 1;
                    } else {
                        gunIndex++;
                        itemImage = null;
                    }
                } else if (state == 1 && !ducking && !leverPulled) {
                    // Walking forward: the world scrolls left by 2 and the player faces right.
                    scrollSpeed = -2;
                    direction = 0;
                }
            } else if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                if (state == 6) {
                    if (gunIndex == 0) {
                        gunIndex = 0;
                    } else {
                        gunIndex--;
                        itemImage = null;
                    }
                } else if (state == 1 && !ducking && !leverPulled && carriageProgress > 0) {
                    scrollSpeed = 2;
                    direction = 1;
                }
            } else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                if (state == 1 && !ducking && !leverPulled && jumpState == 0) {
                    GameUtil.vibrate(50);
                    // Starts a jump at full step; the jump can only begin from the ground.
                    jumpStep = maxJumpStep;
                    jumpState = 1;
                }
            } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                if (state == 1 && jumpState == 0 && !leverPulled) {
                    // Ducking halts walking. keyReleased clears it.
                    ducking = true;
                    scrollSpeed = 0;
                }
            } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                // Firing needs a standing player, ammo and no reload in progress. The bullet
                // leaves 20 px right moving +5, or 7 px left moving -5 when facing left.
                if (state == 1 && !ducking && ammo > 0 && reloadTimer == 0) {
                    pedroPose = 1;
                    int speed = 5;
                    int x = playerX + 20;
                    int y = pedroY + 13;
                    if (direction != 0) {
                        speed = -5;
                        x = playerX - 7;
                    }
                    Bullet bullet = new Bullet(x, y, speed, true, bulletImage.getWidth(), bulletImage.getHeight(), false);
                    bullets.addElement(bullet);
                    GameUtil.vibrate(100);
                    if (ammo > 0) {
                        ammo--;
                    }
                }
            } else if (keyCode == Canvas.KEY_STAR) {
                if (debug) {
                    System.out.println("PedroCarriageX " + carriageProgress);
                }
            }
        }
    }

    /**
     * Releasing either horizontal key stops scrolling and resets the run frame. Releasing down
     * ends the duck, whatever the state.
     */
    public final void keyReleased(int keyCode) {
        int gameAction = getGameAction(keyCode);
        if (keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
            scrollSpeed = 0;
            runFrame = 0;
        }
        if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
            ducking = false;
        }
    }
}
