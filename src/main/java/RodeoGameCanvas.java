/*
 * Runs a scrolling rodeo minigame: a horse gallops up a sand field while obstacles and two
 * vultures scroll down toward it, and the player steers, jumps and spends carrots until a draining
 * craziness meter ends the ride. loadImages must run before resetGame, which reads image sizes and
 * sets up the object and bird tables in the intro state. Key presses move from intro to playing
 * and start the loop. Each tick, updateFrame changes shared fields that paintContent then reads to
 * draw. When craziness hits zero the results state begins, drawOverlay works out earnings, and the
 * back key applies them to the player's data.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game state lives in int fields and two int tables, objects and birds, whose columns are chosen
 * by the colX/birdX-style index fields, so every update, hit test and draw loop reads rows through
 * those indices.
 */
public final class RodeoGameCanvas extends GameCanvas {

    /**
     * Used only to return to the map when the game is left.
     */
    private MobilePet pet = null;
    /**
     * Source of the item counts read in resetGame, and the target for carrots, money and rodeo
     * results written back in keyPressed.
     */
    private PetSimulation playerData = null;
    private int viewWidth, viewHeight;
    // 0 = intro, 1 = playing, 2 = results, 3 = paused
    private int gameState = 0;
    // Scrolling factors
    private int sandOffset = 0, scrollSpeed = 0, baseSpeed = 4;
    /**
     * The world is 100 px wider than the screen; the camera pans sideways across it, and horses
     * and objects use world x.
     */
    public static final int worldWidth = GameUtil.screenWidth + 100;
    /**
     * World coordinate plus camera gives screen coordinate; cameraY is set to 0 in resetGame and
     * not changed elsewhere in this class.
     */
    private int cameraX, cameraY;
    /**
     * Ticks left of post-stumble slowdown; while above zero, no collisions are tested and the
     * horse blinks.
     */
    private int stumbleTimer = 0;

    // Horse position and movement
    private int horseWorldX = 10, horseWorldY = 10;
    /**
     * Per-tick x change set by keys: -4, 0 or 4; paintContent picks the left or right sheet only
     * on an exact match with -4 or 4.
     */
    private int sidestep = 0;
    /**
     * Per-tick y change set by the up and down keys: -4, 0 or 4.
     */
    private int verticalMove = 0;
    /**
     * Horse position after the camera offset, recomputed each playing tick and used for drawing
     * and for popup and shadow placement.
     */
    private int horseScreenX = 0, horseScreenY = 0;
    // Images
    private Image horseForward;
    private Image horseLeft;
    private Image horseRight;
    // Frame sizes of the sideways and the forward animations
    private int horseFrameWidth = 0, horseFrameHeight = 0;
    /**
     * Size of one forward frame, used for bounds, collisions and the forward clip.
     */
    private int horseWidth = 0, horseHeight = 0;
    private int horseFrames = 9;
    /**
     * frameIndex cycles the ground gallop; airFrame is the column drawn instead while airborne.
     */
    private int frameIndex = 0, airFrame = 0;
    /**
     * A jump of 14 ticks rises 1 px on each of the first 7 (airTime 14 down to 8) and falls 1 px
     * on each of the last 7 (7 down to 1), ending at the starting height.
     */
    private int airTime = 0, jumpLength = 14;
    // Shadow
    private int shadowX, shadowY, shadowFrames = 2, shadowFrame = 0, shadowFrameWidth = 0, shadowFrameHeight = 0;
    /**
     * Two-column sheet: column 0 while grounded, column 1 while airborne.
     */
    private Image horseShadow;
    // Sand image
    private Image sand;
    /**
     * Used as both the horizontal and the vertical step when tiling the sand.
     */
    private int sandTileWidth = 0;
    // Pause
    private boolean wasPaused = false;
    /**
     * State restored by NUM5 when leaving the pause; onStop only pauses from playing, so this is 1
     * whenever it is restored.
     */
    private int stateBeforePause = gameState;
    // Objects
    private int objectCount = 34, objectTypeCount = 7;
    /**
     * One image per object type, loaded from files numbered 0 to 6.
     */
    private Image[] objectImages = new Image[objectTypeCount];

    // Object table columns
    private int colX = 0, colY = 1, colType = 2, colJumpable = 3, colWidth = 4, colHeight = 5, colId = 6, nextObjectId = 0;
    /**
     * The array always holds 34 rows, but resetGame can lower objectCount to 18 or 24, and every
     * loop stops at objectCount, so only the first objectCount rows are live.
     */
    private int[][] objects = new int[objectCount][7];

    /**
     * Carrot icon drawn with the remaining count in the HUD.
     */
    private Image carrotImage;
    private int carrotCount = 1; // overwritten in resetGame()
    /**
     * Ticks of doubled scrolling; a carrot sets it to 40, horseshoes pin it at 30, and while it is
     * above zero bird hits are ignored.
     */
    private int boostTimer = 0;
    // Interface
    private Image panelMedium;
    private Image panelSmall;
    private Image topBar;
    // Others
    private Image greenUp;
    private Image greenDown;
    private Image redDown;
    private Image moneyImage;
    private Image progressBar;
    private Image progressFrame;
    // Floating messages
    private Image yeehawMessage;
    private Image yahooMessage;
    private Image ouchMessage;
    // Rodeo results
    private int distance, stumbleCount, earnings;
    /**
     * Set in drawOverlay when distance exceeds 90; cleared only by resetGame.
     */
    private boolean won = false;
    // Other stuff
    private int craziness = 100;
    /**
     * Ticks of screen shake left, started at shakeDuration on a stumble.
     */
    private int shakeTimer = 0;
    private int shakeDuration = 10;
    private int shakeDir = 0;       // shake offset added to cameraX when drawing
    /**
     * Tick number from the last updateFrame, kept for the blink parity test in paintContent.
     */
    private int frameTick = 0;
    /**
     * Popup entries keyed by object id, so a single obstacle adds at most one popup while an
     * earlier one for it is still listed.
     */
    private Vector messages = new Vector();

    // Vultures
    private Image vultureImage;
    /**
     * Vulture sheet columns and number of birds in the table.
     */
    private int birdFrames = 2, birdCount = 2;

