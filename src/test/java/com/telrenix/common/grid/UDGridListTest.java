/*
 * Tests that UDGridList keeps inserted rows and colours even and odd rows differently, and that
 * HexNumberEditor shows a spinner value as fixed-width hex and parses hex input.
 */
package com.telrenix.common.grid;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.junit.jupiter.api.Test;

import com.telrenix.common.ui.GUISystem;
import com.telrenix.common.ui.HexNumberEditor;

public class UDGridListTest {
	@Test
	public void gridListKeepsRowsAndStripesThem() {
		// An anonymous subclass whose refresh does nothing, so rows come only from insert.
		UDGridList list = new UDGridList() {
			public void refresh(String param) {
			}
		};
		list.insert("a");
		list.insert("b");
		assertEquals(2, list.listSize());
		assertEquals("b", list.elementAt(1));
		// prepareRenderer applies the row colour, so row 0 must get the even colour and row 1 the
		// odd one.
		Component even = list.prepareRenderer(list.getCellRenderer(0, 0), 0, 0);
		assertEquals(GUISystem.EVEN_ROW_COLOR, even.getBackground());
		Component odd = list.prepareRenderer(list.getCellRenderer(1, 0), 1, 0);
		assertEquals(GUISystem.ODD_ROW_COLOR, odd.getBackground());
		list.clear();
		assertEquals(0, list.listSize());
		// A null row must still yield a renderer.
		list.insert(null);
		assertNotNull(list.getCellRenderer(0, 0));
	}

	@Test
	public void hexEditorShowsAndParsesHex() throws Exception {
		JSpinner spinner = new JSpinner(new SpinnerNumberModel(255, 0, 65535, 1));
		HexNumberEditor editor = new HexNumberEditor(spinner, 4);
		JFormattedTextField ftf = editor.getTextField();
		// Width 4 pads 255 to 00FF, 1A parses to 26, and zz is not hex, so it throws
		// ParseException.
		assertEquals("00FF", ftf.getText());
		assertEquals(26, ((Number) ftf.getFormatter().stringToValue("1A")).intValue());
		assertThrows(java.text.ParseException.class, () -> ftf.getFormatter().stringToValue("zz"));
	}
}
