package com.valbeza.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * User Interface Layout Utility functions.
 */
public class UiLayoutUtilities {

    /**
     * Update view with given integer setting
     */
    public static void update(Component c, int value)
	{
	// The cast picks update(Object, Object), which avoids calling this Component overload again.
	update((Object)c, new Integer(value));
	}

    /**
     * Update view with given integer setting
     */
    public static void update(Object  c, int value)
	{
	update(c, new Integer(value));
	}

    /**
     * Update view with given boolean setting
     */
    public static void update(Component c, boolean value)
	{
	update((Object)c, new Boolean(value));
	}

    /**
     * Update view with given boolean setting
     */
    public static void update(Object  c, boolean value)
	{
	update(c, new Boolean(value));
	}

    /**
     * Update view with given object setting (Double, Integer, Boolean, String, etc)
     */
    public static void update(Component c, Object value)
	{
	update((Object)c, value);
	}

    /**
     * Update view with given object setting (Double, Integer, Boolean, String, etc)
     */
    public static void update(Object  c, Object value)
	{
	// All the update overloads end here, and the work is done by the UpdateComponent constructor.
	new UpdateComponent(c, value);
	}

   /**
     * Set focus in the text field later on the event dispatch thread.
     */
    public static void setFocus(final JTextField field)
	{
	SwingUtilities.invokeLater(new Runnable()
	    {
	    @Override
	    public final void run()
		{
		field.requestFocus();
		}});
	}

    /** Places a JLabel in a panel with a single cell GridLayout. */
    public static JPanel centerLabel(JLabel l)
	{
	JPanel p = new JPanel();
	p.setLayout(new java.awt.GridLayout(1, 1));
	p.add(l);
	return p;
	}

    /**
     * Attempt to retrieve the JFrame that this component belongs to.
     * Returns null if there is none.
     */
    public static JFrame findJFrameParent(Container c)
	{
	Container jFrame;
	// Walks up the parent chain from c itself, so if c is a JFrame it is returned, and a null c
	// gives null.
	for (jFrame = c;
	     jFrame != null && !(jFrame instanceof JFrame);
	     jFrame = jFrame.getParent())
	    ;
	return (JFrame)jFrame;
	}

    /**
     * Retrieve the JFrame that this component belongs to, or a new JFrame
     * if there is none.
     */
    public static JFrame forceJFrameParent(Container c)
	{
	JFrame jFrame = findJFrameParent(c);
	if (jFrame == null)
	    jFrame = new JFrame();
	return jFrame;
	}

    public static JPanel addBorder(java.awt.Component c, javax.swing.border.Border border)
	{
	JPanel p = new JPanel();
	p.setBorder(border);
	p.setLayout(new java.awt.BorderLayout());
	p.add(c, java.awt.BorderLayout.CENTER);
	return p;
	}

    public static JPanel addBevel(java.awt.Component c, int style)
	{
	return addBorder(c, new javax.swing.border.BevelBorder(style));
	}
    /**
     * Place a sunken bevel around the component
     */
    public static JPanel addBeveledBorder(java.awt.Component c)
	{
	// The empty inner border keeps 5 pixels between the component and the sunken bevel.
	final int BeveledMargin = 5;
	BevelBorder outerBorder = new BevelBorder(BevelBorder.LOWERED);
	Border innerBorder = new EmptyBorder(BeveledMargin, BeveledMargin, BeveledMargin, BeveledMargin);
	JPanel outerPanel = new JPanel( new GridLayout(1,1));
	outerPanel.setBorder( outerBorder );
	JPanel innerPanel = new JPanel( new GridLayout(1,1));
	innerPanel.setBorder( innerBorder );
	innerPanel.add( c );
	outerPanel.add( innerPanel );
	return outerPanel;
	}

    public static JPanel addDoubleBevel(java.awt.Component c, int style)
	{
	JPanel p = addBorder(c, new javax.swing.border.BevelBorder(style));
	return addBorder(p, new javax.swing.border.BevelBorder(style));
	}

