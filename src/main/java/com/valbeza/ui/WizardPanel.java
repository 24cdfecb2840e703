package com.valbeza.ui;

import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * One step of a Wizard, shown by the name getName() returns.
 */
public class WizardPanel extends JPanel {

    PropertyList propertyList;
    /**
     * Set by Wizard.addPanel; the navigation methods below need the panel to have been added.
     */
    Wizard wizard;

    public PropertyList getPropertyList() {
        return propertyList;
    }

    public void showNextPanel() {
        wizard.showNextPanel();
    }

    public void showPanel(String name) {
        wizard.showPanel(name);
    }

    public JButton getNextButton() {
        return wizard.getNextButton();
    }

    /**
     * Read each time the wizard shows this panel, to enable Back.
     */
    public boolean isPreviousButtonEnabled() {
        return true;
    }

    public boolean isNextButtonEnabled() {
        return true;
    }

    /**
     * Called with true when the panel is shown, and with false when the wizard leaves it.
     */
    public void setActive(boolean activePanel) {
    }

    public WizardPanel(PropertyList propertyList, Log errorLog) {
        // The error log is not kept.
        this.propertyList = propertyList;
    }
}
