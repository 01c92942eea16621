/*
 * Holds the game's shared static state and the helpers every screen uses: screen size, fonts,
 * soft-key and overlay drawing, sound, vibration, settings and the item catalogue. initDisplay
 * stores the Display and measures a full-screen canvas. initState builds the fonts, loads the
 * overlay, creates both sound players, applies the stored volume and fills the catalogue. Soft-key
 * and overlay drawing read textFont, so initState must run before any of it. Sound calls before
 * initState do nothing, because play and resetVolumeLevel check for null players, and vibrate does
 * nothing until initDisplay has stored a Display.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Shared state of the game: display, fonts, labels, keys, sound, settings and the item catalogue
public final class GameUtil
{
	/**
	 * Stays null until initDisplay runs; vibrate checks it before calling.
	 */
	public static Display		display			= null;
	/**
	 * These defaults hold only until initDisplay replaces them with the measured full-screen size.
	 */
	public static int			screenWidth		= 240;
	public static int			screenHeight	= 320;
	public static boolean		gcEnabled		= true;
	public static boolean		debugMode		= false;

	// Fonts
	public static TextFont		smallFont		= null;
	public static TextFont		textFont		= null;
	public static TextFont		largeFont		= null;
	public static TextFont		titleFont		= null;

	// Soft key labels
	public static final String	exitLabel		= "Exit";
	public static final String	continueLabel	= "Continue";
	public static final String	backLabel		= "Town";
	public static final String	selectLabel		= "Select";
	public static final String	okLabel			= "OK";
	public static final String	yesLabel		= "Yes";
	public static final String	noLabel			= "No";
	public static final String	useLabel		= "Use";
	public static final String	wakeLabel		= "Wake";
	public static final String	toggleLabel		= "Toggle";
	public static final String	scrollLabel		= "Scroll";
	public static final String	buyLabel		= "Buy";
	public static final String	confirmLabel	= "Confirm";
	public static final String	cancelLabel		= "Cancel";

	// Soft key pairs: { left, right }
	public static final String[] softkeysSelectBack	= { selectLabel, "Sheriff" };
	public static final String[] softkeysBack		= { "", "Back" };
	public static final String[] selectTownKeys		= { selectLabel, backLabel };
	public static final String[] gameControls		= { exitLabel, "" };	// the right key is marked by the HUD's carrot icon and count
	public static final String[] resultControls		= { exitLabel, continueLabel };

	// Result rows: loot, then the stats a game changes
	public static final String	lootLabel			= "Loot:";
	public static final String	strengthLabel		= "Strength:";
	public static final String	reputationLabel		= "Reputation:";
	public static final String	marksmanshipLabel	= "Marksmanship:";
	public static final String	wantedLabel			= "Wanted:";
	public static final String	boredomLabel		= "Boredom:";
	public static final String	earningsLabel		= "Earnings:";
	public static final String	pausedText			= "GAME PAUSED\nPress 5 to continue.";

	// Bar behind the soft keys, and the colour of the door panel's arrows
	public static Image			overlayImage	= null;
	/**
	 * Packed as 0x00RRGGBB, the form Graphics.setColor takes.
	 */
	public static int			arrowsStyle		= 0x00FFE080;

	// Item catalogue, 40 slots
	public static Vector		items			= new Vector();

	/**
	 * One generator shared by all randomInt calls.
	 */
	private static Random		random			= new Random();
	/**
	 * Two separate players let stopSound stop the music while the effect player is left alone.
	 * Both stay null until initState creates them.
	 */
	private static SoundManager	musicPlayer		= null;
	private static SoundManager	effectPlayer	= null;
	/**
	 * Starts at 80 and is pushed to the players once they exist. Any value of 0 or below counts as
	 * sound off in isVolumeEnabled.
	 */
	private static int			volume			= 80;
	private static boolean		vibrationOn		= true;
	private static boolean		trainAlerts		= true;

	// Keeps the display and reads the full-screen size
	public static void initDisplay( Display d )
	{
		display = d;
		// A throwaway canvas is used only to read the full-screen size; with full-screen mode set
		// first, the size read is that of a full-screen canvas rather than a normal one.
		Canvas c = new Canvas() { protected void paint( Graphics g ) {} };
		c.setFullScreenMode( true );
		screenWidth = c.getWidth();
		screenHeight = c.getHeight();
	}

	// Fonts, item catalogue, overlay image and sound players
	public static void initState()
	{
		smallFont		= new TextFont( Font.STYLE_PLAIN, Font.SIZE_SMALL, 0x00000000 );
		textFont		= new TextFont( Font.STYLE_PLAIN, Font.SIZE_MEDIUM, 0x00000000 );
		largeFont		= new TextFont( Font.STYLE_BOLD, Font.SIZE_LARGE, 0x00000000 );
		titleFont		= new TextFont( Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0x00000000 );
		// Can be null if loading fails; drawOverlay then draws a plain bar instead.
		overlayImage	= loadImage( "/overlay.png" );
		musicPlayer		= new SoundManager();
		effectPlayer	= new SoundManager();
		// This runs after both players exist, so resetVolumeLevel no longer returns early and
		// applies the stored level and on/off flag to both players.
		setVolume( volume );
		// initItems empties the vector first, so running initState again rebuilds the catalogue
		// instead of adding a second copy.
		initItems();
	}

	public static Image loadImage( String name )
	{
		try
		{
			// Any exception is caught, logged and turned into null, so every caller must handle a
			// null image.
			return Image.createImage( name );
		}
		catch( Exception e )
		{
			log( "Unable to load image " + name );
			return null;
		}
	}

	public static void log( String s )
	{
		System.out.println( s );
	}

	public static void logScene( String s )
	{
		log( "scene: " + s );
	}

	public static void logEvent( String s )
	{
		log( "event: " + s );
	}

	// A number from 0 to n-1
	public static int randomInt( int n )
	{
		// Random.nextInt throws IllegalArgumentException when n is 0 or negative.
		return random.nextInt( n );
	}

	// Keys: select is the left soft key, back the right one
	public static boolean isSelectKey( int keyCode )
	{
		return keyCode == -6;
	}

	public static boolean isBackKey( int keyCode )
	{
		return keyCode == -7;
	}

	// Soft keys, drawn in the corners above the overlay bar
	public static void drawLeftKey( Graphics g, String label, Canvas c )
	{
		drawLeftKey( g, label, c, false );
	}

	public static void drawLeftKey( Graphics g, String label, Canvas c, boolean framed )
	{
		// The left label starts 3 px in; its plate begins 2 px before the text, at x = 1.
		drawKey( g, label, 3, c, framed );
	}

	public static void drawRightKey( Graphics g, String label, Canvas c )
	{
		drawRightKey( g, label, c, false );
	}

	public static void drawRightKey( Graphics g, String label, Canvas c, boolean framed )
	{
		// Right-aligns the label so its text ends 3 px from the edge. For example, a 240 px canvas
		// and a 30 px label give x = 207, and the plate then spans 205 to 238.
		drawKey( g, label, c.getWidth() - 3 - textFont.stringWidth(label), c, framed );
	}

	public static void drawSoftKeys( Graphics g, String[] pair, Canvas c )
	{
		drawSoftKeys( g, pair, c, false );
	}

	public static void drawSoftKeys( Graphics g, String[] pair, Canvas c, boolean framed )
	{
		// pair[0] goes on the left and pair[1] on the right. An empty string draws nothing,
		// because drawKey returns when the width is 0, so softkeysBack shows only "Back".
		drawLeftKey( g, pair[0], c, framed );
		drawRightKey( g, pair[1], c, framed );
	}

	// A label on a dark key plate, so it reads on any background; framed plates get a light edge
	private static void drawKey( Graphics g, String label, int x, Canvas c, boolean framed )
	{
		// Resets the clip to the whole canvas, so a clip left over from earlier drawing cannot cut
		// the key off.
		g.setClip( 0, 0, c.getWidth(), c.getHeight() );
		g.setFont( textFont.font );
		// Places the text one pixel above the bottom row. With a 320 px canvas and a 16 px line, y
		// = 303, and the plate covers rows 303 to 318.
		int y = c.getHeight() - textFont.lineHeight - 1, w = textFont.stringWidth( label );
		// Returns after the clip and font have already been changed, so those changes stay on g.
		if( w == 0 ) return;
		g.setColor( 0x00402010 );
		g.fillRect( x - 2, y, w + 4, textFont.lineHeight );
		if( framed )
		{
			g.setColor( 0x00E8D8B0 );
			// drawRect covers width + 1 by height + 1 pixels, so w + 3 by lineHeight - 1 outlines
			// exactly the area fillRect just filled.
			g.drawRect( x - 2, y, w + 3, textFont.lineHeight - 1 );
		}
		g.setColor( 0x00FFFFFF );
		g.drawString( label, x, y, Graphics.TOP|Graphics.LEFT );
	}

	// The bar behind the soft keys, along the bottom of the screen
	public static void drawOverlay( Graphics g, Image overlay, Canvas c )
	{
		g.setClip( 0, 0, c.getWidth(), c.getHeight() );
		if( overlay != null )
		{
			// Tiles the image from the left across the full width. The last tile can run past the
			// right edge; the clip cuts it there.
			for( int x = 0; x < c.getWidth(); x += overlay.getWidth() )
			{
				g.drawImage( overlay, x, c.getHeight() - overlay.getHeight(), Graphics.TOP|Graphics.LEFT );
			}
		}
		else
		{
			g.setColor( 0x00402010 );
			// The fallback bar is lineHeight + 2 tall and reaches the bottom edge, so it covers
			// the key plates, which sit one pixel above the bottom.
			g.fillRect( 0, c.getHeight() - textFont.lineHeight - 2, c.getWidth(), textFont.lineHeight + 2 );
		}
	}

	// Left and right arrow marks at the sides of the screen, pointing outwards when set
	public static void drawArrows( Graphics g, int color, Canvas c, boolean outwards )
	{
		// For outwards, the tip is at 4 and the base at 12, so each triangle points toward its
		// screen edge. Otherwise the tip and base swap and the triangles point inwards. The right
		// triangle is the left one mirrored through w.
		int y = c.getHeight() >> 1, w = c.getWidth(), tip = outwards ? 4 : 12, base = outwards ? 12 : 4;
		g.setColor( color );
		// Each triangle is 16 px tall (y - 8 to y + 8) and 8 px deep.
		g.fillTriangle( tip, y, base, y - 8, base, y + 8 );
		g.fillTriangle( w - tip, y, w - base, y - 8, w - base, y + 8 );
	}

	// Sound: music loops, effects play once; names are /sounds/<name>.mid or .wav
	public static void playSound( String name )
	{
		play( effectPlayer, name, 1 );
	}

	public static void playMusic( String name )
	{
		play( musicPlayer, name, -1 );
	}

	private static void play( SoundManager player, String name, int loops )
	{
		// Silent both before initState and while the volume is 0 or below.
		if( player == null || !isVolumeEnabled() ) return;
		String res = "/sounds/" + name + ".wav";
		// A .wav resource of the same name is preferred. The .mid fallback is passed on without
		// checking that it exists.
		if( GameUtil.class.getResourceAsStream(res) != null )
		{
			player.play( res, "audio/x-wav", loops );
		}
		else
		{
			player.play( "/sounds/" + name + ".mid", "audio/midi", loops );
		}
	}

	public static void stopSound()
	{
		// Stops only the music; stopAllSounds also stops the effect player.
		if( musicPlayer != null ) musicPlayer.stop();
	}

	public static void stopAllSounds()
	{
		stopSound();
		if( effectPlayer != null ) effectPlayer.stop();
	}

	public static void setVolume( int level )
	{
		// The level is stored even before the players exist; initState applies it to them later.
		volume = level;
		resetVolumeLevel();
	}

	public static int getVolume()
	{
		return volume;
	}

	public static boolean isVolumeEnabled()
	{
		return volume > 0;
	}

	// Applies the volume to the players; with the sound off nothing plays on
	public static void resetVolumeLevel()
	{
		// Checking only musicPlayer is enough, because initState creates both players together.
		if( musicPlayer == null ) return;
		musicPlayer.setVolume( volume );
		effectPlayer.setVolume( volume );
		musicPlayer.volumeEnabled = effectPlayer.volumeEnabled = isVolumeEnabled();
		// Lowering the volume to 0 also stops whatever is playing on both players.
		if( !isVolumeEnabled() ) stopAllSounds();
	}

	// Vibration
	public static void vibrate( int ms )
	{
		if( vibrationOn && display != null ) display.vibrate( ms );
	}

	public static void setVibration( boolean on )
	{
		vibrationOn = on;
	}

	public static boolean isVibrationOn()
	{
		return vibrationOn;
	}

	// Train alerts on the map
	public static void setTrainAlerts( boolean on )
	{
		trainAlerts = on;
	}

	public static boolean isTrainAlertsOn()
	{
		return trainAlerts;
	}

	// Slot of the item with this title, -1 when absent
	public static int itemIndex( String title )
	{
		// Linear search that returns the first matching slot. The padding slots have the title "",
		// so itemIndex("") returns 17, the first padding slot. A null title matches nothing and
		// gives -1.
		for( int i = 0; i < items.size(); i++ )
		{
			if( ((ItemData) items.elementAt(i)).title.equals(title) ) return i;
		}
		return -1;
	}

	// The catalogue. locked: can be bought again and is used up; sold: usable from the saddle bag;
	// featured: on sale in the store. Stats: reputation, boredom, strength, marksmanship, wanted.
	private static void initItems()
	{
		items.removeAllElements();
		// Slot order is the index that itemIndex returns, from Carrot at 0 to Money Bag at 16. For
		// example, Whiskey costs 20 and has reputation 5, boredom -10, strength 0, marksmanship -5
		// and wanted 2.
		addItem( "Carrot", "A crunchy carrot for your horse. Press the right soft key at the Rodeo for a speed boost.", 10, true, false, true, 0, 0, 0, 0, 0 );
		addItem( "Whiskey", "A stiff drink to steady the nerves. Pedro gets a little braver and a lot less bored.", 20, true, true, true, 5, -10, 0, -5, 2 );
		addItem( "Six Shooter", "A handsome set of six shooters for the train: 12 bullets a round, but slow to reload.", 150, false, false, true, 0, 0, 0, 0, 0 );
		addItem( "Big Iron Shotgun", "A mighty shotgun for the train: only 2 shots a round, but a guard goes down in 2 hits.", 300, false, false, true, 0, 0, 0, 0, 0 );
		addItem( "Ammo Belt", "Special ammo for the Big Iron Shotgun: more shells between reloads.", 100, false, false, true, 0, 0, 0, 0, 0 );
		addItem( "Golden Bullets", "Special ammo for the Six Shooter. Guards go down in one shot.", 120, false, false, true, 0, 0, 0, 0, 0 );
		addItem( "Golden Horse Shoes", "Shiny shoes that speed up your horse at the Rodeo.", 200, false, false, true, 0, 0, 0, 0, 0 );
		addItem( "Lucky Charm", "Gives you 3 hints in Hi-Lo Pedro. Feeling lucky?", 80, false, false, true, 0, 0, 0, 0, 0 );
		addItem( "Golden Nugget", "A gleaming nugget that makes the whole town talk. Raises Pedro's reputation as soon as it's bought.", 250, true, false, true, 20, -5, 0, 0, 5 );
		addItem( "Rootin Tootin Chillis", "Hot enough to make a cowboy cry. Builds up Pedro's strength.", 30, true, true, true, 0, -5, 10, 0, 0 );
		addItem( "Fire Water", "Fierce stuff! Sharpens Pedro's aim, but the Sheriff won't like it.", 40, true, true, true, -5, -5, 0, 10, 5 );
		addItem( "Vulture Repellent", "Makes the vultures at the Rodeo fly away from you.", 0, false, false, false, 0, 0, 0, 0, 0 );
		addItem( "Armour", "Enemy bullets can't harm you on the train.", 0, false, false, false, 0, 0, 0, 0, 0 );
		addItem( "Sheriff's Badge", "The train guards won't shoot at a lawman.", 0, false, false, false, 0, 0, 0, 0, 0 );
		addItem( "Rodeo Membership", "The Rodeo is open to you at any time, with the fastest horse.", 0, false, false, false, 0, 0, 0, 0, 0 );
		addItem( "Town Key", "Opens the Station at any time and the Sheriff's whole notice board.", 0, false, false, false, 0, 0, 0, 0, 0 );
		addItem( "Money Bag", "A heavy bag of dollars won in the Saloon. Counting it cheers Pedro up.", 0, true, true, false, 5, -10, 0, 0, 0 );
		// Pads the 17 real items with empty entries up to 40. If 40 or more real items are listed,
		// no padding is added.
		while( items.size() < 40 )
		{
			addItem( "", "", 0, false, false, false, 0, 0, 0, 0, 0 );
		}
	}

	private static void addItem( String title, String desc, int price, boolean locked, boolean sold, boolean featured,
			int reputation, int boredom, int strength, int marksmanship, int wanted )
	{
		ItemData item = new ItemData( title, desc, price, locked, sold, featured );
		// The stats are set after construction, in the same order as addItem's parameters.
		item.setStats( reputation, boredom, strength, marksmanship, wanted );
		items.addElement( item );
	}
}
