/*
 * Tests the town hall's help and settings tabs, its reset and hibernate choices, and the pet's
 * save and load. The emulator starts once, behind a static flag, and every test must end on the
 * town map, since each begins by waiting for it. settings() enters the hall as the map does and
 * turns to the settings tab. Private fields are read and written through field(), which looks only
 * in the class it is given.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

public class TownHallTest
{
	/**
	 * Static, because JUnit builds a new instance for each test; once set, later tests reuse the
	 * running emulator, including one restarted by the hibernate test.
	 */
	private static boolean running;

	@Before
	public void onTheMap() throws Exception
	{
		if( !running )
		{
			Phone.start();
			running = true;
			Phone.throughTheStart();
		}
		Phone.waitFor( MapCanvas.class, 10000 );
	}

	@Test
	public void settingsCycleAndShowAgainOnReopening() throws Exception
	{
		TownHall hall = settings( 0 );
		// Starting loud, presses give 0, 20 and 40; the press at the reopening wraps from medium
		// back to loud at 80.
		int[] volumes = { 0, 20, 40 };	// loud -> off -> quiet -> medium
		for( int i = 0; i < volumes.length; i++ )
		{
			Phone.press( Phone.SELECT );
			assertEquals( volumes[i], GameUtil.getVolume() );
		}
		// The toggles are read first, so the test holds whichever way they start.
		boolean vibration = GameUtil.isVibrationOn(), alerts = GameUtil.isTrainAlertsOn();
		// Row 1 is vibration and row 2 train alerts; SELECT on each flips it.
		Phone.press( Phone.action(Canvas.DOWN) );
		Phone.press( Phone.SELECT );
		Phone.press( Phone.action(Canvas.DOWN) );
		Phone.press( Phone.SELECT );
		assertEquals( !vibration, GameUtil.isVibrationOn() );
		assertEquals( !alerts, GameUtil.isTrainAlertsOn() );
		Phone.press( Phone.BACK );
		Phone.waitFor( MapCanvas.class, 10000 );

		settings( 0 );
		// The selections are looked up in the static settingValues table, so the check is on the
		// text the rows show.
		String[][] values = (String[][]) field( TownHall.class, "settingValues" ).get( null );
		int[] shown = (int[]) field( TownHall.class, "settingSelections" ).get( hall );
		assertEquals( "On (medium)", values[0][shown[0]] );
		assertEquals( vibration ? "Off" : "On", values[1][shown[1]] );
		assertEquals( alerts ? "Off" : "On", values[2][shown[2]] );
		Phone.press( Phone.SELECT );
		assertEquals( 80, GameUtil.getVolume() );
		Phone.press( Phone.BACK );
	}

	// The highlight keeps the grey set before the rows are drawn, whatever row is selected
	@Test
	public void aLowerHelpTopicIsHighlightedInGrey() throws Exception
	{
		Phone.midlet().handleMapChoice( 1 );
		TownHall hall = (TownHall) Phone.waitFor( TownHall.class, 10000 );
		// Three presses from the first topic reach the fourth.
		for( int i = 0; i < 3; i++ ) Phone.press( Phone.action(Canvas.DOWN) );	// "4. Train Robbery"
		Image shot = Image.createImage( 240, 320 );
		hall.paintContent( shot.getGraphics(), 240, 320 );
		int[] pixel = new int[1];
		// Rows start at y 75 and step lineHeight + 5, so row 3 counting from 0 is at 75 + 3 *
		// (lineHeight + 5).
		shot.getRGB( pixel, 0, 1, 40, 75 + 3 * (GameUtil.textFont.lineHeight + 5), 1, 1 );
		// BACK comes before the assert, so a failure still leaves the map for the next test's
		// wait.
		Phone.press( Phone.BACK );
		assertEquals( 0xb6b0a5, pixel[0] & 0xffffff );
	}

	@Test
	public void resetAsksThenStartsThePetAfresh() throws Exception
	{
		PetSimulation pet = gameState();
		pet.addMoney( 1000 );
		pet.buyItem( 2, 0 );
		int money = pet.money;
		TownHall hall = settings( 3 );
		// The first SELECT only asks; the second resets the pet to $250 and no items.
		Phone.press( Phone.SELECT );
		assertEquals( money, pet.money );	// only asked
		Phone.press( Phone.SELECT );
		assertEquals( 250, pet.money );
		assertEquals( 0, pet.getOwnedItemTypes() );
		Phone.press( Phone.BACK );			// closes the "has been reset" message
		assertSame( hall, Phone.current() );
		Phone.press( Phone.BACK );
	}

	@Test
	public void hibernateEndsTheGameAndTheNextStartRestoresThePet() throws Exception
	{
		// The first MIDlet is kept to see the end: the loop waits, for 5 seconds at most, until
		// the current MIDlet is another.
		Object first = MIDletBridge.getCurrentMIDlet();
		PetSimulation pet = gameState();
		pet.addMoney( 777 );
		pet.buyItem( 3, 0 );
		int money = pet.money;
		settings( 4 );
		Phone.press( Phone.SELECT );
		assertSame( first, MIDletBridge.getCurrentMIDlet() );	// only asked
		Phone.press( Phone.SELECT );
		for( long end = System.currentTimeMillis() + 5000; MIDletBridge.getCurrentMIDlet() == first; Thread.sleep(50) )
		{
			assertTrue( "MIDlet still running", System.currentTimeMillis() < end );
		}

		// A phone keeps its record store from one start to the next: hand the first store on
		RecordStoreManager rms = MIDletBridge.getRecordStoreManager();
		// Restarting the emulator brings a new record store manager; the old one is set on it
		// before throughTheStart and before the pet is read.
		Phone.start();
		((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager( rms );
		Phone.throughTheStart();
		PetSimulation woken = gameState();
		// A different object with the same money and item shows the pet came back from the store.
		assertNotSame( pet, woken );
		assertEquals( money, woken.money );
		assertEquals( 1, woken.getItemCount(3) );
	}

	@Test
	public void thePetSavedLoadsBack() throws Exception
	{
		PetSimulation pet = idlePet();
		pet.addMoney( 123 );
		pet.buyItem( 5, 0 );
		pet.buyItem( 5, 0 );
		pet.applyEffect( 40, true );
		// The alerts setting is flipped after the save, so the load must restore the saved value.
		boolean alerts = GameUtil.isTrainAlertsOn();
		pet.save();
		GameUtil.setTrainAlerts( !alerts );
		PetSimulation back = new PetSimulation();
		back.load();
		// Stats are compared as one string, so a mismatch shows every value.
		assertEquals( stats(pet), stats(back) );
		assertEquals( 2, back.getItemCount(5) );
		assertEquals( alerts, GameUtil.isTrainAlertsOn() );
	}

	// Ticks missed while away are run at the rate of their hour; time asleep is not counted
	@Test
	public void timeAwayIsCaughtUpButTimeAsleepIsNot() throws Exception
	{
		int ticks = 10;
		// Ten 30-second ticks plus a second ago, so the load finds exactly ten whole ticks missed.
		long lastSim = System.currentTimeMillis() - ticks * 30000 - 1000;
		PetSimulation pet = idlePet();
		field( PetSimulation.class, "lastSim" ).set( pet, new Long(lastSim) );
		pet.save();
		PetSimulation back = new PetSimulation();
		back.load();
		int expected = ((Integer) get( pet, "boredom" )).intValue();
		Calendar c = Calendar.getInstance();
		for( int i = 1; i <= ticks; i++ )
		{
			c.setTime( new Date(lastSim + i * 30000L) );
			int hour = c.get( Calendar.HOUR_OF_DAY );
			// Each tick adds 1000000 / 720 = 1388 in hours 8 to 20 and half that, 694, at other
			// hours, the same integer sums the pet uses.
			expected += (hour >= 8 && hour < 21) ? 1000000 / 720 : 1000000 / 720 / 2;
		}
		assertEquals( expected, get(back, "boredom") );
		assertEquals( get(pet, "born"), get(back, "born") );

		// The load that follows expects the pet as putToSleep left it, with no save call between.
		pet.putToSleep();
		back = new PetSimulation();
		back.load();
		assertEquals( get(pet, "boredom"), get(back, "boredom") );
		// born moves forward by at least the time away, so sleep is not added to the pet's age.
		assertTrue( ((Long) get(back, "born")).longValue() - ((Long) get(pet, "born")).longValue() >= ticks * 30000 );
	}

	// Enters the town hall as the map does and turns to the settings tab, on the given row
	private static TownHall settings( int row ) throws Exception
	{
		Phone.midlet().handleMapChoice( 1 );
		TownHall hall = (TownHall) Phone.waitFor( TownHall.class, 10000 );
		// RIGHT turns from the help tab to the settings tab; each DOWN then moves one row.
		Phone.press( Phone.action(Canvas.RIGHT) );
		for( int i = 0; i < row; i++ ) Phone.press( Phone.action(Canvas.DOWN) );
		return hall;
	}

	private static PetSimulation gameState() throws Exception
	{
		return (PetSimulation) field( MobilePet.class, "gameState" ).get( Phone.midlet() );
	}

	// A pet just reset (and saved) whose clock does not tick
	private static PetSimulation idlePet()
	{
		PetSimulation pet = new PetSimulation();
		pet.pause();
		pet.reset();
		pet.stopSimulation();
		return pet;
	}

	private static String stats( PetSimulation p )
	{
		// Every percent is taken on the same scale of 2000, with the age text, so one string
		// covers the stats saved.
		return p.money + " " + p.getReputationPercent(2000) + " " + p.getBoredomPercent(2000) + " " + p.getStrengthPercent(2000)
			+ " " + p.getMarksmanshipPercent(2000) + " " + p.getWantedPercent(2000) + " " + p.getAgeDescription();
	}

	private static Object get( Object o, String name ) throws Exception
	{
		return field( o.getClass(), name ).get( o );
	}

	private static Field field( Class c, String name ) throws Exception
	{
		Field f = c.getDeclaredField( name );
		f.setAccessible( true );
		return f;
	}
}
