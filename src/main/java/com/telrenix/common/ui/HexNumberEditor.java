/*
 * Spinner editor whose text field is editable and formatted by a HexNumberFormatter of the given
 * width, via HexNumberFormatterFactory.
 */
package com.telrenix.common.ui;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;

public final
class HexNumberEditor
	extends JSpinner.NumberEditor
{
	public HexNumberEditor ( JSpinner spinner, int width )
	{
		super ( spinner );
		JFormattedTextField ftf = this.getTextField ( );
		ftf.setEditable ( true );
		ftf.setFormatterFactory ( new HexNumberFormatterFactory ( width ) );
	}
}
