import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

// Sound player wrapping an MMAPI Player
public final class SoundManager
extends Object
implements Runnable, PlayerListener
{
	private String				playerState		= "uninitialized";
	private String				loadedSource	= "";
	private String				loadedMime		= "";
	private String				source			= "";
	private String				mimeType		= "audio/x-wav";
	private boolean				prefetchPending	= false;
	private boolean				collectGarbage	= true;
	private Player				player			= null;
	private Thread				playThread		= null;

	public int					volume			= 100;	// volume from 0 (min) to 100 (max)

	public boolean				volumeEnabled	= false;
	private int					loopCount		= 1;
	private boolean				listenerEnabled	= false;
	private boolean				exclusive		= false;		// oprate in exclusive mode

	private PlayerListener		externalListener;
	
	// used to determine how long it take to move from a state to another
	private boolean				debugLog		= false;
	private String				debugLogText	= "";
	private long				stateStartTime	= 0;

	public final synchronized boolean play( String source, String mimeType, int loopCount )
	{
		if( listenerEnabled && exclusive )
		{
			if( playerState.equals("started") || playerState.equals("deviceUnavailable") ) {
				return false;
			}
		}
		
		String mime = SoundManager.findSupportedMimeType(mimeType);
		if( mime != null )
		{
			this.source		= source;
			this.mimeType	= mime;
			this.loopCount	= loopCount;

			killPlayer( false );

			playThread = new Thread( this );
			playThread.start();
			
			return true;
		}
		else
		{
			System.out.println( "Unsupported mime-type: " + mimeType );
		}
		
		return false;
	}

	public final synchronized boolean stop( )
	{
		return killPlayer( true );
	}

	public final synchronized void run()
	{
		try
		{
			// prefetch new source

			if( prefetchPending )
			{
				if( !source.equals(loadedSource) )
				{
					createPlayer();

					player.realize();

					// Set the volume to the one currently set on the SoundManager
					if( volumeEnabled && volume != 100 )
					{
						System.out.println("Setting Volume to " + volume);

						try
						{
							VolumeControl volCont;
							volCont = (VolumeControl)
								player.getControl("javax.microedition.media.control.VolumeControl");
							volCont.setLevel(volume);
						}
						catch( Exception e )
						{
							System.out.println("Unable to set volume: " + e.toString() );
						}
					}

					player.prefetch();
				}

				prefetchPending = false;
				return;
			}

			// If same source, just start

			if( source.equals(loadedSource) )
			{

				// Set the volume to the one currently set on the SoundManager, full volume too
				if( volumeEnabled )
				{
					System.out.println("Setting Volume to " + volume);

					try
					{
						VolumeControl volCont;
						volCont = (VolumeControl)
							player.getControl("javax.microedition.media.control.VolumeControl");
						volCont.setLevel(volume);
					}
					catch( Exception e )
					{
						System.out.println("Unable to set volume: " + e.toString() );
					}
				}

				// If the file is MIDI, go ahead and reset back

				if( loadedMime.equals("audio/midi") ||
					loadedMime.equals("audio/mid") )
				{
					try
					{
						player.setMediaTime(-1);
					}
					catch( Exception e ) {}
				}

				player.start();
				return;
			}

			// Create the new player

			createPlayer();

			player.realize();

			// Set the volume to the one currently set on the SoundManager
			if( volumeEnabled && volume != 100 )
			{
				System.out.println("Setting Volume to " + volume);

				try
				{
					VolumeControl volCont;
					volCont = (VolumeControl)
						player.getControl("javax.microedition.media.control.VolumeControl");
					volCont.setLevel(volume);
				}
				catch( Exception e )
				{
					System.out.println("Unable to set volume: " + e.toString() );
				}
			}

			player.start();
		}
		catch( Exception e )
		{
			System.out.println( "SoundManager.run(): " + e.toString() );

			if( player != null )
			{
				try
				{
					player.stop();
				}
				catch( MediaException e2 ) {}

				player.deallocate();
				player.close();
				player = null;

				loadedSource	= "";
				loadedMime		= "";

				if( collectGarbage )
				{
					System.gc();
				}
			}
		}
	}


	private void createPlayer()
	{
		try
		{
			if(debugLog)
			{
				debugLogText = debugLogText + "-- createPlayer --\n";
				debugLogText = debugLogText + source + "\n";
				debugLogText = debugLogText + mimeType + "\n";
				debugLogText = debugLogText + "--------------------\n";
			}

			player = Manager.createPlayer( getClass().getResourceAsStream(source), mimeType );

			// add the external listener
			if(externalListener != null)
			{
				player.addPlayerListener(externalListener);
			}

			if( listenerEnabled )
			{
				// in addition to the external listener,
				// add also the internal sound manager listener
				player.addPlayerListener( this );
			}

			// If the loop count is not 0 or 1
			// then use the loop count to set the appropriate value.

			if( loopCount != 0 && loopCount != 1 )
			{
				player.setLoopCount( loopCount );
			}

			loadedSource	= source;
			loadedMime		= mimeType;
		}
		catch( Exception e )
		{
			System.out.println( "SoundManager.createPlayer(): " + e.toString() );

			if( player != null )
			{
				try
				{
					player.stop();
				}
				catch( MediaException e2 ) {}

				player.deallocate();
				player.close();
				player = null;

				if( collectGarbage )
				{
					System.gc();
				}
			}
		}
	}
	
	
	private boolean killPlayer( boolean force )
	{
		try
		{
			if( listenerEnabled && exclusive )
			{
				if( playerState.equals("started") || playerState.equals("deviceUnavailable") )
				{
					return false;
				}
			}

			if( player != null )
			{
				if( !source.equals(loadedSource) || force )
				{
					try
					{
						player.stop();
					}
					catch( MediaException e ) {}

					player.deallocate();
					player.close();
					player = null;

					loadedSource	= "";
					loadedMime		= "";

					if( collectGarbage )
					{
						System.gc();
					}
					return true;
				}
			}

			return false;
		}
		catch( Exception e )
		{
			System.out.println( "SoundManager.killPlayer(): " + e.toString() );
			return false;
		}
	}

	// Returns a supported mime-type string equal to or roughly equal to the specified mime-type,
	// or null if none is supported.
	private static String findSupportedMimeType(String mimeType)
	{
		mimeType = mimeType.toLowerCase().trim();
		String[] fmts = Manager.getSupportedContentTypes(null);

		// Attempt to find the exact match

		for( int i = 0; i < fmts.length; ++i )
		{
			if( mimeType.equals(fmts[i]) )
			{
				return fmts[i];
			}
		}

		// If no exact match, then find roughly equal matches

		for( int i = 0; i < fmts.length; ++i )
		{
			// Try and find the nearest possible match

			if( mimeType.equals("audio/mpeg") || mimeType.equals("audio/mp3") )
			{
				if( fmts[i].equals("audio/mpeg") || fmts[i].equals("audio/mp3") ||
					fmts[i].equals("audio/mpeg3") || fmts[i].equals("audio/x-mpeg") )
				{
					return fmts[i];
				}
			}
			else
			if( mimeType.equals("audio/x-wav") )
			{
				if( fmts[i].equals("audio/wav") )
				{
					return fmts[i];
				}
			}
			else
			if( mimeType.equals("audio/midi") )
			{
				if( fmts[i].equals("audio/mid") || fmts[i].equals("audio/x-midi") )
				{
					return fmts[i];
				}
			}
			else
			if ( mimeType.equals("audio/x-smaf") )
			{
				if( fmts[i].equals("audio/mmf") || fmts[i].equals("audio/x-mmf") ||
					fmts[i].equals("application/x-smaf") ||
					fmts[i].equals("application/x-smaf-audio") ||
					fmts[i].equals("application/vnd.smaf") )
				{
					return fmts[i];
				}
			}
			else
			if( mimeType.equals("application/x-smaf-audio") ||
				mimeType.equals("application/x-smaf-phrase") )
			{
				if( fmts[i].equals("audio/mmf") ||
					fmts[i].equals("audio/x-mmf") ||
					fmts[i].equals("audio/x-smaf") )
				{
					return fmts[i];
				}
			}
			else
			if( mimeType.equals("audio/m4a") || mimeType.equals("audio/aac") )
			{
				if( fmts[i].equals("audio/aac") ||
					fmts[i].equals("audio/m4a") ||
					fmts[i].equals("audio/mp4") )
				{
					return fmts[i];
				}
			}
		}

		// If nothing can be found return null
		return null;
	}


	public final void setVolume( int inVolume )
	{
		// make sure the volume is under the 0..100 range
		if(inVolume > 100)
		{
			inVolume = 100;
		}

		if (inVolume < 0)
		{
			inVolume = 0;
		}

		volume = inVolume;
	}

	// PlayerListener implemented interface

	public final void playerUpdate(Player player, String event, Object eventData)
	{
		playerState = event;

		if( debugLog )
		{
			debugLogText = debugLogText + event + " @ " + (System.currentTimeMillis() - stateStartTime) + "ms\n";
		}
		System.out.println("SoundManager.currentState = " + event );
	}
}
