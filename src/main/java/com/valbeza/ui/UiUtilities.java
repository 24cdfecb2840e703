package com.valbeza.ui;

import com.valbeza.runtime.OS;
import com.valbeza.ui.awt.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Static helpers for Swing look and feel, layout wrappers, dialogs and component updates that must
 * run on the event dispatch thread.
 */
public class UiUtilities {

    /** Initial value for margin width.
     */
    static final int InitialDefaultMargin = 12;
    /**
     * Shared and mutable: setDefaultMargin() changes this for every later addMargin() and
     * getMarginBorder() call, but not for borders already created.
     */
    static int defaultMargin = InitialDefaultMargin;
    public static final String NeedSwingErrorMsg = "Unable to start application. If you are using JRE 1.1.x,\n" +
        "then you need swingall.jar in the classpath. Otherwise,\n" +
        "be sure to start app from X-Windows environment.";
    public static final String CrossPlatformLookAndFeelName =
        "javax.swing.plaf.multi.MultiLookAndFeel";
    public static final String WindowsLookAndFeelName =
        "javax.swing.plaf.windows.WindowsLookAndFeel";
    public static final String MotifLookAndFeelName =
        "com.sun.java.swing.plaf.motif.MotifLookAndFeel";

    /** Sets look and feel to something sensible.
     *  Returns whether a look and feel was set.
     */
    public
    static boolean setLookAndFeel() {
        // Stays false only when both the native and the cross-platform look and feel fail to load.
        boolean ok = false;
        // Set native look-and-feel.
        try {
            // The outer try also catches anything thrown inside the inner catch blocks, including
            // from awtNoteError() itself, so this method never throws.
            try {
                String className;
                // Unix other than Mac OS X uses Motif.
                if (OS.isUnix() && !OS.isMacOsX()) {
                    // Unix other than Mac OS X gets Motif explicitly instead of whatever
                    // getSystemLookAndFeelClassName() reports.
                    className = MotifLookAndFeelName;
                } else {
                    className = UIManager.getSystemLookAndFeelClassName();
                }
                UIManager.setLookAndFeel(className);
                ok = true;
            } catch (Throwable t) {
                // Ok, then at least try swing's own stuff.
                try {
                    UIManager.setLookAndFeel(
                        UIManager.getCrossPlatformLookAndFeelClassName());
                    ok = true;
                } catch (Throwable t2) {
                    // The error goes through an AWT dialog because Swing may be unusable at this
                    // point.
                    awtNoteError(NeedSwingErrorMsg);
                }
            }
        } catch (Throwable t) {
            awtNoteError(NeedSwingErrorMsg);
        }

        return ok;
    } // End of setLookAndFeel().

    public
    static void update(Component component, int n) {
        // The cast to Object selects update(Object, Object). The int is boxed so UpdateComponent
        // only ever sees objects and can match on Integer.
        update((Object) component, new Integer(n));
    }

    public
    static void update(Object component, int n) {
        // The boxed Integer matches update(Object, Object) without boxing again, so this overload
        // does not call itself.
        update(component, new Integer(n));
    }

    public
    static void update(Component component, boolean b) {
        update((Object) component, new Boolean(b));
    }

    public
    static void update(Object component, boolean b) {
        update(component, new Boolean(b));
    }

    public
    static void update(Component component, Object value) {
        update((Object) component, value);
    }

    public
    static void update(Object component, Object value) {
        // All the work happens in the constructor. It runs at once on the event thread or is
        // queued; the instance is not kept.
        new UpdateComponent(component, value);
    }

    public static
    void centerComponent(Component component) {
        // Example: parent bounds 800x600 at (0,0) and component 200x100 give location (300,250). A
        // component larger than its parent gets a negative offset.
        Rectangle parentSize = getParentBounds(component);
        Rectangle size = component.getBounds();
        component.setLocation(
            parentSize.x + ((parentSize.width - size.width) / 2),
            parentSize.y + ((parentSize.height - size.height) / 2));
        if (component.isVisible()) {
            component.paintAll(component.getGraphics());
            forceRepaint(component);
        }
    }

