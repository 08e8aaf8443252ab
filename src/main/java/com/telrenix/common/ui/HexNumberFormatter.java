/*
 * Converts between numbers and upper-case hexadecimal text for formatted fields, left-padding the
 * output with zeros to a fixed width.
 */
package com.telrenix.common.ui;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

final
class HexNumberFormatter
	extends DefaultFormatter
{
	private final int width;

	public HexNumberFormatter ( int width )
	{
		this.width = width;
	}

	public String valueToString ( Object value ) throws ParseException
	{
		if ( value == null )
			return "";
		// A negative value prints as its 64-bit two's complement, sixteen digits long.
		StringBuffer s = new StringBuffer ( Long.toHexString ( ( (Number) value ).longValue ( ) ).toUpperCase ( ) );
		// Pads only up to width and never truncates: with width 4, 255 becomes 00FF while 0x12345
		// stays 12345.
		while ( s.length ( ) < width )
			s.insert ( 0, '0' );
		return s.toString ( );
	}

	public Object stringToValue ( String text ) throws ParseException
	{
		try {
			// Parsing yields an Integer, so text beyond the int range fails like a bad digit and
			// becomes a ParseException at offset 0.
			return Integer.valueOf ( Integer.parseInt ( text.trim ( ), 16 ) );
		} catch ( NumberFormatException e ) {
			throw new ParseException ( text, 0 );
		}
	}
}
