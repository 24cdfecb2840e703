/*
 * Wizard step that runs the updater's copy of updated files into the program directory on a
 * background thread, reporting through this panel's labels and bars. Success advances; failure
 * records errorInPanel and jumps to FinalPanel.
 */
package com.valbeza.JExpress.Updater;

import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

public class UpdateFilesPanel extends StatusPanel implements UpdatePropertyNames, Runnable
{
	public String getName() {
		return "UpdateFilesPanel";
	}

	public void setActive(boolean activePanel) {
		if (activePanel) {
			if (panelActivated)
				showNextPanel();
			else
				new Thread(this).start();
		}
	}

	public void run() {
		CustomUpdater.log("UpdateFilesPanel active ");
		panelActivated = true;

		JExpressUpdater.getUpdater().setStatusPanel(status,summaryProgressBar);
		JExpressUpdater.getUpdater().setFilePanel(fileStatus,fileProgressBar);
		JExpressUpdater.getUpdater().setActionPanel(action);

		// The failure path leaves panelActivated set, so returning here skips ahead rather than
		// copying again.
		if (JExpressUpdater.getUpdater().copyUpdatedFilesToProgramDir())
			showNextPanel();
		else {
			// Error
			CustomUpdater.logError("Error in UpdateFilesPanel");
			getPropertyList().setProperty("errorInPanel","UpdateFilesPanel");
			showPanel("FinalPanel");
		}
	}

// UpdateFilesPanel Methods

	public UpdateFilesPanel(PropertyList installerProperties, Log errorLog) {
		super(installerProperties,errorLog);
		CustomUpdater.log("  for UpdateFilesPanel");
	}
}
