/*
 * Checks that addTitledBorder gives the component a TitledBorder placed where asked and centered.
 */
package com.valbeza.ui;

import static org.junit.Assert.assertEquals;

import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

import org.junit.Test;

/**
 * The titled border asked for around a component.
 */
public class UiLayoutUtilitiesTest {

    @Test
    public void titleGoesWhereAskedAndCentered() {
        // The cast holds only if the border set on the component is a TitledBorder.
        TitledBorder border = (TitledBorder)UiLayoutUtilities.addTitledBorder(new JLabel(), "Title", TitledBorder.BOTTOM).getBorder();

        assertEquals(TitledBorder.BOTTOM, border.getTitlePosition());
        assertEquals(TitledBorder.CENTER, border.getTitleJustification());
    }
}
