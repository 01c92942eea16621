/*
 * Runs a vertically scrolling horse-riding minigame on a MIDP canvas: obstacles and vultures
 * scroll down toward a horse that the player steers, jumps and boosts. The run ends when the
 * craziness meter drains to zero. The integer state drives everything: 0 shows the intro panel, 1
 * is play, 2 shows the results panel and 3 shows the pause panel. Call loadImages before reset,
 * because reset measures sprites and spawns obstacles from them; after unloadImages, which drops
 * the obstacle, vulture and message arrays, run loadImages and reset again. tick advances
 * scrolling, collisions, timers and distance only in state 1, while drawFrame renders whatever
 * state holds and keyPressed/keyReleased change state, set steering and write money, carrots and
 * rodeo results back to the PetSimulation profile.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Coordinates: the horse, obstacles and vultures keep their x in world space (0..worldWidth), and
 * drawing adds cameraX to it; y is in screen space, and drawing adds cameraY, which this class
 * never moves from 0.
 */
public final class RodeoGame extends GameCanvasBase
{

    private MobilePet mobilePet = null;
    private PetSimulation profile = null;

    private int screenWidth, screenHeight;

    /**
     * Game phase: 0 intro panel, 1 playing, 2 results, 3 paused. tick only simulates in 1, and
     * drawFrame, drawPanel and keyPressed all branch on it.
     */
    private int state = 0;

    /**
     * Vertical start of the sand tiling. tick adds the scroll amount and snaps it back to
     * -sandTileWidth once it reaches 0, so the tiles appear to move down endlessly.
     */
    private int sandOffset = 0;

    /**
     * Per-tick scroll in pixels before the boost multiplier. tick recomputes it every frame from
     * baseSpeed, stumbleTimer and how high the horse rides on screen.
     */
    private int speed = 0;
    /**
     * Also the divisor for distance, so scrolling at baseSpeed adds 1m per distance interval.
     */
    private int baseSpeed = 4;

    // define size of world (50px wider than screen on each side)
    public static final int worldWidth = GameUtil.screenWidth + 100;

    // define camera position coordinates in world
    private int cameraX, cameraY;

    /**
     * Stun countdown set by stumble(). While above 0 it lowers speed by stumbleTimer/7, skips collision
     * checks, and makes the horse blink.
     */
    private int stumbleTimer = 0;

    //Horse vars
    private int horseX = 10;
    /**
     * horseX is a world x clamped to [0, worldWidth - horseWidth]. tick clamps horseY to [20,
     * screenHeight - horseHeight - 15] after applying jump bob and steering.
     */
    private int horseY = 10;

    /**
     * Steering velocity in pixels per tick, set to ±4 by keyPressed and cleared by keyReleased.
     * drawFrame also compares steerX with ±4 to choose the left or right sprite strip.
     */
    private int steerX = 0;
    private int steerY = 0;

    /**
     * Horse position on screen, derived each tick as camera offset plus world position.
     */
    private int horseScreenX = 0, horseScreenY = 0;
 
    /**
     * Each horse image is a horizontal strip of horseFrames equal frames; drawing clips to one
     * frame of it.
     */
    private Image horseImage;
    private Image horseLeftImage;
    private Image horseRightImage;
    
    /**
     * Frame size of the left/right strips. horseWidth and horseHeight come from the forward strip
     * and also size the collision box.
     */
    private int horseFrameWidth = 0, horseFrameHeight = 0;

    private int horseWidth = 0;
    private int horseHeight = 0;

    private int horseFrames = 9;
    private int horseFrame = 0;

    /**
     * Frame index used while jumping. Nothing in this class assigns it after initialization, so a
     * jump draws frame 0 of the strip.
     */
    private int airFrame = 0;
    /**
     * Remaining jump ticks: keyPressed sets it to jumpLength and tick counts it down, rising for
     * the first half and falling for the second. While it is nonzero, steering is blocked and
     * obstacles and vultures are not recycled.
     */
    private int jumpFrames = 0;

    /**
     * jumpLength >> 1 splits the jump. With 14, the horse rises 1px for 7 ticks and falls 1px for
     * 7 ticks, ending at its take-off height.
     */
    private int jumpLength = 14;

    //Shadow vars
    private int shadowX;
    /**
     * shadowY only follows the horse while jumpFrames is 0, so during a jump the shadow stays on
     * the ground while the horse rises.
     */
    private int shadowY;
    private int shadowFrames = 2;
    /**
     * Column of the two-frame shadow strip: 0 on the ground, 1 while airborne.
     */
    private int shadowColumn = 0;
    private int shadowFrameWidth = 0, shadowHeight = 0;
    private Image shadowImage;
    private Image sandImage;
    private int sandTileWidth = 0;

    /**
     * Set by onStop when it pauses. Cleared on resume, reset and image loading.
     */
    private boolean wasPaused = false;
    
    /**
     * State restored when KEY_NUM5 leaves the pause. onStop only pauses from state 1, so this is 1
     * whenever it is used.
     */
    private int previousState = state;

    //Object vars
    private int objectTotal = 18;
    /**
     * Sizes objectImages and bounds the random type in respawnObject. The jumpable switch there
     * covers types 0 to 6.
     */
    private int objectTypeCount = 7;
    private Image objectImages[] = new Image[objectTypeCount];

    //Object property array
    private int OBJ_X = 0;
    /**
     * Column indices into each objects row: x, y, type, jumpable flag (1 or 0), width, height and
     * a unique id.
     */
    private int OBJ_Y = 1;
    private int OBJ_TYPE = 2;
    private int OBJ_JUMPABLE = 3;
    private int OBJ_W = 4;
    private int OBJ_H = 5;
    private int OBJ_ID = 6;

    /**
     * Increases with each respawn. Popups carry this id, so the same obstacle yields no second
     * popup while an earlier one for it is still listed.
     */
    private int nextObjectId = 0;

    /**
     * One row per obstacle. reset reallocates it with objectTotal rows, which depends on the
     * profile's items.
     */
    private int[][] objects = new int[objectTotal][7];

    //Carrot vars
    private Image carrotImage;
    /**
     * Loaded from the profile in reset and written back when the player leaves. Each use during
     * play starts a 40-tick boost.
     */
    private int carrotCount =  1;
    /**
     * Ticks of double scroll speed. While it is nonzero, vultures cannot cause a stumble and the
     * horse animates every tick. Golden horse shoes pin it at 30.
     */
    private int boostTimer = 0;

    private Image panelImage;
    private Image topBarImage;

    //Result icons
    private Image greenUpImage, greenDownImage, redDownImage, moneyImage;

    // payout variables
    private int distance;
    private int stumbleCount; //payout bonus decreases with stumbles
    /**
     * Computed in drawPanel's results branch, then paid out when the back key is pressed in state
     * 2.
     */
    private int payout;
    /**
     * Becomes true once a finished run's distance exceeds 90. It picks the up/down result icons
     * and is passed to applyRodeoResults.
     */
    private boolean bonusEarned = false;