    // Bird table columns
    private int birdX = 0, birdY = 1, birdW = 2, birdH = 3, birdSpeed = 4, birdState = 5, birdId = 6, birdFrame = 7;
    /**
     * Each row holds x, y, width, height, speed, steering state, id and animation frame, selected
     * by the bird column fields.
     */
    private int[][] birds = new int[birdCount][8];

    // Vars
    private int birdIdCounter = 0;
    /**
     * Reverses bird steering in updateFrame.
     */
    private boolean hasRepellent = false;
    /**
     * Ticks per craziness point; from 100 that is 800 ticks at 8 or 1100 at 11, before jump
     * bonuses and crash penalties.
     */
    private int crazinessInterval = 8;
    /**
     * Cuts the object count, keeps the boost on and turns off stumbling.
     */
    private boolean hasHorseshoes = false;

    /**
     * Only stores references and sizes; loadImages and then resetGame must run before the first
     * update or paint.
     */
    public RodeoGameCanvas(MobilePet mobilePet, PetSimulation petSimulation, int viewWidth, int viewHeight) {
        super(viewWidth, viewHeight);

        new StringBuffer().append("Constructing ").append(getClass().getName());
        this.pet = mobilePet;
        this.playerData = petSimulation;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public final void loadImages() {
        // Horse animations
        horseForward = GameUtil.loadImage("/games/rodeo/gallop_forward.png");
        horseLeft = GameUtil.loadImage("/games/rodeo/gallop_left.png");
        horseRight = GameUtil.loadImage("/games/rodeo/gallop_right.png");

        // Images
        sand = GameUtil.loadImage("/games/sand.png");
        horseShadow = GameUtil.loadImage("/games/rodeo/horse_shadow.png");

        // Objects
        for (int i = 0; i < objectImages.length; i++) {
            objectImages[i] = GameUtil.loadImage("/games/rodeo/object_" + i + ".png");
        }

        // Carrots
        carrotImage = GameUtil.loadImage("/games/rodeo/carrot.png");

        // HUD stuff
        panelMedium = GameUtil.loadImage("/panel_medium.png");
        panelSmall = GameUtil.loadImage("/panel_small.png");
        progressBar = GameUtil.loadImage("/games/progress_bar.png");
        progressFrame = GameUtil.loadImage("/games/progress_frame.png");
        topBar = GameUtil.loadImage("/games/topbar.png");

        // Load the floating messages
        yahooMessage = GameUtil.loadImage("/games/yahooMsg.png");
        yeehawMessage = GameUtil.loadImage("/games/yeehawMsg.png");
        ouchMessage = GameUtil.loadImage("/games/ouchMsg.png");

        // Loading green and red
        GameUtil.loadImage("/games/red_up.png");
        greenUp = GameUtil.loadImage("/games/green_up.png");
        redDown = GameUtil.loadImage("/games/red_down.png");
        greenDown = GameUtil.loadImage("/games/green_down.png");

        // Load money sprite
        moneyImage = GameUtil.loadImage("/games/money.png");

        // Vultures
        vultureImage = GameUtil.loadImage("/games/rodeo/vulture_front.png");

        // Reset the pause condition
        wasPaused = false;

    }

    /**
     * Drops the image references so they can be collected; loadImages must run again before
     * resetGame, which reads image sizes.
     */
    public final void unloadImages() {
        horseForward = null;
        horseRight = null;
        horseLeft = null;
        sand = null;
        horseShadow = null;
        carrotImage = null;
        panelMedium = null;
        panelSmall = null;
        topBar = null;
        progressFrame = null;
        progressBar = null;
        ouchMessage = null;
        yeehawMessage = null;
        yahooMessage = null;
        moneyImage = null;
        greenDown = null;
        redDown = null;
        greenUp = null;
        for (int i = 0; i < objectImages.length; i++) {
            objectImages[i] = null;
        }
        vultureImage = null;
        wasPaused = false;

        // Garbage collect
        System.gc();
        GameUtil.log("~RodeoGameCanvas purged");

    }

    public final void resetGame() {
        // Load conditions
        if (playerData.getItemCountByName("Vulture Repellent") > 0) {
            hasRepellent = true;
        } else {
            hasRepellent = false;
        }
        // Horseshoes give 18 objects whatever else is owned; otherwise membership gives 24 and no
        // items 34. Any new count must stay at most 34, the object table's row count.
        if (playerData.getItemCountByName("Golden Horse Shoes") > 0) {
            hasHorseshoes = true;
            objectCount = 18;
        } else {
            hasHorseshoes = false;
        }
        if (playerData.getItemCountByName("Rodeo Membership") > 0) {
            crazinessInterval = 11;
            if (!hasHorseshoes) objectCount = 24;
        } else {
            crazinessInterval = 8;
            if (!hasHorseshoes) objectCount = 34;
        }


        // Set gameworld positions
        cameraX = -50;
        cameraY = 0;
        // Starting the sand one tile above the top keeps the band entering from the top covered as
        // the offset climbs toward 0.
        sandTileWidth = sand.getWidth();
        // small tweak for sand offset
        sandOffset = -sandTileWidth;
        // Forward animation frame size
        horseWidth = horseForward.getWidth() / horseFrames;
        horseHeight = horseForward.getHeight();

        // horse in centre
        horseWorldX = (worldWidth - horseWidth) >> 1;
        // Starts 10 px above the bottom; updateFrame clamps to 15 px, so on the first playing tick
        // the horse moves up 5 px.
        horseWorldY = viewHeight - 10 - horseHeight;
        // Uses the start camera of -50; the first playing tick recomputes the camera from the
        // horse. For example, with worldWidth 340 and horseWidth 40 the horse starts at world x
        // 150.
        horseScreenX = cameraX + horseWorldX;
        horseScreenY = cameraY + horseWorldY;
        frameIndex = 0;
        sidestep = 0;
        verticalMove = 0;

        // Set horse frames
        horseFrameWidth = horseLeft.getWidth() / horseFrames;
        horseFrameHeight = horseLeft.getHeight();
        // Set shadow stuff
        shadowX = horseWorldX;
        // Shadow starts 5 px below the horse; once play begins it sits 30 px below the horse's
        // screen y.
        shadowY = horseWorldY + 5;
        shadowFrameHeight = horseShadow.getHeight();
        shadowFrameWidth = horseShadow.getWidth() / shadowFrames;
        shadowFrame = 0;

        // Reset state
        gameState = 0;
        scrollSpeed = baseSpeed;
        distance = 0;
        boostTimer = 0;
        stumbleCount = 0;
        earnings = 0;
        won = false;

        // Objects
        for (int i = 0; i < objectCount; i++) {
            // hitsObject scans all objectCount rows, so each placement is tested against rows
            // filled earlier in this loop and against whatever later rows still hold from the last
            // game.
            spawnObject(i);
        }

        // Birds
        for (int i = 0; i < birdCount; i++) {
            // Birds start above the screen and drift down into view.
            spawnBird(i);
        }

        // Get the carrots out of the inventory
        carrotCount = playerData.getItemCountByName("carrot");

        // Reset various
        craziness = 100;
        // Clearing the timers and popups keeps a previous game's stumble, jump or popups from
        // carrying over.
        stumbleTimer = 0;
        airTime = 0;
        messages.removeAllElements();
        wasPaused = false;

        // Bird ids restart at zero for each game.
        birdIdCounter = 0;
    }

    public final void onStop() {
        // Only a playing game is paused, and only once until resumed; updateFrame does nothing
        // outside state 1, so the world freezes while paused.
        if (gameState == 1 && !wasPaused) {
            wasPaused = true;
            stateBeforePause = gameState;
            gameState = 3;
            GameUtil.stopSound();
        }
        System.out.println("stopNotify() called");
    }

    /**
     * Resuming is left to the NUM5 key in keyPressed, not to this call.
     */
    public final void onStart() {
        System.out.println("startNotify() called");
    }

    /**
     * Does nothing unless playing. Each tick runs in order: jump height, end check, horizontal
     * move and camera, vertical move, shadow, speed, shake, boost, scrolling of sand, objects and
     * birds, collisions, popups, craziness, distance, then gallop frame.
     */
    public final void updateFrame(int frameTick) {
        this.frameTick = frameTick;
        if (gameState == 1) {
            int speedMultiplier = 1;

            // See if we're jumping
            // Rising?
            if (airTime > (jumpLength >> 1)) {
                airTime--;
                horseWorldY--;
                shadowFrame = 1;
                // Decrementing from 14 gives 13 on the first rising tick, so the buzz marks
                // take-off.
                if (airTime == (jumpLength - 1)) {
                    GameUtil.vibrate(100);
                }
            } else if (airTime > 0 && airTime <= (jumpLength >> 1)) {
                airTime--;
                horseWorldY++;
                shadowFrame = 1;
                // The fall buzz comes on the tick that leaves airTime at 1, one tick before
                // landing.
                if (airTime == 1) {
                    GameUtil.vibrate(100);
                }
            } else {
                shadowFrame = 0;
            }

            // Finished at zero craziness
            if (craziness <= 0) {
                // The rest of this tick still runs; from the next tick the update is skipped
                // because the state is no longer 1.
                gameState = 2;
                GameUtil.stopSound();
                GameUtil.playSound("win");
            }

            // Left and right
            horseWorldX += sidestep;

            // Bounds
            if (horseWorldX < 0) {
                // Horse x is kept within 0 to worldWidth - horseWidth.
                horseWorldX = 0;
            } else if (horseWorldX > (worldWidth - horseWidth)) {
                horseWorldX = worldWidth - horseWidth;
            }

            // Camera
            cameraX = viewWidth / 2 - horseWorldX;
            // Camera bounding
            if (cameraX > 0) {
                // Camera centres the horse, clamped to 0 at the left edge and to -100 past the
                // right. For example, with viewWidth 240, horse x 50 gives 70, so 0; horse x 300
                // gives -180, so -100, which equals -(worldWidth - viewWidth) when viewWidth
                // equals GameUtil.screenWidth.
                cameraX = 0;
            } else if (cameraX < -(worldWidth - viewWidth)) {
                cameraX = -100;
            }
            horseScreenX = cameraX + horseWorldX;

            // Up and down
            horseWorldY += verticalMove;
            // bounding
            if (horseWorldY > viewHeight - horseHeight - 15) {
                // Keeps the horse between y 20 and 15 px above the bottom; jump height changes are
                // clamped by the same bounds.
                horseWorldY = viewHeight - horseHeight - 15;
            }
            if (horseWorldY < 20) {
                horseWorldY = 20;
            }
            horseScreenY = cameraY + horseWorldY;

            // Move shadow
            shadowX = horseScreenX;
            // While airborne the shadow keeps its ground y, so the horse is seen lifting off its
            // shadow.
            if (airTime == 0) {
                shadowY = horseScreenY + 30;
            }

            // Speed based on height on screen
            int correction = 0;
            // Riding in the upper half adds 2 to the scroll speed, so with baseSpeed 4 the field
            // scrolls at 6 instead of 4.
            if (horseScreenY <= (viewHeight >> 1) + 20) {
                correction = 2;
            }

            // Slowed down while recovering from a stumble
            if ((stumbleTimer / 7) <= (baseSpeed + correction)) {
                // A stumble sets the timer to 32, so 32 / 7 = 4 and the speed drops to the
                // correction alone; at timer 27 it is 1 plus correction, and from timer 6 down it
                // is back to the full base.
                scrollSpeed = baseSpeed - (stumbleTimer / 7) + correction;
            }

            // Reduce scroll time
            if (stumbleTimer > 0) {
                stumbleTimer--;
            }
            // Screen shake after a stumble
            if (shakeTimer > 0) {
                shakeTimer--;
                // Shake direction alternates with the timer's parity, back to none when it runs out
                if ((shakeTimer & 0x01) == 0x01) {
                    // From shakeDuration 10 the timer goes 9, 8, 7 and so on, so the offset swaps
                    // between -1 and 1 each tick and is 0 once the timer reaches 0.
                    shakeDir = -1;
                } else if (shakeTimer > 0) {
                    shakeDir = 1;
                } else {
                    shakeDir = 0;
                }
            }
            // Carrot power doubles the scrolling
            if (hasHorseshoes) {
                // Pinning the boost at 30 each tick keeps doubled speed and bird immunity for the
                // whole game, and a carrot's 40 is cut back to 30 on the next tick.
                speedMultiplier = 2;
                boostTimer = 30;
            } else {
                if (boostTimer > 0) {
                    speedMultiplier = 2;
                    boostTimer--;
                }
            }
            // Update sand offset
            sandOffset += (scrollSpeed * speedMultiplier);
            // Wrap the sand tiles
            if (sandOffset >= 0) {
                // The offset climbs from -tile toward 0; on reaching 0 or more it snaps back to
                // -tile, dropping any overshoot.
                sandOffset = -sandTileWidth;
            }

            // Move objects
            for (int i = 0; i < objectCount; i++) {
                // Objects move down at the tick's scroll speed; one past the bottom is respawned
                // only on a grounded tick, so while airborne it keeps falling and is replaced on
                // landing.
                objects[i][colY] += (scrollSpeed * speedMultiplier);
                if (objects[i][colY] > viewHeight && airTime == 0) {
                    spawnObject(i);
                }
            }

            // Move birds
            for (int i = 0; i < birdCount; i++) {
                // Birds fall faster than the ground by their own speed of 1.
                birds[i][birdY] += (scrollSpeed * speedMultiplier) + birds[i][birdSpeed];
                // Only birds on screen steer
                if (birds[i][birdY] > viewHeight || birds[i][birdY] + birds[i][birdH] < 0) {
                } else {
                    // point birds away from horse, or towards it with repellent
                    if (birds[i][birdX] < horseWorldX && birds[i][birdState] != 2) {
                        // Without repellent a bird left of the horse gets state 1 and steps right,
                        // toward it, while one at or right of the horse gets state 0 and steps
                        // left, also toward it; repellent swaps the two, so birds step away.
                        if (!hasRepellent) {
                            birds[i][birdState] = 1;
                            // points right
                        } else {
                            birds[i][birdState] = 0;
                        }
                    } else if (hasRepellent) {
                        birds[i][birdState] = 1;
                    } else {
                        // points left
                        birds[i][birdState] = 0;
                    }
                    // Each bird moves based on its state
                    switch (birds[i][birdState]) {
                        // State 0 steps left and 1 steps right by the bird's speed; any other
                        // state leaves x unchanged.
                        case 0:
                            birds[i][birdX] -= birds[i][birdSpeed];
                            break;
                        case 1:
                            birds[i][birdX] += birds[i][birdSpeed];
                            break;
                        default:
                            break;
                    }
                }
                // Bird animation
                if (birds[i][birdFrame] == (birdFrames - 1)) {
                    // Frame 0 moves to 1 when the tick is a multiple of 30, and frame 1 returns to
                    // 0 on the next tick, so the second frame shows for one tick in thirty.
                    birds[i][birdFrame] = 0;
                } else {
                    // changing frame every 30 ticks
                    if (frameTick % 30 == 0) {
                        birds[i][birdFrame]++;
                    }
                }
                // Check spawn bounds
                if (birds[i][birdY] > viewHeight && airTime == 0) {
                    // As with objects, respawn waits for a grounded tick.
                    spawnBird(i);
                }
            }

            // Collisions
            if (stumbleTimer == 0) {
                // If horseshoes don't stumble
                if (!hasHorseshoes) {
                    // Hit an object, or a bird while not boosted?
                    if (hitsObject(horseWorldX, horseWorldY + 3, horseWidth, horseHeight - 8, 4, true)
                            || hitsBird(horseWorldX, horseWorldY + 3, horseWidth, horseHeight - 8, 4) && boostTimer == 0) {
                        // && binds tighter than ||, so a stumble is an object hit or a bird hit
                        // while not boosted. hitsObject runs first with showMessage on and may cut
                        // the jump short, add a popup and change craziness; hitsBird runs only if
                        // it returns false. A stumble sets the timer to 32 and blocks further hits
                        // for that long.
                        stumbleTimer = (8 * baseSpeed);
                        scrollSpeed = 0;
                        boostTimer = 0;
                        shakeTimer = shakeDuration;
                        stumbleCount += 1;
                    }
                }
            }

            // Update any messages
            updateMessages();

            // The crazinessInterval depends on the membership item
            if ((frameTick % crazinessInterval) == 0) {
                // Craziness drops one point on each tick number divisible by crazinessInterval.
                craziness--;
            }

            // Accelerate animation when in high speeds
            int distanceTime = 2 * baseSpeed;
            // Distance and hoofbeats come every 8 ticks normally, and every 4 when airborne,
            // boosted, faster than base or in the upper half.
            if (airTime > 0 || boostTimer > 0 || scrollSpeed > baseSpeed || horseWorldY <= (viewHeight >> 1)) {
                distanceTime = baseSpeed;
            }
            // Hoofbeat
            if ((airTime == 0) && (shakeTimer == 0)) {
                if ((frameTick % distanceTime) == 0) {
                    // No hoofbeat buzz while airborne or shaking.
                    GameUtil.vibrate(25);
                }
            }
            if ((frameTick % distanceTime) == 0) {
                // Adds scrollSpeed / baseSpeed per step: 4 or 6 over 4 gives 1, and a slowed
                // stumble speed below 4 gives 0, so boosting only shortens the step and does not
                // add more per step.
                distance += scrollSpeed / baseSpeed;
            }

            // Animation controller
            if (frameIndex == (horseFrames - 1)) {
                // Frame 8 wraps to 0. Otherwise the frame advances every 2 ticks, every 6 while
                // stumbling, and every tick while boosted; boost is checked last, so it wins over
                // a stumble.
                frameIndex = 0;
            } else {
                int animDiv = 2;
                if (stumbleTimer > 0) {
                    animDiv = 6;
                }
                if (boostTimer > 0) {
                    animDiv = 1;
                }
                if ((frameTick % animDiv) == 0) {
                    frameIndex++;
                }
            }
        }
    }

    // Bird spawner
    private void spawnBird(int index) {
        // choose 0 or 1 (side of the centre)
        int side = GameUtil.randomInt(2);
        // Side 0 places the bird from the centre rightward by up to half the view width, and side
        // 1 leftward by the same range.
        int center = (viewWidth >> 1);

        // position off defined side
        if (side == 0) {
            birds[index][birdX] = center + GameUtil.randomInt(viewWidth >> 1);
        } else if (side == 1) {
            birds[index][birdX] = center - GameUtil.randomInt(viewWidth >> 1);
        }
        // A negative y puts the bird above the screen, up to viewHeight - 150 px above it.
        birds[index][birdY] = -GameUtil.randomInt(viewHeight - 150);

        // Width of one vulture frame, used for hit tests and the drawing clip.
        birds[index][birdW] = vultureImage.getWidth() / birdFrames;
        birds[index][birdH] = vultureImage.getHeight();

        // A random starting frame keeps the two birds from flapping in step.
        birds[index][birdFrame] = GameUtil.randomInt(birdFrames);

        // Ids count up from zero across all spawns in a game.
        birds[index][birdId] = birdIdCounter;

        birds[index][birdSpeed] = 1;

        birdIdCounter++;

        System.out.println("bird spawned x:" + birds[index][birdX] + " y:" + birds[index][birdY] + " w:" + birds[index][birdW]);

    }

    // Collisions with birds
    private boolean hitsBird(int horseX, int horseY, int horseW, int horseH, int hreduction) {
        // Shrinks the horse box by hreduction on each side before the test; for example, x 100 and
        // width 40 with reduction 4 gives the range 104 to 140.
        horseX += hreduction;
        horseY += hreduction;
        horseW -= hreduction * 2;
        horseH -= hreduction * 2;
        for (int i = 0; i < birdCount; i++) {
            // Edges are inclusive, so boxes that only touch count as a hit; the first bird hit
            // ends the scan.
            if (horseX + horseW >= birds[i][birdX] && horseX <= birds[i][birdX] + birds[i][birdW] && horseY + horseH >= birds[i][birdY] && horseY <= birds[i][birdY] + birds[i][birdH]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks a random type, takes its size from the image, gives a new id, then draws random
     * positions until none overlaps a live object, and sets jumpability from the type.
     */
    private void spawnObject(int index) {
        boolean positionIsOkay = false;
        int newX = 0, newY = 0;

        // Random type
        objects[index][colType] = GameUtil.randomInt(objectTypeCount);

        // Width & height from image dimensions
        objects[index][colWidth] = objectImages[objects[index][colType]].getWidth();
        objects[index][colHeight] = objectImages[objects[index][colType]].getHeight();

        // Unique id
        objects[index][colId] = nextObjectId;
        // Object ids are not reset between games, so they keep rising.
        nextObjectId++;
        // Find a free position
        while (positionIsOkay == false) {

            // Get new coordinates
            newX = GameUtil.randomInt(worldWidth);

            // x anywhere across the world; y up to viewHeight + 100 px above the screen, so rows
            // enter at staggered times. The row being respawned is itself part of the scan, with
            // its old position and new size.
            newY = -GameUtil.randomInt(viewHeight + 100);

            // If in no collisions
            positionIsOkay = true;
            // With showMessage false the hit test has no side effects, so placement attempts add
            // no popups and leave craziness alone.
            if (hitsObject(newX, newY, objects[index][colWidth], objects[index][colHeight], 0, false)) {
                positionIsOkay = false;
            }
        }
        // Set coordinates
        objects[index][colX] = newX;
        objects[index][colY] = newY;

        // Jumpability by type
        switch (objects[index][colType]) {
            // Types 1 and 5 cannot be jumped; all other types can be cleared by a jump.
            case 0:
                objects[index][colJumpable] = 1;
                break;
            case 1:
                objects[index][colJumpable] = 0;
                break;
            case 2:
                objects[index][colJumpable] = 1;
                break;
            case 3:
                objects[index][colJumpable] = 1;
                break;
            case 4:
                objects[index][colJumpable] = 1;
                break;
            case 5:
                objects[index][colJumpable] = 0;
                break;
            case 6:
                objects[index][colJumpable] = 1;
                break;
            default:
                break;
        }

        new StringBuffer().append("Respawned object ").append(index).append(" x:").append(objects[index][colX]).append(", y:").append(objects[index][colY]).append(", type:").append(objects[index][colType]).append(", w:").append(objects[index][colWidth]).append(", h:").append(objects[index][colHeight]).append(", jumpable:").append(objects[index][colJumpable]);
    }

    /**
     * Returns on the first overlapping row. With showMessage false it is a plain overlap test.
     * With showMessage true it also keeps score: airborne over a jumpable object gives a cheer and
     * a miss, any other overlap gives a crash.
     */
    private boolean hitsObject(int x, int y, int w, int h, int hreduction, boolean showMessage) {

        // Shrinks the tested box by hreduction on every side, as in hitsBird.
        x += hreduction;
        y += hreduction;
        w -= hreduction * 2;
        h -= hreduction * 2;

        for (int i = 0; i < objectCount; i++) {

            if (x + w >= objects[i][colX] && x <= objects[i][colX] + objects[i][colWidth] && y + h >= objects[i][colY] && y <= objects[i][colY] + objects[i][colHeight]) {

                // Jumping over a jumpable object doesn't count as a collision
                if (objects[i][colJumpable] == 1 && airTime > 0 && showMessage) {

                    // Check for presence of message id
                    boolean messageExists = false;
                    for (int j = 0; j < messages.size(); j++) {
                        Popup curMessage = ((Popup) messages.elementAt(j));
                        if (curMessage.id == objects[i][colId]) {
                            messageExists = true;
                        }
                    }

                    // If not in messages already then add it
                    if (messageExists == false) {
                        // Kind 0 or 1 picks which cheer image is drawn; craziness is not capped
                        // here and can rise above 100.
                        Popup newMessage = new Popup(horseWorldX, horseScreenY, GameUtil.randomInt(2), objects[i][colId]);
                        messages.addElement(newMessage);
                        craziness += 3;
                    }

                    return false;
                } else {
                    if (showMessage) {
                        // A crash ends any jump at once; horseWorldY is left where it was at the
                        // moment of the hit.
                        airTime = 0;
                        boolean messageExists = false;
                        for (int j = 0; j < messages.size(); j++) {
                            Popup curMessage = ((Popup) messages.elementAt(j));
                            if (curMessage.id == objects[i][colId]) {
                                messageExists = true;
                            }
                        }
                        if (messageExists == false) {
                            System.out.println("creating message for " + objects[i][colId]);
                            // Kind 2 is the crash popup; its id check keeps the 5-point craziness
                            // penalty to once per popup lifetime for that object.
                            Popup newMessage = new Popup(horseWorldX, horseScreenY, 2, objects[i][colId]);
                            messages.addElement(newMessage);
                            craziness -= 5;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tiles downward from the scroll offset; each row starts at the camera plus shake, clamped to
     * at most 0, and skips tiles wholly left of the screen. For example, with start -50 and 32 px
     * tiles, the tile at -50 is skipped and tiles at -18, 14 and so on are drawn.
     */
    private void drawSand(Graphics g) {
        // vertical
        for (int y = cameraY + sandOffset; y < viewHeight; y += sandTileWidth) {
            int x = cameraX + shakeDir;
            if (x > 0) {
                x = 0;
            }
            for (; x < viewWidth; x += sandTileWidth) {
                if (x + sandTileWidth > 0) {
                    g.drawImage(sand, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    private void drawOverlay(Graphics g) {
        int bgYOffset,
         bgXOffset;

        // Fallback spots are used only when the medium panel is missing; otherwise the panel is
        // centred.
        bgYOffset = 20;
        bgXOffset = 30;

        if (panelMedium != null) {
            bgXOffset = (viewWidth - panelMedium.getWidth()) >> 1;
            bgYOffset = (viewHeight - panelMedium.getHeight()) >> 1;
        }

        if (gameState == 0) {
            if (panelMedium != null) {
                g.drawImage(panelMedium, bgXOffset, bgYOffset, Graphics.TOP | Graphics.LEFT);

                bgYOffset += 15;

                GameUtil.titleFont.drawString(g, "Rowdy Rodeo", (viewWidth - GameUtil.titleFont.stringWidth("Rowdy Rodeo")) / 2, bgYOffset);

                bgYOffset += GameUtil.titleFont.lineHeight + 1;

            }

            // The description is wrapped to the panel width less 20 px and drawn one centred line
            // per split part.
            String rodeoDescription = GameUtil.textFont.wrapToWidth("Saddle up Partner! Avoid the Vultures and obstacles, press fire to jump over the gates. Use any carrots you have by pressing the right soft key\nPress any key to start", panelMedium.getWidth() - 20);
            String[] rodeoDescriptionLines = StringUtil.split("\n", rodeoDescription);

            for (int i = 0; i < rodeoDescriptionLines.length; i++) {

                GameUtil.textFont.drawString(g, rodeoDescriptionLines[i], (viewWidth - GameUtil.textFont.stringWidth(rodeoDescriptionLines[i])) / 2, bgYOffset);

                bgYOffset += GameUtil.textFont.lineHeight;
            }

        } else if (gameState == 2) {
            // Won above 90m
            if (distance > 90) {
                // Earnings and the win flag are recomputed on each results paint from values that
                // no longer change in that state.
                won = true;
            }

            // Depending on stumbles, there's two possible earnings
            if (stumbleCount > 0) {
                // With any stumble, earnings are distance minus stumbles, floored at 0; with none,
                // distance plus half. For example, 100 m gives 98 with two stumbles, or 150 with
                // none.
                earnings = Math.max(distance - stumbleCount, 0);
            } else {
                earnings = distance + (distance >> 1);
            }


            if (panelMedium != null) {
                g.drawImage(panelMedium, bgXOffset, bgYOffset, Graphics.TOP | Graphics.LEFT);
                bgXOffset += 30;
                bgYOffset += 16;

                // Values sit 90 px right of the labels; the distance text is shifted by the money
                // icon's width so it lines up with the earnings figure.
                int valuesXOffset = bgXOffset + 90;

                // Results heading
                GameUtil.titleFont.drawString(g, "FINISHED!", (viewWidth - GameUtil.titleFont.stringWidth("FINISHED!")) >> 1, bgYOffset);

                bgYOffset += GameUtil.titleFont.lineHeight + 3;

                // distance travelled
                GameUtil.textFont.drawString(g, "Distance: ", bgXOffset, bgYOffset);
                GameUtil.textFont.drawString(g, distance + "m", valuesXOffset + moneyImage.getWidth() + 3, bgYOffset);

                // winnings
                bgYOffset += GameUtil.textFont.lineHeight + 3;
                GameUtil.textFont.drawString(g, GameUtil.earningsLabel, bgXOffset, bgYOffset);
                g.drawImage(moneyImage, valuesXOffset, bgYOffset, Graphics.TOP | Graphics.LEFT);
                GameUtil.textFont.drawString(g, "$" + Integer.toString(earnings), valuesXOffset + moneyImage.getWidth() + 3, bgYOffset);

                // Status
                bgYOffset += GameUtil.textFont.lineHeight + 3;
                GameUtil.textFont.drawString(g, GameUtil.reputationLabel, bgXOffset, bgYOffset);
                if (won) {
                    g.drawImage(greenUp, valuesXOffset, bgYOffset, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(redDown, valuesXOffset, bgYOffset, Graphics.TOP | Graphics.LEFT);
                }

                // Overall
                bgYOffset += GameUtil.textFont.lineHeight + 3;
                GameUtil.textFont.drawString(g, GameUtil.strengthLabel, bgXOffset, bgYOffset);
                if (won) {
                    g.drawImage(greenUp, valuesXOffset, bgYOffset, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(redDown, valuesXOffset, bgYOffset, Graphics.TOP | Graphics.LEFT);
                }

                // Options
                bgYOffset += GameUtil.textFont.lineHeight + 3;
                GameUtil.textFont.drawString(g, GameUtil.wantedLabel, bgXOffset, bgYOffset);
                // The last two rows show fixed arrows whatever the result.
                g.drawImage(greenUp, valuesXOffset, bgYOffset, Graphics.TOP | Graphics.LEFT);

                bgYOffset += GameUtil.textFont.lineHeight + 3;
                GameUtil.textFont.drawString(g, GameUtil.boredomLabel, bgXOffset, bgYOffset);
                g.drawImage(greenDown, valuesXOffset, bgYOffset, Graphics.TOP | Graphics.LEFT);
            }
        } else if (gameState == 3) {
            // Draw dialog
            if (panelSmall != null) {
                bgYOffset = (viewHeight - panelSmall.getHeight()) >> 1;
                bgXOffset = (viewWidth - panelSmall.getWidth()) >> 1;

                g.drawImage(panelSmall, bgXOffset, bgYOffset, Graphics.TOP | Graphics.LEFT);
                // Pause text is wrapped to the small panel and drawn from its top edge.
                String pauseDescription = GameUtil.textFont.wrapToWidth(GameUtil.pausedText, panelSmall.getWidth() - 20);
                String[] pauseDescriptionLines = StringUtil.split("\n", pauseDescription);
                for (int i = 0; i < pauseDescriptionLines.length; i++) {
                    GameUtil.textFont.drawString(g, pauseDescriptionLines[i], (viewWidth - GameUtil.textFont.stringWidth(pauseDescriptionLines[i])) / 2, bgYOffset);
                    bgYOffset += GameUtil.textFont.lineHeight;
                }
            }
        }
    }

    /**
     * A popup is drawn at its world x plus camera, raised by 15 - 2 * timer; for example, timer 7
     * gives 1 px up and timer 1 gives 13, so it rises as the timer runs down.
     */
    private void drawMessages(Graphics g) {
        // Check if a message to display
        for (int i = 0; i < messages.size(); i++) {
            Popup curMessage = ((Popup) messages.elementAt(i));

            if (curMessage != null) {
                // Display based on type, rising as the timer runs out
                switch (curMessage.kind) {
                    case 0:
                        g.drawImage(yahooMessage, curMessage.x + cameraX, curMessage.y - (15 - (2 * curMessage.timer)), Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        g.drawImage(yeehawMessage, curMessage.x + cameraX, curMessage.y - (15 - (2 * curMessage.timer)), Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        g.drawImage(ouchMessage, curMessage.x + cameraX, curMessage.y - (15 - (2 * curMessage.timer)), Graphics.TOP | Graphics.LEFT);
                        break;
                    default:
                        break;
                }
            }

        }
    }

    private void updateMessages() {

        for (int i = 0; i < messages.size(); i++) {
            Popup curMessage = ((Popup) messages.elementAt(i));

            if (curMessage != null) {

                // If time left then decrement
                if (curMessage.timer > 0) {
                    curMessage.timer--;
                    if (curMessage.timer == 0) {
                        // Stepping i back after removal keeps the element that shifted into slot i
                        // from being skipped this pass.
                        messages.removeElementAt(i);
                        i--;
                    }
                }

            }

        }
    }

    /**
     * Draw order: sand, shadow, all objects, horse, objects lower than the horse again, birds,
     * popups, then HUD, with overlays last; each clip is reset to the full view after use.
     */
    public final void paintContent(Graphics g, int w, int h) {
        // We always draw sand...
        drawSand(g);

        // Draw other stuff depending on mode
        if (gameState == 0) {
            drawOverlay(g);
            GameUtil.drawSoftKeys(g, GameUtil.gameControls, this);
        } else if (gameState == 1 || gameState == 2) {
            // Shadow, shifted while sidestepping
            if (gameState == 1 && horseShadow != null) {
                int correction = 0;
                // Side frames are offset, so the shadow moves 6 px right while sidestepping.
                if (sidestep != 0) {
                    correction = 6;
                }
                g.setClip(shadowX + correction, shadowY, shadowFrameWidth, shadowFrameHeight);
                // The clip shows one shadow frame; the sheet is shifted left by frame × width.
                g.drawImage(horseShadow, shadowX - (shadowFrame * shadowFrameWidth) + correction, shadowY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, viewWidth, viewHeight);
            }


            // Draw objects
            for (int i = 0; i < objectCount; i++) {
                // Don't draw if it's out of range
                if (objects[i][colY] > viewHeight || objects[i][colY] + objects[i][colHeight] < 0) {
                } else {
                    int objectType = objects[i][colType];
                    g.drawImage(objectImages[objectType], objects[i][colX] + cameraX + shakeDir, objects[i][colY] + cameraY, Graphics.TOP | Graphics.LEFT);
                }
            }

            if (gameState == 1) {
                // Airborne: fixed frame; the horse blinks while recovering from a stumble
                if (airTime > 0) {
                    // While stumbling, the horse is skipped on odd ticks, giving a blink.
                    if (horseForward != null && !(stumbleTimer > 0 && ((frameTick & 0x01) == 0x01))) {
                        // Only an exact sidestep of 4 or -4 picks a side sheet; moving up or down
                        // uses the forward sheet.
                        if (sidestep == -4) {
                            g.setClip(horseScreenX, horseScreenY, horseFrameWidth, horseFrameHeight);
                            g.drawImage(horseLeft, horseScreenX - (airFrame * horseFrameWidth), horseScreenY, Graphics.TOP | Graphics.LEFT);
                        } else if (sidestep == 4) {
                            g.setClip(horseScreenX, horseScreenY, horseFrameWidth, horseFrameHeight);
                            g.drawImage(horseRight, horseScreenX - (airFrame * horseFrameWidth), horseScreenY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.setClip(horseScreenX, horseScreenY, horseWidth, horseHeight);
                            g.drawImage(horseForward, horseScreenX - (airFrame * horseWidth), horseScreenY, Graphics.TOP | Graphics.LEFT);
                        }
                        g.setClip(0, 0, viewWidth, viewHeight);
                    }
                } else {
                    if (horseForward != null && !(stumbleTimer > 0 && ((frameTick & 0x01) == 0x01))) {
                        if (sidestep == -4) {
                            g.setClip(horseScreenX, horseScreenY, horseFrameWidth, horseFrameHeight);
                            g.drawImage(horseLeft, horseScreenX - (frameIndex * horseFrameWidth), horseScreenY, Graphics.TOP | Graphics.LEFT);
                        } else if (sidestep == 4) {
                            g.setClip(horseScreenX, horseScreenY, horseFrameWidth, horseFrameHeight);
                            g.drawImage(horseRight, horseScreenX - (frameIndex * horseFrameWidth), horseScreenY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.setClip(horseScreenX, horseScreenY, horseWidth, horseHeight);
                            g.drawImage(horseForward, horseScreenX - (frameIndex * horseWidth), horseScreenY, Graphics.TOP | Graphics.LEFT);
                        }
                        g.setClip(0, 0, viewWidth, viewHeight);
                    }
                }
            }


            // Draw objects in front of the horse
            for (int i = 0; i < objectCount; i++) {
                // Don't draw if it's out of range
                if (objects[i][colY] > viewHeight || objects[i][colY] <= horseWorldY + (horseHeight >> 1)) {
                } else {
                    // Only while not jumping
                    if (airTime == 0) {
                        // Objects whose top lies below the horse's middle are drawn again over the
                        // horse so they appear in front; this is skipped while airborne so a
                        // jumping horse stays on top.
                        g.drawImage(objectImages[objects[i][colType]], objects[i][colX] + cameraX + shakeDir, objects[i][colY] + cameraY, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            // Draw birds
            for (int i = 0; i < birdCount; i++) {
                if (birds[i][birdY] > viewHeight || birds[i][birdY] + birds[i][birdH] < 0) {
                    // not on screen
                } else {
                    // The clip limits the sheet to one vulture frame; the clip is reset after each
                    // bird, drawn or not.
                    g.setClip(birds[i][birdX] + cameraX, birds[i][birdY] + cameraY, birds[i][birdW], birds[i][birdH]);
                    g.drawImage(vultureImage, birds[i][birdX] - (birds[i][birdFrame] * birds[i][birdW]) + cameraX, birds[i][birdY] + cameraY, Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(0, 0, viewWidth, viewHeight);
            }


            // Draw multiple messages
            drawMessages(g);

            // Draw HUD
            if (gameState == 1) {
                // The carrot count is shown only while playing.
                g.drawImage(carrotImage, viewWidth - (carrotImage.getWidth() + 23), viewHeight - (carrotImage.getHeight() + 3), Graphics.TOP | Graphics.LEFT);
                GameUtil.textFont.drawString(g, "x" + carrotCount, viewWidth - (carrotImage.getWidth() + 5), viewHeight - carrotImage.getHeight());
            }

            // Draw interface bg

            g.drawImage(topBar, 0, 0, Graphics.TOP | Graphics.LEFT);
            GameUtil.textFont.drawString(g, "Craziness ", 25, 3);
            int offsetX = 25 + GameUtil.textFont.stringWidth("Craziness ");
            g.drawImage(progressFrame, offsetX, 4, Graphics.TOP | Graphics.LEFT);
            // The bar is clipped to craziness percent of its width; for example, a 60 px bar at
            // craziness 50 shows 30 px.
            g.setClip(offsetX, 4, (progressBar.getWidth() * craziness) / 100, progressBar.getHeight());
            g.drawImage(progressBar, offsetX, 4, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, viewWidth, viewHeight);

            // Distance stuff
            int hudY = 4 + progressFrame.getHeight() + GameUtil.textFont.lineHeight;
            if (gameState == 1) {
                // Centred on the width of a two-digit sample, so the left edge stays put as the
                // number changes.
                GameUtil.textFont.drawString(g, "Distance: " + distance + "m", (viewWidth - GameUtil.textFont.stringWidth("Distance: 00m")) >> 1, hudY);
            }
            // Finish controls
            if (gameState == 1) {
                GameUtil.drawSoftKeys(g, GameUtil.gameControls, this);
            } else if (gameState == 2) {
                // The results panel is drawn over the frozen playfield and HUD.
                drawOverlay(g);
                GameUtil.drawSoftKeys(g, GameUtil.resultControls, this);
            }

        } else if (gameState == 3) {
            drawOverlay(g);
            GameUtil.drawSoftKeys(g, GameUtil.gameControls, this);
        }
    }

    public final void keyPressed(int keyCode) {
        // A key code of 0 is ignored.
        if (keyCode == 0) return;

        // Accept exit selection for both gameStates
        if (GameUtil.isSelectKey(keyCode)) {
            // Select leaves from the intro or a running game, saving the carrot count; in the
            // results or pause states it is swallowed.
            if (gameState == 0 || gameState == 1) {
                // Update the number of carrots
                playerData.setItemCountByName("carrot", carrotCount);
                GameUtil.stopSound();
                stopLoop();
                pet.showMap();
            }
            return;
        }
        if (GameUtil.isBackKey(keyCode)) {
            // Check different modes
            if (gameState == 1 && carrotCount > 0 && airTime == 0) {
                // Bonus carrot boost
                boostTimer = 40;
                carrotCount--;
            } else if (gameState == 2) {
                // Update winnings
                playerData.addMoney(earnings);
                // Calculate the happiness change
                int happinessChange = (distance) / 3;
                if (happinessChange > 100) {
                    happinessChange = 100;
                }
                if (happinessChange < 0) {
                    happinessChange = 0;
                }
                System.out.println("rodeo amount: " + happinessChange);
                // Save happiness change
                playerData.applyRodeoResults(happinessChange, won);

                // Update the number of carrots
                playerData.setItemCountByName("carrot", carrotCount);

                // Show the map
                pet.showMap();
                stopLoop();
            }
            return;
        }
        if (gameState == 3) {
            // Only NUM5 resumes; other keys in the pause fall through to the playing check, which
            // fails, so they do nothing.
            if (keyCode == Canvas.KEY_NUM5) {
                gameState = stateBeforePause;
                wasPaused = false;
                GameUtil.playMusic("swgeorgb");
                startLoop();
                return;
            }

        } else if (gameState == 0) {
            // Set to playing
            GameUtil.playMusic("swgeorgb");
            gameState = 1;

            startLoop();
            return;
        }
        if (gameState == 1) {
            int gameAction = getGameAction(keyCode);
            // Steering keys are ignored while airborne, so direction is locked for a jump's
            // length.
            if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                if (airTime == 0) {
                    sidestep = 4;
                }
            } else if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                if (airTime == 0) {
                    sidestep = -4;
                }
            } else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                if (airTime == 0) {
                    verticalMove = -4;
                }
            } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                if (airTime == 0) {
                    verticalMove = 4;
                }
            } else if ((keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) && airTime == 0 && sidestep == 0 && verticalMove == 0) {
                // Set jump time
                airTime = jumpLength;
            }
        }
    }

    public final void keyReleased(int keyCode) {
        // Release clears only the axis of the released key; releasing fire or other keys changes
        // nothing.
        int gameAction = getGameAction(keyCode);
        if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM6) {
            sidestep = 0;
        } else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM8) {
            verticalMove = 0;
        }
    }
}
