/*
 * Applies a value to a Swing component, or shows a card of a CardLayout, on the event dispatch
 * thread. The constructor calls updateNow directly when already on that thread; otherwise it
 * stores component and value in fields and queues itself with invokeLater, so run() applies them
 * later and swallows any Throwable. updateNow picks the branch by component type, ignores a value
 * of the wrong type, and then repaints JComponents through UiUtilities.paintNow unless the target
 * is a JList or the tab was already selected.
 */
package com.valbeza.ui;

import java.awt.CardLayout;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/** Updates GUI in GUI thread.
 *  <pre>
 *  Updatable:
 *      Component   Arg
 *      --------------------------------------------------------------------
 *      JTextField, JTextArea           String
 *      JCheckBox, JRadioButton         Boolean
 *      JLabel                          String
 *      JButton                         String
 *      JMultiLineLabel                 Vector of Strings
 *      JList                           Vector of Objects or
 *                                      Array of Strings
 *      JTabbedPane                     Integer
 *      JProgressBar                    Integer
 *      JViewport                       Point
 *      CardLayout                      Vector of JPanel and card name
 *  </pre>
 */
public
class UpdateComponent implements Runnable {

    /**
     * Set only on the queued path; run() reads these, so they stay null when the update ran
     * directly in the constructor.
     */
    Object component;
    Object value;

    public
    void run() {
        try {
            updateNow(component, value);
        } catch (Throwable t) {
            // Ignore.
        }
    }

    /**
     * Only the first matching instanceof branch runs; a component of no listed type, or a value of
     * the wrong type, changes nothing but a JComponent is still repainted at the end.
     */
    void updateNow(Object component, Object value) {
        boolean doPaint = true;
        if (component instanceof JTextField) {
            if (value instanceof String) {
                String s = (String) value;
                // The caret moves to the end of the new text, so "abc" puts it at position 3.
                int position = 0;
                if (s != null) {
                    position = s.length();
                }
                ((JTextField) component).setText(s);
                ((JTextField) component).setCaretPosition(position);
            }
        } else if (component instanceof JTextArea) {
            if (value instanceof String) {
                JTextArea textArea = (JTextArea) component;
                textArea.setText((String) value);
                // Otherwise, text stays scrolled to the bottom
                textArea.setCaretPosition(0);
            }
        } else if (component instanceof JCheckBox) {
            if (value instanceof Boolean) {
                Boolean checked = (Boolean) value;
                ((JCheckBox) component).setSelected(checked.booleanValue());
            }
        } else if (component instanceof JRadioButton) {
            if (value instanceof Boolean) {
                Boolean checked = (Boolean) value;
                ((JRadioButton) component).setSelected(checked.booleanValue());
            }
        } else if (component instanceof JLabel) {
            if (value instanceof String) {
                ((JLabel) component).setText((String) value);
            }
        } else if (component instanceof JButton) {
            if (value instanceof String) {
                ((JButton) component).setText((String) value);
            }
        } else if (component instanceof JMultiLineLabel) {
            if (value instanceof Vector) {
                ((JMultiLineLabel) component).setText((Vector) value);
            }
        } else if (component instanceof JList) {
            // A JList is refreshed even if the value is neither a Vector nor a String array: it
            // scrolls to the first row, revalidates and repaints itself, yielding between steps,
            // and is then left out of paintNow below.
            JList list = (JList) component;
            if (value instanceof Vector) {
                list.setListData((Vector) value);
            } else if (value instanceof String[]) {
                list.setListData((String[]) value);
            }
            list.ensureIndexIsVisible(0);
            Thread.yield();
            list.revalidate();
            Thread.yield();
            list.repaint();
            Thread.yield();
        } else if (component instanceof JTabbedPane) {
            if (value instanceof Integer) {
                // When the index already matches the selection nothing changes and doPaint is
                // cleared, so paintNow is skipped.
                int index = ((Integer) value).intValue();
                JTabbedPane tabPane = (JTabbedPane) component;
// Skip the repaint if the tab is already selected
                if (tabPane.getSelectedIndex() == index) {
                    doPaint = false;
                } else {
                    tabPane.setSelectedIndex(index);
                }
            }
        } else if (component instanceof JProgressBar) {
            if (value instanceof Integer) {
                int n = ((Integer) value).intValue();
                ((JProgressBar) component).setValue(n);
            }
        } else if (component instanceof JViewport) {
            if (value instanceof Point) {
                Point point = (Point) value;
                ((JViewport) component).setViewPosition(point);
            }
        } else if (component instanceof CardLayout) {
            if (value instanceof Vector) {
                Vector vector = (Vector) value;
                // The vector must hold exactly two elements, the JPanel container using this
                // layout and the card name; anything else is ignored. CardLayout is not a
                // JComponent, so no repaint follows.
                if (vector.size() == 2) {
                    Object card = vector.elementAt(0);
                    Object constraint = vector.elementAt(1);
                    if (card instanceof JPanel && constraint instanceof String) {
                        ((CardLayout) component).show((JPanel) card, (String) constraint);
                    }
                }
            }
        }
        // Force an explicit repaint of swing components,
        // except JList components.
        if (
            doPaint &&
            component instanceof JComponent &&
            !(component instanceof JList)) {
            // paintNow paints the visible area immediately and, if the component is visible,
            // toggles visibility and enabled state to force another repaint.
            UiUtilities.paintNow((JComponent) component);
        }
    } // End of updateNow() method.

    /**
     * Boxes the primitive and delegates to the Object constructor, so int and boolean values reach
     * the Integer and Boolean branches of updateNow.
     */
    public UpdateComponent(Object component, int n) {
        this(component, new Integer(n));
    }

    public UpdateComponent(Object component, boolean b) {
        this(component, new Boolean(b));
    }

    /**
     * The update runs synchronously when already on the event dispatch thread and asynchronously
     * otherwise; callers off that thread cannot tell when it completes.
     */
    public UpdateComponent(Object component, Object value) {
// If in EDT now, update directly instead of calling invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
            updateNow(component, value);
        } else {
            this.component = component;
            this.value = value;
            SwingUtilities.invokeLater(this);
        }
    } // End of UpdateComponent() constructor.

} // End of UpdateComponent class.
