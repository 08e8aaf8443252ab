/*
 * Tests the GUISystem main frame, UDList selection and row colours, icon loading, error texts and
 * filename helpers. The frame test builds the frame and changes its bounds on the event thread
 * through invokeAndWait. It then polls the window list for the dialog that Errors.showError opens,
 * and finally calls Stop. udFrame, udTabPane and the status are static and shared, so the steps of
 * that test depend on their order.
 */
package com.telrenix.common.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.telrenix.common.list.UDList;
import com.telrenix.common.list.UDListCellRenderer;
import com.telrenix.resources.errormessages.Errors;

public class GUISystemTest {

	/**
	 * Searches nested containers depth-first for a JLabel whose text contains the given text.
	 */
	static boolean shows(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel && ((JLabel) child).getText().contains(text)) return true;
			if (child instanceof Container && shows((Container) child, text)) return true;
		}
		return false;
	}

	@Test
	public void mainFrameOpensWithItsTabsIconsAndStatus() throws Exception {
		// invokeAndWait blocks until the frame is built and shown on the event thread, so the
		// assertions below see the finished frame.
		SwingUtilities.invokeAndWait(() -> {
			GUISystem.makeSystemFrame("Stand-in Controller", null, new JPanel(), new JMenuBar() {});
			GUISystem.udFrame.setVisible(true);
		});
		assertEquals(4, GUISystem.udTabPane.getTabCount());
		assertNotNull(GUISystem.udTabPane.getIconAt(GUISystem.UDTAB_IX_MAIN));
		assertNotNull(GUISystem.groupIcon);
		assertNotNull(GUISystem.nodeIcon);
		assertTrue(GUISystem.udFrame.isShowing());
		GUISystem.setStatus("Linking");
		assertEquals("Linking", GUISystem.getStatus());
		// 1250 must appear on screen as $12.50, one hundredth of the argument.
		GUISystem.setADRPrice(1250, 1800, false, false);
		assertTrue(shows(GUISystem.udFrame.getContentPane(), "$12.50"));

		Rectangle bounds = new Rectangle(40, 50, 700, 500);
		Rectangle[] restored = new Rectangle[1];
		// restoreState must bring back the bounds saveState stored, undoing the 100x100 move made
		// in between.
		SwingUtilities.invokeAndWait(() -> {
			GUISystem.udFrame.setBounds(bounds);
			GUISystem.saveState();
			GUISystem.udFrame.setBounds(0, 0, 100, 100);
			GUISystem.restoreState(300, 400);
			restored[0] = GUISystem.udFrame.getBounds();
		});
		assertEquals(bounds, restored[0]);

		// Resets the error status first, then polls up to 250 times, 20 ms apart, about five
		// seconds in all, for a visible JDialog titled Error.
		Errors.resetStatus();
		Errors.showError(1301, "port 80");
		boolean dialog = false;
		for (int i = 0; i < 250 && !dialog; i++) {
			Thread.sleep(20);
			for (Window w : Window.getWindows()) dialog |= w instanceof JDialog && w.isShowing() && "Error".equals(((JDialog) w).getTitle());
		}
		assertTrue(dialog);

		// Stop must clear udFrame and reset the status text to N/A.
		SwingUtilities.invokeAndWait(() -> GUISystem.Stop());
		assertNull(GUISystem.udFrame);
		assertEquals("N/A", GUISystem.getStatus());
	}

	@Test
	public void listSelectsAndStripes() {
		Vector<Integer> selected = new Vector<Integer>();
		// The selection listener records the selected index of the JList that fired the event.
		UDList list = new UDList(new UDListCellRenderer(), e -> selected.add(((JList) e.getSource()).getSelectedIndex())) {
			public void refresh(String input) {
			}
		};
		list.insert("Kitchen");
		list.insert("Porch");
		// contains returns the matching element itself, or null when it is absent.
		assertEquals("Porch", list.contains("Porch"));
		assertNull(list.contains("Garage"));
		list.selectElement("Porch");
		assertEquals(1, (int) selected.lastElement());
		int heard = selected.size();
		// Selecting an absent element must not fire the listener, so the count stays the same.
		list.selectElement("Garage");
		assertEquals(heard, selected.size());
		UDListCellRenderer r = new UDListCellRenderer();
		// The colour follows the index argument, and a selected cell uses the selection colour
		// instead.
		assertEquals(GUISystem.EVEN_ROW_COLOR, r.getListCellRendererComponent(list, "Kitchen", 0, false, false).getBackground());
		assertEquals(GUISystem.ODD_ROW_COLOR, r.getListCellRendererComponent(list, "Porch", 1, false, false).getBackground());
		assertEquals(GUISystem.ROW_SELECTED_COLOR, r.getListCellRendererComponent(list, "Porch", 1, true, true).getBackground());
	}

	@Test
	public void iconsVersionsAndErrorTexts() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		byte[] bytes = png.toByteArray();
		// Splits the PNG into two streams at byte 20, so getImageIconFromStream must read past the
		// first part to build the icon.
		InputStream parts = new SequenceInputStream(new ByteArrayInputStream(bytes, 0, 20), new ByteArrayInputStream(bytes, 20, bytes.length - 20));
		assertEquals(3, GUISystem.getImageIconFromStream(parts, "test.png").getIconWidth());
		String version = System.getProperty("java.version");
		// Fakes java.version as 21 and puts the old value back in finally, so later tests see the
		// real one.
		System.setProperty("java.version", "21");
		try {
			assertTrue(GUISystem.isJava6OrHigher());
		} finally {
			System.setProperty("java.version", version);
		}
		assertEquals("XML Parse Error", Errors.getErrorMessage(1000));
	}

	@Test
	public void fileNamesCarryTheDateAndNoIllegalCharacters() {
		// Each of the characters colon, star and question mark becomes the replacement string.
		assertEquals("a.b.c.d", GUISystem.replaceIllegalFilenameChars("a:b*c?d", "."));
		String name = GUISystem.getFileNameWithSystemDate("Backup/Home", "zip");
		// The slash becomes a dot. A four-digit year, two-digit month and day, and three more
		// two-digit fields, all dot-separated, then come before the extension.
		assertTrue(name.matches("Backup\\.Home\\.\\d{4}-\\d{2}-\\d{2}\\.\\d{2}\\.\\d{2}\\.\\d{2}\\.zip"), name);
	}
}