    /**
     * Meter starting at 100. It drops by 1 every crazinessInterval ticks, rises 3 per jumped
     * obstacle and falls 5 per obstacle hit; the run ends at 0 or below. The HUD bar width is
     * drawn as this value in percent.
     */
    private int craziness = 100;
    private Image progressBarImage, progressFrameImage;

    /**
     * Frames of screen shake after a crash; shakeDir alternates ±1 with the parity of shakeTimer and
     * is 0 again once it runs out.
     */
    private int shakeTimer = 0;
    /**
     * With 10, a crash shakes the view for 10 ticks.
     */
    private int shakeDuration = 10;

    private int shakeDir = 0;
    /**
     * Latest frame counter passed to tick; drawFrame uses its parity for the stumble blink.
     */
    private int frameCount = 0;

    private Image yeehawImage, yahooImage, ouchImage;
    /**
     * Active Popup objects. updateMessages counts their timers down and removes each one when its
     * timer reaches 0.
     */
    private java.util.Vector messages = new java.util.Vector();

    private Image vultureImage;
    private int vultureFrames = 2;

    /**
     * Rows in vultures. Each row holds x, y, width, height, per-tick drift, movement state, id and
     * animation frame at the VULTURE_* indices.
     */
    private int vultureTotal = 1;
    private int VULTURE_X = 0;
    private int VULTURE_Y = 1;
    private int VULTURE_W = 2;
    private int VULTURE_H = 3;
    private int VULTURE_DX = 4;
    private int VULTURE_STATE = 5;
    private int VULTURE_ID = 6;
    private int VULTURE_FRAME = 7;

    private int[][] vultures = new int[vultureTotal][8];
    /**
     * Counter copied into each new vulture's id.
     */
    private int vultureSpawnCount = 0;

    /**
     * Repellent reverses vulture steering, so vultures move away from the horse instead of toward
     * it.
     */
    private boolean hasRepellent = false;
    /**
     * Ticks per craziness point lost: 8 normally and 11 with a membership. A run with no hits or
     * jumps therefore lasts about 800 or 1100 ticks.
     */
    private int crazinessInterval = 8;
    /**
     * Horse shoes give a permanent boost, skip all collision checks and cut the obstacle count to
     * 8.
     */
    private boolean hasHorseShoes = false;

