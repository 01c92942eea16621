/*
 * Runs a train-roof shooting minigame on a fixed-size canvas, with the int field state choosing
 * the screen: intro 0, gun choice 6, play 1, result overlay 2, end text 3, stats 4 and pause 5.
 * keyPressed moves between these screens and steers the runner. tick advances the world only in
 * state 1 while no message shows: scrolling, jumping, reloading, enemy fire, hits, pickups, the
 * barrier and the lever. drawFrame paints the scene from the same fields, and it also applies the
 * jump height to pedroY and lowers groundY by a pixel during a bounce. Enemies are rows of ints in
 * enemies, addressed by the slot fields, while bullets, pickups and popups live in Vectors.
 * loadImages and refreshInventory must run before play, and loadTrainImages must run before
 * resetLevel, which reads the carriage, lever and hand image sizes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Train robbery minigame. Pedro runs along the carriages of a moving train, shooting enemies,
 * jumping and ducking under the oncoming barriers, until he reaches the brake lever on the engine.
 */
public final class TrainRaiderCanvas extends GameCanvasBase
{

    /**
     * Used to return to the map screen when the player exits or leaves the stats screen.
     */
    private MobilePet midlet;
    /**
     * Supplies the item counts that refreshInventory turns into gun and perk flags, and receives
     * the money and the stat effect when the stats screen is left.
     */
    private PetSimulation profile;
    private String title = "Train Robbery";
    /**
     * Wrapped to the panel width less 20 and split on the newline by drawMenu, so the embedded
     * newline always starts a new line on the intro panel.
     */
    private String description = "Duck, jump and shoot your way to the front of the train and pull the brake lever to grab the loot. Watch out for the oncoming signal posts and break away carriages!\nUse the right soft key to reload your gun";

    /**
     * Static, so the choice outlives this canvas; 0 selects the six-shooter settings in applyGun
     * and 1 the shotgun settings, and it also picks the store image numbered selectedGun + 2.
     */
    private static int selectedGun = 0;
    /**
     * Base texts for both guns; refreshInventory rewrites both entries on every call before adding
     * upgrade text, so an upgrade the profile no longer holds stops being described.
     */
    private static String[] gunDescriptions =
    {
        "These Six Shooters will give you 12 bullets but will take longer to reload.\n",
        "The Big Iron Shotgun has 2 shots per round and can kill in 2 shots.\n"
    };
    /**
     * These flags are static and are rewritten from the profile by refreshInventory; armour stops
     * bullet damage but not barrier damage, and the badge stops all enemy fire and draws a star
     * over the runner.
     */
    private static boolean hasGoldenBullets = false;
    private static boolean hasAmmoBelt = false;
    private static boolean hasShotgun = false;
    private static boolean hasSixShooter = false;
    private static boolean hasArmour = false;
    private static boolean hasBadge = false;

    /**
     * Screen code: 0 intro, 1 playing, 2 win or death overlay, 3 end text, 4 stats, 5 paused, 6
     * gun choice.
     */
    private int state = 0;
    /**
     * Saved by onStop before switching to the pause screen and restored when 5 is pressed there.
     */
    private int previousState = state;
    private boolean paused = false;

    /**
     * Copied from the tick argument; its parity halves the rate of many updates and makes sprites
     * blink, and its remainders time payouts, bounces and text flashing.
     */
    private int frameCounter = 0;
    /**
     * Set while the lever is pulled; it picks the message image, the end text, the arrows on the
     * stats screen, and whether the end screen adds 100 or clears the money.
     */
    private boolean won = false;

    private int width, height;
    /**
     * Screen x of the first pole; it falls by trainSpeed each tick and resets to 0 once it has
     * moved one pole plus one wire width, so the repeating pole pattern loops without a jump.
     */
    private int trackOffset = 0;
    /**
     * Poles are drawn from this many pixels above the bottom of the screen down to 5 below it, and
     * the wires hang 10 pixels below their tops.
     */
    private int poleBaseOffset = 160;
    private int poleWidth = 7;
    /**
     * Starts at 6 and drops by 2 at each payout after the lever is pulled, so the train stops
     * after three payouts.
     */
    private int trainSpeed = 6;
    private int mountainSpeed = 2;
    private int mountainOffset = 0;
    /**
     * Added to every carriage x when drawing; it accumulates scrollDelta and is clamped to at most
     * 0, so the view cannot scroll left of the rear of the train.
     */
    private int worldOffset = 0;
    /**
     * Per-tick horizontal movement of the world: -2 while walking right, 2 while walking left, 0
     * when standing. The runner's screen x stays put, and enemies, pickups and popups shift by
     * this amount instead.
     */
    private int scrollDelta = 0;
    /**
     * Full enemy health; damagePerShot is derived from it, so shots kill in 4, 2 or 1 hits.
     */
    private int maxEnemyHealth = 4;

    /**
     * Column indices into each 14-int enemy row; slots 0 to 12 are used.
     */
    private int slotX = 0;
    private int slotY = 1;
    private int slotWidth = 2;
    private int slotHeight = 3;
    private int slotType = 4;
    private int slotSpawn = 5;
    private int slotHealth = 6;
    private int slotColumn = 7;
    private int slotHitTimer = 8;
    private int slotShotState = 9;
    private int slotHasPickup = 10;
    private int slotFacing = 11;
    private int slotDucking = 12;

    /**
     * Static like the gun flags, so it keeps the last gun's value until applyGun sets it again.
     */
    private static int damagePerShot = 1;
    /**
     * Next free enemy row while resetLevel fills the table, and the value stored in slotSpawn.
     */
    private int spawnCounter = 0;
    /**
     * True only while the down key is held; it blocks walking, jumping and firing, lets unflagged
     * enemy bullets pass, and makes hitsBarrier always report a miss.
     */
    private boolean ducking = false;

    /** Pedro's left margin in the screen */
    private int pedroX = 60;
    /**
     * Index 0 to 3 into the four-frame running strip, advanced on odd ticks while moving and reset
     * when a direction key is released.
     */
    private int runFrame = 0;
    /**
     * 0 faces right and fires right, any other value faces left and fires left.
     */
    private int direction = 0;
    /**
     * This drives Pedro's jump, with jumpStep as the per-frame height change.
     */
    private int jumpState = 0; //0 on the roof, 1 rising, 2 falling
    private int fireState = 0; //0 idle, 1, 3 and 4 gun drawn, 2 firing, reset at 5
    /**
     * Set to maxJumpStep when a jump starts, then counted down to 0 and back up by tick.
     */
    private int jumpStep = 0;
    /**
     * Runner's distance from the rear edge of the train, starting at pedroX and decreased by
     * scrollDelta each tick; tick divides it by the carriage width to get carriageIndex and
     * carriageRemainder.
     */
    private int carriageScroll = 0;
    private int carriageRemainder = 0;
    private int carriageIndex = 0;
    /**
     * Distance walked right since the last carriage boundary; walking left is only allowed while
     * it is above 0, which keeps the runner from stepping back onto a carriage he has left.
     */
    private int pedroTrackOffset = 0;
    /**
     * Invulnerable time after a hit, counted down on odd ticks, so 15 lasts about 30 ticks; while
     * it runs the runner blinks and scrollDelta is forced to 0 on each odd tick.
     */
    private int hitCooldown = 0;

    private int maxHealth = 100;
    private int health = maxHealth;
    /**
     * Six rounds unless applyGun sets a gun; reloading refills up to this value.
     */
    private int maxAmmo = 6;
    private int ammo = maxAmmo;
    /**
     * While above 0 firing is blocked and rounds come back one at a time; it is counted down on
     * odd ticks and cleared once the gun is full.
     */
    private int reloadTimer = 0;
    private int reloadTime = 30;
    /**
     * Top of the runner sprite; on the roof it is groundY - 24, and drawFrame changes it during a
     * jump.
     */
    private int pedroY = 0;
    /**
     * With 9 the jump rises for 9 ticks and falls for 9, reaching a peak 45 pixels up.
     */
    private int maxJumpStep = 9;

    /**
     * Loot total: 30 per kill, 100 per money bag, 1 per lever payout, plus 100 at the end on a
     * win.
     */
    private int money = 0;
    /**
     * Set to 4 whenever frameCounter is a multiple of nextPayout, then counted down each tick; at
     * values 4 and 1 the train drops a pixel for that frame and the device vibrates.
     */
    private int bounce = 0;
    /**
     * The last of these carriages is drawn as the engine and carries the lever; it gets no
     * enemies.
     */
    private int carriageCount = 6;
    private int enemiesPerCarriage = 2;
    /**
     * World x of each carriage's left edge, laid end to end by resetLevel; the screen x is this
     * plus worldOffset.
     */
    private int carriageX[] = new int[carriageCount];
    /**
     * Room for two enemies per carriage; rows that resetLevel does not fill stay zeroed, so their
     * health is 0 and they never fire or take hits.
     */
    private int enemyCount = carriageCount * enemiesPerCarriage;
    private int[][] enemies = new int[enemyCount][14];
    /**
     * Set when the runner reaches the start of a new carriage; while set, tick slides the previous
     * carriage back one pixel per tick.
     */
    private boolean detachCarriage = false;

    /**
     * Set on touching the lever on the engine; it disables walking, jumping and ducking and starts
     * the slowdown and payouts.
     */
    private boolean leverPulled = false;
    /**
     * Payout period in ticks; it grows by 20 after each payout, so with the first at a multiple of
     * 50 the next needs a multiple of 70, then of 90.
     */
    private int nextPayout = 50;
    /**
     * Screen y of the carriage roofs, the screen height less the carriage image height.
     */
    private int groundY = 0;

    /**
     * Source of pickup ids; a popup carries the id of the pickup it celebrates.
     */
    private int pickupIndex = 0;
    /**
     * Number of pickup kinds: 0 is a med kit, 1 is a money bag.
     */
    private int pickupKinds = 2;
    private Vector popups = new Vector();
    private Vector pickups = new Vector();
    private Vector bullets = new Vector();

    private boolean flashRed = false;
    /**
     * When set, the next drawFrame paints only a white screen and clears it.
     */
    private boolean flashWhite = false;
    private boolean showMessage = false;
    /**
     * Counts down each tick while above -30; it drives the message shake while above 0, and -30 or
     * below stops the countdown and its vibrate calls.
     */
    private int messageTimer = -100;
    /**
     * 3 shows the win image and 4 the loss image; tick sets it from won while a message shows.
     */
    private int messageKind = 4;
    /**
     * Lever hitbox (x, y, width, height, frame)
     */
    private int leverRectX = 0;
    private int leverRectY = 1;
    private int leverRectW = 2;
    private int leverRectH = 3;
    private int leverFrame = 4;

