/*
 * When activated, copies each platform's platform.properties under the working directory's
 * platforms folder to platform.properties.bak, then moves on to the next wizard panel. If any copy
 * throws, the user is asked whether to stop the update. Once the loop ends after a failure, each
 * platform's .bak file is deleted so no partial set of backups remains. The single label and the
 * disabled navigation buttons make this a step with no user input.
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

public class BackupProperties extends StatusPanel implements JExpressConstants, UpdatePropertyNames
{
	public void setActive(boolean activePanel) {
		if (activePanel) {

			String dirname = System.getProperty("user.dir",".");
			if (dirname != null && dirname.length() > 0) {
				File file = new File(dirname,"platforms");
				if (file.exists() && file.isDirectory())
					backupAllPlatforms(file);
			}

			// Reached whether or not a platforms folder exists or any backup was made.
			showNextPanel();
		}
	}

	void backupAllPlatforms(File platforms) {
		boolean ok = true;
		String[] filenames = platforms.list();
		if (filenames != null && filenames.length > 0) {
			for (int i = 0; i < filenames.length; i++) {
				String filename = filenames[i];

				File platform = new File(platforms,filename);
				File properties = new File(platform,"platform.properties");
				File backup = new File(platform,"platform.properties.bak");
				try {
					// A missing or empty properties file gets no backup, and any older .bak is
					// removed so that RestoreProperties, which copies only non-empty backups,
					// cannot put stale settings back.
					if (properties.exists() && properties.length() > 0)
						FileSystem.copyFile(properties,backup);
					else {
						if (backup.exists())
							backup.delete();
					}
				} catch (Exception e) {
					ok = false;
					if (UiUtilities.ask("Unable to backup all of the platform files. Stop update?"))
						JExpressUpdater.getUpdater().exit();
				}
			} // end for
		}

		// A failure on any one platform discards all the backups, including those that were copied
		// successfully.
		if (! ok)
			eraseBackups(platforms);
	}

	void eraseBackups(File platforms) {
		boolean ok = true;
		String[] filenames = platforms.list();
		if (filenames != null && filenames.length > 0) {
			for (int i = 0; i < filenames.length; i++) {
				String filename = filenames[i];

				File platform = new File(platforms,filename);
				File backup = new File(platform,"platform.properties.bak");
				if (backup.exists())
					backup.delete();
			}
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
		return "BackupProperties";
	}

// BackupProperties Methods

	public BackupProperties(PropertyList installerProperties, Log errorLog) {
		super(installerProperties,errorLog);

		setLayout(new BorderLayout());

		JLabel copying = new JLabel(getLocalizedString("CopyingFiles"), JLabel.CENTER);
		LocaleTranslator.setFont(copying,
		                                 new Font("BoldFont", Font.BOLD, 14));

		add(copying,BorderLayout.CENTER);
	}
}
