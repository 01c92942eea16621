/*
 * Drives the notice board through the Phone harness, reading and writing its private fields by
 * reflection to check the panel scrolling, the stat stars and the wanted poster. Tests run in name
 * order, so only the first finds the board that start-up shows; the others reopen it from the map
 * with open(locked). paintContent is called directly with a Graphics that only records the strings
 * drawn.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The board test runs first (name order): it is the one that sees the start-up board
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class NoticeBoardTest
{
	@BeforeClass
	public static void startUp() throws Exception
	{
		Phone.start();
		Phone.waitFor( IntroCanvas.class, 10000 );
		Phone.press( Phone.SELECT );
		Phone.waitFor( SplashScreen.class, 5000 );
		// No wait for the board here: the first test waits for it with its own timeout.
		Phone.press( Phone.SELECT );
	}

	@Test
	public void boardFromStartUpSlidesToStatsAndBackToMap() throws Exception
	{
		NoticeBoard board = (NoticeBoard) Phone.waitFor( NoticeBoard.class, 10000 );
		assertTrue( ((String) get( board, "newsText" )).startsWith( "Howdy Partner! Welcome to Dawsons Beak!" ) );
		Phone.press( Phone.action( Canvas.RIGHT ) );
		Phone.press( Phone.action( Canvas.RIGHT ) );
		// Panels sit 240 apart, so two presses from the news at 0 end at -480. scrollX is polled
		// rather than targetX, so the slide has finished before the stats are touched.
		waitFor( board, "scrollX", -480 );
		// the stars follow the pet's stats while the panel shows
		set( get( board, "gameState" ), "reputation", 800000 );
		// Polled for up to 3 seconds, because statLevels follows the reputation only on the
		// board's own updates.
		long end = System.currentTimeMillis() + 3000;
		while( ((int[]) get( board, "statLevels" ))[1] != 5 && System.currentTimeMillis() < end ) Thread.sleep( 50 );
		assertEquals( 5, ((int[]) get( board, "statLevels" ))[1] );
		Phone.press( Phone.BACK );
		Phone.waitFor( MapCanvas.class, 10000 );
	}

	@Test
	public void lockedViewStopsAtWantedAndStats() throws Exception
	{
		// Locked, the board opens on the wanted poster at -240, read from scrollX straight away:
		// open() has already slept.
		NoticeBoard board = open( true );
		assertEquals( -240, ((Integer) get( board, "scrollX" )).intValue() );
		int left = Phone.action( Canvas.LEFT ), right = Phone.action( Canvas.RIGHT );
		// Had this left moved to 0, the next right would land on -240, not -480.
		Phone.press( left );		// the news cannot be reached
		Phone.press( right );
		waitFor( board, "targetX", -480 );
		// Had this right moved past -480, the left after it would stop at -480, not -240.
		Phone.press( right );		// the stats panel is the last stop
		Phone.press( left );
		waitFor( board, "targetX", -240 );
		Phone.press( left );
		Phone.press( right );
		waitFor( board, "targetX", -480 );

		// unlocked, the news is the first stop and the stats the last
		board = open( false );
		// Unlocked, the board opens on the news at 0.
		assertEquals( 0, ((Integer) get( board, "targetX" )).intValue() );
		Phone.press( left );
		Phone.press( right );
		waitFor( board, "targetX", -240 );
		Phone.press( right );
		// Two rights from -240: the first reaches -480 and the second must stay there for the left
		// to give -240.
		Phone.press( right );
		Phone.press( left );
		waitFor( board, "targetX", -240 );
	}

	@Test
	public void wantedRankBands() throws Exception
	{
		NoticeBoard board = open( true );
		Object pet = get( board, "gameState" );
		// wanted percent -> rank and reward shown on the poster
		Object[][] bands = {
			{ 0, "Yellow Belly", "$10" }, { 10, "Yellow Belly", "$10" }, { 11, "Thief", "$100" }, { 20, "Thief", "$100" },
			{ 21, "Gringo", "$1000" }, { 30, "Gringo", "$1000" }, { 31, "Outlaw", "$10000" }, { 50, "Outlaw", "$10000" },
			{ 51, "Desperado", "$100000" }, { 70, "Desperado", "$100000" }, { 71, "BANDIT!", "$1000000" }, { 100, "BANDIT!", "$1000000" } };
		// Each percent is written as pct * 10000 + 5000 (30 → 305000) and 100 as 1000000. The
		// bands pair both edges of each rank: 10 and 11, 20 and 21, and so on.
		for( int i = 0; i < bands.length; i++ )
		{
			int pct = ((Integer) bands[i][0]).intValue();
			set( pet, "wanted", pct == 100 ? 1000000 : pct * 10000 + 5000 );
			// A fresh recorder for each band, so strings from an earlier paint cannot satisfy the
			// check.
			Texts g = new Texts();
			board.paintContent( g, 240, 320 );
			assertTrue( pct + "% " + g.texts, g.texts.contains( bands[i][1] ) && g.texts.contains( bands[i][2] ) );
		}
	}

	// Opens the board as the map does: its back key (locked) or the sheriff's door
	private static NoticeBoard open( boolean locked ) throws Exception
	{
		// handleMapChoice is called with the map showing, so a board left open is closed first.
		if( Phone.current() instanceof NoticeBoard ) Phone.press( Phone.BACK );
		Phone.waitFor( MapCanvas.class, 10000 );
		// The flag must be set before the choice, which reads it to pick the locked view.
		Phone.midlet().setNoticeFlag( locked );
		Phone.midlet().handleMapChoice( 5 );
		Phone.waitFor( NoticeBoard.class, 10000 );
		// Lets the board settle on its first panel before callers read scrollX.
		Thread.sleep( 200 );
		return (NoticeBoard) Phone.current();
	}

	/**
	 * Polls every 20 ms for 3 seconds, then asserts, so a miss reports the field name and its last
	 * value.
	 */
	private static void waitFor( Object o, String name, int value ) throws Exception
	{
		long end = System.currentTimeMillis() + 3000;
		while( ((Integer) get( o, name )).intValue() != value && System.currentTimeMillis() < end ) Thread.sleep( 20 );
		assertEquals( name, value, ((Integer) get( o, name )).intValue() );
	}

	private static Object get( Object o, String name ) throws Exception
	{
		// getDeclaredField finds only fields of the object's own class, not of its superclasses.
		Field f = o.getClass().getDeclaredField( name );
		f.setAccessible( true );
		return f.get( o );
	}

	private static void set( Object o, String name, int value ) throws Exception
	{
		Field f = o.getClass().getDeclaredField( name );
		f.setAccessible( true );
		f.setInt( o, value );
	}

	// Graphics that keeps the strings drawn and draws nothing
	private static final class Texts extends Graphics
	{
		final Vector texts = new Vector();

		/**
		 * Only drawString records anything; the other overrides swallow their calls so painting
		 * runs without a screen.
		 */
		public void drawString( String s, int x, int y, int anchor ) { texts.addElement( s ); }
		public void drawImage( Image img, int x, int y, int anchor ) { }
		public void setColor( int rgb ) { }
		public void setFont( Font font ) { }
		public void setClip( int x, int y, int w, int h ) { }
		public void fillRect( int x, int y, int w, int h ) { }
		public void drawRect( int x, int y, int w, int h ) { }
	}
}
