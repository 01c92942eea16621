/*
 * Drives the running MIDlet through the Phone helper into the saloon's Hi-Lo game and checks
 * betting, rounds, prizes and the dealer of the day. It reads and writes HiLoCanvas's private
 * fields by reflection. The pet state and the canvas are fetched once and shared by all tests, so
 * each test sets pet.money itself before it plays. Before each test the game is brought back to
 * the map, and every game is entered from there.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// Hi-Lo in the saloon, entered from the town map as the map does
public class HiLoTest
{
	/**
	 * These values must match HiLoCanvas's own state values, which waitState compares against the
	 * "state" field.
	 */
	static final int PLACING_BET = 1, SELECT_ACTION = 5, OUT_TA_CASH = 8, BEAT_DEALER = 11;
	static PetSimulation pet;
	static HiLoCanvas hilo;

	@BeforeClass
	public static void toTheMap() throws Exception
	{
		Phone.startAtTheMap();
		pet = (PetSimulation) field( MobilePet.class, "gameState" ).get( Phone.midlet() );
		hilo = (HiLoCanvas) field( MobilePet.class, "hiloGame" ).get( Phone.midlet() );
	}

	@Before
	public void onTheMap() throws Exception
	{
		// A test that ended on another screen is sent back to the map first.
		if( !(Phone.current() instanceof MapCanvas) ) Phone.midlet().showMap();
		Phone.waitFor( MapCanvas.class, 10000 );
	}

	@Test
	public void winTwoRoundsAndCashOut() throws Exception
	{
		pet.money = 100;
		toTheBet();
		Phone.press( Phone.action( Canvas.UP ) );
		Phone.press( Phone.SELECT );
		// One UP before placing the bet stakes 10, and the stake leaves the money at once: 100
		// becomes 90.
		assertEquals( 90, pet.money );
		waitState( SELECT_ACTION, 0 );

		// Two rounds called right (the next card read from the game's deck), then cash out
		int pick = 0;
		for( int round = 1; round <= 2; round++ )
		{
			Card shown = (Card) get( "currentCard" );
			Card next = ((Deck) get( "deck" )).peekCard();
			// The choice positions are 0 for lower, 1 for same and 2 for higher, decided from the
			// card the deck will deal next.
			int want = next.isLower( shown ) ? 0 : next.isSameRank( shown ) ? 1 : 2;
			for( ; pick != want; pick = (pick + 1) % (round == 1 ? 3 : 4) ) Phone.press( Phone.action( Canvas.RIGHT ) );
			Phone.press( Phone.SELECT );
			waitState( SELECT_ACTION, round );
		}
		for( ; pick < 3; pick++ ) Phone.press( Phone.action( Canvas.RIGHT ) );
		Phone.press( Phone.SELECT );	// cash out
		Phone.press( Phone.SELECT );	// winnings
		Phone.press( Phone.SELECT );
		Phone.waitFor( MapCanvas.class, 10000 );
		// Two correct calls on a 10 stake return the stake plus winnings, 40 in all.
		assertEquals( 90 + 40, pet.money );
	}

	@Test
	public void theDealerOfTheDayIsTheOneInTheNews() throws Exception
	{
		// Indexed by getDayOfWeek, so slot 0 is never picked. On day 1 in the morning the dealer
		// is John O'Reilly instead.
		String[] dealers = { "", "Gunsmith Gary", "Rodeo Rob", "Sheriff Shig", "Bar Tender Alex", "Town Mayor Kay", "Librarian Lou", "Blacksmith Babu" };
		TimeZone home = TimeZone.getDefault();
		pet.money = 100;
		try
		{
			// These three zones are 26 hours apart at the extremes, so the local day can differ
			// between them, and the dealer must follow each one.
			String[] zones = { "GMT-12:00", "GMT", "GMT+14:00" };
			for( int z = 0; z < zones.length; z++ )
			{
				TimeZone.setDefault( TimeZone.getTimeZone( zones[z] ) );
				int day = PetSimulation.getDayOfWeek();
				String expected = day == 1 && PetSimulation.isMorning() ? "John O'Reilly" : dealers[day];
				enter();
				assertEquals( zones[z], expected, opponent()[0] );
				Phone.press( Phone.BACK );
				Phone.waitFor( MapCanvas.class, 10000 );
			}
		}
		finally
		{
			// Restores the default zone so later tests see the home clock.
			TimeZone.setDefault( home );
		}
	}

	@Test
	public void beatingTheDealerAwardsThePrizeOnce() throws Exception
	{
		// Two games are played, so the second one meets the prize already owned.
		for( int game = 0; game < 2; game++ )
		{
			pet.money = 100;
			toTheBet();
			Phone.press( Phone.SELECT );
			waitState( SELECT_ACTION, 0 );
			String prize = opponent()[1];
			// The second time round an owned prize is a Money Bag (the bar tender's Whiskey excepted)
			if( game == 1 ) assertEquals( prize.equals( "Whiskey" ) ? "Whiskey" : "Money Bag", prize );
			int owned = pet.getItemCountByName( prize );
			int[] toWin = (int[]) field( HiLoCanvas.class, "roundsToWin" ).get( null );
			// Setting roundsWon to this dealer's roundsToWin entry takes the game straight to
			// BEAT_DEALER without playing any rounds.
			field( HiLoCanvas.class, "roundsWon" ).setInt( hilo, toWin[field( HiLoCanvas.class, "opponentIndex" ).getInt( hilo )] );
			// Passing -1 skips the roundsWon check.
			waitState( BEAT_DEALER, -1 );
			Phone.press( Phone.SELECT );	// prize
			Phone.press( Phone.SELECT );	// winnings
			Phone.waitFor( MapCanvas.class, 10000 );
			assertEquals( prize, owned + 1, pet.getItemCountByName( prize ) );
			// 95 is 100 less the opening stake of 5. A Money Bag prize adds 200 to that, giving
			// 295.
			assertEquals( prize.equals( "Money Bag" ) ? 295 : 95, pet.money );
		}
	}

	@Test
	public void betsStepByFiveWithinCashAndAHundred() throws Exception
	{
		pet.money = 12;
		toTheBet();
		int up = Phone.action( Canvas.UP ), down = Phone.action( Canvas.DOWN );
		Phone.press( up );
		Phone.press( up );
		// The bet rises in steps of 5 but cannot exceed the money: with 12 dollars, two UPs stop
		// at 10. Two DOWNs then stop at 5.
		assertEquals( 10, num( "betAmount" ) );
		Phone.press( down );
		Phone.press( down );
		assertEquals( 5, num( "betAmount" ) );
		// Back mid-round leaves with the bet lost; the next game opens on "lower", not "cash out"
		Phone.press( Phone.SELECT );
		waitState( SELECT_ACTION, 0 );
		field( HiLoCanvas.class, "roundsWon" ).setInt( hilo, 1 );
		Phone.press( Phone.action( Canvas.LEFT ) );
		// With one round won, LEFT from choice 0 wraps round to choice 3.
		assertEquals( 3, num( "choiceIndex" ) );
		Phone.press( Phone.BACK );
		Phone.waitFor( MapCanvas.class, 10000 );
		// Leaving with BACK mid-round loses the stake: 12 - 5 = 7.
		assertEquals( 7, pet.money );

		pet.money = 300;
		toTheBet();
		assertEquals( 0, num( "choiceIndex" ) );
		// 21 UPs would reach 110 from the opening 5, but the bet is capped at 100.
		for( int i = 0; i < 21; i++ ) Phone.press( Phone.action( Canvas.UP ) );
		assertEquals( 100, num( "betAmount" ) );
		Phone.press( Phone.BACK );

		pet.money = 3;
		toTheBet();
		Phone.press( Phone.action( Canvas.UP ) );
		Phone.press( Phone.action( Canvas.DOWN ) );
		// With less than 5 dollars the bet is all the money, 3, whichever way it is moved.
		assertEquals( 3, num( "betAmount" ) );
		Phone.press( Phone.BACK );

		pet.money = 0;
		enter();
		// With no money, entering goes straight to OUT_TA_CASH, and SELECT returns to the map.
		assertEquals( OUT_TA_CASH, num( "state" ) );
		Phone.press( Phone.SELECT );
		Phone.waitFor( MapCanvas.class, 10000 );
	}

	static void enter() throws Exception
	{
		Phone.waitFor( MapCanvas.class, 10000 );
		// Map choice 3 is the saloon door.
		Phone.midlet().handleMapChoice( 3 );
		Phone.waitFor( HiLoCanvas.class, 10000 );
	}

	// Through the intro and the dealer info to the bet
	static void toTheBet() throws Exception
	{
		enter();
		// The two SELECTs pass the intro and the dealer info.
		Phone.press( Phone.SELECT );
		Phone.press( Phone.SELECT );
		waitState( PLACING_BET, -1 );
	}

	static void waitState( int state, int roundsWon ) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		// A negative roundsWon means only the state is checked. The wait fails after 10 seconds.
		while( num( "state" ) != state || (roundsWon >= 0 && num( "roundsWon" ) != roundsWon) )
		{
			if( System.currentTimeMillis() > end ) fail( "state " + num( "state" ) + ", expected " + state );
			Thread.sleep( 50 );
		}
	}

	static String[] opponent() throws Exception
	{
		// The table and roundsToWin are static fields, read with get(null). Each row is used as {
		// name, prize }.
		String[][] table = (String[][]) field( HiLoCanvas.class, "activeOpponents" ).get( null );
		return table[field( HiLoCanvas.class, "opponentIndex" ).getInt( hilo )];
	}

	static Object get( String name ) throws Exception
	{
		return field( HiLoCanvas.class, name ).get( hilo );
	}

	static int num( String name ) throws Exception
	{
		return field( HiLoCanvas.class, name ).getInt( hilo );
	}

	static Field field( Class c, String name ) throws Exception
	{
		Field f = c.getDeclaredField( name );
		// Needed to read and write HiLoCanvas's private fields.
		f.setAccessible( true );
		return f;
	}
}
