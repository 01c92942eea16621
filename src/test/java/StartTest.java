import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest
{
	// Start-up reaches the town map; leaving town shows the exit screen and saves the pet
	@Test
	public void startReachesTheMapAndLeavingTownSaves() throws Exception
	{
		Phone.startAtTheMap();
		gameState().money = 777;

		Phone.midlet().handleMapChoice( 7 );
		Phone.waitFor( ExitScreen.class, 5000 );
		Phone.press( Phone.SELECT );
		Thread.sleep( 500 );
		PetSimulation saved = new PetSimulation();
		saved.load();
		assertEquals( 777, saved.money );
	}

	// The phone ending the game (its end key, its window closed) keeps the pet as leaving town does
	@Test
	public void thePhoneEndingTheGameSaves() throws Exception
	{
		Phone.startAtTheMap();
		gameState().money = 555;

		MIDletBridge.getMIDletAccess().destroyApp( true );
		PetSimulation saved = new PetSimulation();
		saved.load();
		assertEquals( 555, saved.money );
	}

	private static PetSimulation gameState() throws Exception
	{
		java.lang.reflect.Field f = MobilePet.class.getDeclaredField( "gameState" );
		f.setAccessible( true );
		return (PetSimulation) f.get( Phone.midlet() );
	}
}