    /**
     * Lever hitbox and frame; x is recomputed on every draw from the engine's screen position, so
     * hitsLever follows the scroll.
     */
    private int[] leverRect = new int[5];
// HAND
    private int handRectX = 0;
    private int handRectY = 1;
    private int handRectW = 2;
    private int handRectH = 3;
    /**
     * Bobbing hand drawn above the lever; its y moves between 0 and 4 while it is on screen and
     * the lever is not yet pulled.
     */
    private int[] handRect = new int[4];
    private boolean handRising = false;
    private int handOffsetY = 5;
    private Image handImage;
// BARRIER
    private boolean barrierActive = false;
    private int barrierX = 0;
    private int barrierSpeed = 6;
    /**
     * Barrier hitbox; y and size are set in resetLevel and x follows barrierX when the barrier is
     * drawn.
     */
    private int barrierRectX, barrierRectY, barrierRectW, barrierRectH;

    private Image carriageImage, wireImage, mountainsImage, engineImage, barrierImage, pedroRightImage, pedroLeftImage, pedroGunImage, pedroFireImage, pedroDuckImage, pedroMoneyImage;
    private Image enemyImage, enemyGunImage, enemyFireImage, enemyDuckImage, enemyDeadImage, greenUpImage, greenDownImage, redDownImage, shieldImage, starImage, gunItemImage, handLeftImage, handRightImage, topbarImage, bulletImage, bulletUiImage, yeehawImage, darnitImage, yahooImage, progressFrameImage, progressBarImage, enemyHealthBarImage, panelImage, medKitImage, moneyBagImage, moneyImage, leverImage;
    /**
     * A quarter of the runner strip width, one running frame; it also sizes the runner's hitbox.
     */
    private int pedroFrameWidth;
    private boolean debugLog = false;

////////////////////////
//**** CONSTRUCTOR ****//
////////////////////////
    /**
     * TrainRaiderCanvas Constructor
     * @param midlet
     * @param profile
     * @param width
     * @param height
     */
    public TrainRaiderCanvas(MobilePet midlet, PetSimulation profile, int width, int height)
    {

        // Only sizes and references are stored here; images come later through loadImages and
        // loadTrainImages.
        super(width, height);
        this.midlet = midlet;
        this.profile = profile;
        this.width = width;
        this.height = height;

    }

    /**
     * Loads the images used by the game
     */
    public final void loadImages()
    {
        // Menu and shared images are loaded here; the carriage, engine, wire and top-bar images
        // come only when play starts.
        mountainsImage = GameUtil.loadImage("/games/train/mountains.png");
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
        bulletImage = GameUtil.loadImage("/games/train/bullet.png");
        bulletUiImage = GameUtil.loadImage("/games/train/bullet_UI.png");
        yahooImage = GameUtil.loadImage("/games/yahooMsg.png");
        yeehawImage = GameUtil.loadImage("/games/yeehaw.png");
        darnitImage = GameUtil.loadImage("/games/darnit.png");
        shieldImage = GameUtil.loadImage("/games/shield.png");
        starImage = GameUtil.loadImage("/games/star.png");
        handLeftImage = GameUtil.loadImage("/notice/hand_l.png");
        handRightImage = GameUtil.loadImage("/notice/hand_r.png");
        handImage = GameUtil.loadImage("/games/train/hand_down.png");
        // Every load resets the canvas to the unpaused intro screen.
        paused = false;
        state = 0;
    }

    /**
     * Sets damage, magazine size and reload time for a gun: 1 is the shotgun with damage 4 >> 1 =
     * 2, so two hits kill, and 2 shells or 6 with the ammo belt; 0 is the six-shooter with 12
     * rounds and damage 1, or 4 with golden bullets; any other value leaves the current values.
     */
    private void applyGun(int gun)
    {
        if (gun == 1)
        {
            if (debugLog)
            {
                System.out.println("--Got SHOT GUN--");
            }
            if (hasAmmoBelt) // ammo belt
            {
                if (debugLog)
                {
                    System.out.println("--Got SHELLS--");
                }
                // The magazine starts full, so ammo and maxAmmo are set together.
                damagePerShot = maxEnemyHealth >> 1;
                ammo = 6;
                maxAmmo = ammo;
                reloadTime = 150;
            }
            else
            {
                damagePerShot = maxEnemyHealth >> 1;
                ammo = 2;
                maxAmmo = ammo;
                reloadTime = 150;
            }
        }
        else if (gun == 0)
        {
            if (debugLog)
            {
                System.out.println("--Got SIX SHOOTER--");
            }
            if (hasGoldenBullets)
            {
                if (debugLog)
                {
                    System.out.println("--Got GOLDEN BULLETS--");
                }
                // Golden Bullets do the full maxEnemyHealth, so one shot kills. Without them the
                // six-shooter does 1, so four shots kill.
                damagePerShot = maxEnemyHealth;
                ammo = 12;
                maxAmmo = ammo;
                reloadTime = 150;
            }
            else
            {
                damagePerShot = 1;
                ammo = 12;
                maxAmmo = ammo;
                reloadTime = 150;
            }
        }
        else
        {
            if (debugLog)
            {
                System.out.println("--STANDARD ISSUE GUN--");
            }
        }
        if (debugLog)
        {
            System.out.println("ammo counter = " + ammo);
        }
    }

    /**
     * Unloads canvas assets
     */
    public final void unloadImages()
    {
        // Drops every image reference so the memory can be reclaimed, then asks for a collection.
        panelImage = leverImage = mountainsImage = wireImage = carriageImage = engineImage = pedroFireImage = pedroGunImage = pedroLeftImage = pedroRightImage = pedroMoneyImage = bulletImage = bulletUiImage = topbarImage = enemyFireImage = enemyImage = progressFrameImage = progressBarImage = enemyDeadImage = enemyGunImage = enemyDuckImage = yeehawImage = darnitImage = enemyHealthBarImage = yahooImage = moneyBagImage = medKitImage = greenUpImage = redDownImage = greenDownImage = moneyImage = shieldImage = starImage = handLeftImage = handRightImage = handImage = barrierImage = gunItemImage = null;
        System.gc();
        GameUtil.log("~TrainRaiderCanvas purged");
    }

