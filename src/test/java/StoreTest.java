import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

// The general store and the saddle bag, entered from the town map as the map does
public class StoreTest
{
	static PetSimulation sim;

	@BeforeClass
	public static void startAtTheMap() throws Exception
	{
		Phone.startAtTheMap();
		sim = (PetSimulation) field( Phone.midlet(), "gameState" );
	}

	static Object field( Object o, String name ) throws Exception
	{
		Field f = o.getClass().getDeclaredField( name );
		f.setAccessible( true );
		return f.get( o );
	}

	static void waitUntil( BooleanSupplier c ) throws Exception
	{
		long end = System.currentTimeMillis() + 5000;
		while( !c.getAsBoolean() )
		{
			assertTrue( "timed out", System.currentTimeMillis() < end );
			Thread.sleep( 20 );
		}
	}

	// A new player ($250, no reputation, no items) on the town map
	static void newPlayer() throws Exception
	{
		Phone.waitFor( MapCanvas.class, 10000 );
		sim.reset();
	}

	static void open( int id, Class scene ) throws Exception
	{
		Phone.midlet().handleMapChoice( id );
		Phone.waitFor( scene, 10000 );
	}

	// Buy (right) and confirm (left) in the store, continue, then back (left) to town
	static void buyAndLeave() throws Exception
	{
		Phone.press( Phone.BACK );
		Phone.press( Phone.SELECT );
		Phone.press( Phone.SELECT ); // on the Thank You panel: nothing
		Phone.press( Phone.BACK );
		Phone.press( Phone.SELECT );
		Phone.waitFor( MapCanvas.class, 10000 );
	}

	@Test
	public void buyingInTheStoreTakesTheMoneyAndAddsTheItem() throws Exception
	{
		newPlayer();
		open( 0, StoreCanvas.class ); // opens on slot 0, the $10 Carrot
		buyAndLeave();
		assertEquals( 1, sim.getItemCount(0) );
		assertEquals( 240, sim.money );
	}

	@Test
	public void usingWhiskeyInTheSaddleBagUsesOneAndLowersBoredom() throws Exception
	{
		newPlayer();
		final int whiskey = GameUtil.itemIndex( "Whiskey" );
		sim.buyItem( whiskey, 0 );
		sim.buyItem( whiskey, 0 );
		int boredom = sim.getBoredomPercent( 100 );
		open( 6, SaddleBag.class );
		final Object bag = Phone.current();
		waitUntil( () -> { try { return field( bag, "selectedItem" ) != null; } catch( Exception e ) { return false; } } );
		Phone.press( Phone.BACK );   // Use
		Phone.press( Phone.SELECT ); // Yes
		waitUntil( () -> sim.getItemCount(whiskey) == 1 );
		assertTrue( sim.getBoredomPercent(100) < boredom );
		Phone.press( Phone.BACK );   // OK
		Phone.press( Phone.SELECT ); // Back
		Phone.waitFor( MapCanvas.class, 10000 );
	}

	@Test
	public void reputationDiscountsItemsUnderAHundredDollars() throws Exception
	{
		newPlayer();
		sim.reputation = 600000; // 42% off: the $10 Carrot costs $6
		open( 0, StoreCanvas.class );
		buyAndLeave();
		assertEquals( 1, sim.getItemCount(0) );
		assertEquals( 244, sim.money );
	}

	@Test
	public void noBuyWithoutTheMoneyOrForAnOwnedOneOnlyItem() throws Exception
	{
		newPlayer();
		sim.money = 5;
		open( 0, StoreCanvas.class );
		Phone.press( Phone.BACK );   // no Buy key: $5 for a $10 Carrot
		Phone.press( Phone.SELECT ); // so this goes back to town
		Phone.waitFor( MapCanvas.class, 10000 );
		assertEquals( 0, sim.getItemCount(0) );
		assertEquals( 5, sim.money );

		sim.money = 1000;
		sim.buyItem( 2, 0 ); // the Six Shooter, one only
		open( 0, StoreCanvas.class );
		Phone.press( Phone.action(Canvas.RIGHT) );
		Phone.press( Phone.action(Canvas.RIGHT) );
		Phone.press( Phone.BACK );   // SOLD OUT: no Buy key
		Phone.press( Phone.SELECT );
		Phone.waitFor( MapCanvas.class, 10000 );
		assertEquals( 1, sim.getItemCount(2) );
		assertEquals( 1000, sim.money );
	}
}
