package com.valbeza.ui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows its panels one at a time, with Back, Next and Cancel buttons. Panels may ask for the
 * next panel from any thread; the switch is made on the event dispatch thread.
 */
public class Wizard extends JPanel implements ActionListener {

    Vector panels = new Vector();
    /**
     * Index of the shown panel; -1 until the first is shown.
     */
    int current = -1;

    CardLayout cards = new CardLayout();
    JPanel cardPanel = new JPanel(cards);
    JButton previousButton = new JButton("Back");
    JButton nextButton = new JButton("Next");
    JButton cancelButton = new JButton("Cancel");
    /**
     * Kept so Next's label can be put back after the last panel showed the finished label.
     */
    String nextLabel = "Next";
    String finishedLabel = "Finished";

    /**
     * The BorderLayout side of the buttons.
     */
    public String getButtonsPosition() {
        return BorderLayout.SOUTH;
    }

    public void createPanel() {
        // Must run once before the wizard is shown; the buttons go where getButtonsPosition says,
        // so subclasses can move them.
        setLayout(new BorderLayout());
        add(cardPanel, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new GridLayout(1, 0, 5, 5));
        buttons.add(previousButton);
        buttons.add(nextButton);
        buttons.add(cancelButton);
        previousButton.addActionListener(this);
        nextButton.addActionListener(this);
        cancelButton.addActionListener(this);
        add(buttons, getButtonsPosition());
    }

    public void setDefaultPreviousButtonLabel(String label) {
        previousButton.setText(label);
    }

    public void setDefaultNextButtonLabel(String label) {
        nextLabel = label;
        nextButton.setText(label);
    }

    public void setDefaultCancelButtonLabel(String label) {
        cancelButton.setText(label);
    }

    /**
     * Next is made wide enough for this label too, so the window fits it on the last panel.
     */
    public void setDefaultFinishedButtonLabel(String label) {
        finishedLabel = label;
        nextButton.setText(finishedLabel);
        Dimension finished = nextButton.getPreferredSize();
        nextButton.setText(nextLabel);
        Dimension next = nextButton.getPreferredSize();
        // For a finished width of 90 and a next width of 70, Next is 90 wide at its own height.
        nextButton.setPreferredSize(new Dimension(Math.max(finished.width, next.width), next.height));
    }

    public JButton getNextButton() {
        return nextButton;
    }

    public void addPanel(WizardPanel panel) {
        panel.wizard = this;
        panels.addElement(panel);
        // The panel's name is its card key; showPanel(String) takes the first panel with a
        // matching name.
        cardPanel.add(panel, panel.getName());
    }

    public void start() {
        // At least one panel must have been added, or elementAt(0) throws.
        showPanel(0);
    }

    public void showNextPanel() {
        // Off the event thread the call reposts itself, so current is only read and changed there.
        if (SwingUtilities.isEventDispatchThread()) {
            if (current + 1 < panels.size()) {
                showPanel(current + 1);
            } else {
                // Next on the last panel ends the wizard.
                finish();
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    showNextPanel();
                }
            });
        }
    }

    public void showPanel(String name) {
        for (int i = 0; i < panels.size(); i++) {
            if (name.equals(((WizardPanel)panels.elementAt(i)).getName())) {
                showPanel(i);
                // An unknown name leaves the wizard where it is.
                return;
            }
        }
    }

    /**
     * Shows the panel at the index; setActive(true) comes last, so it may itself move on.
     */
    void showPanel(final int index) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    showPanel(index);
                }
            });
            return;
        }
        WizardPanel left = current >= 0 ? (WizardPanel)panels.elementAt(current) : null;
        WizardPanel panel = (WizardPanel)panels.elementAt(index);
        // Set before setActive, so a panel that calls showNextPanel from setActive(true) moves on
        // from itself.
        current = index;
        cards.show(cardPanel, panel.getName());
        previousButton.setEnabled(panel.isPreviousButtonEnabled());
        nextButton.setEnabled(panel.isNextButtonEnabled());
        nextButton.setText(index == panels.size() - 1 ? finishedLabel : nextLabel);
        // Showing the shown panel again does not deactivate it.
        if (left != null && left != panel) {
            left.setActive(false);
        }
        panel.setActive(true);
    }

    public void actionPerformed(ActionEvent event) {
        // Back does nothing on the first panel.
        if (event.getSource() == previousButton && current > 0) {
            showPanel(current - 1);
        } else if (event.getSource() == nextButton) {
            showNextPanel();
        } else if (event.getSource() == cancelButton) {
            cancel();
        }
    }

    /**
     * Called by Next on the last panel.
     */
    public void finish() {
    }

    /**
     * Called by Cancel.
     */
    public void cancel() {
    }

    /**
     * The updater hands in its panel; the wizard shows no dialogs of its own, so it keeps none.
     */
    public Wizard(JPanel parent) {
    }
}