    public static
    void centerOnScreen(Container comp) {
        // Example: a 1024x768 screen and a 400x300 window give location (312,234).
        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle size = comp.getBounds();
        comp.setLocation(
            (scrSize.width - size.width) / 2,
            (scrSize.height - size.height) / 2);
        if (comp.isVisible()) {
            comp.paintAll(comp.getGraphics());
            forceRepaint(comp);
        }
    }

    public static
    void maximizeComponent(Component component) {
        Rectangle parentSize = getParentBounds(component);
        // Only the size changes; the location is left as it was.
        component.setSize(new Dimension(parentSize.width, parentSize.height));
        if (component.isVisible()) {
            component.paintAll(component.getGraphics());
            forceRepaint(component);
        }
    }

    public static
    JPanel centerLabel(JLabel label) {
        JPanel panel = new JPanel();
        // A 1x1 grid stretches the label to fill the panel, so the label's own alignment decides
        // where the text sits.
        panel.setLayout(new GridLayout(1, 1));
        panel.add(label);
        return panel;
    }

    /** Returns bounds of parent, or of the screen if there is no parent.
     */
    public static
    Rectangle getParentBounds(Component comp) {
        Rectangle r;
        if (comp.getParent() != null) {
            r = comp.getParent().bounds();
        } else {
            // With no parent, the rectangle starts at (0,0) and has the screen size.
            r = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        }
        return r;
    }

    public
    static void paintNow(JComponent c) {
        // Paints synchronously instead of queuing a repaint request.
        c.paintImmediately(c.getVisibleRect());
        if (c.isVisible()) {
            forceRepaint(c);
        }
    }

    /** Redraws component.
     *  Takes care of making sure redraw occurs in event dispatch thread.
     */
    public
    static void redraw(Component c) {
        new UiUtilitiesRedraw(c);
    }

    /** Returns parent JFrame or null if none.
     */
    public
    static JFrame findJFrameParent(Container c) {
        // The walk includes c itself, so a JFrame argument is returned unchanged. A null argument
        // returns null.
        while (c != null && !(c instanceof JFrame)) {
            c = c.getParent();
        }
        return (JFrame) c;
    }

    /** Returns parent JFrame; creating new one if none.
     */
    public
    static JFrame forceJFrameParent(Container c) {
        JFrame frame = findJFrameParent(c);
        if (frame == null) {
            // The new frame is neither shown nor attached to c.
            frame = new JFrame();
        }
        return frame;
    }

    /** Returns whether or not potentially running in a browser.
     *  Any directly visible component has a frame for a parent, eg, JFrame,
     *  JWindow, JDialog, Frame, Dialog, or Window.
     */
    public
    static boolean isRunningInBrowser(Component c) {
        // The walk starts at the parent, so c being a Frame does not count. A JFrame ancestor
        // counts because JFrame is a Frame.
        Component parent = c.getParent();
        while (parent != null && !(parent instanceof Frame)) {
            parent = parent.getParent();
        }
        return (parent == null);
    }

    // Component modifiers.

    /** Adds border around component.
     */
    public
    static JPanel addBorder(Component comp, Border border) {
        // Adding comp to the new panel removes it from any previous parent.
        JPanel panel = new JPanel();
        panel.setBorder(border);
        panel.setLayout(new BorderLayout());
        panel.add(comp, BorderLayout.CENTER);
        return (panel);
    }

    /** Adds bevel around component.
     *  One of BevelBorder.LOWERED or BevelBorder.RAISED.
     */
    public
    static JPanel addBevel(Component comp, int bevelType) {
        return addBorder(comp, new BevelBorder(bevelType));
    }

    /** Adds two bevels around component.
     *  One of BevelBorder.LOWERED or BevelBorder.RAISED.
     */
    public
    static JPanel addDoubleBevel(Component comp, int bevelType) {
        JPanel panel = addBorder(comp, new BevelBorder(bevelType));
        // The second bevel wraps the panel that carries the first, so the two borders nest.
        panel = addBorder(panel, new BevelBorder(bevelType));
        return panel;
    }

    /** Adds margin around component.
     *  @param comp Component to add margin around.
     */
    public
    static JPanel addMargin(Component comp) {
        return addBorder(comp, getMarginBorder());
    }

    /** Gets width of margin for addMargin().
     */
    public
    static int getDefaultMargin() {
        return (defaultMargin);
    }

