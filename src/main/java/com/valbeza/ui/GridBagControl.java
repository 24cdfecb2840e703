/*
 * Builds GridBagLayout forms by pairing each added component with a constraints template. An
 * instance holds the container, its layout and a working template gc. add registers constraints
 * with the layout and then adds the component. endRow and endColumn clone a template and set
 * gridwidth or gridheight to REMAINDER, which closes a row or column. Static helpers hand out
 * clones of one shared default template that is built on first use, and the fill and count helpers
 * change the object they are given and return it so calls can be chained.
 */
package com.valbeza.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

/////////////////////
//  GridBagControl
/////////////////////
public class GridBagControl extends GridBagConstraints {

	/**
	 * Shared by all instances. getDefaultConstraints builds it on first use and hands out clones.
	 * setDefaultConstraints stores the caller's object itself, so later changes to that object
	 * show up in every clone taken afterwards.
	 */
	static GridBagConstraints defaultConstraints;

	Container container;
	GridBagLayout gridBagLayout;
	/**
	 * Working template for add, addBlankCell, endRow(Component) and endColumn(Component); the
	 * constructor stores a clone of what it is given, but setConstraints stores the object itself.
	 */
	GridBagConstraints gc;
	boolean newRowPending;

	/////////////
	//  Layout
	/////////////

	public void setLayout(GridBagLayout layout) {
		// The field and the container must change together, because add registers constraints on
		// gridBagLayout; a layout the container does not use would receive them instead.
		this.gridBagLayout = layout;
		container.setLayout(gridBagLayout);
	}

	public GridBagLayout getLayout() {
		return gridBagLayout;
	}

	//////////////
	//  Add item
	//////////////

	public void add(Component component) {
		add(gc, component);
	}

	/**
	 * GridBagLayout.setConstraints keeps its own copy, so the same constraints object can be
	 * reused or changed for the next component.
	 */
	public void add(GridBagConstraints constraints, Component component) {
		gridBagLayout.setConstraints(component, constraints);
		container.add(component);
	}

	public void addCentered(Component component) {
		addCentered(getConstraints(), component);
	}

	public void addCentered(GridBagConstraints constraints, Component component) {
		// Changes the caller's object, unlike endRow, which clones before setting gridwidth.
		constraints.anchor = GridBagConstraints.CENTER;
		endRow(constraints, component);
	}

	/////////////////
	//  Add spacers
	/////////////////

	public void addBlankCell() {
		add(gc, spacer());
	}

	/**
	 * A blank label with default constraints and REMAINDER width closes the current row; called at
	 * the start of a row, it yields a row holding only that label.
	 */
	public void addBlankRow() {
		endRow();
	}

	public void addHorizontalSpace() {
		GridBagConstraints c = getDefaultConstraints();
		// With weightx 1, this spacer's column receives the spare horizontal space, while columns
		// whose weights are zero keep their preferred widths.
		c.weightx = 1.;
		add(c, spacer());
	}

	public void addVerticalSpace() {
		GridBagConstraints c = getDefaultConstraints();
		// weighty 1 gives this row the spare vertical space, and ending the row puts the next
		// component on a new row below it.
		c.weighty = 1.;
		endRow(c, spacer());
	}

	///////////
	//  Rows
	///////////

	public void endRow(GridBagConstraints constraints, Component component) {
		// Set the constraints gridwidth to REMAINDER, which makes
		// the component the last one in its row.
		GridBagConstraints gc = (GridBagConstraints)constraints.clone();
		gc.gridwidth = REMAINDER;
		add(gc, component);
	}

	public void endRow(Component component) {
		endRow(gc, component);
	}

	public void endRow() {
		endRow(getDefaultConstraints(), new JLabel());
	}

	////////////////
	//  Col
	///////////////

	public void endColumn(GridBagConstraints constraints, Component component) {
		// Like endRow, for a column: the copy takes the rest of the column.
		GridBagConstraints gc = (GridBagConstraints)constraints.clone();
		gc.gridheight = REMAINDER;
		add(gc, component);
	}

	public void endColumn(Component component) {
		endColumn(gc, component);
	}

	public void endColumn() {
		endColumn(getDefaultConstraints(), new JLabel());
	}

	////////////////////////
	//  Getter, Setters
	////////////////////////

	public void setConstraints(GridBagConstraints gc) {
		this.gc = gc;
	}

	public GridBagConstraints getConstraints() {
		// Returns a clone so callers can change the copy, as addCentered does, without touching
		// gc.
		return (GridBagConstraints)this.gc.clone();
	}

	//////////////////////
	//  Static methods
	//////////////////////

	public static void setDefaultConstraints(GridBagConstraints constraint) {
		defaultConstraints = constraint;
	}

