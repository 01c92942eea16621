/*
 * Runs a scrolling top-down town map in which the player walks a 405x320 map of sand, path tiles,
 * buildings and scenery, and standing at a building's door shows a description panel. The select
 * key then opens that building's scene, unless an opening-hours or train-schedule popup
 * intervenes. tick updates the shared state: it moves the player, recentres the camera, refreshes
 * the clock and train state, detects the door, rebuilds popup text and collects money bags.
 * drawFrame then paints everything from that state, using mapX/mapY as the map's screen offset.
 * loadImages must run before tick or drawFrame, since building and object sizes and the panel
 * image are only set there.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapCanvas extends GameCanvasBase
{
	/**
	 * The choice the map was last left by (MobilePet.handleMapChoice), 8 when the back key leaves
	 * it; nothing in this class reads it.
	 */
	public int lastMapChoice = 8;
	/**
	 * moveDir is 0 up, 1 right, 2 down, 3 left and also picks the sprite sheet row, and walkFrame
	 * cycles 0 to 3. playerX/playerY are the map position of the sprite's centre, and
	 * playerScreenX/Y are the sprite's top-left on screen. mapX/mapY are the map's screen offset,
	 * which is zero or negative. buildingLocationId is the door the player stands at, or -1.
	 */
	private int walkFrame = 0, moveDir = 0,
			playerX = 0, playerY = 0, playerScreenX = 0, playerScreenY = 0,
			mapX = 0, mapY = 0,
			buildingLocationId = -1;
	/**
	 * isMoving lasts from a direction press to any key release. popupShown marks a modal popup,
	 * for a closed building or a train arrival, that blocks walking and interaction. needsRepaint
	 * is toggled by onStop and key presses but never read when drawing.
	 */
	private boolean isMoving = false, popupShown = false, needsRepaint = false;
	private Image sandTile, panelImage, topBar, moneyIcon,
			mesh, exitSign, saddleSign, moneyBag;
	private String timeString = "", moneyString = "";
	/**
	 * meshTileSize is the step between the mesh tiles drawn behind a popup; minute and hour are
	 * cached by updateClock and read later by interact.
	 */
	private int meshTileSize = 64, canvasWidth, canvasHeight, minute, hour;
	private String nextTrainTimeString = "";
	private static String boardMessage = "ALL ABOARD!";
	private MobilePet pet = null;
	private PetSimulation simulation = null;
	/**
	 * Indexed by building id 0 to 7 and used as the panel and popup heading.
	 */
	private static final String buildingNames[] = {
		"STORE", "TOWN HALL", "RODEO", "SALOON",
		"STATION", "SHERIFF'S OFFICE", "SADDLE BAG",
		"LEAVE TOWN?"
	};

	/**
	 * Wrapped to the panel width in tick when the player reaches a door, then pre-rendered into
	 * descriptionImage by renderDescription.
	 */
	private static final String buildingText[] = {
		"Buy items in the General Store to help Pedro survive in Dawson's Beak.",
		"Visit the Town Hall to find out how things work in Dawson's Beak.", 
		"Test your skill at the Rodeo and you could win big money!",
		"Feeling Lucky? Try your luck at Hi-Lo in the Saloon.",
		"Rob the Money Train! Fight your way along the train to steal the cash!",
		"The Sheriff's Office will show your details and your wanted status.",
		"Check out your Saddle Bag for all your items.",
		"Wanna leave town? Just make sure ya'll come back now, ya' hear?!"
	};

	/* Messages shown when a building is closed.
	 * Ordered to match building ids: general store 0, townhall 1,
	 * rodeo 2, saloon 3, station 4, sheriffs 5, saddlebag 6 and leave town 7
	 */
	private static final String closedText[] = {
		"","",
		"\"Rodeo is closed.\nOpening times are: 8am to 8pm everyday.\"",
		"\"Casino is closed.\nOpening times are: Mon - Fri 1pm to 11pm, Sat and Sun 9am to 11pm\"",
		"\"A Money Train arrives every 10 minutes and awaits boarding for 5 minutes.",
		"",
		"",
		"",
	};

	// x, y, width, height, fixed panel y (0 = bottom of screen)
	private int 
		buildingLocations[][] = { 
		{ 16, 135, 0, 0, 0 }, // general store
		{ 160, 19, 0, 0, 0 }, // town hall
		{ 302, 23, 0, 0, 0 }, // rodeo
		{ 322, 123, 0, 0, 0 }, // saloon
		{ 0, 21, 0, 0, 0 }, // station
		{ 301, 221, 0, 0, 50 }, // sheriff
		{ 190, 119, 0, 0, 0 }, // saddlebag
		{ 24, 266, 0, 0, 50 }, // leave town
	};

	/**
	 * Both are indexed by building id. descriptionTextY is the y of the first description line in
	 * renderDescription. popupTextYOffsets is added to the y of popup text lines, and the train
	 * popup always uses entry 4.
	 */
	private static final int descriptionTextY[] = { 4, 4, 4, 5, 2, 4, 5, 4 },
			popupTextYOffsets[] = {0, 0, 0, -2, -4, 0, 0, 0};

	// player sprite sheet
	private Image playerSheet, buildingImages[] = new Image[8];

	/**
	 * Static, so shared by every instance; loadImages fills it and unloadImages clears it, and the
	 * fifth value of each mapObjects row indexes it.
	 */
	private static Image objectImages[] = new Image[8];

	/**
	 * Indexed by the third value of each paths entry; each tile is treated as 22 pixels square
	 * when testing visibility.
	 */
	private static Image pathImages[] = new Image[11];

	// left, right, top and bottom insets of each building's collision box
	private static final int buildingCollisionProfiles[][] =
	{
		{ 2, 4, 0, 22 }, // general store
		{ 2, 0, 0, 10 }, // town hall
		{ 0, 0, 0, 15 }, // rodeo
		{ 3, 0, 0, 14 }, // saloon
		{ 0, 0, 0, 27 }, // station
		{ 2, 0, 2, 8 }, // sheriff
		{ 2, 0, 4, 10 }, // saddlebag
		{ 5, 6, 0, 0 }, // leave town
	};

	// door depth on the left, right, top and bottom side of each building
	private int doorCoordinateAdjusters[][] =
	{
		{ 0, 0, 0, 20 },
		{ 0, 0, 0, 17 },
		{ 0, 0, 0, 19 },
		{ 0, 0, 0, 19 },
		{ 0, 0, 0, 30 },
		{ 0, 0, 0, 15 },
		{ 15, 15, 15, 20 },
		{ 0, 0, 0, 0 },
	};

	/*
	 * map objects: x, y, width, height, object image index
	 */
	private int mapObjects[][] = 
	{
		{ 245, 22, 0, 0, 0 },
		{ 90, 136, 0, 0, 0 },
		{ 210, 179, 0, 0, 0 },
		{ 251, 108, 0, 0, 1 },
		{ 128, 266, 0, 0, 1 },
		{ 213, 266, 0, 0, 1 },
		{ 48, 8, 0, 0, 2 },
		{ 389, 44, 0, 0, 3 },
		{ 80, 118, 0, 0, 2 },
		{ 81, 201, 0, 0, 3 },
		{ 195, 220, 0, 0, 2 },
		{ 367, 199, 0, 0, 3 },
		{ 15, 237, 0, 0, 2 },
		{ 107, 264, 0, 0, 3 },
		{ 381, 265, 0, 0, 2 },
		{ 15, 291, 0, 0, 3 },
		{ 264, 287, 0, 0, 2 },
		{ 368, 298, 0, 0, 2 },
		{ 106, 23, 0, 0, 5 },
		{ 118, 23, 0, 0, 5 },
		{ 112, 28, 0, 0, 5 },
		{ 134, 23, 0, 0, 5 },
		{ 146, 23, 0, 0, 5 },
		{ 140, 28, 0, 0, 5 },
		{ 284, 75, 0, 0, 5 },
		{ 128, 123, 0, 0, 5 },
		{ 140, 123, 0, 0, 5 },
		{ 134, 128, 0, 0, 5 },
		{ 8, 206, 0, 0, 5 },
		{ 103, 287, 0, 0, 5 },
		{ 115, 287, 0, 0, 5 },
		{ 109, 292, 0, 0, 5 },
		{ 347, 279, 0, 0, 5 },
		{ 359, 279, 0, 0, 5 },
		{ 353, 284, 0, 0, 5 },
		{ 127, 38, 0, 0, 4 },
		{ 134, 44, 0, 0, 4 },
		{ 121, 46, 0, 0, 4 },
		{ 134, 116, 0, 0, 4 },
		{ 384, 153, 0, 0, 4 },
		{ 376, 159, 0, 0, 4 },
		{ 381, 165, 0, 0, 4 },
		{ 195, 191, 0, 0, 4 },
		{ 319, 204, 0, 0, 4 },
		{ 9, 260, 0, 0, 4 },
		{ 1, 267, 0, 0, 4 },
		{ 15, 267, 0, 0, 4 },
		{ 109, 280, 0, 0, 4 },
		{ 186, 289, 0, 0, 4 },
		{ 178, 296, 0, 0, 4 },
		{ 194, 296, 0, 0, 4 },
		{ 104, 74, 0, 0, 6 },
		{ 239, 66, 0, 0, 6 },
		{ 363, 100, 0, 0, 6 },
		{ 20, 108, 0, 0, 7 },
		{ 362, 100, 0, 0, 6 },
		{ 130, 244, 0, 0, 6 },
	};

	// left, right, top and bottom insets of each map object's collision box
	private static final int objectCollisionProfiles[][] =
	{
		{ 2, 2, 2, 10 },
		{ 2, 2, 2, 10 },
		{ 2, 2, 2, 10 },
		{ 2, 2, 2, 10 },
		{ 2, 2, 2, 0 },
		{ 2, 2, 2, 0 },
		{ 3, 3, 2, 12 },
		{ 3, 3, 2, 12 },
		{ 3, 3, 2, 12 },
		{ 3, 3, 2, 12 },
		{ 3, 3, 2, 12 },
		{ 3, 3, 2, 12 },
		{ 3, 3, 2, 12 },
		{ 3, 3, 2, 12 },
		{ 3, 3, 2, 12 },
		{ 3, 3, 2, 12 },
		{ 3, 3, 2, 12 },
		{ 3, 3, 2, 12 },
		{ 4, 0, 0, 12 },
		{ 4, 0, 0, 12 },
		{ 4, 0, 0, 12 },
		{ 4, 0, 0, 12 },
		{ 4, 0, 0, 12 },
		{ 4, 0, 0, 12 },
		{ 4, 0, 0, 12 },
		{ 4, 0, 0, 12 },
		{ 4, 0, 0, 12 },
		{ 4, 0, 0, 12 },
		{ 4, 0, 0, 12 },
		{ 4, 0, 0, 12 },
		{ 4, 0, 0, 12 },
		{ 4, 0, 0, 12 },
		{ 4, 0, 0, 12 },
		{ 4, 0, 0, 12 },
		{ 4, 0, 0, 12 },
		{ 4, 4, 2, 12 },
		{ 4, 4, 2, 12 },
		{ 4, 4, 2, 12 },
		{ 4, 4, 2, 12 },
		{ 4, 4, 2, 12 },
		{ 4, 4, 2, 12 },
		{ 4, 4, 2, 12 },
		{ 4, 4, 2, 12 },
		{ 4, 4, 2, 12 },
		{ 4, 4, 2, 12 },
		{ 4, 4, 2, 12 },
		{ 4, 4, 2, 12 },
		{ 4, 4, 2, 12 },
		{ 4, 4, 2, 12 },
		{ 4, 4, 2, 12 },
		{ 4, 4, 2, 12 },
		{ 4, 4, 0, 10 },
		{ 4, 4, 0, 10 },
		{ 4, 4, 0, 10 },
		{ 4, 4, 0, 10 },
		{ 4, 4, 0, 10 },
		{ 4, 4, 0, 10 },
	};

	// path tiles: x, y, path image index
	private static final int paths[][] =
	{
		{ 55, 90, 6 }, { 77, 90, 0 }, { 99, 90, 0 }, { 121, 90, 0 }, { 143, 90, 0 }, { 165, 90, 9 },
		{ 187, 90, 10 }, { 209, 90, 0 }, { 231, 90, 9 }, { 253, 90, 0 }, { 275, 90, 0 }, { 297, 90, 9 }, { 319, 90, 0 },
		{ 341, 90, 8 }, { 165, 112, 1 }, { 231, 112, 1 }, { 297, 112, 1 }, { 165, 134, 1 }, { 231, 134, 1 }, { 297, 134, 1 },
		{ 165, 156, 2 }, { 187, 156, 0 }, { 209, 156, 0 }, { 231, 156, 8 }, { 297, 156, 1 }, { 165, 178, 1 }, { 297, 178, 2 },
		{ 319, 178, 0 }, { 341, 178, 8 }, { 33, 200, 6 }, { 55, 200, 4 }, { 165, 200, 1 }, { 275, 200, 5 }, { 297, 200, 8 },
		{ 55, 222, 2 }, { 77, 222, 0 }, { 99, 222, 0 }, { 121, 222, 0 }, { 143, 222, 0 }, { 165, 222, 7 }, { 275, 222, 1 },
		{ 33, 244, 5 }, { 55, 244, 3 }, { 77, 244, 4 }, { 165, 244, 6 }, { 187, 244, 0 }, { 209, 244, 0 }, { 231, 244, 0 },
		{ 253, 244, 0 }, { 275, 244, 7 }, { 275, 266, 1 }, { 33, 288, 6 }, { 55, 288, 3 }, { 77, 288, 8 }, { 275, 288, 6 },
		{ 297, 288, 0 }, { 319, 288, 8 }, { 55, 310, 1 },
	};

	// exit sign: x, y, width, height
	private static final int exitSignRect[] = { 37, 235, 68, 39 };

	// gate fence posts: x, y, width, height
	private static final int fencePoints[][] = { { 40, 268, 1, 1 }, { 102, 268, 1, 1 } };

	/**
	 * interactionRadius is the half-size of the player's collision box, so the box spans centre
	 * minus 9 to centre plus 9 on each axis. The min and max values clamp the player's centre, not
	 * the sprite's corner.
	 */
	private final static int mapWidth = 405,
			mapHeight = 320,
			playerImageWidth = 18,
			playerImageHeight = 19,
			spawnX = 176,
			spawnY = 170,
			interactionRadius = 9,
			minY = 25,
			maxY = 295,
			minX = 24,
			maxX = 381;

	/**
	 * descriptionImage caches description drawn onto descriptionBackground. descriptionClosed and
	 * boardTxt hold the wrapped popup body for a closed building or a train arrival; at most one of
	 * them is non-null.
	 */
	private String[] description = null, descriptionClosed = null, boardTxt = null;
	private Image descriptionImage = null, descriptionBackground = null;
	/**
	 * The saddle sign's map rectangle, used only to skip drawing it when off screen.
	 */
	private static final int saddleX = 190, saddleY = 106, saddleW = 34, saddleH = 13;
	/**
	 * bags counts bags spawned and is never lowered on collection, so one MapCanvas spawns at most
	 * maxBags bags over its lifetime.
	 */
	private int bags = 0, maxBags = 3;
	/**
	 * Train popup states, shared by all instances. IDLE waits for an arrival minute, ALERT means
	 * the arrival popup is showing, and TRAIN means it was dismissed; TRAIN lasts until the next
	 * minute ending in 5.
	 */
	private static int STATE_IDLE = 0, STATE_ALERT = 1, STATE_TRAIN = 2;
	private static int trainState = STATE_IDLE;
	private static String trainMsg = "A Federal Money Train has arrived at the Dawson's Beak Train Station!";
	/**
	 * Each row is x, y and a flag that is 1 while a bag lies there; the constructor builds the
	 * rows afresh, so each instance starts with no bags.
	 */
	private int[][] moneyBagSpots;

	/**
	 * Places the player at the spawn point and computes the camera; no images are loaded here, so
	 * loadImages must follow before tick or drawFrame.
	 */
	public MapCanvas(MobilePet pet, PetSimulation state, int width, int height)
	{
		super(width, height);
		this.pet = pet;
		simulation = state;

		canvasWidth = width;
		canvasHeight = height;
		playerX = spawnX;
		playerY = spawnY;
		updateCamera();

		moneyBagSpots = new int[][] {
			{ 350, 185, 0 },
			{ 135, 75, 0 },
			{ 270, 90, 0 },
			{ 285, 250, 0 },
			{ 155, 230, 0 },
		};
	}

	/**
	 * Puts the player back at the spawn point, stops walking and recomputes the camera.
	 */
	public final void resetPosition()
	{
		playerX = spawnX;
		playerY = spawnY;
		isMoving = false;
		updateCamera();
	}

	/**
	 * Loads every image and copies building and object sizes into the location tables, so the
	 * collision boxes and door zones only take shape after this call. It also refreshes the clock
	 * and cash text and may spawn money bags.
	 */
	public final void loadImages()
	{
		panelImage = GameUtil.loadImage("/panel_smaller.png");
		sandTile = GameUtil.loadImage("/games/sand.png");
		playerSheet = GameUtil.loadImage("/map/pedro_map.png");
		topBar = GameUtil.loadImage("/games/topbar.png");
		moneyIcon = GameUtil.loadImage("/games/money.png");
		descriptionBackground = GameUtil.loadImage("/desc_panel.png");

		for (int i = 0; i < 8; i++)
		{
			buildingImages[i] = GameUtil.loadImage("/map/building"+i+".png");
			// A null building image leaves that building's width and height at 0, shrinking its
			// collision box and door zone to a line at its corner.
			if (buildingImages[i] != null)
			{
				buildingLocations[i][2] = buildingImages[i].getWidth();
				buildingLocations[i][3] = buildingImages[i].getHeight();
			}
		}

		for (int i = 0; i < objectImages.length; i++)
			objectImages[i] = GameUtil.loadImage("/map/object"+i+".png");

		// Object sizes are read without a null check, so every object image that a mapObjects row
		// refers to must load.
		for (int i = 0; i < mapObjects.length; ++i)
		{
			mapObjects[i][2] = objectImages[mapObjects[i][4]].getWidth();
			mapObjects[i][3] = objectImages[mapObjects[i][4]].getHeight();
		}

		for (int i = 0; i < 11; i++)
			pathImages[i] = GameUtil.loadImage("/map/path/path_"+i+".png");

		mesh = GameUtil.loadImage("/map/mesh.png");
		exitSign = GameUtil.loadImage("/map/exit_sign.png");
		saddleSign = GameUtil.loadImage("/map/saddle_sign.png");
		moneyBag = GameUtil.loadImage("/map/money_bag.png");

		popupShown = false;
		needsRepaint = false;
		timeString = updateClock();
		moneyString = Integer.toString(simulation.money);

		spawnMoneyBags();
	}

	/**
	 * Drops all image references so they can be collected; the measured sizes stay in the tables,
	 * and tick or drawFrame must not run again until loadImages.
	 */
	public final void unloadImages()
	{
		moneyIcon = null;
		topBar = null;
		playerSheet = null;
		sandTile = null;
		panelImage = null;
		descriptionBackground = null;

		for (int i = 0; i < 8; i++) buildingImages[i] = null;

		for (int i = 0; i < objectImages.length; i++) objectImages[i] = null;

		for (int i = 0; i < 11; i++) pathImages[i] = null;

		exitSign = null;
		mesh = null;
		saddleSign = null;
		moneyBag = null;

		System.gc();
		GameUtil.log("~MapCanvas purged");
		needsRepaint = false;
	}

	/**
	 * Walks the spots in order and fills an empty spot when GameUtil.randomInt(3) returns at most 1,
	 * stopping once bags reaches maxBags, so earlier spots get the first chance.
	 */
	private void spawnMoneyBags()
	{
		// money bags
		for (int i = 0; i < moneyBagSpots.length; i++)
			if (bags < maxBags && moneyBagSpots[i][2] == 0)
				if (GameUtil.randomInt(3) <= 1)
				{
					moneyBagSpots[i][2] = 1;
					bags++;
				}
	}

	/**
	 * Paints in layers: sand, paths, buildings, objects, then the exit sign and player in depth
	 * order, the saddle sign and the bags. After those it draws either the door panel or a popup,
	 * and finally the softkeys and top bar. Each element is skipped when its rectangle lies wholly
	 * outside the vWidth by vHeight view.
	 */
	public final void drawFrame(Graphics dest, int vWidth, int vHeight)
	{
		int xOffset = mapX, yOffset = mapY;
		// sand background in 128px tiles; skips tiles that are off screen
		for (int y = 0; y < mapHeight; y += 128)
		{
			for (int x = 0; x < mapWidth; x += 128)
			{
				// For example, with mapX -200 and vWidth 176, the tile at x 0 spans -200 to -72
				// and is skipped, while the tile at 128 spans -72 to 56 and is drawn.
				if ((xOffset+x) > vWidth || ((xOffset+x)+128) < 0 ||
				(yOffset+y) > vHeight || ((yOffset+y)+128) < 0)
				{
					continue;
				}
				else
					dest.drawImage(sandTile, xOffset+x, yOffset+y, Graphics.LEFT | Graphics.TOP);
			}
		}

		// draw paths below buildings
		for (int i = 0; i < paths.length; i++)
		{
			int x = xOffset+paths[i][0];
			int y = yOffset+paths[i][1];
			if ((x+22) < 0 || x > vWidth || ((y+22) < 0 || y > vHeight))
				continue;
			else
				dest.drawImage(pathImages[paths[i][2]], x, y, Graphics.LEFT | Graphics.TOP);
		}

		// draw map components
		for (int i = 0; i < 8; i++)
		{
			int x = xOffset+buildingLocations[i][0];
			int y = yOffset+buildingLocations[i][1];

			if (((x + buildingLocations[i][2]) < 0) || x > vWidth || 
				((y + buildingLocations[i][3]) < 0 || y > vHeight))
				continue;
			else
				dest.drawImage(buildingImages[i], x, y, Graphics.LEFT | Graphics.TOP);
		}

		// draw map objects
		for (int i = 0; i < mapObjects.length; i++)
		{
			int x = xOffset+mapObjects[i][0];
			int y = yOffset+mapObjects[i][1];
			if (((x + mapObjects[i][2]) < 0) || x > vWidth || 
				((y + mapObjects[i][3]) < 0 || y > vHeight))
				continue;
			else
				dest.drawImage(objectImages[mapObjects[i][4]], x, y, Graphics.LEFT | Graphics.TOP);
		}

		int pX = xOffset+exitSignRect[0];
		int pY = yOffset+exitSignRect[1];
		// the player is drawn over the exit sign when standing below it
		if (playerScreenY+playerImageHeight >= pY+exitSignRect[3])
		{
			if (((pX + exitSignRect[2]) < 0) || pX > vWidth || ((pY + exitSignRect[3]) < 0 || pY > vHeight))
				;// do nothing
			else
				dest.drawImage(exitSign, pX, pY, Graphics.LEFT | Graphics.TOP);

			// The clip exposes one 18x19 cell. Shifting the sheet left by walkFrame*18 and up by
			// moveDir*19 selects the cell, so walkFrame 2 with moveDir 1 draws the sheet at
			// (screenX-36, screenY-19).
			dest.setClip(playerScreenX, playerScreenY, playerImageWidth, playerImageHeight);

			// draws player variant; frame 3 reuses frame 1
			if (walkFrame == 3)
				dest.drawImage(playerSheet, playerScreenX-playerImageWidth, playerScreenY-moveDir*playerImageHeight, Graphics.LEFT | Graphics.TOP);
			else
				dest.drawImage(playerSheet, playerScreenX-playerImageWidth*walkFrame, playerScreenY-moveDir*playerImageHeight, Graphics.LEFT | Graphics.TOP);

			// restore clip
			dest.setClip(0, 0, vWidth, vHeight);
		}
		else
		{
			dest.setClip(playerScreenX, playerScreenY, playerImageWidth, playerImageHeight);

			// draws player variant; frame 3 reuses frame 1
			if (walkFrame == 3)
				dest.drawImage(playerSheet, playerScreenX-playerImageWidth, playerScreenY-moveDir*playerImageHeight, Graphics.LEFT | Graphics.TOP);
			else
				dest.drawImage(playerSheet, playerScreenX-playerImageWidth*walkFrame, playerScreenY-moveDir*playerImageHeight, Graphics.LEFT | Graphics.TOP);

			// The clip is widened back to the full view so the exit sign and all later layers are
			// not cut to the sprite cell.
			dest.setClip(0, 0, vWidth, vHeight);

			if (((pX + exitSignRect[2]) < 0) || pX > vWidth || ((pY + exitSignRect[3]) < 0 || pY > vHeight))
				;// do nothing
			else
				dest.drawImage(exitSign, pX, pY, Graphics.LEFT | Graphics.TOP);
		}

		pX = xOffset+saddleX;
		pY = yOffset+saddleY;

		if (((pX + saddleW) < 0) || pX > vWidth || ((pY + saddleH) < 0 || pY > vHeight))
			;// do nothing
		else
			dest.drawImage(saddleSign, pX, pY, Graphics.LEFT | Graphics.TOP);

		// draw money bags
		for (int i = 0; i < moneyBagSpots.length; i++)
		{
			if (moneyBagSpots[i][2] == 1)
			{
				pX = xOffset+moneyBagSpots[i][0];
				pY = yOffset+moneyBagSpots[i][1];

				if (((pX + moneyBag.getWidth()) < 0) || pX > vWidth || ((pY + moneyBag.getHeight()) < 0 || pY > vHeight))
					continue; 
				else
					dest.drawImage(moneyBag, pX, pY, Graphics.LEFT | Graphics.TOP);
			}
		}

		// paints building descriptions
		if (!popupShown)
		{
			// The panel is centred horizontally, 5 pixels above the bottom, unless the building's
			// fifth value fixes its y, as the sheriff and leave-town entries do with 50.
			if (buildingLocationId != -1)
			{
				dest.setClip(0, 0, vWidth, vHeight);
				int panelX = (vWidth -panelImage.getWidth()) >> 1;
				int panelY = (vHeight -panelImage.getHeight()) -5;

				// some buildings use a fixed panel position
				if (buildingLocations[buildingLocationId][4] > 0)
					panelY = buildingLocations[buildingLocationId][4];

				dest.drawImage(panelImage, panelX, panelY, Graphics.LEFT | Graphics.TOP);

				// Guards against a frame drawn before tick has rendered the description for a new
				// door.
				if (descriptionImage != null) {
					dest.drawImage(descriptionImage, panelX+14, panelY+14, Graphics.LEFT | Graphics.TOP);
				}

				// building heading
				GameUtil.titleFont.drawString(dest, buildingNames[buildingLocationId], (vWidth -GameUtil.titleFont.stringWidth(buildingNames[buildingLocationId]))  >> 1, panelY-3);

				// draw arrows
				GameUtil.drawArrows(dest, GameUtil.arrowsStyle, this, true);
			}
		}
		else
		{
			// reset clip
			dest.setClip(0, 0, vWidth, vHeight);
			// draw mesh
			int meshX = 0;
			// Covers the whole view with mesh tiles row by row, with meshX starting again at 0 for
			// each row.
			for (int i = 0; i < vHeight; i += meshTileSize)
			{
				if (meshX > 0)
					meshX = 0;
				for (; meshX < vWidth; meshX += meshTileSize)
					if ((meshX+meshTileSize) > 0)
						dest.drawImage(mesh, meshX, i, Graphics.LEFT | Graphics.TOP);
			}

			pX = (vWidth -panelImage.getWidth())>>1;
			pY = (vHeight -panelImage.getHeight())>>1;

			dest.drawImage(panelImage, pX, pY, Graphics.LEFT | Graphics.TOP);

			// While trainState is ALERT this shows the train message; otherwise it shows the
			// current building's closed text. Each heading is drawn twice, one pixel right and
			// down first, leaving a shadow under the top copy.
			if (trainState != STATE_IDLE && trainState != STATE_TRAIN) {
				GameUtil.titleFont.drawString(dest, boardMessage, ((vWidth -GameUtil.titleFont.stringWidth(boardMessage))  >> 1)+1, pY-2);
				GameUtil.titleFont.drawString(dest, boardMessage, (vWidth -GameUtil.titleFont.stringWidth(boardMessage))  >> 1, pY-3);

				if (boardTxt != null) {
					for (int i = 0; i < boardTxt.length; i++)
						GameUtil.textFont.drawString(dest, boardTxt[i], pX+15,
						pY+17+(GameUtil.textFont.lineHeight*i)+popupTextYOffsets[4]
					);
				}
			} else {
				// This branch serves popups opened by interact, which only happens at a door, so
				// buildingLocationId is a valid index here.
				GameUtil.titleFont.drawString(dest, buildingNames[buildingLocationId], ((vWidth -GameUtil.titleFont.stringWidth(buildingNames[buildingLocationId]))  >> 1)+1, pY-2);
				GameUtil.titleFont.drawString(dest, buildingNames[buildingLocationId], (vWidth -GameUtil.titleFont.stringWidth(buildingNames[buildingLocationId]))  >> 1, pY-3);

				if (descriptionClosed != null) {
					for (int i = 0; i < descriptionClosed.length; i++)
						GameUtil.textFont.drawString(dest, descriptionClosed[i], pX+15,
						pY+17+(GameUtil.textFont.lineHeight*i)+popupTextYOffsets[buildingLocationId]
					);
				}
			}
		}

		// draw topbar
		dest.setClip(0, 0, vWidth, vHeight);

		// A popup offers only back, which dismisses it; otherwise select enters the building and
		// back opens the sheriff scene.
		if (popupShown)
			GameUtil.drawSoftKeys(dest, GameUtil.softkeysBack, this, true);
		else
			GameUtil.drawSoftKeys(dest, GameUtil.softkeysSelectBack, this, true);

		// The top bar is drawn last so it covers any map content scrolled under it.
		dest.drawImage(topBar, 0, -5, Graphics.LEFT | Graphics.TOP);

		GameUtil.textFont.drawString(dest, "Time "+timeString, 10, 1); // draw time
		// The cash text is right-aligned 3 pixels from the edge, and the icon ends 2 pixels before
		// the text starts.
		dest.drawImage(moneyIcon , (vWidth -moneyIcon .getWidth()) -GameUtil.textFont.stringWidth("Cash $"+moneyString)-5, 1, Graphics.LEFT | Graphics.TOP); // draw money icon
		GameUtil.textFont.drawString(dest, "Cash $"+moneyString, ((vWidth -GameUtil.textFont.stringWidth("Cash $"+moneyString)))-3, 1); // draw money
	}

	/**
	 * Builds the clock text from PetSimulation, and only hour 0 gets a leading zero: hour 0, minute
	 * 7 gives 00:07, and hour 9, minute 5 gives 9:05. It also steps the train state, but only
	 * while no popup is showing. Its exact-minute checks depend on a call falling within that
	 * minute.
	 */
	private String updateClock()
	{
		hour = PetSimulation.getHour();
		String clockText = "";

		if (hour == 0)
		{
			clockText = clockText + "0" + hour + ":";
		}
		else
		{
			clockText = clockText + hour + ":";
		}

		minute = PetSimulation.getMinute();
		if (minute < 10)
		{
			clockText = clockText + "0" + Integer.toString(minute);
		}
		else
		{
			clockText = clockText + Integer.toString(minute);
		}

		// a money train arrives every 10 minutes and leaves 5 minutes later
		if (GameUtil.isTrainAlertsOn())
		{
			if (!popupShown)
			{
				// On minutes divisible by 10, an IDLE state stops walking and opens the arrival
				// popup. On minutes ending in 5, a dismissed TRAIN state returns to IDLE, so each
				// arrival is announced once.
				switch(minute)
				{
					case 0: // arrives
						if (trainState == STATE_IDLE)
						{
							isMoving = false;
							popupShown = true;
							trainState = STATE_ALERT;
						}
						break;
					case 5:
						if (trainState == STATE_TRAIN)
							trainState = STATE_IDLE;
						break;
					case 10: // arrives
						if (trainState == STATE_IDLE)
						{
							isMoving = false;
							popupShown = true;
							trainState = STATE_ALERT;
						}
						break;
					case 15:
						if (trainState == STATE_TRAIN)
							trainState = STATE_IDLE;
						break;
					case 20: // arrives
						if (trainState == STATE_IDLE)
						{
							isMoving = false;
							popupShown = true;
							trainState = STATE_ALERT;
						}
						break;
					case 25:
						if (trainState == STATE_TRAIN)
							trainState = STATE_IDLE;
						break;
					case 30: // arrives
						if (trainState == STATE_IDLE)
						{
							isMoving = false;
							popupShown = true;
							trainState = STATE_ALERT;
						}
						break;
					case 35:
						if (trainState == STATE_TRAIN)
							trainState = STATE_IDLE;
						break;
					case 40: // arrives
						if (trainState == STATE_IDLE)
						{
							isMoving = false;
							popupShown = true;
							trainState = STATE_ALERT;
						}
						break;
					case 45:
						if (trainState == STATE_TRAIN)
							trainState = STATE_IDLE;
						break;
					case 50: // arrives
						if (trainState == STATE_IDLE)
						{
							isMoving = false;
							popupShown = true;
							trainState = STATE_ALERT;
						}
						break;
					case 55:
						if (trainState == STATE_TRAIN)
							trainState = STATE_IDLE;
						break;
					default:
						break;
				}
			}
		}

		return clockText;
	}

	/**
	 * Moves the centre 2 pixels in moveDir unless isBlocked rejects the new spot, then clamps it
	 * to minX..maxX and minY..maxY. walkFrame advances every call, including blocked ones.
	 */
	private void moveAvatar()
	{
		// check for trying to walk through objects
		switch (moveDir)
		{
			case 0:
				if (!isBlocked(playerX, playerY-2))
					playerY -= 2;
				break;
			case 1:
				if (!isBlocked(playerX+2, playerY))
					playerX += 2;
				break;
			case 2:
				if (!isBlocked(playerX, playerY+2))
					playerY += 2;
				break;
			case 3:
				if (!isBlocked(playerX-2, playerY))
					playerX -= 2;
				break;
			default:
				break;
		}

		if (playerY > maxY)
			playerY = maxY;
		if (playerY < minY)
			playerY = minY;
		if (playerX > maxX)
		{
			playerX = maxX;
		}
		if (playerX < minX)
		{
			playerX = minX;
		}
		// Frames run 0, 1, 2, 3 and then back to 0, and drawFrame shows frame 3 with the frame 1
		// image.
		walkFrame++;
		if (walkFrame == 4)
		{
			walkFrame = 0;
		}
	}

	/*
	 * Collision detection. The player's coordinate is the centre of
	 * the sprite, so the interaction radius is added on each side.
	 */

	private boolean isBlocked(int x, int y)
	{
		// check player against big structures
		for (int i = 0; i < 7; ++i)
		{
			// The player's box overlaps the building's box shrunk by its insets. For example, the
			// store blocks when x+9 >= 18 and y-9 <= 135+height-22. The 22-pixel bottom inset lets
			// the player walk over the lower part of the image, where the door lies.
			if ((x+interactionRadius >= (buildingLocations[i][0]+buildingCollisionProfiles[i][0])) && (x-interactionRadius <= ((buildingLocations[i][0]+buildingLocations[i][2])-buildingCollisionProfiles[i][1])) && ((y+interactionRadius >= (buildingLocations[i][1]+buildingCollisionProfiles[i][2])) && (y-interactionRadius <= ((buildingLocations[i][1]+buildingLocations[i][3])-buildingCollisionProfiles[i][3]))))
			{
				return true;
			}
		}

		// checks player against gate fence
		if ((x+6 >= fencePoints[0][0]) && (x-6 <= (fencePoints[0][0]+fencePoints[0][2])) && ((y+3 >= fencePoints[0][1]) && (y-3 <= (fencePoints[0][1]+fencePoints[0][3]))))
			return true;

		if ((x+6 >= fencePoints[1][0]) && (x-6 <= (fencePoints[1][0]+fencePoints[1][2])) && ((y+3 >= fencePoints[1][1]) && (y-3 <= (fencePoints[1][1]+fencePoints[1][3]))))
			return true;

		// check player against map objects
		for (int i = 0; i < mapObjects.length; i++)
			if ((x+interactionRadius >= (mapObjects[i][0]+objectCollisionProfiles[i][0])) && (x-interactionRadius <= ((mapObjects[i][0]+mapObjects[i][2])-objectCollisionProfiles[i][1])) && ((y+interactionRadius >= (mapObjects[i][1]+objectCollisionProfiles[i][2])) && (y-interactionRadius <= ((mapObjects[i][1]+mapObjects[i][3])-objectCollisionProfiles[i][3])))) {
				return true;
			}

		return false;
	}

	/**
	 * Returns the first building whose door zone holds the point, testing the south, north, west
	 * and east faces in that order. If none matches it returns 7 when the point is inside the
	 * leave-town image, or -1. Each zone starts at the collision box edge and extends
	 * doorCoordinateAdjusters pixels outward. Only the saddlebag has zones on sides other than
	 * south.
	 */
	private int findBuildingAt(int x, int y)
	{
		// check player against building doors
		for (int i = 0; i < 7; i++)
		{
			// if door on south face
			if ((doorCoordinateAdjusters[i][3] > 0) && x >= buildingLocations[i][0] && x <= (buildingLocations[i][0]+buildingLocations[i][2]) && y >= buildingLocations[i][1]+buildingLocations[i][3]-buildingCollisionProfiles[i][3] && y <= (buildingLocations[i][1]+buildingLocations[i][3]+doorCoordinateAdjusters[i][3]-buildingCollisionProfiles[i][3]))
			{
				// For example, the store's zone runs from its collision bottom b to b+20, and a
				// player blocked against that edge stops with y at b+10, inside the zone.
				return i; // buildingLocationId of hit
			}
			// if door on north face
			else if ((doorCoordinateAdjusters[i][2] > 0) && x >= buildingLocations[i][0] && x <= (buildingLocations[i][0]+buildingLocations[i][2]) && y >= buildingLocations[i][1]-doorCoordinateAdjusters[i][2]+buildingCollisionProfiles[i][2] && y <= buildingLocations[i][1]+buildingCollisionProfiles[i][2])
			{
				return i; // buildingLocationId of hit
			}
			// if door on west face
			else if ((doorCoordinateAdjusters[i][0] > 0) && x >= buildingLocations[i][0]-doorCoordinateAdjusters[i][0]+buildingCollisionProfiles[i][0] && x <= buildingLocations[i][0]-buildingCollisionProfiles[i][0] && y >= buildingLocations[i][1] && y <= buildingLocations[i][1]+buildingLocations[i][3])
			{
				return i; // buildingLocationId of hit
			}
			// if door on east face
			else if ((doorCoordinateAdjusters[i][1] > 0) && x >= buildingLocations[i][0]+buildingLocations[i][2]-buildingCollisionProfiles[i][1] && x <= buildingLocations[i][0]+buildingLocations[i][2]+doorCoordinateAdjusters[i][1]-buildingCollisionProfiles[i][1] && y >= buildingLocations[i][1] && y <= buildingLocations[i][1]+buildingLocations[i][3])
			{
				return i; // buildingLocationId of hit
			}
		}
		// perform hit check on leave town sign
		if ((x >= buildingLocations[7][0]) && x <= (buildingLocations[7][0]+buildingLocations[7][2]) && y >= buildingLocations[7][1] && y <= (buildingLocations[7][1]+buildingLocations[7][3]))
			return 7;

		return -1;
	}

	/**
	 * The player's box overlaps the bag image shrunk by 2 pixels on each side. A hit clears the
	 * spot, adds 10 to the profile's money and refreshes the cash text at once.
	 */
	private void collectMoneyBag(int i)
	{
		// colision of player with bag
		if (moneyBagSpots[i][2] == 1 && (playerX+interactionRadius >= (moneyBagSpots[i][0]+2)) && (playerX-interactionRadius <= ((moneyBagSpots[i][0]+moneyBag.getWidth())-2)) && ((playerY+interactionRadius >= (moneyBagSpots[i][1]+2)) && (playerY-interactionRadius <= ((moneyBagSpots[i][1]+moneyBag.getHeight())-2))))
		{
			moneyBagSpots[i][2] = 0;
			System.out.println("money before "+simulation.money);
			simulation.addMoney(10);
			moneyString = Integer.toString(simulation.money);
			System.out.println("KERCHING!");
			System.out.println("money after "+simulation.money);
		}
	}

	/*
	 * A camera that follows the player and stops at the map edges,
	 * where the player moves away from the screen centre instead.
	 */

	private void updateCamera()
	{
		mapX = -(playerX-(getWidth()/2));
		mapY = -(playerY-(getHeight()/2));
		playerScreenX = (canvasWidth-playerImageWidth)/2;
		playerScreenY = (canvasHeight-playerImageHeight)/2;

		// if map not crossing left boundary
		if (mapX > 0)
		{
			playerScreenX -=  mapX;
			mapX = 0;
		}
		else if (mapX < -(mapWidth - getWidth()))
		{
			playerScreenX -= (mapX + mapWidth - getWidth());
			mapX = -(mapWidth - getWidth());
		}

		if (mapY > 0)
		{
			playerScreenY -= mapY;
			mapY = 0;
			// This return skips the bottom clamp, so on a screen taller than the map the map stays
			// pinned to the top.
			return;
		}
		if (mapY < -(mapHeight - getHeight()))
		{
			playerScreenY -= (mapY + mapHeight - getHeight());
			mapY = -(mapHeight - getHeight());
		}
	}

	// click interaction
	private void interact()
	{
		if (simulation.getItemCountByName("Town Key") <= 0)
		{
			if (buildingLocationId ==  2) // rodeo
			{
				// non members may only enter during opening times
				if (simulation.getItemCountByName("Rodeo Membership") <= 0 && (hour < 8 || hour >= 20))
				{
					isMoving = false;
					popupShown = true;
					System.out.println("rodeo is closed. Opening time 8am to 8pm for non members");
					closedText[2] = "\"Rodeo is closed.\nOpening times are: 8am to 8pm everyday.\"";
					return;
				}
			}
			else
			{
				if (buildingLocationId ==  4) // station
				{
					int currentMin = minute;
					int nextHour = hour;
					int nextMinute = 0;

					// The boarding windows are minutes 0 to 4, 10 to 14, and so on up to 50 to 54,
					// matching the arrivals that updateClock announces.
					if ((currentMin >= 0 && currentMin < 5) ||
						(currentMin >= 10 && currentMin < 15) ||
						(currentMin >= 20 && currentMin < 25) ||
						(currentMin >= 30 && currentMin < 35) ||
						(currentMin >= 40 && currentMin < 45) ||
						(currentMin >= 50 && currentMin < 55))
					{
						pet.handleMapChoice(buildingLocationId);
						return;
					}

					isMoving = false;
					popupShown = true;

					// The next arrival is the next multiple of ten. From minute 55 it is the
					// following hour at :00, with 23 wrapping to 0, so 14:37 gives 14:40 and 23:57
					// gives 00:00.
					if (currentMin >= 5 && currentMin < 10)
					{
						nextMinute = 10;
					}
					else if (currentMin >= 15 && currentMin < 20) {
						nextMinute = 20;
					}
					else if (currentMin >= 25 && currentMin < 30) {
						nextMinute = 30;
					}
					else if (currentMin >= 35 && currentMin < 40) {
						nextMinute = 40;
					}
					else if (currentMin >= 45 && currentMin < 50) {
						nextMinute = 50;
					}
					else if (currentMin >= 55) {
						if (nextHour == 23)
						{
							nextHour = 0;
						}
						else {
							nextHour = hour+1;
						}
						nextMinute = 0;
					}

					if (nextHour == 0)
					{
						nextTrainTimeString = "0"+nextHour+":";
					}
					else {
						nextTrainTimeString = nextHour + ":";		
					}

					if (nextMinute < 10)
						nextTrainTimeString = nextTrainTimeString + "0"+nextMinute;
					else
						nextTrainTimeString = nextTrainTimeString + Integer.toString(nextMinute);

					// The change is stored in the shared array, and tick wraps this entry into the
					// popup body on its next odd tick.
					closedText[4] = "\"Train arrives every 10 minutes and awaits boarding for 5 minutes. Next Train's at "+nextTrainTimeString+"\"";
					System.out.println("Money Train arrives at the station every 10 minutes. Next train "+nextTrainTimeString);
					return;
				}
				if (buildingLocationId ==  3) // saloon
				{
					// Days 2 to 6 count as weekdays, open from 13:00 to 22:59; the other days
					// follow the weekend hours of 9:00 to 22:59.
					if (PetSimulation.getDayOfWeek() >= 2 && PetSimulation.getDayOfWeek() <= 6) // weekdays
					{
						if (hour < 13 || hour >= 23)
						{
							isMoving = false;
							popupShown = true;
							return;
						}
					}
					else {
						if (PetSimulation.getDayOfWeek() != 1 && PetSimulation.getDayOfWeek() > 7)
						{
							isMoving = false;
							popupShown = true;
							System.out.println("Saloon is closed. Our opening times are: mon - fri 1pm to 11pm, sat and sun 9am to 11pm");
							closedText[3] = "\"Saloon is closed.\nOpening times are: Mon - Fri 1pm to 11pm, Sat and Sun 9am to 11pm\"";
							return;
						}
						// weekend
						if (hour < 9 || hour >= 23)
						{
							isMoving = false;
							popupShown = true;
							return;
						}
					}
				}
			}
		}

		if (buildingLocationId ==  5) // sheriffs
		{
			// The sheriff scene opened from its door runs with menu mode off, unlike the
			// back key, which opens the same scene 5 with menu mode on.
			pet.setNoticeFlag(false);
		}
		pet.handleMapChoice(buildingLocationId);
	}

	public static void playTrackMusic()
	{
		GameUtil.playMusic("8more_mi_short");
	}

	public static void stopMusic()
	{
		GameUtil.stopSound();
	}

	/**
	 * Select and back are handled first and return. Direction game actions or keys 2, 4, 6 and 8
	 * then set moveDir and start walking, and fire acts like select, but none of these act while a
	 * popup shows.
	 */
	public final void keyPressed(int gameKeyCode)
	{
		if (gameKeyCode == 0) return;

		int keyCode = gameKeyCode;
		if (GameUtil.isSelectKey(keyCode)) // select softkey
		{
			if (!popupShown) interact();
			return;
		}
		else if (GameUtil.isBackKey(keyCode)) // back softkey
		{
			if (!popupShown)
			{
				lastMapChoice = 8;
				pet.setNoticeFlag(true);
				pet.handleMapChoice(5);
			}
			else {
				// Dismissing the arrival popup moves the train state to TRAIN, which stops
				// updateClock from announcing it again until the next minute ending in 5.
				if (trainState == STATE_ALERT)
					trainState = STATE_TRAIN;
				popupShown = false;
			}
			return;
		}

		if (needsRepaint)
			needsRepaint = false;

		int gameKeyAction;
		if ((gameKeyAction = getGameAction(keyCode)) == UP || keyCode == KEY_NUM2)
		{
			if (!popupShown)
			{
				moveDir = 0;
				isMoving = true;
			}
		}
		else if (gameKeyAction == RIGHT || keyCode == KEY_NUM6)
		{
			if (!popupShown)
			{
				moveDir = 1;
				isMoving = true;
			}
		}
		else if (gameKeyAction == DOWN || keyCode == KEY_NUM8)
		{
			if (!popupShown)
			{
				moveDir = 2;
				isMoving = true;
			}
		}
		else if (gameKeyAction == LEFT || keyCode == KEY_NUM4)
		{
			if (!popupShown)
			{
				moveDir = 3;
				isMoving = true;
			}
		}
		else if (gameKeyAction == FIRE)
		{
			if (!popupShown) interact();
		}
		else if (keyCode == KEY_STAR) {
			return;
		}
	}

	/**
	 * Releasing any key stops walking, even a key other than the held direction.
	 */
	public final void keyReleased(int keyCode)
	{
		isMoving = false;
	}

	/**
	 * The player moves before the camera updates, so the view follows the new position in the same
	 * tick.
	 */
	public final void tick(int tickCount)
	{
		if (isMoving) moveAvatar();
		updateCamera();

		if (tickCount % 250 == 0)
			timeString = updateClock();

		// Door detection and popup text run only on odd ticks. Description wrapping and
		// pre-rendering happen only when the door changes, because they build a new image.
		if ((tickCount & 1) == 1)
		{
			int hitBuilding;
			if ((hitBuilding = findBuildingAt(playerX, playerY)) != buildingLocationId)
			{
				buildingLocationId = hitBuilding;
				if (hitBuilding != -1)
				{
					description = GameUtil.textFont.wrapText(buildingText[buildingLocationId], panelImage.getWidth()-25);
					descriptionImage = renderDescription(description);
				}
				else {
					description = null;
					descriptionImage = null;
				}
			}
			// popup text
			if (popupShown)
			{
				if (trainState != STATE_IDLE && trainState != STATE_TRAIN)
				{
					boardTxt = GameUtil.textFont.wrapText(trainMsg, panelImage.getWidth()-25);
					descriptionClosed = null;
				}
				else {
					// This rebuilds the popup body every odd tick, so the closed text that
					// interact just wrote appears without any other call.
					descriptionClosed = GameUtil.textFont.wrapText(closedText[buildingLocationId], panelImage.getWidth()-25);
					boardTxt = null;
				}
			}
			else {
				descriptionClosed = null;
				boardTxt = null;
			}
		}

		// Bag pickup is checked every tick against the position after this tick's move.
		for (int i = 0; i < moneyBagSpots.length; i++)
			collectMoneyBag(i);
	}

	/**
	 * Pre-renders the wrapped lines onto a mutable copy of descriptionBackground, so drawFrame
	 * blits one image instead of drawing text each frame. The first line sits at the building's
	 * descriptionTextY value, 5 for the saloon, and each later line one lineHeight lower. tick sets
	 * buildingLocationId before calling this.
	 */
	private Image renderDescription(String[] lines)
	{
		Image mutable = Image.createImage(descriptionBackground.getWidth(), descriptionBackground.getHeight());
		Graphics mutableCanvas = mutable.getGraphics();
		mutableCanvas.drawImage(descriptionBackground, 0, 0, Graphics.LEFT | Graphics.TOP);

		for (int i = 0; i < lines.length; i++)
		{
			GameUtil.textFont.drawString(mutableCanvas, lines[i], 1, (GameUtil.textFont.lineHeight*i)+descriptionTextY[buildingLocationId]);
		}

		return mutable;
	}

	public final void onStart()
	{
		// Re-reads the profile's money so the top bar shows the current amount when the map is
		// shown again.
		moneyString = Integer.toString(simulation.money);
	}

	public final void onStop()
	{
		// Marks the canvas as stopped; the next movement key clears the flag.
		if (!needsRepaint) needsRepaint = true;
	}
}