    /**
     * Only stores references and the screen size; images and game state come later from loadImages
     * and reset.
     */
    public RodeoGame(MobilePet midlet, PetSimulation profile, int screenWidth, int screenHeight)
    {
        super(screenWidth, screenHeight);
        // debug text is built but never printed
        new StringBuffer().append("Constructing ").append(this.getClass().getName());

        mobilePet = midlet;
        this.profile = profile;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * Loads every sprite and starts with the medium panel. Must run before reset, which reads
     * image sizes and spawns objects from these images.
     */
    public final void loadImages()
    {
        horseImage = GameUtil.loadImage("/games/rodeo/gallop_forward.png");
        horseLeftImage = GameUtil.loadImage("/games/rodeo/gallop_left.png");
        horseRightImage = GameUtil.loadImage("/games/rodeo/gallop_right.png");
        sandImage = GameUtil.loadImage("/games/sand.png");
        shadowImage = GameUtil.loadImage("/games/rodeo/horse_shadow.png");

        // One image per object type, named by index, so type N in objects is drawn with
        // object_N.png.
        for (int i = 0; i < objectImages.length; i++)
        {
            objectImages[i] = GameUtil.loadImage("/games/rodeo/object_" + i + ".png");
        }

        carrotImage = GameUtil.loadImage("/games/rodeo/carrot.png");
        panelImage = GameUtil.loadImage("/panel_medium.png");

        progressBarImage = GameUtil.loadImage("/games/progress_bar.png");
        progressFrameImage = GameUtil.loadImage("/games/progress_frame.png");

        topBarImage = GameUtil.loadImage("/games/topbar.png");
        yahooImage = GameUtil.loadImage("/games/yahooMsg.png");
        yeehawImage = GameUtil.loadImage("/games/yeehawMsg.png");
        ouchImage = GameUtil.loadImage("/games/ouchMsg.png");
        // icons
        GameUtil.loadImage("/games/red_up.png");
        greenUpImage = GameUtil.loadImage("/games/green_up.png");
        redDownImage = GameUtil.loadImage("/games/red_down.png");
        greenDownImage = GameUtil.loadImage("/games/green_down.png");
        moneyImage = GameUtil.loadImage("/games/money.png");

        vultureImage = GameUtil.loadImage("/games/rodeo/vulture_front.png");

        wasPaused = false;
    }

    /**
     * Drops all images plus the object, vulture and message arrays so they can be collected.
     * Before the next tick or draw, loadImages and then reset must run, because reset reallocates
     * the arrays from the images.
     */
    public final void unloadImages()
    {
        horseImage = null;
        horseLeftImage = null;
        horseRightImage = null;
        sandImage = null;
        shadowImage = null;
        for (int i = 0; i < objectImages.length; i++)
        {
            objectImages[i] = null;
        }
        carrotImage = null;
        panelImage = null;
        progressBarImage = null;
        progressFrameImage = null;
        topBarImage = null;
        yahooImage = null;
        yeehawImage = null;
        ouchImage = null;
        greenUpImage = null;
        redDownImage = null;
        greenDownImage = null;
        moneyImage = null;

        vultureImage = null;
        vultures = null;
        messages = null;
        objects = null;

        wasPaused = false;

        System.gc();
        GameUtil.log("~RodeoGameCanvas purged");
    }

    /**
     * Swaps the panel background by size: 0 smaller, 1 small, 2 medium, 3 large. Any other mode
     * keeps the current image.
     */
    private void setPanelImage(int mode)
    {
        switch (mode)
        {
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
     * Rebuilds a run from the profile's items. Membership slows craziness loss and changes the
     * obstacle count, unless horse shoes have set a smaller one.
     */
    public final void reset()
    {
        // Each flag is recomputed from the profile on every reset, so items gained between runs
        // take effect on the next run.
        if (profile.getItemCountByName("Vulture Repellent") > 0)
        {
            hasRepellent = true;
        }
        else
        {
            hasRepellent = false;
        }
        if (profile.getItemCountByName("Golden Horse Shoes") > 0)
        {
            hasHorseShoes = true;
            objectTotal = 8;
        }
        else
        {
            hasHorseShoes = false;
        }
        if (profile.getItemCountByName("Rodeo Membership") > 0)
        {
            crazinessInterval = 11;
            if (!hasHorseShoes) objectTotal = 14;
        }
        else
        {
            crazinessInterval = 8;
            if (!hasHorseShoes) objectTotal = 18;
        }

        // Arrays are rebuilt only after objectTotal is known, since tick, drawFrame and
        // respawnObject loop to objectTotal rather than to the array length.
        objects = new int[objectTotal][7];
        vultures = new int[vultureTotal][8];
        messages = new java.util.Vector();

        // -50 centres the world, which is 100px wider per its definition, on the screen until the
        // first tick recomputes the camera.
        cameraX = -50;
        cameraY = 0;

        // Sand tiles are stepped by this width in both directions. Starting the offset one tile up
        // keeps the top row covered.
        sandTileWidth = sandImage.getWidth();
        sandOffset = -sandTileWidth;

        // The forward strip holds horseFrames frames, so one frame is the strip width divided by
        // that count.
        horseWidth = horseImage.getWidth() / horseFrames;
        horseHeight = horseImage.getHeight();

        // Starts the horse centred horizontally in the world.
        horseX = (worldWidth - horseWidth) / 2;

        // The first tick clamps this to screenHeight - horseHeight - 15, so the horse moves 5px up
        // when play starts.
        horseY = screenHeight - 10 - horseHeight;
        horseScreenX = cameraX + horseX;
        horseScreenY = cameraY + horseY;

        horseFrame = 0;
        horseFrameWidth = horseLeftImage.getWidth() / horseFrames;
        horseFrameHeight = horseLeftImage.getHeight();

        shadowX = horseX;
        shadowY = horseY + 5;
        shadowHeight = shadowImage.getHeight();
        shadowFrameWidth = shadowImage.getWidth() / shadowFrames;
        shadowColumn = 0;

        state = 0;

        speed = baseSpeed;
        distance = 0;
        boostTimer = 0;
        stumbleCount = 0;
        payout = 0;
        bonusEarned = false;

        // Places every obstacle above the screen at a spot that doesn't overlap the others. This
        // relies on the fresh objects array and on loaded objectImages.
        for (int i = 0; i < objectTotal; i++)
        {
            respawnObject(i);
        }

        // Vultures also start above the screen; vultureSpawnCount is zeroed only after this loop.
        for (int i = 0; i < vultureTotal; i++)
        {
            spawnVulture(i);
        }

        // Carrot stock comes from the profile each run. Changes are written back only when the
        // player leaves with select or confirms the results.
        carrotCount = profile.getItemCountByName("carrot");

        craziness = 100;
        stumbleTimer = 0;
        jumpFrames = 0;
        wasPaused = false;
        vultureSpawnCount = 0;
    }

    /**
     * Switches an active run to the pause panel and stops its sound; other states are left as they
     * are. tick does nothing outside state 1, so the run stays frozen until KEY_NUM5 resumes it.
     */
    public final void onStop()
    {
        if (state == 1 && !wasPaused)
        {
            wasPaused = true;
            previousState = state;
            state = 3;
            GameUtil.stopSound();
        }
        System.out.println("stopNotify() called");
    }

    public final void onStart()
    {
        System.out.println("startNotify() called");
    }

    /**
     * Advances one frame of play, in order: jump bob, end check, horizontal steering and camera,
     * vertical steering, speed, stun and shake timers, boost, sand scroll, obstacles, vultures,
     * popups, craziness, distance and horse animation.
     */
    public final void tick(int frameCount)
    {
        int animatePeriod;
        int speedMultiplier = 1;

        this.frameCount = frameCount;

        if (state == 1)
        {
            // Rising half: with jumpLength 14 this covers jumpFrames 14 down to 8. The horse moves
            // up 1px each tick, and the vibration fires on the take-off tick, when jumpFrames
            // becomes 13.
            if (jumpFrames > (jumpLength >> 1))
            {
                jumpFrames--;
                horseY -= 1;
                shadowColumn = 1;
                if (jumpFrames == jumpLength - 1)
                {
                    GameUtil.vibrate(100);
                }
            }
            else if (jumpFrames > 0 && jumpFrames <= (jumpLength >> 1))
            {
                // Falling half: jumpFrames 7 down to 1, moving 1px down each tick, with a
                // vibration on landing when it reaches 1.
                jumpFrames--;
                horseY += 1;
                shadowColumn = 1;
                if (jumpFrames == 1)
                {
                    GameUtil.vibrate(100);
                }
            }
            else
            {
                // On the ground the shadow shows its first column.
                shadowColumn = 0;
            }

            // The end check comes first, but the rest of this tick still runs, so the last frame
            // scrolls and collides once before state 2 stops further ticks.
            if (craziness <= 0)
            {
                state = 2;
                // Results are shown on the medium panel.
                setPanelImage(2);
                GameUtil.stopSound();
                GameUtil.playSound("win");
            }

            // Steering moves the world x by ±4 per tick, then the position is clamped so the horse
            // stays inside the world.
            horseX += steerX;

            if (horseX < 0)
            {
                horseX = 0;
            }
            else if (horseX > worldWidth - horseWidth)
            {
                horseX = worldWidth - horseWidth;
            }

            // Keeps the horse at screen centre, clamped so nothing outside the world shows. For
            // example, with screenWidth 176 and worldWidth 276, horseX 250 gives 88 - 250 = -162,
            // below -100, so the camera stops at -100.
            cameraX = (screenWidth / 2) - horseX;
            if (cameraX > 0)
            {
                cameraX = 0;
            }
            else if (cameraX < -(worldWidth - screenWidth))
            {
                cameraX = -100;
            }

            horseScreenX = cameraX + horseX;

            // Vertical steering changes horseY directly. The clamps keep the horse at least 20px
            // from the top and 15px from the bottom edge.
            horseY += steerY;
            if (horseY > screenHeight - horseHeight - 15)
            {
                horseY = screenHeight - horseHeight - 15;
            }
            if (horseY < 20)
            {
                horseY = 20;
            }

            // cameraY stays 0, so screen y equals horseY.
            horseScreenY = cameraY + horseY;

            // The shadow sits 30px below the horse while it is grounded. During a jump it keeps
            // its last y.
            shadowX = horseScreenX;
            if (jumpFrames == 0)
            {
                shadowY = horseScreenY + 30;
            }

            //speed drops when wandering down field
            int speedModifier = 0;
            // Riding with the horse's top at or above half the screen height plus 20 adds 2 to
            // speed.
            if (horseScreenY <= (screenHeight >> 1) + 20)
            {
                speedModifier = 2;
            }
            // This guard keeps speed from going negative. For example, stumbleTimer 32 gives 32/7 = 4
            // and speed 0 (+2 in the upper half), while stumbleTimer 13 gives 1 and speed 3.
            if ((stumbleTimer / 7) <= baseSpeed + speedModifier)
            {
                speed = (baseSpeed - (stumbleTimer / 7)) + speedModifier;
            }

            // The countdown comes after the speed update. A fresh stumble of 32 therefore costs
            // 32/7 = 4 speed on the next tick, and the penalty shrinks by 1 every 7 ticks.
            // Collision checks stay off until the timer reaches 0.
            if (stumbleTimer > 0)
            {
                stumbleTimer--;
            }

            // Decrementing before the parity test means the tick that reaches 0 clears the offset.
            // Starting at 10 gives 9→-1, 8→+1, … 1→-1, 0→0; drawSand and the obstacle drawing add
            // shakeDir to x.
            if (shakeTimer > 0)
            {
                shakeTimer--;
                if ((shakeTimer & 1) == 1)
                {
                    shakeDir = -1;
                }
                else if (shakeTimer > 0)
                {
                    shakeDir = 1;
                }
                else
                {
                    shakeDir = 0;
                }
            }

            // Horse shoes reset boostTimer to 30 every tick, so double speed never ends. Otherwise
            // a carrot boost counts down.
            if (hasHorseShoes)
            {
                speedMultiplier = 2;
                boostTimer = 30;
            }
            else if (boostTimer > 0)
            {
                speedMultiplier = 2;
                boostTimer--;
            }

            //update map scroll based on speed
            sandOffset += speed * speedMultiplier;
            // Wrap: once the tiling has moved a full tile it restarts one tile up. For example,
            // with a 32px tile, an offset of -8 plus a scroll of 8 reaches 0 and is reset to -32.
            if (sandOffset >= 0)
            {
                sandOffset = -sandTileWidth;
            }

            for (int i = 0; i < objectTotal; i++)
            {
                // Obstacles move down at the same rate as the sand, so they look fixed to the
                // ground.
                objects[i][OBJ_Y] += speed * speedMultiplier;

                // Obstacles past the bottom edge are recycled above the screen, but not mid-jump,
                // so a jumped obstacle keeps its slot until the horse lands.
                if (objects[i][OBJ_Y] > screenHeight && jumpFrames == 0)
                {
                    respawnObject(i);
                }

                // The hit box starts 3px below the horse's top and is 8px shorter, and
                // collidesWithObject then insets it 4px on every side. That call handles jump
                // cheers itself and returns true only for a real hit.
                if (stumbleTimer == 0 && hasHorseShoes == false)
                {
                    if (collidesWithObject(i, horseX, horseY + 3, horseWidth, horseHeight - 8, 4, true))
                    {
                        stumble();
                    }
                }
            }

            for (int i = 0; i < vultureTotal; i++)
            {
                // Vultures fall at the scroll rate plus their drift of 1, so they approach
                // slightly faster than the ground.
                vultures[i][VULTURE_Y] += speed * speedMultiplier + vultures[i][VULTURE_DX];
                // Steering applies only while a vulture is on screen. Without repellent it moves
                // VULTURE_DX toward the horse's x (right when left of it, left otherwise); with
                // repellent it moves away.
                if (vultures[i][VULTURE_Y] <= screenHeight && vultures[i][VULTURE_Y] + vultures[i][VULTURE_H] >= 0)
                {
                    if (vultures[i][VULTURE_X] < horseX && vultures[i][VULTURE_STATE] != 2)
                    {
                        if (hasRepellent == false)
                        {
                            vultures[i][VULTURE_STATE] = 1;
                        }
                        else
                        {
                            vultures[i][VULTURE_STATE] = 0;
                        }
                    }
                    else if (hasRepellent == true)
                    {
                        vultures[i][VULTURE_STATE] = 1;
                    }
                    else
                    {
                        vultures[i][VULTURE_STATE] = 0;
                    }

                    switch (vultures[i][VULTURE_STATE])
                    {
                        case 0:
                            vultures[i][VULTURE_X] -= vultures[i][VULTURE_DX];
                            break;
                        case 1:
                            vultures[i][VULTURE_X] += vultures[i][VULTURE_DX];
                            break;
                        default:
                            break;
                    }
                }

                // With two frames, frame 1 lasts one tick before returning to 0. Frame 0 advances
                // on the next tick whose frameCount is a multiple of 30.
                if (vultures[i][VULTURE_FRAME] == vultureFrames - 1)
                {
                    vultures[i][VULTURE_FRAME] = 0;
                }
                else
                {
                    if (this.frameCount % 30 == 0)
                    {
                        vultures[i][VULTURE_FRAME]++;
                    }
		}

                // Like obstacles, vultures past the bottom respawn above the screen, except during
                // a jump.
                if (vultures[i][VULTURE_Y] > screenHeight && jumpFrames == 0)
                {
                    spawnVulture(i);
                }
                // A vulture hit causes a stumble only while no boost runs. Unlike an obstacle hit,
                // it adds no popup and leaves craziness unchanged.
                if (stumbleTimer == 0 && hasHorseShoes == false)
                {
                    if (collidesWithVulture(i, horseX, horseY + 3, horseWidth, horseHeight - 8, 4))
                    {
                        if (boostTimer == 0) stumble();
                    }
                }
            }

            // Popup timers only age while at least one popup exists.
            if (messages.size() > 0) updateMessages();

            //craziness timer 
            if (frameCount % crazinessInterval == 0)
            {
                craziness--;
            }

            //distance timer 
            int distanceTime  = 2 * baseSpeed;
            // With baseSpeed 4, distance counts every 8 frames normally and every 4 when jumping,
            // boosted, faster than base speed or in the top half of the screen.
            if (jumpFrames > 0 || boostTimer > 0 || speed > baseSpeed || horseY <= (screenHeight >> 1))
            {
                distanceTime  = baseSpeed;
            }

            // A light vibration marks each distance step while the horse is grounded and no shake
            // runs.
            if (jumpFrames == 0 && shakeTimer == 0 && frameCount % distanceTime == 0)
            {
                GameUtil.vibrate(50);
            }
            // speed / baseSpeed is integer division. Speed 4 or 6 adds 1m, speeds 0 to 3 (stunned)
            // add nothing, and the boost multiplier is not counted.
            if (frameCount % distanceTime == 0)
            {
                distance += speed  / baseSpeed;
            }

            //Increment horse frame
            if (horseFrame == horseFrames - 1)
            {
                horseFrame = 0;
            }
            else
            {
                // Frames advance every 2 ticks, every 6 while stunned and every tick while
                // boosted. The boost check comes last, so it wins. At the last frame the strip
                // wraps to 0 on the next tick.
                animatePeriod = 2;
                if (stumbleTimer > 0)
                {
                    animatePeriod = 6;
                }
                if (boostTimer > 0)
                {
                    animatePeriod = 1;
                }
                if (frameCount % animatePeriod == 0)
                {
                    horseFrame++;
                }
            }
        }
    }

    /**
     * Starts a stun of 8 × baseSpeed = 32 ticks, stops the horse, cancels any carrot boost, starts
     * the screen shake and counts the stumble against the payout.
     */
    private void stumble()
    {
        stumbleTimer = 8 * baseSpeed;
        speed = 0;
        boostTimer = 0;
        shakeTimer = shakeDuration;
        stumbleCount++;

    }

    /**
     * Places a vulture at a random x bounded by screenWidth and at a random height above the
     * screen top bounded by screenHeight + 100. It gets a random start frame, a drift of 1, and a
     * width of one frame of the strip.
     */
    private void spawnVulture(int index)
    {
        vultures[index][VULTURE_X] = GameUtil.randomInt(screenWidth);
        vultures[index][VULTURE_Y] = -GameUtil.randomInt(screenHeight + 100);
        vultures[index][VULTURE_W] = (vultureImage.getWidth() / vultureFrames);
        vultures[index][VULTURE_H] = vultureImage.getHeight();
        vultures[index][VULTURE_FRAME] = GameUtil.randomInt(vultureFrames);
        vultures[index][VULTURE_ID] = vultureSpawnCount;
        vultures[index][VULTURE_DX] = 1;
        vultureSpawnCount++;

        System.out.println("bird spawned x:" + vultures[index][VULTURE_X] + " y:" + vultures[index][VULTURE_Y] + " w:" + vultures[index][VULTURE_W]);

    }

    /**
     * Axis-aligned overlap test of the given box, shrunk by edge on every side, against a
     * vulture's box; touching edges count as overlap. For example, a box (100, 203, 30, 32) with
     * edge 4 becomes (104, 207, 22, 24).
     */
    private boolean collidesWithVulture(int index, int x, int y, int w, int h, int edge)
    {
        x += edge;
        y += edge;
        w = w - (2 * edge);
        h = h - (2 * edge);

        if (!(
                (x + w < vultures[index][VULTURE_X]) ||
                (x > vultures[index][VULTURE_X] + vultures[index][VULTURE_W]) ||
                (y + h < vultures[index][VULTURE_Y]) ||
                (y > vultures[index][VULTURE_Y] + vultures[index][VULTURE_H])))
        {
            return true;
        }
        return false;
    }

    /**
     * Gives a slot a new random type, size and id, then retries random positions above the screen
     * until the box overlaps no slot. Finally it sets the jumpable flag from the type.
     */
    private void respawnObject(int index)
    {
        int newX = -1, newY = -1;
        boolean locationAvailable = false;

        objects[index][OBJ_TYPE] = GameUtil.randomInt(objectTypeCount);
        objects[index][OBJ_W] = objectImages[objects[index][OBJ_TYPE]].getWidth();
        objects[index][OBJ_H] = objectImages[objects[index][OBJ_TYPE]].getHeight();
        objects[index][OBJ_ID] = nextObjectId;
        nextObjectId++;

        //REPEAT UNTIL OBJECT IS NON-COLLIDING
        while (locationAvailable == false)
        {
            newX = GameUtil.randomInt(worldWidth);
            newY = -GameUtil.randomInt(screenHeight + 100);
            locationAvailable = true;
            //CHECK OBJECT POSITION IS NOT IN COLLISION WITH EXISTING OBJECTS
            for (int i = 0; i < objectTotal; i++)
            {
                // With dealDamage false this is a pure overlap test, with no popups and no
                // craziness change.
                if (collidesWithObject(i, newX, newY, objects[index][OBJ_W], objects[index][OBJ_H], 0, false))
                {
                    locationAvailable = false;
                }
            }
        }

        objects[index][OBJ_X] = newX;
        objects[index][OBJ_Y] = newY;

        //SET JUMPABLE STATUS BASED ON OBJECT TYPE
        switch (objects[index][OBJ_TYPE])
        {
            // Types 1 and 5 get flag 0, so colliding with them counts as a hit even mid-air.
            case 0:
                objects[index][OBJ_JUMPABLE] = 1;
                break;
            case 1:
                objects[index][OBJ_JUMPABLE] = 0;
                break;
            case 2:
                objects[index][OBJ_JUMPABLE] = 1;
                break;
            case 3:
                objects[index][OBJ_JUMPABLE] = 1;
                break;
            case 4:
                objects[index][OBJ_JUMPABLE] = 1;
                break;
            case 5:
                objects[index][OBJ_JUMPABLE] = 0;
                break;
            case 6:
                objects[index][OBJ_JUMPABLE] = 1;
                break;
        }

        // debug text is built but never printed
        new StringBuffer().append("Respawned object ").append(index).append(" x:").append(objects[index][OBJ_X]).append(", y:").append(objects[index][OBJ_Y]).append(", type:").append(objects[index][OBJ_TYPE]).append(", w:").append(objects[index][OBJ_W]).append(", h:").append(objects[index][OBJ_H]).append(", jumpable:").append(objects[index][OBJ_JUMPABLE]);

    }

    /**
     * Same inset overlap test as collidesWithVulture. With dealDamage true it also applies the
     * outcome: a jumpable obstacle under a jumping horse gives a cheer and returns false; anything
     * else ends the jump, adds an ouch popup, costs 5 craziness and returns true so tick stumbles.
     */
    private boolean collidesWithObject(int index, int x, int y, int w, int h, int edge, boolean dealDamage)
    {
        x += edge;
        y += edge;
        w = w - (2 * edge);
        h = h - (2 * edge);

        if (!(
                (x + w < objects[index][OBJ_X]) ||
                (x > objects[index][OBJ_X] + objects[index][OBJ_W]) ||
                (y + h < objects[index][OBJ_Y]) ||
                (y > objects[index][OBJ_Y] + objects[index][OBJ_H])))
        {

            //jumping over a jumpable object shows a cheer and raises craziness
            if (objects[index][OBJ_JUMPABLE] == 1 && jumpFrames > 0 && dealDamage == true)
            {
                // Popups are matched by obstacle id, so a jump that overlaps the same obstacle
                // over several ticks adds 3 only while no popup for it exists.
                boolean messageExists = false;
                for (int i = 0; i < messages.size(); i++)
                {
                    Popup curMessage = (Popup) messages.elementAt(i);
                    if (curMessage.id == objects[index][OBJ_ID])
                    {
                        messageExists = true;
                    }
                }
                if (messageExists == false)
                {
                    // GameUtil.randomInt(2) picks the cheer kind, 0 or 1, which drawMessages maps to the
                    // yahoo or yeehaw image.
                    Popup message = new Popup(horseX, horseScreenY, GameUtil.randomInt(2), objects[index][OBJ_ID]);
                    messages.addElement(message);
                    craziness += 3;
                }
                return false;
            }

            //if obj is in collision.dealdamage then...
            if (dealDamage == true)
            {
                // Hitting an obstacle cuts the jump short. jumpFrames 0 also lets the shadow
                // follow again and lets off-screen objects respawn.
                jumpFrames = 0;
                boolean messageExists = false;
                for (int i = 0; i < messages.size(); i++)
                {
                    Popup curMessage = (Popup) messages.elementAt(i);
                    if (curMessage.id == objects[index][OBJ_ID])
                    {
                        messageExists = true;
                    }
                }
                if (messageExists == false)
                {
                    System.out.println("creating message for " + objects[index][OBJ_ID]);
                    Popup message = new Popup(horseX, horseScreenY, 2, objects[index][OBJ_ID]);
                    messages.addElement(message);
                    craziness -= 5;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Tiles the sand image over the screen, starting at sandOffset vertically and at cameraX plus
     * shake horizontally. The x start is clamped to 0 or less so no gap shows at the left edge,
     * and tiles wholly left of the screen are skipped.
     */
    private void drawSand(Graphics g)
    {
        int offsetX = 0;

        for (int y = cameraY + sandOffset; y < screenHeight; y += sandTileWidth)
        {
            offsetX = cameraX + shakeDir;
            if (offsetX > 0)
            {
                offsetX = 0;
            }
            for (int x = offsetX; x < screenWidth; x += sandTileWidth)
            {
                if (x + sandTileWidth > 0)
                {
                    g.drawImage(sandImage, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Centres the current panel image and draws the intro text, the results or the pause text,
     * depending on state. Without a panel image the offsets stay at 30 and 20.
     */
    private void drawPanel(Graphics g)
    {
        int bgXOffset = 30;
        int bgYOffset = 20;
        if (panelImage != null)
        {
            bgXOffset = screenWidth - panelImage.getWidth();
            bgXOffset >>= 1;
            bgYOffset = screenHeight - panelImage.getHeight();
            bgYOffset >>= 1;
        }

        if (state == 0)
        {
            if (panelImage != null)
            {
                g.drawImage(panelImage, bgXOffset, bgYOffset, Graphics.TOP | Graphics.LEFT);
                bgYOffset += 15;
                GameUtil.largeFont.drawString(g, "Rowdy Rodeo", (screenWidth - GameUtil.largeFont.stringWidth("Rowdy Rodeo")) / 2, bgYOffset);
                bgYOffset += GameUtil.largeFont.lineHeight + 1;
            }
            
            // The text is wrapped to 20px less than the panel width, and each line is then
            // centred.
            String[] msg = StringUtil.split("\n",
                GameUtil.smallFont.wrapToWidth("Saddle up Partner! Avoid the Vultures and obstacles, press fire to jump over the gates. Use any carrots you have by pressing the right soft key" + "\n" + "Press any key to start",
                panelImage.getWidth() - 20));

            for (int i = 0; i < msg.length; i++)
            {
                GameUtil.smallFont.drawString(g, msg[i], (screenWidth - GameUtil.smallFont.stringWidth(msg[i])) / 2, bgYOffset);
                bgYOffset += GameUtil.smallFont.lineHeight;
            } 
        }
        else if (state == 2)
        {
            //SHOW COUNT, MONEY AND BONUS WON
            int labelX = 0, labelY = bgYOffset, valueX = 0, valueY = bgYOffset;

            // Results are recomputed on every frame drawn in state 2, so payout is ready before
            // the back key pays it out.
            if (distance > 90)
            {
                bonusEarned = true;
            }

            // Example: distance 60 with no stumbles pays 60 + 30 = 90; with 3 stumbles it pays 57,
            // and never less than 0.
            if (stumbleCount > 0)
            {
                payout = Math.max(distance - stumbleCount, 0);
            }
            else
            {
                payout = distance + (distance >> 1);
            }

            if (panelImage != null)
            {
                g.drawImage(panelImage, bgXOffset, bgYOffset, Graphics.TOP | Graphics.LEFT);

                bgXOffset += 30;
                bgYOffset += 8;
                GameUtil.largeFont.drawString(g, "FINISHED!", ((screenWidth - GameUtil.largeFont.stringWidth("FINISHED!")) >> 1), bgYOffset);

                valueX = 60;

                //distance
                labelY = bgYOffset + (GameUtil.largeFont.lineHeight + 3);
                valueY = labelY;
                GameUtil.smallFont.drawString(g, "Distance: ", bgXOffset + labelX, labelY);
                GameUtil.smallFont.drawString(g, distance + "m", bgXOffset + valueX, valueY);

                //money
                labelY += (GameUtil.smallFont.lineHeight + 3);
                valueY = labelY;
                GameUtil.smallFont.drawString(g, GameUtil.earningsLabel, bgXOffset + labelX, labelY);
                g.drawImage(moneyImage, bgXOffset + valueX, valueY - 2, Graphics.TOP | Graphics.LEFT);
                GameUtil.smallFont.drawString(g, "$" + Integer.toString(payout), bgXOffset + valueX + moneyImage.getWidth() + 3, valueY);

                //bonus
                labelY += (GameUtil.smallFont.lineHeight + 3);
                valueY = labelY;
                GameUtil.smallFont.drawString(g, GameUtil.reputationLabel, bgXOffset + labelX, labelY);

                // The next two rows show green up with the bonus and red down without it; the last
                // two rows always show the same icons.
                if (bonusEarned)
                {
                    g.drawImage(greenUpImage, bgXOffset + valueX, valueY, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    g.drawImage(redDownImage, bgXOffset + valueX, valueY, Graphics.TOP | Graphics.LEFT);
                }

                labelY += (GameUtil.smallFont.lineHeight + 3);
                valueY = labelY;
                GameUtil.smallFont.drawString(g, GameUtil.strengthLabel, bgXOffset + labelX, labelY);

                if (bonusEarned)
                {
                    g.drawImage(greenUpImage, bgXOffset + valueX, valueY, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    g.drawImage(redDownImage, bgXOffset + valueX, valueY, Graphics.TOP | Graphics.LEFT);
                }

                labelY += (GameUtil.smallFont.lineHeight + 3);
                valueY = labelY;
                GameUtil.smallFont.drawString(g, GameUtil.wantedLabel, bgXOffset + labelX, labelY);
                g.drawImage(greenUpImage, bgXOffset + valueX, valueY, Graphics.TOP | Graphics.LEFT);

                labelY += (GameUtil.smallFont.lineHeight + 3);
                valueY = labelY;
                GameUtil.smallFont.drawString(g, GameUtil.boredomLabel, bgXOffset + labelX, labelY);
                g.drawImage(greenDownImage, bgXOffset + valueX, valueY, Graphics.TOP | Graphics.LEFT);
            }
        }
        else if (state == 3)
        {
            if (panelImage != null)
            {
                bgYOffset = screenHeight - panelImage.getHeight();
                bgYOffset >>= 1;
                g.drawImage(panelImage, (screenWidth - panelImage.getWidth()) >> 1, bgYOffset, Graphics.TOP | Graphics.LEFT);
                String[] msg = StringUtil.split("\n", GameUtil.smallFont.wrapToWidth(GameUtil.pausedText, panelImage.getWidth() - 20));

                for (int i = 0; i < msg.length; i++)
                {
                    GameUtil.smallFont.drawString(g, msg[i], (screenWidth - GameUtil.smallFont.stringWidth(msg[i])) / 2, bgYOffset);
                    bgYOffset += GameUtil.smallFont.lineHeight;
                }
            }
        }
    }

    /**
     * The message x is in world coordinates, so cameraX is added. The Y offset 15 - timer * 2 grows as the
     * timer counts down, so the text drifts upward.
     */
    private void drawMessages(Graphics g)
    {
        for (int i = 0; i < messages.size(); i++)
        {
            Popup curMessage = (Popup) messages.elementAt(i);
            if (curMessage != null)
            {
                // Kinds 0 and 1 are the two cheers and 2 is the ouch; other kinds draw nothing.
                switch (curMessage.kind)
                {
                    case 0:
                        g.drawImage(yahooImage, curMessage.x + cameraX, curMessage.y - (15 - (curMessage.timer * 2)), Graphics.TOP | Graphics.LEFT);
                        
                        break;
                    case 1:
                        g.drawImage(yeehawImage, curMessage.x + cameraX, curMessage.y - (15 - (curMessage.timer * 2)), Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        g.drawImage(ouchImage, curMessage.x + cameraX, curMessage.y - (15 - (curMessage.timer * 2)), Graphics.TOP | Graphics.LEFT);
                        break;
                }
            }
        }
    }

    private void updateMessages()
    {
        for (int i = 0; i < messages.size(); i++)
        {
            Popup curMessage = (Popup) messages.elementAt(i);
            if (curMessage != null)
            {
                if (curMessage.timer > 0)
                {
                    curMessage.timer--;
                    if (curMessage.timer == 0)
                    {
                        // Stepping i back after the removal keeps the loop from skipping the
                        // element that slides into slot i.
                        messages.removeElementAt(i);
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Draws the sand first, then by state. State 0 draws the intro panel. States 1 and 2 draw
     * shadow, obstacles, horse, obstacles in front of the horse, vultures, popups and the HUD,
     * adding the results panel in state 2. State 3 draws the pause panel.
     */
    public final void drawFrame(Graphics g, int w, int h)
    {
        drawSand(g);

        if (state == 0)
        {
            drawPanel(g);
            GameUtil.drawSoftKeys(g, GameUtil.gameControls, this);
            return;

        }
        else if (state == 1 || state == 2)
        {
            //SHOW SHADOW
            if (state == 1 && shadowImage != null)
            {
                // While steering, the shadow is shifted 6px right.
                int extraX = 0;
                if (steerX != 0) {extraX = 6;} 
                // Clipping to one frame and shifting the strip left by shadowColumn frame widths
                // shows only that column.
                g.setClip(shadowX + extraX, shadowY, shadowFrameWidth, shadowHeight);
                g.drawImage(shadowImage, shadowX - (shadowColumn * shadowFrameWidth) + extraX, shadowY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, screenWidth, screenHeight);
            }

            //Draw all visible objects
            int sourceX;
            int objectType;

            // The first pass draws every obstacle overlapping the screen, behind the horse.
            for (int i = 0; i < objectTotal; i++)
            {
                if (objects[i][OBJ_Y] <= screenHeight && objects[i][OBJ_Y] + objects[i][OBJ_H] >= 0)
                {
                    objectType = objects[i][OBJ_TYPE];
                    g.drawImage(objectImages[objectType], objects[i][OBJ_X] + cameraX + shakeDir, objects[i][OBJ_Y] + cameraY, Graphics.TOP | Graphics.LEFT);
                }
            }

            //Draw correct horse frame
            if (state == 1)
            {
                if (jumpFrames > 0) //DRAW HORSE JUMPING
                {
                    if (horseImage != null)
                    {
                        // Skipping odd frames while stunned makes the horse blink.
                        if (!(stumbleTimer > 0 && (frameCount & 1) == 1))
                        {
                            if (steerX == -4)
                            {
                                // Sprite-strip draw: the strip is placed so the wanted frame lands
                                // at horseScreenX, and the clip hides the rest. For example, frame
                                // 3 of width 30 at x 100 draws the strip at 10.
                                sourceX = horseScreenX - (airFrame * horseFrameWidth);
                                g.setClip(horseScreenX, horseScreenY, horseFrameWidth, horseFrameHeight);
                                g.drawImage(horseLeftImage, sourceX, horseScreenY, Graphics.TOP | Graphics.LEFT);
                            }
                            else if (steerX == 4)
                            {
                                sourceX = horseScreenX - (airFrame * horseFrameWidth);
                                g.setClip(horseScreenX, horseScreenY, horseFrameWidth, horseFrameHeight);
                                g.drawImage(horseRightImage, sourceX, horseScreenY, Graphics.TOP | Graphics.LEFT);
                            }
                            else
                            {
                                sourceX = horseScreenX - (airFrame * horseWidth);
                                g.setClip(horseScreenX, horseScreenY, horseWidth, horseHeight);
                                g.drawImage(horseImage, sourceX, horseScreenY, Graphics.TOP | Graphics.LEFT);
                            }
                            //put clip back to normal
                            g.setClip(0, 0, screenWidth, screenHeight);
                        }
                    }
                }
                else //DRAW HORSE NORMALY
                {
                    if (horseImage != null)
                    {
                        if (!(stumbleTimer > 0 && (frameCount & 1) == 1))
                        {
                            if (steerX == -4)
                            {
                                sourceX = horseScreenX - (horseFrame * horseFrameWidth);
                                g.setClip(horseScreenX, horseScreenY, horseFrameWidth, horseFrameHeight);
                                g.drawImage(horseLeftImage, sourceX, horseScreenY, Graphics.TOP | Graphics.LEFT);
                            }
                            else if (steerX == 4)
                            {
                                sourceX = horseScreenX - (horseFrame * horseFrameWidth);
                                g.setClip(horseScreenX, horseScreenY, horseFrameWidth, horseFrameHeight);
                                g.drawImage(horseRightImage, sourceX, horseScreenY, Graphics.TOP | Graphics.LEFT);
                            }
                            else
                            {
                                sourceX = horseScreenX - (horseFrame * horseWidth);
                                g.setClip(horseScreenX, horseScreenY, horseWidth, horseHeight);
                                g.drawImage(horseImage, sourceX, horseScreenY, Graphics.TOP | Graphics.LEFT);
                            }
                            g.setClip(0, 0, screenWidth, screenHeight);
                        }
                    }
                }//END DRAW HORSE NORMALY
            }
            
            // The second pass redraws, over the horse, obstacles whose top lies below the horse's
            // vertical middle, so nearer obstacles cover it. It is skipped during jumps so the
            // airborne horse stays on top.
            for (int i = 0; i < objectTotal; i++)
            {
                if (objects[i][OBJ_Y] <= screenHeight && objects[i][OBJ_Y] > horseY + (horseHeight >> 1) && jumpFrames == 0)
                {
                    g.drawImage(objectImages[objects[i][OBJ_TYPE]], objects[i][OBJ_X] + cameraX + shakeDir, objects[i][OBJ_Y] + cameraY, Graphics.TOP | Graphics.LEFT);
                }
            }
            
            //Draw vultures visible on screen
            for (int i = 0; i < vultureTotal; i++)
            {
                if (vultures[i][VULTURE_Y] <= screenHeight && vultures[i][VULTURE_Y] + vultures[i][VULTURE_H] >= 0)
                {
                    // Same frame clipping as the horse sprites, using the vulture's own frame and
                    // width.
                    g.setClip(vultures[i][VULTURE_X] + cameraX, vultures[i][VULTURE_Y] + cameraY, vultures[i][VULTURE_W], vultures[i][VULTURE_H]);
                    g.drawImage(vultureImage, vultures[i][VULTURE_X] - (vultures[i][VULTURE_FRAME] * vultures[i][VULTURE_W]) + cameraX, vultures[i][VULTURE_Y] + cameraY, Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(0, 0, screenWidth, screenHeight);
            }

            drawMessages(g);

            if (state == 1)
            {
                //draw carrot icon
                g.drawImage(carrotImage, screenWidth - carrotImage.getWidth() - 23, screenHeight - carrotImage.getHeight() - 3, Graphics.TOP | Graphics.LEFT);
                GameUtil.smallFont.drawString(g, "x" + carrotCount, screenWidth - carrotImage.getWidth() - 5, screenHeight - carrotImage.getHeight());

            }

            //draw top bar
            g.drawImage(topBarImage, 0, 0, Graphics.TOP | Graphics.LEFT);

            //draw craziness
            GameUtil.smallFont.drawString(g, "Craziness", 18, 3);
            g.drawImage(progressFrameImage, 75, 1, Graphics.TOP | Graphics.LEFT);
            // Bar width scales with craziness as a percentage: craziness 50 on a 100px bar shows
            // 50px.
            g.setClip(75, 1, progressBarImage.getWidth() * craziness / 100, progressBarImage.getHeight());
            g.drawImage(progressBarImage, 75, 1, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, screenWidth, screenHeight);

            //draw distance
            int hudY = 1;
            hudY += progressFrameImage.getHeight() + 7;

            if (state == 1)
            {
                GameUtil.smallFont.drawString(g, "Distance: " + distance + "m", 75, hudY);
            }

            //draw soft keys
            if (state == 1)
            {
                GameUtil.drawSoftKeys(g, GameUtil.gameControls, this);
            }
            else if (state == 2)
            {
                drawPanel(g);
                GameUtil.drawSoftKeys(g, GameUtil.resultControls, this);
            }
        }
        else if (state == 3)
        {
            drawPanel(g);
            GameUtil.drawSoftKeys(g, GameUtil.gameControls, this);
            return;
        }
    }

    /**
     * Routes keys by state. Select leaves from intro or play, and back uses a carrot in play or
     * collects the results. KEY_NUM5 resumes from pause, any other key starts the run from the
     * intro, and in play the remaining keys steer or jump.
     */
    public final void keyPressed(int keyCode)
    {
        // Key code 0 is ignored.
        if (keyCode == 0)
        {
            return;
        }

        //left soft key leaves the game
        if (GameUtil.isSelectKey(keyCode))
        {
            if (state == 0 || state == 1)
            {
                // Saves the current carrot count before returning to the map, so carrots used this
                // run stay spent.
                profile.setItemCountByName("carrot", carrotCount);
                GameUtil.stopSound();
                stopThread();
                mobilePet.showMap();
            }

            return;
        }
        
        if (GameUtil.isBackKey(keyCode))
        {
            if (state == 1)
            {
                // A carrot can't be used mid-jump; it starts a 40-tick double-speed boost.
                if (carrotCount > 0 && jumpFrames == 0)
                {
                    boostTimer = 40;
                    carrotCount--;
                }
            } 
            else if (state == 2)
            {
                // Pays the payout that drawPanel computed while showing this results screen.
                profile.addMoney(payout);

                // The rodeo amount is a third of the distance, clamped to 0..100. For example, 90m
                // gives 30 and 330m gives 100.
                int amount = distance / 3;
                if (amount > 100)
                {
                    amount = 100;
                }
                if (amount < 0)
                {
                    amount = 0;
                }
                System.out.println("rodeo amount: " + amount);
                profile.applyRodeoResults(amount, bonusEarned);
                profile.setItemCountByName("carrot", carrotCount);
                mobilePet.showMap();
                stopThread();
            }

            return;
        }//END right soft key conditional

        //previousState returning state
        if (state == 3)
        {
            // Only key 5 resumes. Clearing wasPaused lets a later onStop pause again.
            if (keyCode == Canvas.KEY_NUM5)
            {
                state = previousState;
                wasPaused = false;
                GameUtil.playMusic("swgeorgb_short");
                startThread();
                return;
            }
        } //Starttext state
        else if (state == 0)
        {
			// Any key other than select and back starts the run from the intro, with music and the
			// game thread.
			GameUtil.playMusic("swgeorgb_short");
            state = 1;
            setPanelImage(1);
            startThread();
            return;
        }//end state 0

        //=============GAMEPLAY===========================
        if (state == 1)
        {
            // Each direction accepts either a number key or the matching canvas game action.
            int gameAction = getGameAction(keyCode);

            //Steer Right
            if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT)
            {
                // Steering can't begin mid-jump; such a press ends here with no effect.
                if (jumpFrames == 0)
                {
                    steerX = 4;
                    return;
                }
            }//end key	

            //Steer Left
            else if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT)
            {
                if (jumpFrames == 0)
                {
                    steerX = -4;
                    return;
                }
            }//end key			

            //Steer Up
            else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP)
            {
                if (jumpFrames == 0)
                {
                    steerY = -4;
                    return;
                }
            }//end key

            //Steer Down
            else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN)
            {
                if (jumpFrames == 0)
                {
                    steerY = 4;
                    return;
                }
            }//end key	

            //Jump
            else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE)  //fire key is KEY_NUM5 or FIRE
            {
                // A jump needs the horse on the ground with no steering held. Steering presses are
                // then ignored until it lands.
                if (jumpFrames == 0 && steerX == 0 && steerY == 0)
                {
                    jumpFrames = jumpLength;
                }
            }//end key

        }//end state 1

    }

    /**
     * Releasing any left/right key stops horizontal steering, and any up/down key stops vertical
     * steering, in every state. Releasing one of two held keys on an axis stops that whole axis.
     */
    public final void keyReleased(int keyCode)
    {

        int gameAction = getGameAction(keyCode);
        //Steer Left and Right
        if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT
                || keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM6)
        {
            steerX = 0;

        }//end key
        //Steer Up and Down
        else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN
                || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM8)
        {
            steerY = 0;

        }//end key

    }
}
