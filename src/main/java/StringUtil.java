import java.util.Vector;

// String helpers missing from CLDC
public final class StringUtil
{
	// Splits text at every occurrence of delim; empty pieces are kept
	public static String[] split( String delim, String text )
	{
		Vector parts = new Vector();
		int start = 0, end;
		while( (end = text.indexOf(delim, start)) >= 0 )
		{
			parts.addElement( text.substring(start, end) );
			start = end + delim.length();
		}
		parts.addElement( text.substring(start) );
		String[] result = new String[parts.size()];
		parts.copyInto( result );
		return result;
	}
}
