/*
 * Stores a single byte array in each named RMS record store, always as record 1. readRecord opens
 * a store without creating it, so a missing store throws; callers can check first with
 * recordExists. writeRecord creates the store if needed and either adds the first record or
 * overwrites record 1. Both methods close the store in finally, even when the read or write fails.
 */
import javax.microedition.rms.RecordStore;

// Keeps one byte array per named record store (RMS)
public final class RecordStorage
{
	public static boolean recordExists( String name )
	{
		String[] stores = RecordStore.listRecordStores();
		// listRecordStores returns null when the MIDlet has no stores, so the loop checks for null
		// first.
		for( int i = 0; stores != null && i < stores.length; i++ )
		{
			if( stores[i].equals(name) ) return true;
		}
		return false;
	}

	public static byte[] readRecord( String name ) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore( name, false );
		try
		{
			return rs.getRecord( 1 );
		}
		finally
		{
			rs.closeRecordStore();
		}
	}

	public static void writeRecord( byte[] data, String name ) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore( name, true );
		try
		{
			// In a new store the first record added gets ID 1, which is the ID that readRecord and
			// setRecord use.
			if( rs.getNumRecords() == 0 )
			{
				rs.addRecord( data, 0, data.length );
			}
			else
			{
				rs.setRecord( 1, data, 0, data.length );
			}
		}
		finally
		{
			rs.closeRecordStore();
		}
	}
}
