/*
 * Checks how PropertyList reads values as booleans and ints, including for missing keys.
 */
package com.valbeza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * How update.control's values read as booleans and numbers.
 */
public class PropertyListTest {

    @Test
    public void booleansAndNumbers() {
        PropertyList list = new PropertyList();
        list.setProperty("upper", "TRUE");
        list.setProperty("word", "yes");
        list.setProperty("text", "ten");

        // "TRUE" reads true, so case is ignored; "yes" reads false even with a default of true,
        // since the default only covers missing keys.
        assertTrue(list.getBooleanProperty("upper"));
        assertFalse(list.getBooleanProperty("word", true));
        assertTrue(list.getBooleanProperty("missing", true));
        // Text that is not a number and a missing key both read as 0.
        assertEquals(0, list.getIntProperty("text"));
        assertEquals(0, list.getIntProperty("missing"));
    }
}
