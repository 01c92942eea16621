import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
// ===**************** Variables ****************===
{
	private int[] charWidths;
	private int[] charOffsets;
	private boolean advancedProcessing = false;
	private Image[] glyphImages;
	private Image fontImage;
	private int glyphHeight;
	private int spaceWidth = 4; //width of space
	private int fontSpacing = 1; //space between final font glyphs
	private int pngSpacing = 1; //space between glyphs in the PNG file
	private int visibleTop = 0;
	private int visibleRight = 1000;
	private int visibleHeight = 1000;
	private boolean debug = false; //set to TRUE to enable logging

// ===**************** Constants ****************
	private static final int CHAR_ZERO = 0x30;
	private static final int CHAR_NINE = 0x39;
	private static final int CHAR_SPACE = 0x20;
	private static final int IND_PERIOD = 11;
	private static final int IND_COLON = 10;
	private static final int IND_COMMA = 12;
	private static final int IND_MINUS = 13;
	private static final int IND_PLUS = 14;

// ===**************** Methods ****************
	//Public Constructor: Constructs a BitmapFont from a PNG and a DAT resource of the application
	//fontName	The name of the PNG and DAT files to load
	public BitmapFont(String fontName)
	{
		this(fontName, false); //standard image processing
	}

	//Private Constructor: Constructs a BitmapFont from a PNG and a DAT resource of the application
	//fontName				The name of the PNG and DAT files to load
	//useAdvancedProcessing	If true, every glyph is extracted into its own image instead of
	//						clipping the full font image when drawing.
	private BitmapFont(String fontName, boolean useAdvancedProcessing)
	{
		//Figure out what to name resources.
		String fontResPNG = fontName + ".png", fontResDAT = fontName + ".dat";
		if (!fontResPNG.startsWith("/"))
		{
			fontResPNG = "/" + fontResPNG;
		}
		if (!fontResDAT.startsWith("/"))
		{
			fontResDAT = "/" + fontResDAT;
		}

		//Decide whether to use advanced processing
		this.advancedProcessing = useAdvancedProcessing;
		if (debug)
		{
			if (advancedProcessing)
			{
				System.out.println("Using Advanced Image Processing");
			}
			else
			{
				System.out.println("Using standard image processing");
			}
		}

		//Load the font
		loadFont(fontResPNG, fontResDAT);
	}//BitmapFont()

	//Loads a "BitmapFont" from a PNG and a DAT resource of the application

	private void loadFont(String pngImage, String datFile)
	{
		if (debug)
		{
			System.out.println("Loading font " + pngImage + " ...");
		}

		//1) Load the PNG font image from resources.
		try
		{
			fontImage = Image.createImage(pngImage);
		}
		catch (Exception e) 
		{
			System.out.println("Unable to load font resource: "+pngImage);
			return;
		}

		//Store the height of the glyphs in the PNG
		glyphHeight = fontImage.getHeight();

		//2) Load the settings file (settings and character widths) from resources.
		//Split the provided settings into a list
		Vector datList = split("\n", readTextResource(datFile));

		int i = 0; //The loop below will break at i == (the line with number characters)

		//3) Read configuration data and parse it into variables
		//Loop while the line is empty, commented-out, or specifies a setting 
		while (((String) datList.elementAt(i)).length() == 0 || ((String) datList.elementAt(i)).startsWith("#") || ((String) datList.elementAt(i)).startsWith("$"))
		{
			//The line has a font data setting.  Parse it.
			if (((String) datList.elementAt(i)).startsWith("$"))
			{
				parseSetting((String) datList.elementAt(i));
			}

			i++; //There may be more data in the file, so move to the next line.
		}//while() looping over lines in the file

		//The line i now contains the number-character widths.

		Vector widthList = split(",", (String) datList.elementAt(i));
		charWidths = new int[15]; //put character widths here
		charOffsets = new int[15];
		Enumeration widths = widthList.elements();

		int charIndex = 0;
		int nextCharOffset = 0;
		while (widths.hasMoreElements())
		{
			if (charIndex < charWidths.length)
			{
				charWidths[charIndex] = Integer.parseInt(((String) widths.nextElement()).trim());
				charOffsets[charIndex] = nextCharOffset;
				nextCharOffset += charWidths[charIndex++] + pngSpacing; //move onto the next character
			}
			else
			{
				if (debug)
				{
					System.out.println("Warning: Too many character widths defined for number characters");
				}
				break;
			}
		}//while() extracting values from the width line

		if (charIndex < charWidths.length && debug)
		{
			System.out.println("Warning: Missing " + (charWidths.length - charIndex) + " character definitions for number characters");
		}

		//Split the font image into 15 tiny images, if advanced processing was selected
		if (advancedProcessing)
		{
			glyphImages = new Image[15]; //one image per glyph

			for (int x = 0; x < charWidths.length; x++)
			{
				if (debug)
				{
					System.out.println("Extracting " + x + " " + charOffsets[x] + ",0" + " (" + charWidths[x] + "x" + glyphHeight + ")");
				}

				//Make a tiny image that is (x,0) to (x+width, glyphHeight)
				glyphImages[x] = Image.createImage(fontImage, charOffsets[x], 0, charWidths[x], glyphHeight, 0);
			}//for() creating small images

			//The full image is no longer needed; release it for garbage collection.
			fontImage = null;
		}//if() using advanced processing
	}//loadFont()

	private void parseSetting(String s)
	{
		String setting = null;

		if (debug)
		{
			System.out.println("Parsing setting " + s);
		}

		//The line is a setting!
		if (s.startsWith("$"))
		{
			setting = s.substring(1);

			//Get the value of the setting
			int equals = setting.indexOf("=");
			if (equals >= 0)
			{
				//Get the name and value
				String settingName = setting.substring(0, equals).toLowerCase().trim();
				String settingValue = setting.substring(equals + 1).toLowerCase().trim();

				//Parse known settings
				if (settingName.equals("baseline"))
				{
					//Only validated, the value is not used
					try
					{
						Integer.parseInt(settingValue);
					}
					catch (NumberFormatException ex)
					{
						System.out.println("Warning: Illegal integer setting value $" + setting);
						return;
					}
				}
				else if (settingName.equals("colour"))
				{
					//Only validated, the value is not used
					try
					{
						Integer.parseInt(settingValue);
					}
					catch (NumberFormatException ex)
					{
						System.out.println("Warning: Illegal integer setting value $" + setting);
						return;
					}
				}
				else if (settingName.equals("png_character_spacing"))
				{
					try
					{
						pngSpacing = Integer.parseInt(settingValue);
					}
					catch (NumberFormatException ex)
					{
						System.out.println("Warning: Illegal integer setting value $" + setting);
						return;
					}
				}
				else if (settingName.equals("font_spacing"))
				{
					try
					{
						fontSpacing = Integer.parseInt(settingValue);
					}
					catch (NumberFormatException ex)
					{
						System.out.println("Warning: Illegal integer setting value $" + setting);
						return;
					}
				}
				else if (settingName.equals("space_width"))
				{
					try
					{
						spaceWidth = Integer.parseInt(settingValue);
					}
					catch (NumberFormatException ex)
					{
						System.out.println("Warning: Illegal integer setting value $" + setting);
						return;
					}
				}//if()
			}//if() valid setting found
			else
			{
				System.out.println("Warning: Invalid setting $" + setting);
			}
		}//if() line might have a setting
	}//parseSetting()

	// Draws a string to the coordinates specified, without highlighting or word wrapping.
	// Returns the number of lines drawn.
	//
	// \param  g		The drawing context on which to render text
	// \param  s		The text to draw
	// \param  x		The left-most x pixel position at which to start drawing
	// \param  y		The top-most y pixel position at which to start drawing

	public final int drawString(Graphics g, String s, int x, int y)
	{
		return drawText(g, s, x, y, -1, 0);
	}//drawString()

	//Draw text to the graphics context (not for external use) Returns the number of lines drawn
	//
	//\param  g			The context on which to draw text
	//\param  text		The text to draw
	//\param  x			The left-most x position at which to begin drawing
	//\param  y			The top-most y position at which to begin drawing
	//\param  highlight	If non-negative, the color to highlight the text with.
	//\param  maxWidth	If positive, the text is word wrapped to this width.
	private int drawText(Graphics g, String text, int x, int y, int highlight, int maxWidth)
	{
		//Check for word wrapping!
		if (maxWidth > 0)
		{
			text = wrapText(text, maxWidth);
		}

		char[] chars = text.toCharArray();

		int width, offset = 0, lines = 1;

		//Draw highlighting rectangle if a highlight color was specified
		if (highlight >= 0)
		{
			width = measureChars(text.toCharArray());

			g.setColor(highlight);
			g.fillRect(x, y, width, glyphHeight);
		}//if() highlight was requested

		//Draw from the extracted glyph images (advanced processing enabled)
		if (advancedProcessing)
		{
			//Draw the characters
			int i;
			boolean draw;
			for (i = 0; i < chars.length; i++)
			{
				int charIndex = chars[i];
				draw = true;
				if ((x + offset <= visibleRight) && (x + offset >= -15))
				{
					//Draw this vertically
					if (y < visibleTop - glyphHeight || y > visibleTop + visibleHeight)
					{
						draw = false; //not visible
					}
				}
				else
				{
					draw = false;
				}

				if (chars[i] == '\n')
				{
					y += glyphHeight;
					offset = 0;
					++lines;
				}
				else if (charIndex == CHAR_SPACE)
				{
					//Space
					offset += spaceWidth;
				}
				else if (chars[i] == ':')
				{
					if (draw)
					{
						g.drawImage(glyphImages[IND_COLON], x + offset, y, Graphics.TOP | Graphics.LEFT);
					}
					offset += charWidths[IND_COLON] + fontSpacing;
				}
				else if (chars[i] == '+')
				{
					if (draw)
					{
						g.drawImage(glyphImages[IND_PLUS], x + offset, y, Graphics.TOP | Graphics.LEFT);
					}
					offset += charWidths[IND_PLUS] + fontSpacing;
				}
				else if (chars[i] == ',')
				{
					if (draw)
					{
						g.drawImage(glyphImages[IND_COMMA], x + offset, y, Graphics.TOP | Graphics.LEFT);
					}
					offset += charWidths[IND_COMMA] + fontSpacing;
				}
				else if (chars[i] == '-')
				{
					if (draw)
					{
						g.drawImage(glyphImages[IND_MINUS], x + offset, y, Graphics.TOP | Graphics.LEFT);
					}
					offset += charWidths[IND_MINUS] + fontSpacing;
				}
				else if (chars[i] == '.')
				{
					if (draw)
					{
						g.drawImage(glyphImages[IND_PERIOD], x + offset, y, Graphics.TOP | Graphics.LEFT);
					}
					offset += charWidths[IND_PERIOD] + fontSpacing;
				}
				else if ((charIndex >= CHAR_ZERO) && (charIndex <= CHAR_NINE))
				{
					//Convert the character to its glyph index
					charIndex -= CHAR_ZERO;

					if (draw)
					{
						g.drawImage(glyphImages[charIndex], x + offset, y, Graphics.TOP | Graphics.LEFT);
					}

					offset += charWidths[charIndex] + fontSpacing; //Account for spacing between characters
				}
				else
				{
					System.out.println("Warning: No symbol for " + chars[i] + " (" + charIndex + ")");
					//Draw nothing since there is no character at this point!
				}
			}//for()
		}//if() using advanced processing
		else //Advanced processing is NOT enabled.  Use a viewport into the font image instead.
		{
			//Store the current clipping region so it can be restored when done
			int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();

			//Draw the characters
			int i;
			boolean draw;
			for (i = 0; i < chars.length; i++)
			{
				int charIndex = chars[i];
				draw = true;
				if ((x + offset <= visibleRight) && (x + offset >= -15))
				{
					//Draw this vertically
					if (y < visibleTop - glyphHeight || y > visibleTop + visibleHeight)
					{
						draw = false; //not visible
					}
				}
				else
				{
					draw = false;
				}

				if (chars[i] == '\n')
				{
					y += glyphHeight;
					offset = 0;
					++lines;
				}
				else if (charIndex == CHAR_SPACE)
				{
					//Space
					offset += spaceWidth;
				}
				else if (chars[i] == ':')
				{
					if (draw)
					{
						g.setClip(x + offset, y, charWidths[IND_COLON], glyphHeight);
						g.drawImage(fontImage, (x - charOffsets[IND_COLON]) + offset, y, Graphics.TOP | Graphics.LEFT);
					}
					offset += charWidths[IND_COLON] + fontSpacing;
				}
				else if (chars[i] == '+')
				{
					if (draw)
					{
						g.setClip(x + offset, y, charWidths[IND_PLUS], glyphHeight);
						g.drawImage(fontImage, (x - charOffsets[IND_PLUS]) + offset, y, Graphics.TOP | Graphics.LEFT);
					}
					offset += charWidths[IND_PLUS] + fontSpacing;
				}
				else if (chars[i] == ',')
				{
					if (draw)
					{
						g.setClip(x + offset, y, charWidths[IND_COMMA], glyphHeight);
						g.drawImage(fontImage, (x - charOffsets[IND_COMMA]) + offset, y, Graphics.TOP | Graphics.LEFT);
					}
					offset += charWidths[IND_COMMA] + fontSpacing;
				}
				else if (chars[i] == '-')
				{
					if (draw)
					{
						g.setClip(x + offset, y, charWidths[IND_MINUS], glyphHeight);
						g.drawImage(fontImage, (x - charOffsets[IND_MINUS]) + offset, y, Graphics.TOP | Graphics.LEFT);
					}
					offset += charWidths[IND_MINUS] + fontSpacing;
				}
				else if (chars[i] == '.')
				{
					if (draw)
					{
						g.setClip(x + offset, y, charWidths[IND_PERIOD], glyphHeight);
						g.drawImage(fontImage, (x - charOffsets[IND_PERIOD]) + offset, y, Graphics.TOP | Graphics.LEFT);
					}
					offset += charWidths[IND_PERIOD] + fontSpacing;
				}
				else if ((charIndex >= CHAR_ZERO) && (charIndex <= CHAR_NINE))
				{
					//Convert the character to its glyph index
					charIndex -= CHAR_ZERO;

					if (draw)
					{
						g.setClip(x + offset, y, charWidths[charIndex], glyphHeight);
						g.drawImage(fontImage, (x - charOffsets[charIndex]) + offset, y, Graphics.TOP | Graphics.LEFT);
					}

					offset += charWidths[charIndex] + fontSpacing; //Account for spacing between characters
				}
				else
				{
					System.out.println("Warning: No symbol for " + chars[i] + " (" + charIndex + ")");
					//Draw nothing since there is no character at this point!
				}
			}//for()

			//Restore the previous clipping region
			g.setClip(clipX, clipY, clipW, clipH);
		}//if() advanced processing is not used, so clipping must be.

		return lines;
	}//drawText()

	//Returns the width of the string in pixels

	public final int stringWidth(String s)
	{
		return measureChars(s.toCharArray());
	}//stringWidth

	private int measureChars(char[] chars)
	{
		int width = 0;
		int offset = 0, charIndex = 0;
		try
		{
			offset = chars.length;
			while (offset != 0)
			{
				charIndex = chars[offset - 1];
				offset--;
				if (charIndex == CHAR_SPACE)
				{
					width += spaceWidth;
				}
				else if (charIndex == ':')
				{
					charIndex = IND_COLON;
					width += charWidths[IND_COLON] + fontSpacing;
				}
				else if (charIndex == '+')
				{
					charIndex = IND_PLUS;
					width += charWidths[IND_PLUS] + fontSpacing;
				}
				else if (charIndex == ',')
				{
					charIndex = IND_COMMA;
					width += charWidths[IND_COMMA] + fontSpacing;
				}
				else if (charIndex == '-')
				{
					charIndex = IND_MINUS;
					width += charWidths[IND_MINUS] + fontSpacing;
				}
				else if (charIndex == '.')
				{
					charIndex = IND_PERIOD;
					width += charWidths[IND_PERIOD] + fontSpacing;
				}
				else if ((charIndex >= CHAR_ZERO) && (charIndex <= CHAR_NINE))
				{
					charIndex -= CHAR_ZERO;
					width += charWidths[charIndex] + fontSpacing;
				}
			}// while()
		}
		catch (Exception e)
		{
			System.out.println("offset=" + charIndex);
		}

		return width;
	}//measureChars()

	//Measures a single character's width
	//\param  c		The character to measure
	//\return Width of the character in pixels, including font spacing
	private int charWidth(char c)
	{
		int width = 0;
		int charIndex = c;

		if (c == CHAR_SPACE)
		{
			width = spaceWidth;
		}
		else if (charIndex == ':')
		{
			width = charWidths[IND_COLON] + fontSpacing;
		}
		else if (charIndex == '+')
		{
			width = charWidths[IND_PLUS] + fontSpacing;
		}
		else if (charIndex == ',')
		{
			width = charWidths[IND_COMMA] + fontSpacing;
		}
		else if (charIndex == '-')
		{
			width = charWidths[IND_MINUS] + fontSpacing;
		}
		else if (charIndex == '.')
		{
			width = charWidths[IND_PERIOD] + fontSpacing;
		}
		else if ((charIndex >= CHAR_ZERO) && (charIndex <= CHAR_NINE))
		{
			//Convert the character to its glyph index
			charIndex -= CHAR_ZERO;

			width = charWidths[charIndex] + fontSpacing; //Account for spacing between characters
		}

		return width;
	}//charWidth()

	//	Get a single resource file as text
	private String readTextResource(String resourceName)
	{
		StringBuffer totalFile = new StringBuffer();
		try
		{
			InputStream dataStream = null;

			if ((dataStream = getClass().getResourceAsStream(resourceName)) != null)
			{
				int c;
				while ((c = dataStream.read()) != -1)
				{
					//Append the next char
					totalFile.append((char) c);
				}//while

				//Close stream
				dataStream.close();
			}
		}
		catch (Exception e)
		{
			System.out.println("Unable to load text resource: " + resourceName);
			return "";
		}

		return totalFile.toString();
	}//readTextResource()

	private static Vector split(String delimiter, String total)
	{
		Vector parts = new Vector();

		//At most as many parts as the trimmed text has characters
		int trimmedLength = total.trim().length();

		int delimiterIndex;
		for (int x = trimmedLength; x != 0; --x)
		{
			if ((delimiterIndex = total.indexOf(delimiter)) >= 0)
			{
				parts.addElement(total.substring(0, delimiterIndex));
				total = total.substring(delimiterIndex + delimiter.length(), total.length());
			}//if()
			else
			{
				if (total.length() > 0)
				{
					parts.addElement(total);
				}
				break; //This is the final value.
			}
		}//for()

		return parts;
	}//split()

	private String wrapText(String text, int maxWidth)
	{
		StringBuffer formattedText = new StringBuffer("");
		Vector phrases = split("\n", text);
		int idx = 0, phraseCount = phrases.size();
		while (idx < phraseCount)
		{
			Vector words = split(" ", ((String) phrases.elementAt(idx)).trim());
			int currWidth = 0, wordCount = words.size();
			int word = 0;
			while (word < wordCount)
			{
				int nWidth = stringWidth((String) words.elementAt(word));
				if (currWidth + 4 + nWidth < maxWidth)
				{
					if (currWidth > 0)
					{
						formattedText.append(' ');
						currWidth += 4;
					}
					formattedText.append((String) words.elementAt(word));
					currWidth += nWidth;
				}
				else
				{
					formattedText.append('\n');
					if (nWidth > maxWidth)
					{
						formattedText.append(breakWord((String) words.elementAt(word), maxWidth));
						currWidth = stringWidth(breakWord((String) words.elementAt(word), maxWidth));
					}
					else
					{
						formattedText.append((String) words.elementAt(word));
						currWidth = nWidth;
					}
				}
				word++;
			}//while()
			formattedText.append("\n");
			idx++;
		}// while()

		return formattedText.toString();
	}//wrapText()

	/* 	Breaks up a word that is too long to print on a line, inserting hyphens and line breaks, 
		as needed.  Used by wrapText*/
	private String breakWord(String word, int maxWidth)
	{
		StringBuffer formattedText = new StringBuffer("");
		int currWidth = 0, hyphenWidth = charWidth('-');
		int i = 0, length = word.length();
		char c;
		int nWidth;
		while (i < length)
		{
			c = word.charAt(i++);
			nWidth = charWidth(c);
			if ((currWidth) + hyphenWidth + charWidth(c) > maxWidth)
			{
				formattedText.append('-');
				formattedText.append('\n');
				formattedText.append(c);
				currWidth = nWidth;
			}//if()
			else
			{
				formattedText.append(c);
				currWidth += nWidth;
			}
		}//while()
		return formattedText.toString();
	}//breakWord()

	//Releases all held resources
	public final void release()
	{
		//Set references for GC
		fontImage = null;
		charWidths = null;
		charOffsets = null;

		//Release glyph images
		if (advancedProcessing)
		{
			if (glyphImages != null)
			{
				for (int i = 0; i < glyphImages.length; i++)
				{
					glyphImages[i] = null;
				}
			}
			glyphImages = null;
		}
	}

	//Formats a number according to US conventions of adding commas to show thousands separations
	public static String formatNumber(int number)
	{
		StringBuffer out = new StringBuffer(Integer.toString(number));
		int sign = (number < 0) ? 1 : 0; //the minus sign is not a digit
		if (out.length() - sign > 9)
		{
			out.insert(out.length() - 9, ',');
		}//if() more than nine digits
		if (out.length() - sign > 6)
		{
			out.insert(out.length() - 3, ',');
			out.insert(out.length() - 7, ',');
		}//if() more than six digits
		else if (out.length() - sign > 3)
		{
			out.insert(out.length() - 3, ',');
		}//if() more than three digits

		return out.toString();
	}//formatNumber()
}//BitmapFont