    private void loadPanel(int size)
    {
        // Sizes 0 to 3 load the smaller to larger panel; any other value keeps the current panel.
        switch (size)
        {
            case 0:
                //smallest first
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

    private void loadTrainImages()
    {
        // These must be loaded before resetLevel runs, because it reads the carriage height for
        // groundY and for the carriage positions.
        carriageImage = GameUtil.loadImage("/games/train/carriage.png");
        topbarImage = GameUtil.loadImage("/games/topbar.png");
        engineImage = GameUtil.loadImage("/games/train/train_engine.png");
        wireImage = GameUtil.loadImage("/games/train/wire.png");
    }

    private void unloadTrainImages()
    {
        // Called when the stats screen is first drawn, which leaves engineImage null so the
        // release happens once.
        wireImage = engineImage = topbarImage = carriageImage = null;
        System.gc();
    }

    /**
     * Rebuilds a fresh level: empty Vectors, carriages from world x 0, the lever and hand boxes,
     * runner state and health, the barrier parked off screen, and a new enemy table.
     */
    private void resetLevel()
    {
        popups = new Vector();
        pickups = new Vector();
        bullets = new Vector();
        detachCarriage = false;
        worldOffset = 0;
        // Roof line; enemies, pickups and the lever are placed relative to it.
        groundY = height - carriageImage.getHeight();
        scrollDelta = 0;
        for (int a = 0; a < carriageX.length; a++)
        {
            carriageX[a] = a * carriageImage.getWidth();
        }
        leverRect = new int[5];
        leverRect[leverFrame] = 0;
        // The lever sits 21 pixels above the roof, and its width is one of the three frames in its
        // strip.
        leverRect[leverRectY] = groundY - 21;
        leverRect[leverRectW] = leverImage.getWidth() / 3;
        leverRect[leverRectH] = leverImage.getHeight();
        handRect[handRectX] = leverRectX;
        handRect[handRectY] = 0;
        handRect[handRectW] = handImage.getWidth();
        handRect[handRectH] = handImage.getHeight();
        handRising = true;
        handOffsetY = 1;
        direction = 0;
        fireState = 0;
        jumpState = 0;
        money = 0;
        reloadTimer = 0;
        pedroX = 60;
        jumpStep = 0;
        // With worldOffset at 0 the runner's distance from the rear of the train equals his screen
        // x.
        carriageScroll = pedroX;
        pedroFrameWidth = pedroLeftImage.getWidth() >> 2;
        carriageRemainder = 0;
        carriageIndex = 0;
        pedroTrackOffset = 0;
        hitCooldown = 0;
        health = maxHealth;
        // Runner starts standing on the roof, 24 pixels above it.
        pedroY = groundY - 24;
        barrierActive = false;
        // Parked 60 pixels past the right edge, so a new barrier slides in from off screen.
        barrierX = width + 60;

        barrierRectX = barrierX + 2;
        // Fixed barrier height, 89 pixels above the bottom of the screen.
        barrierRectY = height - 89;
        barrierRectW = barrierImage.getWidth();
        barrierRectH = barrierImage.getHeight();
        spawnCounter = 0;
        enemies = new int[enemyCount][14];
        // Only carriages before the engine get enemies, each getting randomInt(2) plus
        // enemiesPerCarriage / 2 of them.
        for (int a = 0; a < carriageCount - 1; a++)
        {
            int spawnCount = GameUtil.randomInt(2) + (enemiesPerCarriage >> 1);
            for (int b = 0; b < spawnCount; b++)
            {
                // The counter goes up after use, so rows are filled from 0 without gaps.
                initEnemy(spawnCounter++, a);
            }

        }
    }

    /**
     * Updates detected inventory items
     */
    public final void refreshInventory()
    {
        // Each perk flag is true only when the profile holds at least one item of that name.
        if (profile.getItemCountByName("Six Shooter") > 0)
        {
            hasSixShooter = true;
        }
        else
        {
            hasSixShooter = false;
        }
        if (profile.getItemCountByName("Big Iron Shotgun") > 0)
        {
            hasShotgun = true;
        }
        else
        {
            hasShotgun = false;
        }
        if (profile.getItemCountByName("Ammo Belt") > 0)
        {
            hasAmmoBelt = true;
        }
        else
        {
            hasAmmoBelt = false;
        }
        if (profile.getItemCountByName("Golden Bullets") > 0)
        {
            hasGoldenBullets = true;
        }
        else
        {
            hasGoldenBullets = false;
        }
        if (profile.getItemCountByName("Armour") > 0)
        {
            hasArmour = true;
        }
        else
        {
            hasArmour = false;
        }
        if (profile.getItemCountByName("Sheriff's Badge") > 0)
        {
            hasBadge = true;
        }
        else
        {
            hasBadge = false;
        }
        // The descriptions are reset first, so upgrade text is added fresh on every call.
        gunDescriptions[0] = "These Six Shooters will give you 12 bullets but will take longer to reload.\n"; //reset info
        gunDescriptions[1] = "The Big Iron Shotgun has 2 shots per round and can kill in 2 shots.\n";
        // With only one gun owned its stats are applied here; with both, the choice screen applies
        // the chosen gun; with neither, the defaults stay.
        if (hasSixShooter && !hasShotgun)
        {
            applyGun(0);
        }
        else if (!hasSixShooter && hasShotgun)
        {
            applyGun(1);
        }
        if (hasGoldenBullets) //add info to each gun if applicable
        {
            gunDescriptions[0] = "You have Golden Bullets! With these Six Shooters, one shot kills.";
        }
        if (hasAmmoBelt)
        {
            gunDescriptions[1] = "You have the Ammo Belt! Your Big Iron Shotgun now has 6 shots per round and kills in 2 shots!";
        }

        // Large panel for the intro, then per-run flags and speeds are reset; messageTimer at -30
        // keeps the message countdown from running.
        loadPanel(3);
        previousState = state;
        pickupIndex = 0;
        won = false;
        leverPulled = false;
        showMessage = false;
        flashRed = false;
        flashWhite = false;
        nextPayout = 50;
        messageTimer = -30;
        trainSpeed = 6;
        mountainSpeed = 2;
    }

    /**
     * Draw game menu interface
     * @param graphics
     */
    private void drawMenu(Graphics graphics)
    {
        // Menu panels are drawn after the scene, so they cover it.
        int startY = 2;
        if (state == 4)
        {///////////////////////////////////////////////////// END SCREEN
            // Stats screen: the train images are released the first time through, then the medium
            // panel and the arrow images are loaded.
            if (engineImage != null)
            {
                unloadTrainImages();
            }
            loadPanel(2);
            GameUtil.loadImage("/games/red_up.png");
            greenUpImage = GameUtil.loadImage("/games/green_up.png");
            redDownImage = GameUtil.loadImage("/games/red_down.png");
            greenDownImage = GameUtil.loadImage("/games/green_down.png");
        }

        int panelOffsetX = 0;
        if (panelImage != null)
        {
            // Left x that centres the panel horizontally.
            panelOffsetX = ((width - panelImage.getWidth()) >> 1);
        }
        if (state == 0) //INTRO
        {
            if (panelImage != null)
            {
                /////////////////////////
                //MAIN INFO PANEL - BASE ON PANEL
                /////////////////////////
                graphics.drawImage(panelImage, panelOffsetX, startY, Graphics.TOP | Graphics.LEFT);

                // Title sits 20 pixels into the panel and the text 30 pixels below the title.
                startY += 20; //panel top offset
                /////////////////////////
                //PANEL TITLE
                /////////////////////////
                GameUtil.largeFont.drawString(graphics, title, (width - GameUtil.largeFont.stringWidth(title)) >> 1, startY);
                startY += 30;
                /////////////////////////
                //PANEL DESCRIPTION TEXT (MULTI-LINE)
                /////////////////////////
                String[] lines = StringUtil.split("\n", GameUtil.smallFont.wrapToWidth(description, panelImage.getWidth() - 20));
                for (int a = 0; a < lines.length; a++)
                {
                    GameUtil.smallFont.drawString(graphics, lines[a], (width - GameUtil.smallFont.stringWidth(lines[a])) >> 1, startY);
                    //SMALL FONT LINES DOWN = SmallFontHeight
                    startY += (GameUtil.smallFont.lineHeight);
                }
            }
        }
        else if (state == 6)
        {///////////////////////////////////////////////////// CHOOSE GUN SCREEN
            if (panelImage != null)
            {
                graphics.drawImage(panelImage, panelOffsetX, startY, Graphics.TOP | Graphics.LEFT);
                /////////////////////////
                //PANEL TITLE
                /////////////////////////
                GameUtil.largeFont.drawString(graphics, "CHOOSE GUN", (width - GameUtil.largeFont.stringWidth("CHOOSE GUN")) >> 1, startY += 20);
                //LARGE FONT LINES DOWN = LargeFontHeight
                startY += (GameUtil.largeFont.lineHeight + 5);
                /////////////////////////
                //MIDDLE INFO IMAGE
                /////////////////////////
                if (gunItemImage == null)
                {
                    // The store image is loaded when it is null and drawn from the next frame on;
                    // the left and right keys null it so the new gun's image loads.
                    gunItemImage = GameUtil.loadImage("/store/item_" + (selectedGun + 2) + ".png");
                }
                else
                {
                    graphics.drawImage(gunItemImage, (width - gunItemImage.getWidth()) >> 1, startY, Graphics.TOP | Graphics.LEFT);
                    /////////////////////////
                    //GUN DESCRIPTION
                    /////////////////////////
                    startY = 130;
                    String[] lines = StringUtil.split("\n", GameUtil.smallFont.wrapToWidth(gunDescriptions[selectedGun], panelImage.getWidth() - 20));
                    for (int a = 0; a < lines.length; a++)
                    {
                        GameUtil.smallFont.drawString(graphics, lines[a], (width - GameUtil.smallFont.stringWidth(lines[a])) >> 1, startY);
                        //SMALL FONT LINES DOWN = SmallFontHeight
                        startY += (GameUtil.smallFont.lineHeight);
                    }

                    // A hand arrow is shown only toward the other gun, and only if the player owns
                    // it.
                    if (selectedGun == 0) // draw right arrow
                    {
                        if (hasShotgun)
                        {
                            graphics.drawImage(handRightImage, width - handRightImage.getWidth() - 3, (height >> 1) - 15, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    else
                    { // draw left arrow
                        if (hasSixShooter)
                        {
                            graphics.drawImage(handLeftImage, 3, (height >> 1) - 15, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                GameUtil.drawLeftKey(graphics, GameUtil.exitLabel, this);
                GameUtil.drawRightKey(graphics, GameUtil.continueLabel, this);
            }
        }
        else if (state == 3)///////////////////////////////////////////////////END SCREEN
        {
            if (panelImage != null)
            {
                int infoHeight;
                // Top y that centres the panel vertically; the text starts 20 pixels lower.
                infoHeight = (height - panelImage.getHeight()) >> 1;
                graphics.drawImage(panelImage, (width - panelImage.getWidth()) >> 1, infoHeight, Graphics.TOP | Graphics.LEFT);
                infoHeight += 20;
                if (won)
                {
                    String[] lines = StringUtil.split("\n", GameUtil.smallFont.wrapToWidth("YOU DID IT, PARTNER!\nYou've stopped the train and robbed it's loot", panelImage.getWidth() - 20));
                    for (int a = 0; a < lines.length; a++)
                    {
                        GameUtil.smallFont.drawString(graphics, lines[a], (width - GameUtil.smallFont.stringWidth(lines[a])) >> 1, infoHeight);
                        //SMALL FONT LINES DOWN = SMALL_FONT_HEIGHT
                        infoHeight += (GameUtil.smallFont.lineHeight);
                    }
                }
                else
                {
                    String[] lines = StringUtil.split("\n", GameUtil.smallFont.wrapToWidth("GAME OVER\nYou died. Press Continue.", panelImage.getWidth() - 20));
                    for (int a = 0; a < lines.length; a++)
                    {
                        GameUtil.smallFont.drawString(graphics, lines[a], (width - GameUtil.smallFont.stringWidth(lines[a])) >> 1, infoHeight);
                        //SMALL FONT LINES DOWN = SMALL_FONT_HEIGHT
                        infoHeight += (GameUtil.smallFont.lineHeight);
                    }
                }
            }
        }
        else if (state == 4)///////////////////////////////////////////////////FINISHED SCREEN
        {
            if (panelImage != null)
            {
                int xOffset, yOffset;
                // Panel centred on both axes; labels sit 15 pixels in, with icons and values in a
                // column 80 pixels further right.
                xOffset = (width - panelImage.getWidth()) >> 1;
                yOffset = (height - panelImage.getHeight()) >> 1;

                graphics.drawImage(panelImage, xOffset, yOffset, Graphics.TOP | Graphics.LEFT);
                xOffset += 15;
                yOffset += 8;
                /////////////////////////
                //PANEL TITLE
                /////////////////////////
                GameUtil.largeFont.drawString(graphics, "FINISHED!", (width - GameUtil.largeFont.stringWidth("FINISHED!")) >> 1, yOffset);
                yOffset += (GameUtil.largeFont.lineHeight + 3); //LINE SIZE + 3PIXEL SPACE

                GameUtil.smallFont.drawString(graphics, GameUtil.lootLabel, xOffset, yOffset);
                graphics.drawImage(moneyImage, xOffset + 80, yOffset - 2, Graphics.TOP | Graphics.LEFT);
                // The money amount is drawn just right of the money icon, 3 pixels past its width.
                GameUtil.smallFont.drawString(graphics, "$" + Integer.toString(money), xOffset + 80 + (moneyImage.getWidth() + 3), yOffset);
                yOffset += (GameUtil.smallFont.lineHeight + 3); //LINE SIZE + 3PIXEL SPACE

                GameUtil.smallFont.drawString(graphics, GameUtil.strengthLabel, xOffset, yOffset);
                // Strength, reputation and marksmanship each show an up arrow after a win and a
                // down arrow after a loss.
                if (won)
                {
                    graphics.drawImage(greenUpImage, xOffset + 80, yOffset, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    graphics.drawImage(redDownImage, xOffset + 80, yOffset, Graphics.TOP | Graphics.LEFT);
                }
                yOffset += (GameUtil.smallFont.lineHeight + 3); //LINE SIZE + 3PIXEL SPACE

                GameUtil.smallFont.drawString(graphics, GameUtil.reputationLabel, xOffset, yOffset);
                if (won)
                {
                    graphics.drawImage(greenUpImage, xOffset + 80, yOffset, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    graphics.drawImage(redDownImage, xOffset + 80, yOffset, Graphics.TOP | Graphics.LEFT);
                }
                yOffset += (GameUtil.smallFont.lineHeight + 3); //LINE SIZE + 3PIXEL SPACE

                GameUtil.smallFont.drawString(graphics, GameUtil.marksmanshipLabel, xOffset, yOffset);
                if (won)
                {
                    graphics.drawImage(greenUpImage, xOffset + 80, yOffset, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    graphics.drawImage(redDownImage, xOffset + 80, yOffset, Graphics.TOP | Graphics.LEFT);
                }
                yOffset += (GameUtil.smallFont.lineHeight + 3); //LINE SIZE + 3PIXEL SPACE

                ///////////////
                //Unaffected stats
                ///////////////
                GameUtil.smallFont.drawString(graphics, GameUtil.wantedLabel, xOffset, yOffset);
                graphics.drawImage(greenUpImage, xOffset + 80, yOffset, Graphics.TOP | Graphics.LEFT);
                yOffset += (GameUtil.smallFont.lineHeight + 3); //LINE SIZE + 3PIXEL SPACE

                GameUtil.smallFont.drawString(graphics, GameUtil.boredomLabel, xOffset, yOffset);
                graphics.drawImage(greenDownImage, xOffset + 80, yOffset, Graphics.TOP | Graphics.LEFT);
            }
        }
        else if (state == 5)
        {/////////////////////////////////////////////PAUSE SCREEN
            if (panelImage != null)
            {
                int infoHeight;
                // Pause text is wrapped and drawn from the panel's centred top.
                infoHeight = (height - panelImage.getHeight()) >> 1;
                graphics.drawImage(panelImage, (width - panelImage.getWidth()) >> 1, infoHeight, Graphics.TOP | Graphics.LEFT);
                String[] lines = StringUtil.split("\n", GameUtil.smallFont.wrapToWidth(GameUtil.pausedText, panelImage.getWidth() - 20)); // split by \n token
                for (int a = 0; a < lines.length; a++)
                {
                    GameUtil.smallFont.drawString(graphics, lines[a], (width - GameUtil.smallFont.stringWidth(lines[a])) >> 1, infoHeight);
                    infoHeight += (GameUtil.smallFont.lineHeight);
                }
            }
        }
    }

    /**
     * Shrinks the box by offset on each side, so offset 4 turns x 60, width 20 into x 64, width
     * 12, then finds the first pickup it overlaps, edges included. That pickup adds a popup if
     * none with its id exists yet, gives 10 health up to maxHealth or 100 money, is removed, and
     * true is returned; at most one pickup is taken per call.
     */
    private boolean collidesPickup(int x, int y, int w, int h, int offset)
    {
        boolean alreadyCollected = false;
        x += offset;
        y += offset;
        // These locals hide the canvas width and height fields inside this method.
        int width = w - (offset << 1);
        int height = h - (offset << 1); 

        for (int a = 0; a < pickups.size(); a++)
        {
            Pickup pickup = (Pickup) pickups.elementAt(a);
            if (x + width >= pickup.x && x <= pickup.x + pickup.width && y + height >= pickup.y && y <= pickup.y + pickup.height)
            {
                alreadyCollected = false;
                for (int b = 0; b < popups.size(); b++)
                {
                    Popup popup = (Popup) popups.elementAt(b);
                    if (popup.id == pickup.id)
                    {
                        alreadyCollected = true;
                    }
                }
                if (!alreadyCollected)
                {
                    popups.addElement(new Popup(pedroX, pedroY, 0, pickup.id));
                }
                switch (pickup.kind)
                {
                    case 0:
                        health += 10; //Health
                        if (health > maxHealth)
                        {
                            health = maxHealth;
                        }
                        if (debugLog)
                        {
                            System.out.println("pickup " + pickupIndex + " collected: HEALTH");
                        }
                        break;
                    case 1:
                        money += 100; //Money
                        if (debugLog)
                        {
                            System.out.println("pickup " + pickupIndex + " collected: KERCHING");
                        }
                        break;
                }
                pickups.removeElementAt(a);
                return true;
            }
        }

        return false;
    }

    /**
     * Picks a random kind, sizes the pickup from its image, and adds it at the given spot;
     * drawPickups later pins its y to the roof.
     */
    private void spawnPickup(final int pickupId, final int dropX, final int dropY)
    {

        int itemH = 0;
        int itemW = 0;
        final int pickupKind;
        pickupKind = GameUtil.randomInt(pickupKinds);

        //load powerup
        switch (pickupKind)
        {
            case 0:
                itemH = medKitImage.getHeight();
                itemW = medKitImage.getWidth();
                break;
            case 1:
                itemH = moneyBagImage.getHeight();
                itemW = moneyBagImage.getWidth();
                break;
        }

        final int pickupHeight = itemH;
        final int pickupWidth = itemW;
        // The anonymous subclass's initializer copies the final locals into the new pickup's
        // fields.
        final Pickup pickup = new Pickup()
        {

            //add a new object to the vector
            {
                x = dropX;
                y = dropY;
                width = pickupWidth;
                height = pickupHeight;
                kind = pickupKind;
                id = pickupId;
            }
        };
        pickups.addElement(pickup);
    }

    /**
     * Each draw pins pickups to 10 pixels above the roof and moves them by scrollDelta, so they
     * ride the world while the runner walks.
     */
    private void drawPickups(Graphics graphics)
    {
        Pickup p;
        for (int a = 0; a < pickups.size(); a++)
        {
            p = (Pickup) pickups.elementAt(a);
            if (p != null)
            {
                switch (p.kind)
                {
                    case 0:
                        p.y = groundY - 10;
                        p.x += scrollDelta;
                        graphics.drawImage(medKitImage, p.x, p.y, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        p.y = groundY - 10;
                        p.x += scrollDelta;
                        graphics.drawImage(moneyBagImage, p.x, p.y, Graphics.TOP | Graphics.LEFT);
                        break;
                }
            }
        }
    }

    private void drawPopups(Graphics graphics)
    {
        Popup p;
        for (int a = 0; a < popups.size(); a++)
        {
            p = (Popup) popups.elementAt(a);
            if (p != null)
            {
                switch (p.kind)
                {
                    case 0:
                        // The popup rises as timer runs down, since the offset is 15 - 2 * timer.
                        graphics.drawImage(yahooImage, p.x, p.y - (15 - (p.timer << 1)), Graphics.TOP | Graphics.LEFT);
                        break;
                }
            }
        }
    }

    /**
     * After a removal the index steps back, so the element that moved into this slot is not
     * skipped.
     */
    private void updatePopups()
    {
        Popup p;
        for (int a = 0; a < popups.size(); a++)
        {
            p = (Popup) popups.elementAt(a);
            // Popups drift with the scroll and are removed when their timer reaches 0.
            if (p != null && p.timer > 0)
            {
                p.timer--;
                p.x += scrollDelta;
                if (p.timer == 0)
                {
                    popups.removeElementAt(a--);
                }
            }
        }
    }

    /**
     * Places an enemy at a random x inside a carriage, then adds the carriage's world offset. On
     * carriage 0 only the right half is used, so no enemy starts on the runner's left; elsewhere a
     * 5 pixel margin and one frame width are kept clear. Health starts full and a random value
     * decides whether it drops a pickup.
     */
    private void initEnemy(int index, int carriageIndex)
    {
        System.out.println(enemyCount + " " + carriageIndex);
        if (carriageIndex == 0)
        {

            enemies[index][slotX] = (carriageImage.getWidth() >> 1) + GameUtil.randomInt((carriageImage.getWidth() >> 1) - 5 - pedroFrameWidth);
        }
        else
        {
            enemies[index][slotX] = 5 + GameUtil.randomInt(carriageImage.getWidth() - 10 - pedroFrameWidth);
        }
        enemies[index][slotX] += (carriageIndex * carriageImage.getWidth());
        enemies[index][slotY] = height - carriageImage.getHeight() - 24;
        enemies[index][slotType] = 0;
        enemies[index][slotHealth] = maxEnemyHealth;
        // Carriage column from the world x; shiftCarriage uses it to decide which enemies ride a
        // break-away carriage.
        enemies[index][slotColumn] = enemies[index][slotX] / carriageImage.getWidth();
        enemies[index][slotHitTimer] = 0;
        enemies[index][slotHasPickup] = GameUtil.randomInt(2);
        if (enemies[index][slotHasPickup] == 1)
        {
            if (debugLog)
            {
                System.out.println("Enemy " + index + " has a pickup");
            }
        }
        switch (enemies[index][slotType])
        {
            case 0:
                // The enemy image holds two frames side by side, so the hitbox is half its width.
                enemies[index][slotWidth] = enemyImage.getWidth() >> 1;
                enemies[index][slotHeight] = enemyImage.getHeight();
                break;
        }
        enemies[index][slotShotState] = 0;
        // Records the value of spawnCounter at the time of the call.
        enemies[index][slotSpawn] = spawnCounter;
        enemies[index][slotDucking] = 0;

    }

    /**
     * Draws each enemy on screen, pinning its y 24 pixels above the roof so it follows the bounce.
     * The half of each two-frame image that shows depends on whether the enemy is right of the
     * runner, and hit enemies skip drawing on odd frames so they blink.
     */
    private void drawEnemies(Graphics graphics)
    {
        for (int a = 0; a < enemyCount; a++)
        {
            if (health <= 0)
            {
                enemies[a][slotHitTimer] = 0; //disable hits
            }
            enemies[a][slotY] = groundY - 24;
            if (enemies[a][slotX] < width && enemies[a][slotX] + enemies[a][slotWidth] > 0)
            {
                if (enemies[a][slotHealth] > 0)
                {
                    // For an enemy right of the runner the image is drawn at its x and clipped to
                    // the left half; otherwise it is shifted left by half its width so the right
                    // half shows.
                    if (enemies[a][slotX] > pedroX)
                    {
                        switch (enemies[a][slotType])
                        {
                            default:
                                break;
                            case 0:
                                if (enemies[a][slotHitTimer] > 0 && (frameCounter & 0x01) == 0x01)
                                {
                                    break;
                                }
                                // Shot states 1, 3 and 4 show the raised gun and 2 the muzzle
                                // flash, matching how tick counts the state up from 1 to 5.
                                if ((enemies[a][slotShotState] == 1 || enemies[a][slotShotState] == 3 || enemies[a][slotShotState] == 4))
                                {
                                    if (enemyGunImage != null)
                                    {
                                        graphics.setClip(enemies[a][slotX], enemies[a][slotY], enemyGunImage.getWidth() >> 1, enemies[a][slotHeight]);
                                        graphics.drawImage(enemyGunImage, enemies[a][slotX], enemies[a][slotY], Graphics.TOP | Graphics.LEFT);
                                    }
                                }
                                else if ((enemies[a][slotShotState] == 2))
                                {
                                    if (enemyFireImage != null)
                                    {
                                        graphics.setClip(enemies[a][slotX] - 10, enemies[a][slotY], enemyFireImage.getWidth() >> 1, enemies[a][slotHeight]);
                                        graphics.drawImage(enemyFireImage, enemies[a][slotX] - 10, enemies[a][slotY], Graphics.TOP | Graphics.LEFT);
                                    }
                                }
                                else
                                {
                                    // A ducking enemy is drawn 14 pixels lower, matching the
                                    // lowered sprite.
                                    if (enemies[a][slotDucking] == 1)
                                    {
                                        if (enemyDuckImage != null)
                                        {
                                            graphics.setClip(enemies[a][slotX], enemies[a][slotY] + 14, enemyDuckImage.getWidth() >> 1, enemyDuckImage.getHeight());
                                            graphics.drawImage(enemyDuckImage, enemies[a][slotX], enemies[a][slotY] + 14, Graphics.TOP | Graphics.LEFT);
                                        }
                                    }
                                    else
                                    {
                                        if (enemyImage != null)
                                        {
                                            graphics.setClip(enemies[a][slotX], enemies[a][slotY], enemies[a][slotWidth], enemies[a][slotHeight]);
                                            graphics.drawImage(enemyImage, enemies[a][slotX], enemies[a][slotY], Graphics.TOP | Graphics.LEFT);
                                        }
                                    }
                                }
                                break;
                        }
                    }
                    else
                    {
                        switch (enemies[a][slotType])
                        {
                            default:
                                break;
                            case 0:
                                if (enemies[a][slotHitTimer] > 0 && (frameCounter & 0x01) == 0x01)
                                {
                                    break;
                                }

                                if ((enemies[a][slotShotState] == 1 || enemies[a][slotShotState] == 3 || enemies[a][slotShotState] == 4))
                                {
                                    if (enemyGunImage != null)
                                    {
                                        graphics.setClip(enemies[a][slotX], enemies[a][slotY], enemyGunImage.getWidth() >> 1, enemies[a][slotHeight]);
                                        graphics.drawImage(enemyGunImage, enemies[a][slotX] - (enemyGunImage.getWidth() >> 1), enemies[a][slotY], Graphics.TOP | Graphics.LEFT);
                                    }
                                }
                                else if ((enemies[a][slotShotState] == 2))
                                {
                                    if (enemyFireImage != null)
                                    {
                                        graphics.setClip(enemies[a][slotX], enemies[a][slotY], enemyFireImage.getWidth() >> 1, enemies[a][slotHeight]);
                                        graphics.drawImage(enemyFireImage, enemies[a][slotX] - (enemyFireImage.getWidth() >> 1), enemies[a][slotY], Graphics.TOP | Graphics.LEFT);
                                    }
                                }
                                else
                                {
                                    if (enemies[a][slotDucking] == 1)
                                    {
                                        if (enemyDuckImage != null)
                                        {
                                            graphics.setClip(enemies[a][slotX], enemies[a][slotY] + 14, enemyDuckImage.getWidth() >> 1, enemyDuckImage.getHeight());
                                            graphics.drawImage(enemyDuckImage, enemies[a][slotX] - (enemyDuckImage.getWidth() >> 1), enemies[a][slotY] + 14, Graphics.TOP | Graphics.LEFT);
                                        }
                                    }
                                    else
                                    {
                                        if (enemyImage != null)
                                        {
                                            graphics.setClip(enemies[a][slotX], enemies[a][slotY], enemies[a][slotWidth], enemies[a][slotHeight]);
                                            graphics.drawImage(enemyImage, enemies[a][slotX] - enemies[a][slotWidth], enemies[a][slotY], Graphics.TOP | Graphics.LEFT);
                                        }
                                    }
                                }
                                break;
                        }
                    }
                    graphics.setClip(0, 0, width, height);
                    //draw health bar
                    if (enemyHealthBarImage != null)
                    {
                        // The clip keeps health out of maxEnemyHealth of the bar width, so health
                        // 2 of 4 with a 20 pixel bar shows 10 pixels.
                        graphics.setClip(enemies[a][slotX], enemies[a][slotY] - 4, (enemyHealthBarImage.getWidth() * enemies[a][slotHealth]) / maxEnemyHealth, enemyHealthBarImage.getHeight());
                        graphics.drawImage(enemyHealthBarImage, enemies[a][slotX], enemies[a][slotY] - 4, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, width, height);
                        graphics.setColor(0x0000);
                        graphics.drawRect(enemies[a][slotX] - 1, enemies[a][slotY] - 5, enemyHealthBarImage.getWidth() + 1, enemyHealthBarImage.getHeight() + 1);
                    }
                    else
                    {
                        // Without a bar image a 20 pixel red bar is scaled the same way inside a
                        // black frame.
                        graphics.setColor(0x00BE2C1C);
                        graphics.fillRect(enemies[a][slotX], enemies[a][slotY] - 4, (20 * enemies[a][slotHealth]) / maxEnemyHealth, 2);
                        graphics.setColor(0x000000);
                        graphics.drawRect(enemies[a][slotX] - 1, enemies[a][slotY] - 5, 21, 3);
                    }
                }
                else
                {
                    if (enemyDeadImage != null && enemies[a][slotX] < width && enemies[a][slotX] + (enemyDeadImage.getWidth() >> 1) > 0)
                    {
                        graphics.setClip(enemies[a][slotX], enemies[a][slotY] + 12, enemyDeadImage.getWidth() >> 1, 20);
                        // slotFacing 0 draws the dead image's left half and 1 its right half, set
                        // from which side of the runner the enemy died on.
                        graphics.drawImage(enemyDeadImage, enemies[a][slotX] - (enemies[a][slotFacing] * (enemyDeadImage.getWidth() >> 1)), enemies[a][slotY] + 12, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, width, height);
                    }
                }
            }
        }
    }

    private void enemyFire(int enemyIndex)
    {
        // Only live, standing enemies up to 3 pixels past the right edge may shoot; each call
        // fires when randomInt(100) returns below 2.
        if (enemies[enemyIndex][slotX] < width + 3 && enemies[enemyIndex][slotX] + enemies[enemyIndex][slotWidth] > 0 && enemies[enemyIndex][slotHealth] > 0)
        {
            if (enemies[enemyIndex][slotDucking] == 0)
            {
                int chance = GameUtil.randomInt(100);
                int aim = GameUtil.randomInt(100);
                if (chance < 2)
                {
                    int speed = 4;
                    int posX = enemies[enemyIndex][slotX] + 20;
                    int posY = enemies[enemyIndex][slotY] + 13;
                    boolean high = false;
                    // Against a ducking runner, if randomInt(100) returns below 20 the bullet
                    // starts 6 pixels lower and is flagged high, so bulletHitsBox still counts it.
                    if (ducking && aim < 20)
                    {
                        posY = enemies[enemyIndex][slotY] + 19;
                        high = true;
                    }
                    // An enemy right of the runner shoots left from 7 pixels before its x;
                    // otherwise it shoots right from 20 past it.
                    if (enemies[enemyIndex][slotX] > pedroX)
                    {
                        speed = -4;
                        posX = enemies[enemyIndex][slotX] - 7;
                    }
                    bullets.addElement(new Bullet(posX, posY, speed, false, bulletImage.getWidth(), bulletImage.getHeight(), high));
                    // Starting the shot state at 1 plays the gun and fire poses as tick counts it
                    // to 5.
                    enemies[enemyIndex][slotShotState] = 1;
                }
            }
        }
    }

    /**
     * Moves each bullet by its speed, and after a removal steps the index back so the next bullet
     * is not skipped.
     */
    private void updateBullets()
    {
        Bullet bullet;
        for (int a = 0; a < bullets.size(); a++)
        {
            bullet = (Bullet) bullets.elementAt(a);
            if (bullet != null)
            {
                // Bullets advance by speed and are dropped once they leave the screen horizontally.
                if (bullet.x > 0 && bullet.x < width)
                {
                    bullet.x += bullet.speed;
                }
                else
                {
                    bullets.removeElementAt(a--);
                }
            }
        }
    }

    /**
     * Shrinks the box by offset on each side and looks for the first overlapping bullet of the
     * chosen side: player bullets when fromPlayer is true, enemy bullets otherwise. A hit removes
     * that bullet and returns true, so each call counts at most one bullet.
     */
    private boolean bulletHitsBox(int x, int y, int w, int h, int offset, boolean fromPlayer)
    {
        x += offset;
        y += offset;
        int width = w - (offset << 1);
        int height = h - (offset << 1);
        Bullet b;
        for (int a = 0; a < bullets.size(); a++)
        {
            b = (Bullet) bullets.elementAt(a);
            if (b != null)
            {
                if (fromPlayer)
                { //if hit enemy
                    if ((x + width) >= b.x && x <= (b.x + b.width) && (y + height) >= b.y && y <= (b.y + b.height) && b.fromPlayer)
                    {
                        bullets.removeElementAt(a);
                        return true;
                    }
                }
                else
                { //if hit player
                    if ((x + width) >= b.x && x <= (b.x + b.width) && (y + height) >= b.y && y <= (b.y + b.height) && !b.fromPlayer)
                    {
                        // Enemy bullets not flagged high pass over a ducking Pedro. They are kept
                        // in flight rather than removed, and the scan goes on to the next
                        // bullet.
                        if (!b.high && ducking)
                        {
                            continue;
                        }
                        bullets.removeElementAt(a);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Inclusive overlap between the box, shrunk by offset on each side, and the lever rectangle.
     */
    private boolean hitsLever(int x, int y, int width, int height, int offset)
    {
        x += offset;
        y += offset;
        if ((x + (width - (offset << 1))) >= leverRect[leverRectX] && x <= (leverRect[leverRectX] + leverRect[leverRectW]) && (y + (height - (offset << 1))) >= leverRect[leverRectY] && y <= (leverRect[leverRectY] + leverRect[leverRectH]))
        {
            return true;
        }

        return false;
    }

    /**
     * Same overlap test against the barrier, but it always misses while the runner ducks.
     */
    private boolean hitsBarrier(int x, int y, int width, int height, int offset)
    {
        x += offset;
        y += offset;
        if ((x + (width - (offset << 1))) >= barrierRectX && x <= (barrierRectX + barrierRectW) && (y + (height - (offset << 1))) >= barrierRectY && y <= (barrierRectY + barrierRectH) && !ducking)
        {
            return true;
        }
        return false;
    }

    /**
     * This slides carriage index left by one pixel, taking along the enemies behind Pedro that
     * stand on that carriage or an earlier one. It stops once the carriage's right edge is more
     * than 100 px past the left of the screen, which ends the break-away by clearing detachCarriage.
     */
    private void shiftCarriage(int index)
    {
        // The test uses the screen position, so the carriage keeps sliding until its right edge is
        // 100 pixels left of the screen.
        if ((carriageX[index] + carriageImage.getWidth() + worldOffset) >= -100)
        {
            carriageX[index]--;
            for (int a = 0; a < enemyCount; a++)
            {
                if (enemies[a][slotX] < pedroX && enemies[a][slotColumn] <= index)
                {
                    enemies[a][slotX]--;
                }
            }
        }
        else
        {
            detachCarriage = false;
        }
    }

    /**
     * Bullets are drawn only between 5 pixels left of the screen and its right edge.
     */
    private void drawBullets(Graphics graphics)
    {
        Bullet b;
        int a;
        for (a = 0; a < bullets.size(); a++)
        {
            b = (Bullet) bullets.elementAt(a);
            if (b != null)
            {
                if (b.x < width && b.x > -5)
                {
                    graphics.drawImage(bulletImage, b.x, b.y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Draws the runner as the money pose after a win, otherwise as the duck, gun, fire or running
     * frame for his facing. Each image is a two-frame or four-frame strip shown through a clip,
     * and nothing is drawn on odd frames while hitCooldown runs.
     */
    private void drawPedro(Graphics graphics)
    {
        if (state == 2 && won)
        {
            graphics.drawImage(pedroMoneyImage, pedroX - 9, pedroY, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            if (direction == 0)
            { // pedro facing right
                if (hitCooldown > 0 && (frameCounter & 0x01) == 0x01)
                {
                    return;
                }
                if (ducking)
                {
                    graphics.setClip(pedroX, pedroY + 13, pedroDuckImage.getWidth() >> 1, pedroDuckImage.getHeight());
                    // Facing right, the strip is shifted left by half its width so the clip at
                    // pedroX shows the right half.
                    graphics.drawImage(pedroDuckImage, pedroX - (pedroDuckImage.getWidth() >> 1), pedroY + 13, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    if (fireState == 1 || fireState == 3 || fireState == 4)
                    {
                        graphics.setClip(pedroX, pedroY, pedroGunImage.getWidth() >> 1, pedroGunImage.getHeight());
                        graphics.drawImage(pedroGunImage, pedroX - (pedroGunImage.getWidth() >> 1), pedroY, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (fireState == 2)
                    {
                        graphics.setClip(pedroX, pedroY, pedroFireImage.getWidth() >> 1, pedroFireImage.getHeight());
                        graphics.drawImage(pedroFireImage, pedroX - (pedroFireImage.getWidth() >> 1), pedroY, Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
                        graphics.setClip(pedroX, pedroY, pedroFrameWidth, pedroRightImage.getHeight());
                        // runFrame picks the frame, so runFrame 2 shifts the strip left by two
                        // frame widths to show the third frame.
                        graphics.drawImage(pedroRightImage, pedroX - (runFrame * pedroFrameWidth), pedroY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                graphics.setClip(0, 0, width, height);
            }
            else
            { // pedro facing left
                if (hitCooldown > 0 && (frameCounter & 0x01) == 0x01)
                {
                    return;
                }
                if (ducking)
                {
                    graphics.setClip(pedroX, pedroY + 13, pedroDuckImage.getWidth() >> 1, pedroDuckImage.getHeight());
                    // Facing left, the strip is drawn at pedroX, so the clip shows its left half.
                    graphics.drawImage(pedroDuckImage, pedroX, pedroY + 13, Graphics.TOP | Graphics.LEFT);
                }
                else if (fireState == 1 || fireState == 3 || fireState == 4)
                {
                    // The left-facing gun and fire poses are drawn 6 and 19 pixels further left so
                    // the drawn arm reaches out ahead.
                    graphics.setClip(pedroX - 6, pedroY, pedroGunImage.getWidth() >> 1, pedroGunImage.getHeight());
                    graphics.drawImage(pedroGunImage, pedroX - 6, pedroY, Graphics.TOP | Graphics.LEFT);
                }
                else if (fireState == 2)
                {
                    graphics.setClip(pedroX - 19, pedroY, pedroFireImage.getWidth() >> 1, pedroFireImage.getHeight());
                    graphics.drawImage(pedroFireImage, pedroX - 19, pedroY, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    graphics.setClip(pedroX, pedroY, pedroFrameWidth, pedroLeftImage.getHeight());
                    graphics.drawImage(pedroLeftImage, pedroX - (runFrame * pedroFrameWidth), pedroY, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setClip(0, 0, width, height);
            }
        }
    }

    /**
     * Main Draw Method for Train Minigame
     * @param graphics
     * @param width
     * @param height
     */
    public final void drawFrame(Graphics graphics, int width, int height)
    {
        // On the frame that death or the win sets flashWhite, only a white flash is drawn and the
        // scene is skipped.
        if (flashWhite)
        {
            graphics.setColor(0x00FFFFFF);
            graphics.fillRect(0, 0, width, height);
            flashWhite = false;
        }
        else
        {
            graphics.setColor(0x0083ADF7); //sky
            // Sky fills down to y 150; the mountain image is drawn twice side by side, so wrapping
            // mountainOffset leaves no gap.
            graphics.fillRect(0, 0, this.width, 150);
            graphics.drawImage(mountainsImage, mountainOffset, 150 - mountainsImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(mountainsImage, mountainOffset + mountainsImage.getWidth(), 150 - mountainsImage.getHeight(), Graphics.TOP | Graphics.LEFT);

            graphics.setColor(0x00D7B67B); //gravel
            graphics.fillRect(0, 150, width, height - 150);
            ////////////////////////////////////////////////////////////
            //DRAW TRACK ONLY ON LEVEL
            ////////////////////////////////////////////////////////////

            if (state != 0 && state != 6 && state != 4) //gone from menu
            {
                // Two wires and two poles repeat every pole plus wire width from trackOffset,
                // which tick wraps to match.
                graphics.drawImage(wireImage, trackOffset + poleWidth, height - poleBaseOffset + 10, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(wireImage, trackOffset + (poleWidth << 1) + (wireImage.getWidth()), height - poleBaseOffset + 10, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0x0039271E);
                graphics.fillRect(trackOffset, this.height - poleBaseOffset, poleWidth, poleBaseOffset + 5);
                graphics.fillRect(trackOffset + poleWidth + (wireImage.getWidth()), this.height - poleBaseOffset, poleWidth, poleBaseOffset + 5);
            }
            if (barrierActive)
            {
                graphics.setColor(0x0043352F);
                // The barrier post is drawn as two one-pixel lines and a 2 pixel column, 96 pixels
                // tall, up to the bottom of the screen.
                graphics.drawLine(barrierX, this.height - 96, barrierX, this.height);
                graphics.setColor(0x00544139);
                graphics.drawLine(barrierX + 1, this.height - 96, barrierX + 1, this.height);
                graphics.setColor(0x006D5247);
                graphics.fillRect(barrierX + 2, this.height - 96, 2, 96);
            }

            // At bounce values 4 and 1 everything placed from groundY is drawn one pixel lower for
            // this frame.
            if (bounce == 4 || bounce == 1)
            {
                groundY++;
            }

            if (state != 0 && state != 6 && state != 4) //gone from menu
            {
                for (int a = 0; a < carriageX.length; a++)
                {
                    // The last carriage is drawn as the engine, 25 pixels above the roof line,
                    // when its left or right edge is on screen.
                    if (a == (carriageX.length - 1))
                    {
                        if (((carriageX[a] + worldOffset) <= width && (carriageX[a] + worldOffset) >= 0) || ((carriageX[a] + worldOffset + engineImage.getWidth()) >= 0) && ((carriageX[a] + worldOffset + engineImage.getWidth()) <= width))
                        {
                            graphics.drawImage(engineImage, carriageX[a] + worldOffset, groundY - 25, Graphics.TOP | Graphics.LEFT);
                        }
                        // Lever x is 40 pixels into the engine; it is updated here, during
                        // drawing, every frame.
                        leverRect[leverRectX] = carriageX[a] + worldOffset + 40;
                        if (leverRect[leverRectX] <= width && leverRect[leverRectX] + leverRect[leverRectW] >= 0)
                        {
                            int frameWidth = leverImage.getWidth() / 3;
                            graphics.setColor(0x0000);
                            graphics.setClip(leverRect[leverRectX], leverRect[leverRectY], frameWidth, leverRect[leverRectH]);
                            // With the TOP | RIGHT anchor, the image's left edge lands at leverRect x
                            // minus frameWidth times the frame, so the clip shows frame 0, 1 or 2
                            // of the three-frame strip.
                            graphics.drawImage(leverImage, leverRect[leverRectX] - (frameWidth * leverRect[leverFrame]) + leverImage.getWidth(), leverRect[leverRectY], Graphics.TOP | Graphics.RIGHT);
                            graphics.setClip(0, 0, this.width, this.height);
                        }
                    }
                    else
                    {
                        // An ordinary carriage is drawn if its left edge, middle or right edge
                        // falls on screen.
                        if (((carriageX[a] + worldOffset) >= 0 && (carriageX[a] + worldOffset) <= width) || ((carriageX[a] + worldOffset + (carriageImage.getWidth() >> 1)) >= 0) && ((carriageX[a] + worldOffset + (carriageImage.getWidth() >> 1)) <= width) || ((carriageX[a] + worldOffset + carriageImage.getWidth()) >= 0) && ((carriageX[a] + worldOffset + carriageImage.getWidth()) <= width))
                        {
                            graphics.drawImage(carriageImage, carriageX[a] + worldOffset, groundY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }

            if (state == 0)
            {
                GameUtil.drawLeftKey(graphics, GameUtil.exitLabel, this);
            }
            else if (state == 6)
            {
                //////////////
                //nothing
                //////////////
            }
            else if (state == 1 || state == 2) //game
            {
                //Arrow
                handRect[handRectX] = leverRect[leverRectX] + (handRect[handRectW] >> 1);
                if (handRect[handRectX] > 0 && handRect[handRectX] < this.width)
                {
                    graphics.drawImage(handImage, handRect[handRectX], handRect[handRectY] + groundY - 55 + handOffsetY, Graphics.TOP | Graphics.LEFT);
                }
                // The jump height is applied here in paint, while update only steps jumpStep and
                // jumpState. Rising subtracts 9, 8, … 1 and falling adds 0, 1, … 8. Once back on
                // the roof, pedroY snaps to groundY - 24, so any mismatch between the two sums
                // never accumulates.
                if (jumpState != 0)
                { // jumping: jumpStep is the height change per frame
                    if (jumpState == 1)
                    {
                        pedroY -= jumpStep;
                    }
                    else
                    {// falling
                        pedroY += jumpStep;
                    }
                }
                else
                {
                    pedroY = groundY - 24;
                }
                // Later layers cover earlier ones: enemies, pickups, the runner, the barrier,
                // bullets, popups, then the top bar and gauges.
                drawEnemies(graphics);
                drawPickups(graphics);
                if (health > 0)
                {
                    drawPedro(graphics);
                }
                if (barrierActive)
                {
                    barrierRectX = barrierX + 2;
                    graphics.drawImage(barrierImage, barrierRectX, barrierRectY, Graphics.TOP | Graphics.LEFT);
                }
                drawBullets(graphics);
                drawPopups(graphics);
                graphics.drawImage(topbarImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(progressFrameImage, 75, 1, Graphics.TOP | Graphics.LEFT);
                // The bar is clipped to health out of 100 of its width, so health 50 shows half
                // the bar.
                graphics.setClip(75, 1, (health * progressBarImage.getWidth()) / 100, progressBarImage.getHeight());
                graphics.drawImage(progressBarImage, 75, 1, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, this.width, this.height);
                GameUtil.smallFont.drawString(graphics, "Health ", 23, 2);
                if (hasArmour)
                {
                    graphics.drawImage(shieldImage, 23 + GameUtil.smallFont.stringWidth("Health "), 1, Graphics.TOP | Graphics.LEFT);
                }
                if (hasBadge)
                {
                    //draw star up top
                    graphics.drawImage(starImage, pedroX + 3, pedroY - 13, Graphics.TOP | Graphics.LEFT);
                }
                // While reloading, the ammo icon and count are hidden on odd frames, so they
                // blink.
                if (reloadTimer <= 0 || (frameCounter & 0x01) != 0x01)
                {
                    graphics.drawImage(bulletUiImage, this.width - (bulletUiImage.getWidth() + 20), this.height - 10, Graphics.TOP | Graphics.LEFT);
                    GameUtil.smallFont.drawString(graphics, "x" + ammo, this.width - 20, this.height - 12);
                }
                if (state == 1)
                {
                    // The reloading text shows while reloadTimer is above 0, except on frames
                    // where frameCounter - 1 is a multiple of 15.
                    if (reloadTimer > 0 && (frameCounter - 1) % 15 == 0 || reloadTimer == 0)
                    {
                    }
                    else
                    {
                        GameUtil.smallFont.drawString(graphics, "Reloading Gun...", this.width - GameUtil.smallFont.stringWidth("Reloading Gun..."), this.height - 12 - GameUtil.smallFont.lineHeight);
                    }
                    // The duck warning is skipped on frames that are multiples of 3, so it flashes
                    // while the barrier is active.
                    if (barrierActive && frameCounter % 3 == 0)
                    {
                    }
                    else if (barrierActive)
                    {
                        GameUtil.largeFont.drawString(graphics, "Duck!!!", (this.width - GameUtil.largeFont.stringWidth("Duck!!!")) >> 1, (this.height - GameUtil.largeFont.lineHeight) >> 1);
                    }
                }
                if (state == 1)
                {
                    GameUtil.drawLeftKey(graphics, GameUtil.exitLabel, this);
                }
                else if (state == 2)
                {
                    GameUtil.drawRightKey(graphics, GameUtil.continueLabel, this);
                }
            }
            else if (state == 3)
            {
                GameUtil.drawRightKey(graphics, GameUtil.continueLabel, this);
            }
            else if (state == 4)
            {
                GameUtil.drawRightKey(graphics, GameUtil.continueLabel, this);
            }
            if (showMessage)
            {
                // While messageTimer is above 0, odd values add 1 and even values subtract 1
                // before halving, so with a 240 wide screen and a 100 wide image x alternates
                // between 70 and 69.
                int screenShake = 0;
                if (messageTimer > 0)
                {
                    if ((messageTimer & 0x01) == 0x01) //odd
                    {
                        screenShake = 1;
                    }
                    else
                    {//even
                        screenShake = -1;
                    }
                }
                if (messageKind == 3)
                {
                    graphics.drawImage(yeehawImage, (screenShake + (width - yeehawImage.getWidth())) >> 1, ((height - yeehawImage.getHeight()) >> 1) - 20, Graphics.TOP | Graphics.LEFT);
                }
                else if (messageKind == 4)
                {
                    graphics.drawImage(darnitImage, (screenShake + (width - darnitImage.getWidth())) >> 1, ((height - darnitImage.getHeight()) >> 1) - 20, Graphics.TOP | Graphics.LEFT);
                }
            }
            // Menu panels are drawn after the message, so they cover the scene and the message.
            drawMenu(graphics);

            // This undoes the groundY++ at the top of this branch for the same bounce values.
            // Every path through the else branch must reach it, or groundY drifts one pixel per
            // bump.
            if (bounce == 4 || bounce == 1)
            {
                groundY--;
            }

        }
    }

    /**
     * Moving to state 2 stops the play logic in tick, and the message and white flash then show
     * the loss image, since won is false.
     */
    private void playerDied()
    {
        health = 0;
        state = 2;
        GameUtil.stopSound();
        won = false;
        showMessage = true;
        flashWhite = true;
        messageTimer = 12;
        GameUtil.playSound("cry_hi");
    }

////////////////////////
//**** GAME LOGIC ****//
////////////////////////
    /**
     * updates all train mini-game logic
     */
    public final void tick(int tick)
    {
        // The message countdown runs in every screen state, unlike the play logic below.
        frameCounter = tick;
        if (messageTimer > -30)
        {
            messageTimer--;
            if (showMessage)
            {
                if (won)
                {
                    messageKind = 3;
                }
                else
                {
                    messageKind = 4;
                }
            }
            GameUtil.vibrate(0);
        }
        // Play logic runs only while playing and with no win or loss message up.
        if (state == 1 && !showMessage)
        { // TRAIN GAME LOGIC
            if (leverPulled)
            {
                won = true;
                // Payouts fall on multiples of nextPayout: with the period at 50, 70 and 90 the
                // speed goes 6 to 4 to 2 to 0 and the lever frame to 1, 2 and 2.
                if (frameCounter % nextPayout == 0)
                {
                    money++;
                    nextPayout += 20;
                    if (trainSpeed > 0)
                    {
                        trainSpeed -= 2;
                    }
                    leverRect[leverFrame] = 1;
                    // mountainSpeed drops from 2 to 1 at speed 4 and to 0 at speed 2, and is forced
                    // to 0 when the train halts. This keeps it from going negative.
                    if (trainSpeed <= 4)
                    {
                        mountainSpeed--;
                        leverRect[leverFrame] = 1;
                    }
                    if (trainSpeed <= 2)
                    {
                        leverRect[leverFrame] = 2;
                    }
                    if (trainSpeed == 0)
                    {
                        mountainSpeed = 0;
                        trainSpeed = 0;
                        leverRect[leverFrame] = 2;
                        // The stopped train ends play in state 2 with the win message and flash.
                        state = 2;
                        GameUtil.stopSound();
                        showMessage = true;
                        flashWhite = true;
                        messageTimer = 12;
                        GameUtil.playSound("win");
                        if (debugLog)
                        {
                            System.out.println("TRAIN STOPPED");
                        }
                    }
                }
            }

            // The same period also times the bounce, so the train bumps as each payout lands.
            if (frameCounter % nextPayout == 0)
            {
                bounce = 4;
            }
            else if (bounce > 0)
            {
                bounce--;
            }
            if (bounce == 4 || bounce == 1)
            {
                GameUtil.vibrate(50);
            }
            trackOffset -= trainSpeed;
            if (trackOffset <= -(poleWidth + wireImage.getWidth()))
            {
                trackOffset = 0;
            }
            if (barrierActive)
            {
                // The barrier moves 6 pixels per tick and is switched off once its x is at or
                // below -13.
                barrierX -= barrierSpeed;
                if (barrierX <= -13)
                {
                    barrierX = 0;
                    barrierActive = false;
                }
            }
            mountainOffset -= mountainSpeed;
            if (mountainOffset <= -mountainsImage.getWidth())
            {
                mountainOffset = 0;
            }
            worldOffset += scrollDelta;
            carriageScroll -= scrollDelta;
            // If the carriage were 100 wide, carriageScroll 250 would give index 2 and remainder
            // 50.
            carriageIndex = carriageScroll / carriageImage.getWidth();
            carriageRemainder = carriageScroll % carriageImage.getWidth();
            // The clamp keeps the view from scrolling left of the train's rear edge.
            if (worldOffset > 0)
            {
                worldOffset = 0;
            }
            ////////////
            // jump
            ////////////  
            if (jumpState != 0)
            {
                // The jump runs from maxJumpStep down to 0 while rising, then back up to maxJumpStep
                // while falling. After that it returns to state 0 with jumpStep cleared, which
                // re-enables the jump key.
                if (jumpState == 1)
                {
                    jumpStep--;
                    if (jumpStep == 0)
                    {
                        jumpState = 2;
                    }
                }
                else
                {// falling
                    jumpStep++;
                    if (jumpStep == maxJumpStep)
                    {
                        jumpState = 0;
                        jumpStep = 0;
                    }
                }
            }
            else
            {
                pedroY = groundY - 24;
            }
            if (bullets.size() > 0)
            {
                updateBullets();
            }
            if (popups.size() > 0)
            {
                updatePopups();
            }
            // Animation counters and movement checks run on odd ticks only, at half the tick rate.
            if ((frameCounter & 0x01) == 1) // only update movement every 2nd frame
            {
                // The player's fire pose runs 1, 2, 3, 4, then back to 0 at 5, matching what
                // drawPedro draws.
                if (fireState > 0)
                {
                    fireState++;
                }
                if (fireState == 5)
                {
                    fireState = 0;
                }
                if (hitCooldown > 0)
                {
                    hitCooldown--;
                    scrollDelta = 0;
                }
                // A round comes back on ticks where frameCounter - 1 is a multiple of 10, so one
                // per 10 ticks; the timer is cleared when the gun is full.
                if (reloadTimer > 0)
                {
                    reloadTimer--;
                    if (ammo < maxAmmo)
                    {
                        if ((frameCounter - 1) % 10 == 0)
                        {
                            ammo++;
                        }
                    }
                    else
                    {
                        reloadTimer = 0;
                    }
                }
                // An empty gun starts reloading without the reload key.
                if (ammo == 0)
                {
                    if (debugLog)
                    {
                        System.out.println("CLICK: start reloading");
                    }
                    reloadTimer = reloadTime;
                }
                if (scrollDelta != 0)
                { // pedro moving
                    runFrame++;
                    pedroTrackOffset -= scrollDelta;
                    // The remainder window of 0 to 3 catches the boundary even though the runner
                    // moves 2 pixels at a time; a boundary resets pedroTrackOffset and starts the
                    // previous carriage's break-away.
                    if (carriageRemainder >= 0 && carriageRemainder <= 3 && carriageIndex < carriageCount - 1)
                    {
                        pedroTrackOffset = 0;
                        if (pedroTrackOffset == 0)
                        {
                            detachCarriage = true;
                        }
                    }
                    // Walking left stops at the carriage boundary the runner last crossed.
                    if (pedroTrackOffset == 0 && scrollDelta == 2)
                    {
                        scrollDelta = 0;
                        direction = 1;
                    }

                    if (carriageIndex == carriageCount - 1 && pedroTrackOffset == 0 && scrollDelta == -2)
                    {
                        scrollDelta = 0;
                        direction = 0;
                    }

                    // runFrame wraps after 3, cycling through the four running frames.
                    if (runFrame == 4)
                    {
                        runFrame = 0;
                    }
                }
            }
            for (int a = 0; a < enemyCount; a++)
            {
                ///////////
                // MOVE ENEMIES WITH SCROLL DELTA
                ///////////
                enemies[a][slotX] += scrollDelta;
                // Enemy shot states advance every tick, twice as fast as the player's fire pose.
                if (enemies[a][slotShotState] > 0)
                {
                    enemies[a][slotShotState]++;
                }
                if (enemies[a][slotShotState] == 5)
                {
                    enemies[a][slotShotState] = 0;
                }
                // Only live, standing enemies can be hit; each tick an enemy can take at most one
                // bullet.
                if (enemies[a][slotHealth] > 0 && enemies[a][slotDucking] == 0 && bullets.size() > 0 && bulletHitsBox(enemies[a][slotX], enemies[a][slotY], enemies[a][slotWidth], enemies[a][slotHeight], 0, true))
                {
                    if (debugLog)
                    {
                        System.out.println("ENEMY " + a + ": ARGH");
                    }
                    enemies[a][slotHitTimer] = 25;
                    enemies[a][slotHealth] -= damagePerShot;
                    // Damage of 1, 2 or 4 against health 4 always lands exactly on 0 at the
                    // killing shot.
                    if (enemies[a][slotHealth] == 0)
                    {
                        money += 30;
                        if (enemies[a][slotHasPickup] == 1)
                        { //1 in 2 chance to enemy drop a pickup
                            int id = pickupIndex++;
                            int posX = enemies[a][slotX];
                            int posY = (groundY - 22);
                            GameUtil.randomInt(1);
                            spawnPickup(id, posX, posY);
                        }
                        // The side of the runner the enemy died on sets slotFacing for drawing its
                        // dead frame.
                        if (enemies[a][slotX] > pedroX)
                        {
                            if (debugLog)
                            {
                                System.out.println("enemy died facing LEFT");
                            }
                            enemies[a][slotFacing] = 0;
                        }
                        else
                        {
                            if (debugLog)
                            {
                                System.out.println("enemy died facing RIGHT");
                            }
                            enemies[a][slotFacing] = 1;
                        }
                    }
                }
                // Enemies duck the whole time a barrier is active, so they can neither be shot nor
                // fire.
                if (barrierActive)
                {
                    enemies[a][slotDucking] = 1;
                }
                else
                {
                    enemies[a][slotDucking] = 0;
                }
                if (enemies[a][slotHitTimer] > 0)
                {
                    enemies[a][slotHitTimer]--;
                }
                if (health <= 0)
                {
                    enemies[a][slotHitTimer] = 0;
                }

                // Enemy fire stops once the runner is dead, during a barrier, or when the badge is
                // owned.
                if (health > 0 && !barrierActive && !hasBadge)
                {
                    enemyFire(a);
                }
            }
            if (bullets.size() > 0)
            {
                if (hitCooldown == 0)
                {
                    // With armour the bullet is still removed and the device still vibrates, but
                    // health and hitCooldown are untouched.
                    if (bulletHitsBox(pedroX, pedroY, pedroFrameWidth - 4, pedroLeftImage.getHeight(), 0, false))
                    {
                        if (!hasArmour)
                        {
                            if (debugLog)
                            {
                                System.out.println("Pedro: OUCH");
                            }
                            hitCooldown = 15;
                            health -= 10;
                            if (health <= 0)
                            {
                                playerDied();
                            }
                        }
                        GameUtil.vibrate(100);
                    }
                }
            }
            if ((frameCounter & 0x01) == 1) // only update movement every 2nd frame
            {
                if (ducking)
                {
                    // The pickup box follows the runner's pose: a ducking box 13 pixels lower with
                    // 2 pixels trimmed, or the standing box with 4 trimmed.
                    collidesPickup(pedroX, pedroY + 13, pedroDuckImage.getWidth() >> 1, pedroDuckImage.getHeight(), 2);
                }
                else
                {
                    collidesPickup(pedroX, pedroY, pedroFrameWidth - 4, pedroLeftImage.getHeight(), 4);
                }
                // Touching the lever counts only while the runner is on the engine.
                if (carriageIndex == carriageCount - 1)
                {
                    if (hitsLever(pedroX, pedroY, pedroFrameWidth, pedroLeftImage.getHeight(), 0))
                    {
                        leverPulled = true;
                    }
                }
                if (!barrierActive && !leverPulled && carriageIndex != carriageCount - 1)
                {
                    if ((frameCounter & 0x01) == 1)
                    { // only update movement every 2nd frame
                        // Roughly one odd tick in a hundred starts a barrier, but not on the
                        // engine or after the lever; barrierX is reset to 60 pixels past the right
                        // edge whenever the roll hits.
                        if (GameUtil.randomInt(100) == 0)
                        {
                            if (carriageIndex < carriageCount - 2)
                            {
                                barrierActive = true; // add barrier to this carriage
                            }
                            else if (carriageIndex == carriageCount - 2 && pedroX < 60)
                            {
                                barrierActive = true; // add barrier to this carriage
                            }
                            barrierX = width + 60;
                        }
                    }
                }
                if (barrierActive)
                {
                    if (hitCooldown == 0)
                    {
                        // Barrier contact costs 10 health and starts the 15-step cooldown; armour
                        // does not block it.
                        if (hitsBarrier(pedroX, pedroY, pedroFrameWidth - 2, pedroLeftImage.getHeight(), 2))
                        {
                            if (debugLog)
                            {
                                System.out.println("Pedro: OUCH barrier");
                            }
                            GameUtil.vibrate(100);
                            hitCooldown = 15;
                            health -= 10;
                            if (health <= 0)
                            {
                                playerDied();
                            }
                        }
                    }
                }
            }//end of pedro collision
            // While detachCarriage is set, the carriage Pedro just left slides back one pixel per
            // frame. shiftCarriage clears the flag once that carriage is out of view.
            if (detachCarriage && carriageIndex > 0)
            {
                shiftCarriage(carriageIndex - 1);
            }
            // The hand bobs one pixel per tick between 0 and 4 while it is on screen and the lever
            // is not yet pulled.
            if (!leverPulled && state == 1 && handRect[handRectX] > 0 && handRect[handRectX] < width)
            {
                if (handRising)
                {
                    handRect[handRectY] += 1;
                    if (handRect[handRectY] == 4)
                    {
                        handRising = false;
                    }
                }
                else
                {
                    handRect[handRectY] -= 1;
                    if (handRect[handRectY] == 0)
                    {
                        handRising = true;
                    }
                }
            }
        }// if state == gamestate
    }

    public final void onStart()
    {
        System.out.println("Thread started.");
    }

    /**
     * Losing the thread during play opens the pause screen with the small panel and saves state
     * for resuming.
     */
    public final void onStop()
    {
        System.out.println("Thread stopped.");
        // and pause game
        if (state == 1)
        {
            if (!paused) // isn't yet paused
            {
                paused = true;
                previousState = state;
                state = 5;
                loadPanel(1);

                GameUtil.stopSound();
            }
        }
    }

    public final void keyPressed(int keyCode)
    {
        // A key code of 0 is ignored.
        if (keyCode == 0)
        {
            return; // do nothing with it
        }
        if (GameUtil.isSelectKey(keyCode))
        { // exit
            // Exiting is allowed only from the intro, play and gun choice screens; elsewhere this
            // key does nothing.
            if (state == 0 || state == 1 || state == 6)
            {
                GameUtil.stopSound();
                stopThread();
                midlet.showMap();
            }
            return;
        }
        if (GameUtil.isBackKey(keyCode))
        { // continue
            // During play this key reloads, but only when the gun is not already full.
            if (state == 1) // Level
            {
                if (ammo < maxAmmo) // reload
                {
                    reloadTimer = reloadTime;
                }
                return;
            }
            // Starting from the gun choice screen loads the train images before resetLevel, which
            // needs them, then applies the chosen gun.
            if (state == 6) // CHOOSE GUN SCREEN
            {

                loadPanel(1);
                loadTrainImages();
                resetLevel();
                applyGun(selectedGun);
                state = 1;
                GameUtil.playMusic("swgeorgb_short");
                startThread();
                return;
            }
            if (state == 2) // OVERLAY DIALOG
            {
                state = 3; //END SCREEN
                loadPanel(1);
                showMessage = false;
                return;
            }
            // A win adds a 100 bonus to the money, while a loss forfeits it all.
            if (state == 3) // END SCREEN
            {
                if (won)
                {
                    money += 100;
                }
                else
                {
                    money = 0;
                }
                state = 4;
                return;
            }
            if (state == 4) // FINISHED SCREEN
            {
                // The profile receives the money, and the effect value is money divided by 20, so
                // 293 gives 14.
                profile.addMoney(money);
                profile.applyEffect(money / 20, won);
                if (debugLog)
                {
                    System.out.println("SIM val " + money / 20);
                }
                stopThread();
                midlet.showMap();
                return;
            }
            return;
        }//END of continue
        if (state == 5) // PAUSED SCREEN
        {
            // On the pause screen only 5 resumes; every other key is ignored.
            if (keyCode == Canvas.KEY_NUM5)
            {
                state = previousState; //return to last state
                paused = false;
                GameUtil.playMusic("swgeorgb_short");
                startThread();
            }
            return;
        }
        if (state == 0)
        { //INTRO SCREEN
            // Owning both guns leads to the choice screen; otherwise play starts at once with the
            // gun refreshInventory applied.
            if(hasShotgun && hasSixShooter ){
                state = 6; //CHOOSE GUN SCREEN
            }
            else{
            loadPanel(1);
            loadTrainImages();
            resetLevel();
            state = 1;
            pickupIndex = 0;
            GameUtil.playMusic("swgeorgb_short");
            }
            startThread();
            return;
        }
        int gameAction = getGameAction(keyCode);
        if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT)//right
        {////////////////////////////////////////////////////<<<<<right>>>>>
            if (state == 6)
            {// CHOOSING GUN
                // The choice is held between 0 and 1; clearing gunItemImage makes drawMenu load
                // the new gun's image.
                if (selectedGun == 1) //if at the end of the array
                {
                    selectedGun = 1;
                    return;
                }
                selectedGun++;
                gunItemImage = null;
            }
            else if (state == 1 && !ducking && !leverPulled) // PLAYING LEVEL
            {
                scrollDelta = -2;
                direction = 0;
            }
            return; //end right key
        }
        if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) //left
        {////////////////////////////////////<<<<<left>>>>>
            if (state == 6)
            { //// CHOOSING GUN
                if (selectedGun == 0) {
                    selectedGun = 0;
                    return;
                }
                selectedGun--;
                gunItemImage = null;
            } else if (state == 1 && !ducking && !leverPulled) // PLAYING LEVEL
            {
                // Walking left is possible only after walking right onto the current carriage.
                if (pedroTrackOffset > 0) {
                    scrollDelta = 2;
                    direction = 1;
                }
            }
            return; //end left key
        }
        if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {//UP jumps
            if (state == 1 && !ducking && !leverPulled) {
                // A jump can start only from the roof, so it cannot be restarted in the air.
                if (jumpState == 0) {
                    GameUtil.vibrate(0);
                    // start the jump
                    jumpStep = maxJumpStep;
                    jumpState = 1;
                }
            }
            return; //end up key
        }
        if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {//duck
            // Ducking is only possible on the roof and stops any walking.
            if (state == 1 && jumpState == 0 && !leverPulled) {
                ducking = true;
                scrollDelta = 0;
            }
            return;
        }
        if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) //(fire)
        {
            if (state == 1) {
                if (!ducking) {
                    if (ammo > 0) {
                        // A shot is refused while reloading; otherwise a player bullet starts 20
                        // pixels right of the runner at speed 5, or 7 pixels left at speed -5 when
                        // facing left.
                        if (reloadTimer == 0) {
                            fireState = 1;
                            int speed = 5;
                            int posX = pedroX + 20;
                            int posY = pedroY + 13;
                            if (direction != 0) {// attacking left
                                speed = -5;
                                posX = pedroX - 7;
                            }
                            bullets.addElement(new Bullet(posX, posY, speed, true, bulletImage.getWidth(), bulletImage.getHeight(), false));
                            GameUtil.vibrate(0);
                            if (ammo > 0) {
                                ammo--;
                            }
                        }
                    }
                }
            }
            return;
        }
        if (keyCode == Canvas.KEY_STAR) {//*
            if (debugLog) {
                System.out.println("PedroCarriageX " + pedroTrackOffset);
            }
            return;
        }
    }//end keypress code

    public final void keyReleased(int keyCode)
    {
        int gameAction = getGameAction(keyCode);
        // Releasing either direction key stops walking and resets the running frame.
        if (keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT)
        { //left and rightKeys
            scrollDelta = 0;
            runFrame = 0;
        }
        if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) //duck key
        {
            ducking = false;
        }
    }

    /** A pickup lying on the carriage roof */
    private static class Pickup
    {
        /**
         * Each of these defaults is replaced by the initializer in spawnPickup.
         */
        public int x = 0;
        public int y = 1;
        public int width = 2;
        public int height = 3;
        public int kind = 4;
        public int id = 5;
    }
}//CLASS CLOSE
