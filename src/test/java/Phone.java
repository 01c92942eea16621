import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Test harness: runs MobilePet in MicroEmulator headless (RMS in memory) and presses its keys
public final class Phone
{
	public static final int SELECT = -6, BACK = -7;

	public static void start() throws Exception
	{
		System.setProperty( "java.awt.headless", "true" );
		Headless.main( new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320", "MobilePet" } );
	}

	// Past the logo and the splash to the welcome board, then back to the town map
	public static void throughTheStart() throws Exception
	{
		Phone.waitFor( IntroCanvas.class, 10000 );
		Phone.press( Phone.SELECT );
		Phone.waitFor( SplashScreen.class, 5000 );
		Phone.press( Phone.SELECT );
		Phone.waitFor( NoticeBoard.class, 10000 );
		Phone.press( Phone.BACK );
		Phone.waitFor( MapCanvas.class, 10000 );
	}

	public static void startAtTheMap() throws Exception
	{
		start();
		throughTheStart();
	}

	public static MobilePet midlet()
	{
		return (MobilePet) MIDletBridge.getCurrentMIDlet();
	}

	public static Displayable current()
	{
		return Display.getDisplay( MIDletBridge.getCurrentMIDlet() ).getCurrent();
	}

	// Waits until the screen on display is of the given class
	public static Displayable waitFor( Class type, long ms ) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while( System.currentTimeMillis() < end )
		{
			Displayable d = current();
			if( type.isInstance(d) ) return d;
			Thread.sleep( 50 );
		}
		throw new AssertionError( "expected " + type.getName() + " but showing " + current() );
	}

	public static void press( int keyCode ) throws Exception
	{
		DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
		da.keyPressed( keyCode );
		da.keyReleased( keyCode );
		Thread.sleep( 100 );
	}

	// Holds a key down for a while, as a walking thumb would
	public static void hold( int keyCode, long ms ) throws Exception
	{
		DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
		da.keyPressed( keyCode );
		Thread.sleep( ms );
		da.keyReleased( keyCode );
	}

	public static int action( int gameAction )
	{
		return ((Canvas) current()).getKeyCode( gameAction );
	}
}
