/*
 * Shows the logo image centred on black, then hands over to the splash screen after three seconds
 * or at the first key press, whichever comes first. load and release manage the image, and onStart
 * starts the clock that updateFrame compares against. A synchronized flag ensures the owner's
 * showSplashScreen is called once, even if a key press and the timeout both arrive.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The first screen after loading: the publisher logo, then the splash
public final class IntroCanvas extends GameCanvas
{
	private MobilePet	owner;
	private Image		logoImage	= null;
	/**
	 * Stays 0 until onStart runs. If frames come before that, the elapsed time already exceeds
	 * 3000 ms and the splash shows at once.
	 */
	private long		showTime	= 0;
	private boolean		done		= false;

	public IntroCanvas( MobilePet owner, int width, int height )
	{
		super( width, height );
		this.owner = owner;
	}

	public final void load()
	{
		logoImage = GameUtil.loadImage( "/handyx.png" );
	}

	public final void release()
	{
		logoImage = null;
	}

	public final void onStart()
	{
		showTime = System.currentTimeMillis();
	}

	public final void updateFrame( int frameCounter )
	{
		if( System.currentTimeMillis() - showTime > 3000 )
		{
			showSplash();
		}
	}

	public final void paintContent( Graphics g, int w, int h )
	{
		g.setColor( 0x00000000 );
		g.fillRect( 0, 0, w, h );
		if( logoImage != null )
		{
			// Centred by halving the spare space. An image larger than the screen gets negative
			// offsets and stays centred.
			g.drawImage( logoImage, (w - logoImage.getWidth()) >> 1, (h - logoImage.getHeight()) >> 1, Graphics.TOP|Graphics.LEFT );
		}
	}

	public final void keyPressed( int keyCode )
	{
		showSplash();
	}

	private synchronized void showSplash()
	{
		// Without this flag, a key press and the timeout could both call showSplashScreen.
		if( !done )
		{
			done = true;
			owner.showSplashScreen();
		}
	}
}
