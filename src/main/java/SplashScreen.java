/*
 * Fills the screen with a background colour, centres an image with a caption line below it, and
 * reports to its owner on a key press or once displaySeconds have passed. Showing the canvas
 * starts a thread that repaints every 250 ms, and hiding it clears the thread field, which ends
 * that loop. release drops the image and the owner, so no later callback reaches the owner.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Splash screen canvas with callback to our owner when finished.
public final class SplashScreen
extends Canvas
implements Runnable
{
	private int		bgColor					= 0x00FFFFFF;
	/**
	 * Zero or less turns off the timed callback, so only a key press reports back.
	 */
	public int		displaySeconds			= -1;
	public MobilePet	owner					= null;

	private Image		splashImage				= null;
	private Thread	animThread				= null;
	private int		screenWidth;
	private int		screenHeight;

	public SplashScreen( String resource, int bgColor, int width, int height )
	{
		setFullScreenMode(true);

		screenWidth 			= width;
		screenHeight 			= height;
		this.bgColor			= bgColor;

		splashImage				= GameUtil.loadImage( resource );
	}

	public final void release() {
		splashImage         = null;
		// With owner null, both keyPressed and run skip their callbacks from here on.
		owner				= null;
		System.gc();
	}

	// Render the splash screen
	public synchronized final void paint( Graphics g ) {
		// Fill with background color
		g.setColor( bgColor );
		g.fillRect( 0, 0, screenWidth, screenHeight );

		// Render splash image, if present
		if( splashImage != null ) {
			// Shifting right by one halves the spare space; e.g. a width of 240 with a 180-wide
			// image gives ix = 30.
			int ix = (screenWidth - splashImage.getWidth()) >> 1;
			int iy = (screenHeight - splashImage.getHeight()) >> 1;

			g.drawImage( splashImage, ix, iy, Graphics.TOP|Graphics.LEFT );

			// Company text at the bottom
			GameUtil.textFont.drawCenteredText(g, "Example Studio", screenWidth, screenHeight - 15);
		}
	}

	public final void showNotify() {
		startAnimation();
	}

	public final void hideNotify()
	{
		stopAnimation();
	}


	public final void run()
	{
		try
		{
			long showTime       = System.currentTimeMillis();
			Thread thisThread   = Thread.currentThread();

			while( animThread == thisThread )
			{
				repaint();
				Thread.sleep(250);

				// With displaySeconds 7 this fires on the first check past 7000 ms, up to 250 ms
				// late, and clearing animThread makes the callback happen once.
				if( displaySeconds > 0 && (System.currentTimeMillis() - showTime) > displaySeconds*1000 )
				{
					if( owner != null )
					{
						owner.onSplashHide(this);
					}

					animThread = null;
				}
			}
		}
		catch( Exception e ) {}
	}


	private void startAnimation()
	{
		if( animThread == null )
		{
			animThread = new Thread( this );
			animThread.start();
		}
	}


	private void stopAnimation()
	{
		animThread = null;
	}


	public final void keyPressed( int keyCode )
	{
		if( owner != null )
		{
			owner.onSplashKey( this );
		}
	}

}
