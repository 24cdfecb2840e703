/*
 * Wizard step that runs the updater's file comparison on a background thread, after wiring this
 * panel's labels and progress bars into the updater. On success it logs the totalNewFiles count
 * and advances. On failure it records errorInPanel and jumps to FinalPanel.
 */
package com.valbeza.JExpress.Updater;

import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

public class CompareFilesPanel extends StatusPanel implements UpdatePropertyNames, Runnable
{
	public String getName() {
		return "CompareFilesPanel";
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
		CustomUpdater.log("CompareFilesPanel active ");
		// Set before comparing, so re-entering this panel skips ahead even if the comparison
		// failed.
		panelActivated = true;

		JExpressUpdater.getUpdater().setStatusPanel(status,summaryProgressBar);
		JExpressUpdater.getUpdater().setFilePanel(fileStatus,fileProgressBar);
		JExpressUpdater.getUpdater().setActionPanel(action);

		if (JExpressUpdater.getUpdater().compareFiles()) {
			int totalFiles = getPropertyList().getIntProperty("totalNewFiles");
			CustomUpdater.log(String.valueOf(totalFiles)+" new files");
			showNextPanel();
		}
		else {
			// Error
			CustomUpdater.logError("Error in CompareFilesPanel");
			getPropertyList().setProperty("errorInPanel","CompareFilesPanel");
			showPanel("FinalPanel");
		}
	}

// CompareFilesPanel Methods

	public CompareFilesPanel(PropertyList installerProperties, Log errorLog) {
		super(installerProperties,errorLog);
		CustomUpdater.log("  for CompareFilesPanel");
	}
}
