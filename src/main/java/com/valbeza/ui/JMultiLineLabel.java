package com.valbeza.ui;

import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
* A text label component that supports having multiple lines.
*/
public class JMultiLineLabel extends JPanel {

	int alignment;

	/**
	* Constructor for right aligned lines.
	* @param lines - lines to display
	*/
	public JMultiLineLabel(String[] lines) {
		// Lines default to right alignment.
		this(lines, SwingConstants.RIGHT);
	}

	/**
	* Constructor for horizontal alignment.
	* @param lines - lines to display
	* @param alignment - SwingConstants.LEFT, CENTER or RIGHT
	*/
	public JMultiLineLabel(String[] lines, int alignment) {
		this.alignment = alignment;
		setLines(lines);
	}

	/**
	* Constructor for right aligned lines.
	* @param vector - lines to display
	*/
	public JMultiLineLabel(Vector vector) {
		this(vector, SwingConstants.RIGHT);
	}

	/**
	* Constructor for horizontal alignment.
	* @param vector - lines to display
	* @param alignment - SwingConstants.LEFT, CENTER or RIGHT
	*/
	public JMultiLineLabel(Vector vector, int alignment) {
		this.alignment = alignment;
		setText(vector);
	}

	/**
	* Set the text to display as a vector of strings.
	*/
	public void setText(Vector vector) {
		// copyInto needs every element to be a String, otherwise it throws ArrayStoreException.
		String[] lines = new String[vector.size()];
		vector.copyInto(lines);

		// Old line labels are removed before rebuilding; setLines also replaces the layout to fit
		// the new line count.
		removeAll();
		setLines(lines);

		UiUtilities.redraw(this);
	}

	//////////////
	//  Private
	//////////////

	private final void setLines(String[] lines) {
		// One column and one row per line; an empty array gives GridLayout(0, 1), which is allowed
		// because columns is nonzero.
		setLayout(new GridLayout(lines.length, 1));

		for (int i = 0; i < lines.length; ++i) {
			// hack to force additional space to right of line
			add(new JLabel(lines[i] + ' ', alignment));
		}
	}
}
