import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Iterator;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

// The town map: walking to a door and entering it, then the door rules on a map of the test's own
// (not on screen, so its clock fields stay as set) whose open doors lead the running MIDlet on
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class MapTest
{
	@BeforeClass
	public static void reachTheMap() throws Exception
	{
		Phone.start();
		GameUtil.setTrainAlerts( false ); // no "ALL ABOARD!" popup in the way, whatever the minute
		Phone.throughTheStart();
	}

	@Test
	public void a_walkUpToTheTownHallAndEnter() throws Exception
	{
		MapCanvas map = (MapCanvas) Phone.current();
		DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
		int up = Phone.action( Canvas.UP );
		da.keyPressed( up ); // straight up from the spawn point to the town hall's door
		for( long end = System.currentTimeMillis() + 10000; get( map, "buildingLocationId" ) != 1 && System.currentTimeMillis() < end; )
			Thread.sleep( 20 );
		da.keyReleased( up );
		assertEquals( 1, get( map, "buildingLocationId" ) );
		Phone.press( Phone.SELECT );
		enters( TownHall.class );
		assertEquals( 170, get( map, "playerY" ) ); // back at the spawn point
	}

	@Test
	public void b_sheriffBoardIsLockedFromTheBackKeyOnlyEvenWithTheTownKey() throws Exception
	{
		Phone.press( Phone.BACK );
		NoticeBoard board = (NoticeBoard) Phone.waitFor( NoticeBoard.class, 10000 );
		assertTrue( board.lockedView ); // wanted and stats only
		Phone.midlet().showMap();
		Phone.waitFor( MapCanvas.class, 10000 );

		PetSimulation state = new PetSimulation();
		state.buyItem( GameUtil.itemIndex( "Town Key" ), 0 );
		assertFalse( closed( new MapCanvas( Phone.midlet(), state, 240, 320 ), 5, 3, 0 ) );
		assertFalse( board.lockedView ); // the door opens the full board
		enters( NoticeBoard.class );
	}

	@Test
	public void c_walkingOverAMoneyBagAddsTenDollars() throws Exception
	{
		PetSimulation state = new PetSimulation();
		MapCanvas map = new MapCanvas( Phone.midlet(), state, 240, 320 );
		map.loadImages();
		((int[][]) field( "moneyBagSpots" ).get( map ))[4][2] = 1; // a bag at (155, 230)
		int money = state.money;
		walk( map, Canvas.KEY_NUM4, 4 ); // from the spawn point (176, 170): left, then down over it
		assertEquals( -48, get( map, "mapX" ) ); // the view follows him: -56 at the spawn point
		walk( map, Canvas.KEY_NUM8, 30 );
		assertEquals( money + 10, state.money );
		assertEquals( "" + (money + 10), field( "moneyString" ).get( map ) );
	}

	@Test
	public void d_openingHoursAndNextTrain() throws Exception
	{
		PetSimulation state = new PetSimulation();
		MapCanvas map = new MapCanvas( Phone.midlet(), state, 240, 320 );
		// rodeo: 8am to 8pm, members at any hour
		assertTrue( closed( map, 2, 7, 0 ) );
		assertTrue( closed( map, 2, 20, 0 ) );
		assertFalse( closed( map, 2, 19, 59 ) );
		enters( RodeoGameCanvas.class );
		state.buyItem( GameUtil.itemIndex( "Rodeo Membership" ), 0 );
		assertFalse( closed( map, 2, 22, 0 ) );
		enters( RodeoGameCanvas.class );

		// saloon: Mon - Fri 1pm to 11pm, Sat and Sun 9am to 11pm
		boolean weekday = PetSimulation.getDayOfWeek() >= 2 && PetSimulation.getDayOfWeek() <= 6;
		assertTrue( closed( map, 3, 8, 0 ) );
		assertTrue( closed( map, 3, 23, 0 ) );
		assertEquals( weekday, closed( map, 3, 12, 0 ) );
		if( !weekday ) enters( HiLoCanvas.class );

		// station: boards at minutes 0-4, 10-14, ..., else tells the next train's time
		String[] text = (String[]) field( "closedText" ).get( null );
		assertTrue( closed( map, 4, 14, 37 ) );
		assertTrue( text[4], text[4].endsWith( "Next Train's at 14:40\"" ) );
		assertTrue( closed( map, 4, 9, 5 ) );
		assertTrue( text[4], text[4].endsWith( "Next Train's at 9:10\"" ) );
		assertTrue( closed( map, 4, 23, 57 ) );
		assertTrue( text[4], text[4].endsWith( "Next Train's at 00:00\"" ) );
		assertFalse( closed( map, 4, 9, 54 ) );
		enters( TrainRobberyCanvas.class );
	}

	// A closed door's popup stops the walk: Pedro stays at the door and back closes the popup
	@Test
	public void e_aPopupOpenedWhileWalkingStopsTheWalk() throws Exception
	{
		MapCanvas map = new MapCanvas( Phone.midlet(), new PetSimulation(), 240, 320 );
		map.loadImages();
		java.lang.reflect.Method door = MapCanvas.class.getDeclaredMethod( "findBuildingAt", new Class[] { int.class, int.class } );
		door.setAccessible( true );
		int left = 0, right = 0, bottom = 0;	// the rodeo door's lowest row: one step down leaves it
		for( int y = 0; y < 400; y++ )
			for( int x = 0; x < 480; x++ )
				if( ((Integer) door.invoke( map, new Object[] { new Integer(x), new Integer(y) } )).intValue() == 2 )
				{
					if( y > bottom ) left = x;
					right = x;
					bottom = y;
				}
		field( "playerX" ).setInt( map, (left + right) / 2 );
		field( "playerY" ).setInt( map, bottom );
		map.tick( 1 );
		field( "hour" ).setInt( map, 1 );
		field( "minute" ).setInt( map, 7 );
		map.keyPressed( Canvas.KEY_NUM8 );	// held down, walking away
		map.keyPressed( Phone.SELECT );
		assertEquals( 1, get( map, "popupShown" ) );
		for( int i = 1; i < 20; i++ ) map.tick( i );
		assertEquals( 2, get( map, "buildingLocationId" ) );
		map.keyPressed( Phone.BACK );
		assertEquals( 0, get( map, "popupShown" ) );
		walk( map, Canvas.KEY_NUM8, 4 );
		assertEquals( -1, get( map, "buildingLocationId" ) );
	}

	// Leaving while a frame waits for its paint: the next frame's repaint finds the map hidden,
	// and its frame loop still ends
	@Test
	public void f_leavingBetweenRepaintAndPaintEndsTheMapsFrameLoop() throws Exception
	{
		final Display display = Display.getDisplay( MIDletBridge.getCurrentMIDlet() );
		display.callSerially( new Runnable() { public void run() {	// a slow key handler on the map
			pause();
			Phone.midlet().handleMapChoice( 1 );
			display.callSerially( new Runnable() { public void run() { pause(); } } );
		} } );
		Phone.waitFor( TownHall.class, 10000 );
		Thread.sleep( 300 );
		boolean looping = false;
		for( Iterator it = Thread.getAllStackTraces().values().iterator(); it.hasNext(); )
			looping |= java.util.Arrays.toString( (StackTraceElement[]) it.next() ).indexOf( "GameCanvasBase.run" ) >= 0;
		enters( TownHall.class );
		assertFalse( looping );
	}

	private static void pause()
	{
		try { Thread.sleep( 100 ); } catch( InterruptedException e ) {}
	}

	// Presses select at a door at the given time; true when a "closed" popup shows (back closes it)
	private static boolean closed( MapCanvas map, int door, int hour, int minute ) throws Exception
	{
		field( "buildingLocationId" ).setInt( map, door );
		field( "hour" ).setInt( map, hour );
		field( "minute" ).setInt( map, minute );
		map.keyPressed( Phone.SELECT );
		if( get( map, "popupShown" ) == 0 ) return false;
		map.keyPressed( Phone.BACK );
		assertEquals( 0, get( map, "popupShown" ) );
		return true;
	}

	// The scene opens; back to the map, as the scenes return
	private static void enters( Class scene ) throws Exception
	{
		Phone.waitFor( scene, 10000 );
		Phone.midlet().showMap();
		Phone.waitFor( MapCanvas.class, 10000 );
	}

	private static int ticks = 1;

	private static void walk( MapCanvas map, int key, int steps )
	{
		map.keyPressed( key );
		for( int i = 0; i < steps; i++ ) map.tick( ticks++ );
		map.keyReleased( key );
	}

	private static Field field( String name ) throws Exception
	{
		Field f = MapCanvas.class.getDeclaredField( name );
		f.setAccessible( true );
		return f;
	}

	private static int get( MapCanvas map, String name ) throws Exception
	{
		Object v = field( name ).get( map );
		return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Integer) v).intValue();
	}
}
