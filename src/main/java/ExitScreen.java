/*
 * Shows a black full-screen canvas with a title image centred above a message image, and asks the
 * owner to quit after a timeout or on any key press. Showing the canvas starts a background thread
 * that repaints every 100 ms and compares the elapsed time with timeoutMs. Hiding it clears the
 * thread field, which ends that loop. paint reads both images' sizes, so loadImages must have run
 * first.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Exit "screen"
public final class ExitScreen
extends Canvas
implements Runnable
{
	private Image		titleImage;			// Title image
	private Image		messageImage;		// Exit message

	private MobilePet		owner				= null;
	/**
	 * Zero or negative turns off the automatic quit; only run checks it.
	 */
	private long		timeoutMs			= -1;			
	private long		startTime			= 0;
	private Thread		animThread			= null;
	private int			screenWidth;
	private int			screenHeight;

	
	// Construct the exit screen
	public ExitScreen( MobilePet owner, int timeoutMs, int screenWidth, int screenHeight )
	{
		setFullScreenMode(true);

		this.owner = owner;
		this.timeoutMs = timeoutMs;
		
		// Save screen size
		this.screenWidth 			= screenWidth;
		this.screenHeight 			= screenHeight;
	}
	
	// Load images
	public final void loadImages()
	{
		try
		{
			titleImage = Image.createImage("/handyx.png");
			messageImage = Image.createImage("/handyx_msg.png");
		}
		catch( Exception e )
		{
		}
	}
	
	
	// Paint exit screen
	public final void paint(Graphics g)
	{
		int ix, iy, totalHeight;
		
		// Fill with background color
		g.setColor( 0x00000000 );
		g.fillRect( 0, 0, screenWidth, screenHeight );
		
		// Calculate coordinates
		totalHeight = titleImage.getHeight() + messageImage.getHeight() + 20;
		// The 20-pixel gap separates the two images; e.g. height 320 with images 60 and 40 tall
		// gives a total of 120 and iy = 100.
		iy = (screenHeight - totalHeight) / 2;
		
		ix = (screenWidth - titleImage.getWidth()) / 2;
		g.drawImage( titleImage, ix, iy, Graphics.TOP|Graphics.LEFT );

		ix = (screenWidth - messageImage.getWidth()) / 2;
		g.drawImage( messageImage, ix, iy+ titleImage.getHeight() + 20, Graphics.TOP|Graphics.LEFT );
	}
	
	
	public final void startAnimation()
	{
		// Showing the canvas and the owner's own call may both arrive, and this guard keeps it to
		// one thread; startTime resets only when a new thread starts.
		if( animThread == null )
		{
			startTime = System.currentTimeMillis();
			animThread = new Thread(this);
			animThread.start();
		}
	}
	
	
	public final void run()
	{
		try
		{
			Thread thisThread = Thread.currentThread();
			
			// The loop ends once the timeout or hideNotify clears animThread, or a newer thread
			// replaces it.
			while( animThread == thisThread )
			{
				repaint();

				// If we've reached the timeout then quit
				
				if( timeoutMs > 0 && (System.currentTimeMillis() - startTime) > timeoutMs )
				{
					if( owner != null )
					{
						owner.requestQuit();
					}
					
					animThread = null;
					break;
				}
				
				try
				{
					Thread.sleep(100);
				}
				catch( Exception e ) {}
			}
		}
		catch( Exception e ) {}
	}
	
	
	public final void showNotify() {
		startAnimation();
	}


	public final void hideNotify() {
		// A later showNotify then starts a fresh thread with a new start time.
		animThread = null;
	}


	public final void keyPressed( int keyCode )
	{
		if( owner != null )
		{
			owner.requestQuit();
		}
	}

}
