/*
 * Holds one name/value pair from an html tag. It writes the pair back as name, name=value or
 * name="value", depending on whether a value is set and whether it is quoted.
 */
package com.valbeza.net;

/**
 * Holds the values that compose an html attribute/argument/parameter pair
 */
public class HtmlAvPair {

    String name;
    String value;
    boolean quoted;

    public void setName(String newName) {
        name = new String(newName);
    }
    public String getName() {
        return(name);
    }
    /**
     * The comparison ignores case, so "HREF" matches "href".
     */
    public boolean nameIs(String s) {
        return(name.equalsIgnoreCase(s));
    }

    /**
     * Unlike setName, this accepts null; a null value means the attribute has none, and toString
     * then prints the name alone.
     */
    public void setValue(String newValue) {
        if (newValue != null) {
            value = new String(newValue);
        } else {
            value = null;
        }
    }
    public String getValue() {
        return(value);
    }

    public void setQuoted(boolean quoted) {
        this.quoted = quoted;
    }
    public boolean getQuoted() {
        return(quoted);
    }

    public String toString()
    {
        StringBuffer result = new StringBuffer(name);

        if (value != null) {
            result.append("=");
            if (quoted) {
                result.append("\"");
                result.append(value);
                result.append("\"");
            } else {
                result.append(value);
            }
        }
        return(result.toString());
    }

    /**
     * Starts with an empty name, a null value and quoted false.
     */
    public HtmlAvPair() {
        setName("");
    }
    public HtmlAvPair(String newName, String newValue, boolean newQuoted) {
        setName(newName);
        setValue(newValue);
        setQuoted(newQuoted);
    }

}
