/*
 * Redraws an AWT component on the event dispatch thread. The constructor redraws at once when
 * already on that thread; otherwise it stores the component and queues itself with invokeLater,
 * and run() redraws later, swallowing any Throwable.
 */
package com.valbeza.ui;

import java.awt.Component;

import javax.swing.SwingUtilities;

class UiUtilitiesRedraw implements Runnable {

    Component component;

    public void run() {
        try {
            redraw(component);
        } catch (Throwable t) {
            // Don't care.
        }
    }

    void redraw(Component component) {
        component.invalidate();
        Thread.yield();
        component.validate();
        Thread.yield();
        component.repaint();
        if (component.isVisible()) {
            boolean hadEnabled = component.isEnabled();
            // Hiding and reshowing a visible component forces a repaint; the enabled state is
            // restored only if it was enabled before.
            component.setVisible(false);
            component.setEnabled(false);
            component.setVisible(true);
            if (hadEnabled) {
                component.setEnabled(true);
            }
        }
        Thread.yield();
    }

    /** Redraws component.
     *  Takes care of making sure redraw occurs in event dispatch thread.
     */
    public
    UiUtilitiesRedraw(Component c) {
        if (SwingUtilities.isEventDispatchThread()) {
            redraw(c);
        } else {
            component = c;
            SwingUtilities.invokeLater(this);
        }
    }

} // End of UiUtilitiesRedraw class.