    /** Add a Titled Border, bevel lowered around component */
    public static JPanel addTitledBorder(java.awt.Component c, String title, int titlePosition)
	{
	Border bevelBorder = new BevelBorder(BevelBorder.LOWERED);
	Border border;
	if (title != null)
	    border = new TitledBorder(bevelBorder, title, TitledBorder.CENTER, titlePosition);
	else
	    border = bevelBorder;
	JPanel outerPanel = new JPanel( new GridLayout(1,1));
	outerPanel.setBorder( border );
	outerPanel.add( c );
	return outerPanel;
	}

    /** Add margin around component */
    public static JPanel addMargin(java.awt.Component c)
	{
	return addBorder(c, getMarginBorder());
	}

    public static int getDefaultMargin()
	{
	return defaultMargin;
	}
    public static void setDefaultMargin(int m)
	{
	// This affects only borders made after the change, because getMarginBorder reads the value
	// each time.
	defaultMargin = m;
	}
    public static Border getMarginBorder()
	{
	return getMarginBorder(defaultMargin);
	}
    public static Border getMarginBorder(int margin)
	{
	return new EmptyBorder(margin, margin, margin, margin);
	}

    public static void paintNow(javax.swing.JComponent c)
	{
	// Painting happens at once for the visible area rather than waiting for a queued repaint.
	c.paintImmediately(c.getVisibleRect());
	if (c.isVisible())
	    {
	    forceRepaint(c);
	    }
	}

    public static void forceRepaint(java.awt.Component c)
	{
	boolean enabled = c.isEnabled();
	boolean visible = c.isVisible();
	// Hiding and disabling the component and then restoring only the states it had before forces
	// the toolkit to refresh it without changing its final visibility or enablement.
	c.setVisible(false);
	c.setEnabled(false);
	if (visible)
	    c.setVisible(true);
	if (enabled)
	    c.setEnabled(true);
	}

    public static void redraw(java.awt.Component c)
	{
	new UiUtilitiesRedraw(c);
	}

    /**
     * Centers a container on the screen.
     */
    public static void centerOnScreen(Container c)
	{
	java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
	java.awt.Rectangle bounds = c.getBounds();
	if (bounds != null)
	    {
	    // Integer division. On a 1024x768 screen, a 400x300 window lands at (312, 234). A window
	    // bigger than the screen gets negative coordinates.
	    c.setLocation((screenSize.width - bounds.width) / 2,
			   (screenSize.height - bounds.height) / 2);
	    repaintAll(c);
	    }
	}

    /*** Centers a component over its parent, or on the screen if it has none. ***/
    public static void centerComponent(Component c)
	{
	Rectangle parentBounds = getParentBounds(c);
	Rectangle bounds = c.getBounds();
	// Positions are relative to the parent's origin. A 200x100 component in a parent at (50,50)
	// sized 600x400 goes to (250, 200).
	c.setLocation(parentBounds.x + (parentBounds.width - bounds.width) / 2,
		       parentBounds.y + (parentBounds.height - bounds.height) / 2);
	repaintAll(c);
	}

    /**
     * Return the bounds of the given components parent, or the bounds of
     * the screen, if the components does not have a parent.
     */
    public static Rectangle getParentBounds(Component c)
	{
	Rectangle bounds = null;
	if (c.getParent() != null)
	    bounds = c.getParent().bounds();
	if (bounds == null)
	    bounds = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
	return bounds;
	}

    private final static void repaintAll(Component c)
	{
	// Paint a visible component right away
	if (c.isVisible())
	    {
	    // getGraphics can return null for a component that is not displayable yet.
	    c.paintAll(c.getGraphics());
	    forceRepaint(c);
	    }
	}

    /**
     * The default margin is 12 pixels on every side until setDefaultMargin changes it.
     */
    static final int InitialDefaultMargin = 12;
    static int defaultMargin = InitialDefaultMargin;
    }
