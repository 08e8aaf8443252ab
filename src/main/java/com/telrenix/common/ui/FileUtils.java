package com.telrenix.common.ui;

import java.awt.FileDialog;
import java.io.File;

import javax.swing.JOptionPane;

public class FileUtils {

	/**
	 * Returns a File object. The user may be asked for the file name, depending	on the OS.
	 */
	public static File getFile(String defaultPath) {
		// On Vista no dialog is shown and the default path is used as is, which is why
		// showFilePath reports it there.
		if (GUISystem.IS_VISTA) {
			return new File(defaultPath);
		}

		FileDialog fc = new FileDialog(GUISystem.getActiveFrame(),
				"Save Log To ...", FileDialog.SAVE);
		fc.setVisible(true);
		// null means the user cancelled the dialog.
		if (fc.getFile() == null)
			return null;
		return new File(fc.getDirectory(), fc.getFile());
	}

	public static void showFilePath(File evf) {
		if (GUISystem.IS_VISTA) {
			JOptionPane.showMessageDialog(GUISystem.getActiveFrame(), evf
					.getAbsolutePath(), "Saved File As ...",
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
