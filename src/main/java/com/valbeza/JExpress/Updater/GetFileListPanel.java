/*
 * Wizard step that fetches the manifest file list on a background thread, showing progress in this
 * panel's labels and bars. It then advances, or on failure records errorInPanel and jumps to
 * FinalPanel.
 */
package com.valbeza.JExpress.Updater;

import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

/**
 * Get list of files to download.<p>
 */
public class GetFileListPanel extends StatusPanel implements UpdatePropertyNames, Runnable
{
// WizardPanel Methods

	/**
	 * Return panel's id for use with WizardPanel.
	 */
	public String getName() {
		return "GetFileListPanel";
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
		CustomUpdater.log("GetFileListPanel active ");

		JExpressUpdater.getUpdater().setStatusPanel(status,summaryProgressBar);
		JExpressUpdater.getUpdater().setFilePanel(fileStatus,fileProgressBar);
		JExpressUpdater.getUpdater().setActionPanel(action);

		boolean manifestFiles = JExpressUpdater.getUpdater().getManifestFiles();
		// Marked only after getManifestFiles returns, so if that call throws, the panel stays
		// unmarked and the next activation retries. Unlike the other steps, this one writes its
		// failure to the update log.
		panelActivated = true;
		if (manifestFiles) {
			showNextPanel();
		}
		else {
			// Error
			CustomUpdater.log("Error in GetFileListPanel");
			getPropertyList().setProperty("errorInPanel","GetFileListPanel");
			showPanel("FinalPanel");
		}
	}

// GetFileListPanel Methods

	public GetFileListPanel(PropertyList installerProperties, Log errorLog) {
		super(installerProperties,errorLog);
		CustomUpdater.log("   for GetFileListPanel");
	}
}