	public static GridBagConstraints getDefaultConstraints() {
		// On first use, builds defaults with 6 pixels of internal padding on each axis.
		if (defaultConstraints == null) {
			defaultConstraints = new GridBagConstraints();

			//  Set default padding
			defaultConstraints.ipadx = 6;
			defaultConstraints.ipady = 6;
		}

		return (GridBagConstraints)defaultConstraints.clone();
	}

	////////////
	//  Labels
	////////////

	public static GridBagConstraints getLabelConstraints() {
		GridBagConstraints gc = getDefaultConstraints();
		gc.anchor = GridBagConstraints.NORTHEAST;
		return gc;
	}

	public static GridBagConstraints getLabelForTextConstraints() {
		GridBagConstraints gc = getDefaultConstraints();
		gc.anchor = GridBagConstraints.EAST;
		return gc;
	}

	////////////////////
	//  Data entry
	////////////////////

	public static GridBagConstraints getTextConstraints() {
		return getTextConstraints(2);
	}

	public static GridBagConstraints getTextConstraints(int gridwidth) {
		GridBagConstraints gc = getDefaultConstraints();
		gc.gridwidth = gridwidth;
		gc = fillHorizontalConstraints(gc);
		return gc;
	}

	public static GridBagConstraints getButtonConstraints() {
		GridBagConstraints gc = getDefaultConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		return gc;
	}

	////////////////////////
	//  Select an Element
	/////////////////////////

	public static GridBagConstraints getComboBoxConstraints() {
		GridBagConstraints gc = getDefaultConstraints();
		gc.fill = HORIZONTAL;
		return gc;
	}

	public static GridBagConstraints getListConstraints() {
		return getListConstraints(5);
	}

	public static GridBagConstraints getListConstraints(int gridheight) {
		GridBagConstraints gc = getDefaultConstraints();
		gc.gridheight = gridheight;
		gc.fill = BOTH;
		gc.weightx = 1.;
		gc.weighty = 1.;
		return gc;
	}

	public static GridBagConstraints getTextAreaConstraints() {
		return getListConstraints();
	}

	public static GridBagConstraints getTextAreaConstraints(int gridheight) {
		return getListConstraints(gridheight);
	}

	///////////////////////////////
	//  Check Boxes and Buttons
	///////////////////////////////

	public static GridBagConstraints getCheckBoxConstraints() {
		GridBagConstraints gc = getDefaultConstraints();
		gc.anchor = GridBagConstraints.WEST;
		return gc;
	}

	//////////
	//  Fill
	//////////

	public static GridBagConstraints fillHorizontalConstraints(GridBagConstraints gc) {
		// Mutates and returns its argument, so it can wrap a fresh clone as getTextConstraints
		// does; weightx 1 gives the filled column spare width to take.
		gc.fill = HORIZONTAL;
		gc.weightx = 1.;
		return gc;
	}

	public static GridBagConstraints fillVerticalConstraints(GridBagConstraints gc) {
		gc.fill = VERTICAL;
		gc.weighty = 1.;
		return gc;
	}

	public static GridBagConstraints fillConstraints(GridBagConstraints gc) {
		gc.fill = BOTH;
		gc.weightx = 1.;
		gc.weighty = 1.;
		return gc;
	}

	/////////////////////
	//  Set cell counts
	/////////////////////

	public static GridBagConstraints setRowConstraints(GridBagConstraints gc,
		int rowCount)
	{
		gc.gridheight = rowCount;
		return gc;
	}

	public static GridBagConstraints setColumnConstraints(GridBagConstraints gc,
		int columnCount)
	{
		gc.gridwidth = columnCount;
		return gc;
	}

	///////////////////////
	//  Helper methods
	///////////////////////

	static Component spacer() {
		// Holds a single space, so it has text to size by, unlike the empty JLabel used by
		// endRow().
		return new JLabel(" ");
	}

	/////////////////
	//  Constructor
	/////////////////

	public GridBagControl(Container container) {
		this(container, new GridBagLayout(), getDefaultConstraints());
	}

	public GridBagControl(Container container, GridBagLayout gridBagLayout) {
		this(container, gridBagLayout, getDefaultConstraints());
	}

	public GridBagControl(Container container, GridBagConstraints gc) {
		this(container, new GridBagLayout(), gc);
	}

	public GridBagControl(Container container, GridBagLayout gridBagLayout,
		GridBagConstraints gc)
	{
		this.container = container;
		this.gridBagLayout = gridBagLayout;
		// Clones the template so later changes by the caller do not reach gc, then installs the
		// layout on the container, which add relies on.
		this.gc = (GridBagConstraints)gc.clone();
		container.setLayout(gridBagLayout);
	}
}
