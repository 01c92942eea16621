/*
 * Tests the train robbery two ways: one run through the emulator with real key presses, and levels
 * built off screen whose frames the test steps itself with updateFrame. level() builds a canvas
 * around a fresh pet holding the given items, keeps its loop from running, starts the level and
 * presses 5 to leave the intro. The helpers read and write private fields, walking up the class
 * chain when a field is declared in a parent.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

public class TrainTest
{
	@BeforeClass
	public static void reachTheMap() throws Exception
	{
		Phone.startAtTheMap();
	}

	// The job: board at the station, run to the engine's lever, take the result screens, leave
	@Test
	public void robTheTrainAndLeaveWithTheLoot() throws Exception
	{
		PetSimulation pet = (PetSimulation) get( Phone.midlet(), "gameState" );
		pet.buyItem( GameUtil.itemIndex( "Sheriff's Badge" ), 0 );	// the guards hold fire, so the run is won
		int cash = pet.money, reputation = pet.reputation;
		Phone.midlet().handleMapChoice( 4 );
		TrainRobberyCanvas train = (TrainRobberyCanvas) Phone.waitFor( TrainRobberyCanvas.class, 10000 );
		set( train, "frameDelayMs", 5 );	// the frames run faster, their rules unchanged
		int right = Phone.action( Canvas.RIGHT );
		Phone.press( Canvas.KEY_NUM5 );	// leaves the intro; no gun to choose
		Phone.hold( right, 500 );
		// The camera moves left as Pedro runs right, so after the hold cameraX is below 0.
		int x = train.cameraX;
		assertTrue( "Pedro runs along the roof", x < 0 );

		// Showing another screen hides the canvas; a hold on return that leaves cameraX unchanged
		// proves the game paused.
		GameUtil.display.setCurrent( new Form( "call" ) );	// hidden mid-game: paused
		Phone.waitFor( Form.class, 5000 );
		GameUtil.display.setCurrent( train );
		Phone.waitFor( TrainRobberyCanvas.class, 5000 );
		Phone.hold( right, 300 );
		assertEquals( "paused", x, train.cameraX );
		Phone.press( Canvas.KEY_NUM5 );	// resumes

		// One 90-second limit covers both loops.
		long end = System.currentTimeMillis() + 90000;
		// trainSpeed stays at 6 until the lever is pulled; each hold keeps Pedro running toward
		// it.
		while( train.trainSpeed == 6 && System.currentTimeMillis() < end )	// until the lever is pulled
		{
			Phone.hold( right, 400 );
		}
		while( train.trainSpeed > 0 && System.currentTimeMillis() < end )	// the train brakes
		{
			Thread.sleep( 100 );
		}
		assertEquals( "the train stopped", 0, train.trainSpeed );
		// Gives the result screens time to show before the three BACK presses.
		Thread.sleep( 300 );
		Phone.press( Phone.BACK );	// the banner
		Phone.press( Phone.BACK );	// "YOU DID IT, PARTNER!"
		Phone.press( Phone.BACK );	// loot and stat arrows: leave
		Phone.waitFor( MapCanvas.class, 10000 );
		assertTrue( "loot paid: " + cash + " -> " + pet.money, pet.money >= cash + 100 );
		assertTrue( "stats changed", pet.reputation > reputation );
	}

	@Test
	public void guardsHoldFireForTheBadgeAndArmourStopsTheirBullets() throws Exception
	{
		assertTrue( "guards shoot back", guardShoots( level() ) );
		assertFalse( "not at a lawman", guardShoots( level( "Sheriff's Badge" ) ) );
		// Pedro starts at 100: a hit takes 10 off, and Armour leaves him at 100.
		assertEquals( "hit standing", 90, shoot( level(), false, false ) );
		assertEquals( "Armour", 100, shoot( level( "Armour" ), false, false ) );
	}

	@Test
	public void gunsSetAmmoDamageAndReload() throws Exception
	{
		assertEquals( "6/4/15", gun( level( "Six Shooter", "Golden Bullets" ) ) );
		// Built after a level with Golden Bullets, so a damage of 4 carried over would show here.
		assertEquals( "12/1/60", gun( level( "Six Shooter" ) ) );	// not the Golden Bullets' damage of the last game
		assertEquals( "2/2/30", gun( level( "Big Iron Shotgun" ) ) );
		assertEquals( "6/2/10", gun( level( "Big Iron Shotgun", "Ammo Belt" ) ) );
		TrainRobberyCanvas train = level( "Six Shooter", "Big Iron Shotgun" );	// both: the gun choice
		// With both guns there is a choice: NUM6 moves it and BACK takes it, giving the shotgun's
		// values.
		train.keyPressed( Canvas.KEY_NUM6 );
		train.keyPressed( Phone.BACK );
		assertEquals( "2/2/30", gun( train ) );
	}

	@Test
	public void pickupsAreTakenWhereTheyLie() throws Exception
	{
		// Half the ducking image's width, Pedro's reach while ducking.
		int duckWidth = GameUtil.loadImage( "/games/train/pedro_duck.png" ).getWidth() >> 1;
		TrainRobberyCanvas train = level();
		// A pickup at x 60, where Pedro's body is, is taken standing and ducking; one more than
		// half the duck width plus 2 away is not.
		assertTrue( "standing", pickUp( train, 60 ) );
		train.keyPressed( Canvas.KEY_NUM8 );
		assertTrue( "ducking, at his feet", pickUp( train, 60 ) );
		assertFalse( "ducking, out of reach", pickUp( train, 60 + duckWidth + 2 ) );
	}

	@Test
	public void bulletsHitWhatTheyReach() throws Exception
	{
		TrainRobberyCanvas train = level( "Sheriff's Badge", "Six Shooter" );	// quiet guards, one damage a shot
		int[][] guards = (int[][]) get( train, "enemies" );
		guards[0][0] = 150;
		((Vector) get( train, "bullets" )).addElement( new Bullet( 150, guards[0][1] + 13, 0, true, 6, 3, false ) );
		// After one frame the hit guard's entry 6 reads 3.
		train.updateFrame( 2 );
		assertEquals( "a guard is hit", 3, guards[0][6] );
		// A bullet from Pedro himself leaves his health at 100.
		assertEquals( "his own bullet", 100, shoot( train, true, false ) );
		train.keyPressed( Canvas.KEY_NUM8 );
		assertEquals( "ducked", 100, shoot( train, false, false ) );
		((Vector) get( train, "bullets" )).removeAllElements();
		// A high bullet, at a ducking Pedro's head, still hits: 90.
		assertEquals( "aimed low at a ducking Pedro", 90, shoot( train, false, true ) );
	}

	// A level off screen, its frames stepped by the test: the loop thread is kept from starting
	static TrainRobberyCanvas level( String... items ) throws Exception
	{
		PetSimulation pet = new PetSimulation();
		for( int i = 0; i < items.length; i++ ) pet.buyItem( GameUtil.itemIndex( items[i] ), 0 );
		// The loopThread field gets an unstarted Thread just after construction, so startLevel
		// sees a thread there and the loop never runs; frames come only from updateFrame.
		TrainRobberyCanvas train = new TrainRobberyCanvas( Phone.midlet(), pet, 240, 320 );
		set( train, "loopThread", new Thread() );
		train.loadImages();
		train.startLevel();
		train.keyPressed( Canvas.KEY_NUM5 );
		return train;
	}

	static boolean guardShoots( TrainRobberyCanvas train ) throws Exception
	{
		Vector bullets = (Vector) get( train, "bullets" );
		// Up to 600 frames; only a bullet not fired by the player counts as the guards shooting.
		for( int t = 0; t < 600; t++ )
		{
			train.keyPressed( Canvas.KEY_NUM6 );
			train.updateFrame( t );
			for( int i = 0; i < bullets.size(); i++ ) if( !((Bullet) bullets.elementAt(i)).fromPlayer ) return true;
		}
		return false;
	}

	// A bullet at Pedro's body (high: at a ducking Pedro's head); returns his health after a frame
	static int shoot( TrainRobberyCanvas train, boolean fromPlayer, boolean high ) throws Exception
	{
		// Aimed at his body 13 below pedroY, or 19 below for a ducking Pedro's head, at x 60.
		int y = ((Integer) get( train, "pedroY" )).intValue() + (high ? 19 : 13);
		((Vector) get( train, "bullets" )).addElement( new Bullet( 60, y, 0, fromPlayer, 6, 3, high ) );
		train.updateFrame( 2 );
		return ((Integer) get( train, "health" )).intValue();
	}

	static boolean pickUp( TrainRobberyCanvas train, int x ) throws Exception
	{
		Method spawn = TrainRobberyCanvas.class.getDeclaredMethod( "spawnPickup", int.class, int.class, int.class );
		spawn.setAccessible( true );
		Vector pickups = (Vector) get( train, "pickups" );
		// The list is emptied first, so an empty list after the frame means this pickup was taken.
		pickups.removeAllElements();
		// Spawned 10 above the train's roof at the given x.
		spawn.invoke( train, 1, x, ((Integer) get( train, "trainY" )).intValue() - 10 );
		train.updateFrame( 1 );
		return pickups.isEmpty();
	}

	static String gun( TrainRobberyCanvas train ) throws Exception
	{
		return get( train, "maxAmmo" ) + "/" + get( train, "gunDamage" ) + "/" + get( train, "reloadTime" );
	}

	static Field field( Class c, String name ) throws Exception
	{
		try
		{
			Field f = c.getDeclaredField( name );
			f.setAccessible( true );
			return f;
		}
		catch( NoSuchFieldException e )
		{
			// Climbs to the superclass until the field is found; a name declared nowhere ends with
			// a null class and a NullPointerException.
			return field( c.getSuperclass(), name );
		}
	}

	static Object get( Object o, String name ) throws Exception
	{
		return field( o.getClass(), name ).get( o );
	}

	static void set( Object o, String name, Object value ) throws Exception
	{
		// Field.set takes a boxed value and unboxes it for an int field, as with frameDelayMs.
		field( o.getClass(), name ).set( o, value );
	}
}