    /** Sets width of margin for addMargin().
     */
    public
    static void setDefaultMargin(int width) {
        // The width is not checked.
        defaultMargin = width;
    }

    public
    static Border getMarginBorder() {
        return getMarginBorder(defaultMargin);
    }

    public
    static Border getMarginBorder(int width) {
        // Zero gives no margin at all.
        return new EmptyBorder(width, width, width, width);
    }

    /** Adds scroll pane around a component.
     */
    public
    static JScrollPane addScrollPane(Component c) {
        JScrollPane pane = new JScrollPane();
        // c becomes the scrolled view of the viewport.
        pane.getViewport().add(c);
        return pane;
    }

    /** Sets background color of component and all subcomponents that
     *  may have a custom background that must be individually set.
     */
    public
    static void setBackgroundColor(Container container, Color color) {
        container.setBackground(color);
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component comp = container.getComponent(i);
            // Only these types are recursed into; other children keep their own background.
            if (    comp instanceof JPanel ||
                    comp instanceof JFrame ||
                    comp instanceof JLabel ||
                    comp instanceof JProgressBar ||
                    comp instanceof JScrollBar ||
                    comp instanceof JPopupMenu ||
                    comp instanceof Border) {
                setBackgroundColor((Container) comp, color);
            }
        }
    }

    // User notifications.

    /** Simple wrapper for JOptionPane.showConfirmDialog().
     */
    public
    static boolean ask(Object question) {
        // Closing the dialog returns CLOSED_OPTION, which counts as "no".
        int answer = JOptionPane.showConfirmDialog(null, question, "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        boolean ok = false;
        if (answer == JOptionPane.YES_OPTION) {
            ok = true;
        }
        return ok;
    }

    /** Simple wrapper for JOptionPane.showOptionDialog().
     */
    public
    static boolean ask(Object msg, String title, String yes, String no) {
        Object[] options = {yes, no};
        // YES_OPTION equals index 0, which is the position of yes in options, so only that button
        // returns true. Closing the dialog returns -1.
        int answer = JOptionPane.showOptionDialog(null, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        boolean ok = false;
        if (answer == JOptionPane.YES_OPTION) {
            ok = true;
        }
        return ok;
    }

    /** Simple wrapper for JOptionPane.showMessageDialog.
     */
    public
    static void note(Object msg) {
        JOptionPane.showMessageDialog(null, msg);
    }

    /** Simple wrapper for JOptionPane.showOptionDialog with a single button.
     */
    public
    static void note(Object msg, String title) {
        Object[] options = {title};
        // The single button is labelled with the title argument; the dialog itself has no title.
        JOptionPane.showOptionDialog(null, msg, null, JOptionPane.OK_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
    }

    /** Simple wrapper for JOptionPane.showMessageDialog.
     */
    public
    static void noteError(Object msg) {
        JOptionPane.showMessageDialog(null, msg, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /** Simple wrapper for JOptionPane.showOptionDialog with a single button.
     */
    public
    static void noteError(Object msg, String title) {
        Object[] options = {title};
        JOptionPane.showOptionDialog(null, msg, null, JOptionPane.OK_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
    }

    /** Shows an error dialog usable from an AWT app.
     */
    public static
    void awtNoteError(String msg) {
        // Uses AWT only, so it works when Swing is missing.
        ErrorDialog.show("Error", msg);
    }

    public
    static void reportSwingMissing() {
        awtNoteError(UiUtilities.NeedSwingErrorMsg);
    }

    /** Forces repainting of component, regardless of what the
     *  component's isValid() says, by toggling visibility and enabled state.
     */
    private final
    static void forceRepaint(Component comp) {
        // The state is captured first so it can be restored afterwards; a component that was
        // hidden or disabled stays that way.
        boolean hadEnabled = comp.isEnabled();
        boolean hadVisible = comp.isVisible();
        // Hiding and showing again forces a redisplay even when the component reports itself
        // valid.
        comp.setVisible(false);
        comp.setEnabled(false);
        if (hadVisible) {
            comp.setVisible(true);
        }
        if (hadEnabled) {
            comp.setEnabled(true);
        }
    }

} // End of UiUtilities class.
