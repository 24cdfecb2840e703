package com.valbeza.JExpress.Updater;

import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

/**
 * Last panel of the update; also shown when an earlier panel fails.<p>
 */
public class FinalPanel extends StatusPanel implements UpdatePropertyNames, Runnable
{
	/**
	 * Both fields are refreshed each time the panel runs.
	 */
	boolean filesUpdatedOk;
	String programClass;

// WizardPanel Methods

	/**
	 * Return panel's id for use with Setup Wizard
	 */
	public String getName() {
		return "FinalPanel";
	}

	public void setActive(boolean activePanel) {
		if (activePanel)
			new Thread(this).start();
	}

	public void run() {
		CustomUpdater.log("FinalPanel active ");

		JExpressUpdater.getUpdater().setStatusPanel(status,summaryProgressBar);
		JExpressUpdater.getUpdater().setFilePanel(fileStatus,fileProgressBar);
		JExpressUpdater.getUpdater().setActionPanel(action);

		// A missing fullUpdateOk counts as a failed update.
		filesUpdatedOk = getPropertyList().getBooleanProperty("fullUpdateOk",false);

		programClass = getPropertyList().getProperty("programClass");
		// An empty programClass is treated the same as none.
		if (programClass != null && programClass.length() <= 0)
			programClass = null;

		// Only enable the finished button if there's no program to run or the update failed
		if (programClass == null || ! filesUpdatedOk)
			getNextButton().setEnabled(true);

		// Called on every path, whether the update succeeded or not.
		JExpressUpdater.getUpdater().finishUpdate();
	}

// FinalPanel Methods

	private final void initFields() {
		filesUpdatedOk = false;
		programClass = null;
	}

	public FinalPanel(PropertyList installerProperties, Log errorLog) {
		super(installerProperties,errorLog);
		initFields();
		CustomUpdater.log("  for FinalPanel");
	}
}
