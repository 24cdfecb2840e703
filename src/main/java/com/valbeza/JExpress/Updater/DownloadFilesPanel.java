/*
 * Wizard step that downloads the update files on a background thread, after pointing the updater's
 * progress reporting at this panel's labels and bars. Success advances; failure records
 * errorInPanel and shows FinalPanel.
 */
package com.valbeza.JExpress.Updater;

import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

public class DownloadFilesPanel extends StatusPanel implements UpdatePropertyNames, Runnable
{
	public String getName() {
		return "DownloadFilesPanel";
	}

	public void setActive(boolean activePanel) {
		if (activePanel) {
			// A second activation, such as returning to this panel, skips straight ahead instead
			// of downloading again, until reset() clears the flag.
			if (panelActivated)
				showNextPanel();
			else
				new Thread(this).start();
		}
	}

	public void run() {
		CustomUpdater.log("DownloadFilesPanel active ");
		panelActivated = true;

		JExpressUpdater.getUpdater().setStatusPanel(status,summaryProgressBar);
		JExpressUpdater.getUpdater().setFilePanel(fileStatus,fileProgressBar);
		JExpressUpdater.getUpdater().setActionPanel(action);

		if (JExpressUpdater.getUpdater().downloadFiles())
			showNextPanel();
		else {
			// Error
			CustomUpdater.logError("Error in DownloadFilesPanel");
			getPropertyList().setProperty("errorInPanel","DownloadFilesPanel");
			showPanel("FinalPanel");
		}
	}

// DownloadFilesPanel Methods

	public DownloadFilesPanel(PropertyList installerProperties, Log errorLog) {
		super(installerProperties,errorLog);
		CustomUpdater.log("  for DownloadFilesPanel");
	}
}
