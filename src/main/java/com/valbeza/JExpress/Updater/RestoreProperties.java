/*
 * When activated, copies each platform.properties.bak under the working directory's platforms
 * folder back over its platform.properties, then advances to the next wizard panel. It is the
 * counterpart of BackupProperties and shares its layout: one localized label, with both navigation
 * buttons disabled.
 */
package com.valbeza.JExpress.Updater;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.UiUtilities;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;

import javax.swing.JLabel;

public class RestoreProperties extends StatusPanel implements JExpressConstants, UpdatePropertyNames
{
	public void setActive(boolean activePanel) {
		if (activePanel) {
			String dirname = System.getProperty("user.dir",".");
			if (dirname != null && dirname.length() > 0) {
				File file = new File(dirname,"platforms");
				if (file.exists() && file.isDirectory())
					restoreAllPlatforms(file);
			}

			showNextPanel();
		}
	}

	void restoreAllPlatforms(File platforms) {
		boolean ok = true;
		String[] filenames = platforms.list();
		if (filenames != null && filenames.length > 0) {
			for (int i = 0; i < filenames.length; i++) {
				String filename = filenames[i];

				File platform = new File(platforms,filename);
				File properties = new File(platform,"platform.properties");
				File backup = new File(platform,"platform.properties.bak");
				try {
					// Empty or missing backups are skipped, which leaves the current properties
					// file as it is. The .bak files are not deleted after restoring.
					if (backup.exists() && backup.length() > 0)
						FileSystem.copyFile(backup,properties);
				} catch (Exception e) {
					ok = false;
					// A failed copy only informs the user. The loop goes on with the remaining
					// platforms, and the panel still advances.
					UiUtilities.note("Unable to restore all of the platform files. Check files manually.");
				}
			} // end for
		}
	}

// WizardPanel Methods

	public boolean isNextButtonEnabled() {
		return false;
	}

	public boolean isPreviousButtonEnabled() {
		return false;
	}

	private final String getLocalizedString(String msg) { return JExpressUpdater.getUpdater().getLocalizedString(msg); }

	public String getName() {
		return "RestoreProperties";
	}

// RestoreProperties Methods

	public RestoreProperties(PropertyList installerProperties, Log errorLog) {
		super(installerProperties,errorLog);

		setLayout(new BorderLayout());

		JLabel copying = new JLabel(getLocalizedString("CopyingFiles"), JLabel.CENTER);
		LocaleTranslator.setFont(copying,
		                                 new Font("BoldFont", Font.BOLD, 14));

		add(copying,BorderLayout.CENTER);
	}
}
