import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

// The Rowdy Rodeo: ridden from the town map, and its rules driven frame by frame
public class RodeoTest
{
	@BeforeClass
	public static void startAtTheMap() throws Exception
	{
		Phone.startAtTheMap();
	}

	static Object get( Object o, String name ) throws Exception
	{
		Field f = o.getClass().getDeclaredField( name );
		f.setAccessible( true );
		return f.get( o );
	}

	static int num( Object o, String name ) throws Exception
	{
		return ((Integer) get( o, name )).intValue();
	}

	static void waitFor( Object o, String name, int atLeast ) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		while( num( o, name ) < atLeast )
		{
			assertTrue( name + " stuck at " + num( o, name ), System.currentTimeMillis() < end );
			Thread.sleep( 20 );
		}
	}

	@Test
	public void rideToTheResultsAndContinue() throws Exception
	{
		PetSimulation pet = (PetSimulation) get( Phone.midlet(), "gameState" );
		int cash = pet.money, strength = pet.getStrengthPercent( 1000 ), boredom = pet.getBoredomPercent( 1000 );
		Phone.midlet().handleMapChoice( 2 );
		RodeoGameCanvas rodeo = (RodeoGameCanvas) Phone.waitFor( RodeoGameCanvas.class, 10000 );
		Phone.press( Canvas.KEY_NUM1 ); // any key starts
		int x = num( rodeo, "horseWorldX" );
		Phone.hold( Phone.action( Canvas.LEFT ), 300 );
		assertTrue( num( rodeo, "horseWorldX" ) < x );
		waitFor( rodeo, "distance", 3 );
		Field meter = RodeoGameCanvas.class.getDeclaredField( "craziness" );
		meter.setAccessible( true );
		meter.setInt( rodeo, 0 ); // the craziness meter runs out
		waitFor( rodeo, "gameState", 2 );
		Thread.sleep( 300 ); // the result screen is painted
		int distance = num( rodeo, "distance" ), stumbles = num( rodeo, "stumbleCount" );
		Phone.press( Phone.BACK ); // Continue
		Phone.waitFor( MapCanvas.class, 10000 );
		assertEquals( cash + (stumbles > 0 ? Math.max( distance - stumbles, 0 ) : distance * 3 / 2), pet.money );
		assertTrue( pet.getStrengthPercent( 1000 ) < strength ); // a short ride: a loss
		assertTrue( pet.getBoredomPercent( 1000 ) < boredom );
	}

	// A rodeo of its own, off screen: started with a key (its frame loop then stalls, waiting for
	// a paint), its obstacles and vultures sent far off, then driven one frame at a time
	static RodeoGameCanvas ride( String[] items ) throws Exception
	{
		PetSimulation pet = new PetSimulation();
		for( int i = 0; i < items.length; i++ ) pet.buyItem( GameUtil.itemIndex( items[i] ), 0 );
		RodeoGameCanvas r = new RodeoGameCanvas( Phone.midlet(), pet, 240, 320 );
		r.loadImages();
		r.resetGame();
		r.keyPressed( Canvas.KEY_NUM1 );
		Thread.sleep( 200 );
		int[][] objects = (int[][]) get( r, "objects" ), birds = (int[][]) get( r, "birds" );
		for( int i = 0; i < objects.length; i++ ) objects[i][1] = -100000;
		for( int i = 0; i < birds.length; i++ ) birds[i][1] = -100000;
		r.updateFrame( 1 );
		return r;
	}

	// How far the ground scrolls in one frame
	static int scroll( RodeoGameCanvas r ) throws Exception
	{
		int[][] objects = (int[][]) get( r, "objects" );
		int y = objects[1][1];
		r.updateFrame( 1 );
		return objects[1][1] - y;
	}

	// Puts an obstacle over the horse: type 0 is a gate (jumpable), type 1 is not
	static void obstacle( RodeoGameCanvas r, int type, int id ) throws Exception
	{
		int[][] objects = (int[][]) get( r, "objects" );
		objects[0] = new int[] { num( r, "horseWorldX" ) - 10, num( r, "horseWorldY" ) - 20, type, 1 - type, 50, 70, id };
	}

	// How a vulture left of the horse moves sideways in one frame
	static int vultureStep( RodeoGameCanvas r ) throws Exception
	{
		int[][] birds = (int[][]) get( r, "birds" );
		int x = num( r, "horseWorldX" ) - 80;
		birds[0][0] = x;
		birds[0][1] = 100;
		r.updateFrame( 1 );
		return birds[0][0] - x;
	}

	@Test
	public void aCarrotBoostsTheHorseAndTheRestAreSavedBack() throws Exception
	{
		RodeoGameCanvas r = ride( new String[] { "Carrot", "Carrot" } );
		PetSimulation pet = (PetSimulation) get( r, "playerData" );
		assertEquals( 4, scroll( r ) );
		r.keyPressed( Phone.BACK ); // the Carrot soft key
		assertEquals( 8, scroll( r ) );
		r.keyPressed( Phone.SELECT ); // Exit to the map
		assertEquals( 1, pet.getItemCountByName( "Carrot" ) );
		for( int i = 0; i < 40 && Phone.current() instanceof MapCanvas; i++ ) Thread.sleep( 25 );
		Phone.waitFor( MapCanvas.class, 10000 );
	}

	@Test
	public void horseShoesSpeedUpAndRepellentSendsVulturesAway() throws Exception
	{
		RodeoGameCanvas plain = ride( new String[0] );
		assertTrue( ((int[][]) get( plain, "birds" ))[0][2] > 0 ); // the first vultures were spawned
		assertEquals( 4, scroll( plain ) );
		assertEquals( 1, vultureStep( plain ) ); // vultures head for the horse
		RodeoGameCanvas shod = ride( new String[] { "Golden Horse Shoes" } );
		assertEquals( 8, scroll( shod ) );
		obstacle( shod, 1, 1000 );
		shod.updateFrame( 1 );
		assertEquals( 0, num( shod, "stumbleCount" ) ); // and never stumbles
		assertEquals( -1, vultureStep( ride( new String[] { "Vulture Repellent" } ) ) );
	}

	@Test
	public void jumpingGatesRaisesTheMeterCrashingLowersIt() throws Exception
	{
		RodeoGameCanvas r = ride( new String[0] );
		int craziness = num( r, "craziness" );
		r.keyPressed( Canvas.KEY_NUM5 ); // jump
		obstacle( r, 0, 1000 );
		r.updateFrame( 1 );
		r.updateFrame( 1 ); // still over the same gate: it counts once
		assertEquals( craziness + 3, num( r, "craziness" ) );
		assertEquals( 0, num( r, "stumbleCount" ) );
		obstacle( r, 1, 1001 ); // no jumping this one
		r.updateFrame( 1 );
		assertEquals( craziness + 3 - 5, num( r, "craziness" ) );
		assertEquals( 1, num( r, "stumbleCount" ) ); // a stumble, taken off the earnings
		assertEquals( 0, num( r, "scrollSpeed" ) );
	}
}
