package com.valbeza.JExpress.Updater;

import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.UiUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Displays status and progress for transferring each file and for the overall transfer.<p>
 */
public class StatusPanel extends WizardPanel implements UpdatePropertyNames, InstallPropertyNames
{
	final int MaxMessageWidth = 40;

	String programName;

   	protected JLabel action;
	protected JLabel status;
	protected JLabel fileStatus;
	protected JProgressBar summaryProgressBar;
	protected JProgressBar fileProgressBar;
	/**
	 * Set by subclasses once their work has started or run, so reactivation can skip ahead;
	 * reset() clears it.
	 */
	protected boolean panelActivated = false;

// Private Methods

	JPanel createNoticesPanel()	{
		JPanel panel = new JPanel(new BorderLayout());
		GridBagControl gbc = new GridBagControl(panel);

		// This text and the rights text are both localized through the updater singleton, so
		// JExpressUpdater.getUpdater() must already return an instance when any panel is
		// constructed.
		action = new JLabel(CustomUpdater.getLocalizedString("Updating"), JLabel.CENTER);
		LocaleTranslator.setFont(action,new Font("Dialog",Font.BOLD,12));
		gbc.endRow(action);

		JLabel nameLabel = new JLabel(programName,JLabel.CENTER);
		LocaleTranslator.setFont(nameLabel,new Font("Dialog",Font.BOLD,12));
		gbc.endRow(nameLabel);

		return panel;
	}

	JPanel createCopyrightPanel() {
		JPanel mainPanel = new JPanel();

		String copyright = "Copyright (c) 1997-2003 Sample Vendor, Inc.";
		String rights = JExpressUpdater.getUpdater().getLocalizedString("RightsReserved");

		// Add grid to put a panel within the mainPanel
		GridBagControl gbc = new GridBagControl(mainPanel);

		Font font = new Font("Dialog",Font.PLAIN,10);

		JLabel copyrightLabel = new JLabel(copyright,JLabel.CENTER);
		LocaleTranslator.setFont(copyrightLabel,font);
		gbc.endRow(UiUtilities.centerLabel(copyrightLabel));

		JLabel rightsLabel = new JLabel(rights,JLabel.CENTER);
		LocaleTranslator.setFont(rightsLabel,font);
		gbc.endRow(UiUtilities.centerLabel(rightsLabel));

		return mainPanel;
	}

	JPanel createProgressPanel() {
		JPanel panel = new JPanel();

		GridBagControl gbc = new GridBagControl(panel);
		gbc.add(createSummaryPanel());

		return panel;
	}

	JPanel createSummaryPanel() {
		JPanel panel = new JPanel();
		GridBagControl c = new GridBagControl(panel);

		summaryProgressBar = new JProgressBar();
		c.endRow(summaryProgressBar);

		// A single space instead of empty text keeps the label's preferred height, so the layout
		// does not shift once status text arrives.
		status = new JLabel(" ");
		c.endRow(status);

		fileProgressBar = new JProgressBar();
		c.endRow(fileProgressBar);

		fileStatus = new JLabel(" ");
		c.endRow(fileStatus);

		return panel;
	}

// WizardPanel Methods

	public boolean isPreviousButtonEnabled() {
		// Navigation buttons stay disabled; subclasses move on by calling showNextPanel or
		// showPanel themselves.
		return false;
	}

	public boolean isNextButtonEnabled() {
		return false;
	}

	public void reset() {
		// Clearing the flag makes the next activation of a subclass run its work again instead of
		// skipping ahead.
		panelActivated = false;
	}

// StatusPanel Methods

	private final void initFields() {
		panelActivated = false;
	}

	public StatusPanel(PropertyList installerProperties, Log errorLog) {
		super(installerProperties,errorLog);

		initFields();

		// Must be read before createNoticesPanel runs below, which puts it in the name label.
		programName = installerProperties.getProperty("packageName");

		CustomUpdater.log("Creating panels");

		JPanel statusPanel = new JPanel();
		GridBagControl c = new GridBagControl(statusPanel);

		c.addVerticalSpace();

		c.endRow(createNoticesPanel());
		c.addVerticalSpace();

		c.endRow(createProgressPanel());
		c.addVerticalSpace();

		c.addVerticalSpace();
		c.endRow(createCopyrightPanel());

		add(statusPanel);
	}
}
