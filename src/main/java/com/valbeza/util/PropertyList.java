package com.valbeza.util;

import java.util.Properties;

/**
 * Properties with typed access to boolean and int values.
 */
public class PropertyList extends Properties {

    public boolean getBooleanProperty(String name) {
        return getBooleanProperty(name, false);
    }

    /**
     * "true" in any case is true; a missing key gives the default, anything else false.
     */
    public boolean getBooleanProperty(String name, boolean defaultValue) {
        String value = getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        // Values like "yes" or "1" are false.
        return value.equalsIgnoreCase("true");
    }

    public void setBooleanProperty(String name, boolean value) {
        setProperty(name, String.valueOf(value));
    }

    /**
     * A missing key or a value that is not a number gives 0.
     */
    public int getIntProperty(String name) {
        try {
            // Trimmed, so " 42 " gives 42; a missing key parses "" and gives 0, as does a number
            // beyond int.
            return Integer.parseInt(getProperty(name, "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Stored as its decimal string.
     */
    public void setProperty(String name, int value) {
        setProperty(name, String.valueOf(value));
    }
}
