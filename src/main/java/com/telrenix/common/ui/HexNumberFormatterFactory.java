/*
 * Supplies a HexNumberFormatter of the given width as the default formatter.
 */
package com.telrenix.common.ui;

import javax.swing.text.DefaultFormatterFactory;

final
class HexNumberFormatterFactory
	extends DefaultFormatterFactory
{
	public HexNumberFormatterFactory ( int width )
	{
		super ( new HexNumberFormatter ( width ) );
	}
}
