import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Text font: a device font with a colour, plus word wrapping for the panels
public final class TextFont
{
	public Font		font;
	public int		color;
	public int		lineHeight;

	public TextFont( int style, int size, int color )
	{
		this.font		= Font.getFont( Font.FACE_PROPORTIONAL, style, size );
		this.color		= color;
		this.lineHeight	= font.getHeight();
	}

	public final void drawString( Graphics g, String s, int x, int y )
	{
		int previous = g.getColor();	// callers set a colour for the boxes they draw around the text
		g.setFont( font );
		g.setColor( color );
		g.drawString( s, x, y, Graphics.TOP|Graphics.LEFT );
		g.setColor( previous );
	}

	public final int stringWidth( String s )
	{
		return font.stringWidth( s );
	}

	// Draws the text centred across the given width
	public final void drawCenteredText( Graphics g, String s, int width, int y )
	{
		drawString( g, s, (width - stringWidth(s)) >> 1, y );
	}

	// Breaks the text into lines no wider than width, at spaces and at '\n'
	public final String[] wrapText( String s, int width )
	{
		Vector lines = new Vector();
		String[] paragraphs = StringUtil.split( "\n", s );
		for( int p = 0; p < paragraphs.length; p++ )
		{
			String line = "";
			String[] words = StringUtil.split( " ", paragraphs[p] );
			for( int w = 0; w < words.length; w++ )
			{
				String next = line.length() == 0 ? words[w] : line + " " + words[w];
				if( line.length() > 0 && stringWidth(next) > width )
				{
					lines.addElement( line );
					next = words[w];
				}
				line = next;
			}
			lines.addElement( line );
		}
		String[] result = new String[lines.size()];
		lines.copyInto( result );
		return result;
	}

	// The wrapped lines joined by '\n'
	public final String wrapToWidth( String s, int width )
	{
		String[] lines = wrapText( s, width );
		StringBuffer out = new StringBuffer();
		for( int i = 0; i < lines.length; i++ )
		{
			if( i > 0 ) out.append( '\n' );
			out.append( lines[i] );
		}
		return out.toString();
	}
}
