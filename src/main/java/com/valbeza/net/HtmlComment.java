/*
 * Wraps comment text and writes it back as "<!" + text + ">", so "-- note --" gives "<!-- note
 * -->".
 */
package com.valbeza.net;

/**
 * Html comments look like &lt;!comment&gt;
 */
public class HtmlComment {
    String value;

    public String toString() {
        StringBuffer result = new StringBuffer("<");
        result.append("!");
        result.append(value);
        result.append(">");
        return(result.toString());
    }

    public HtmlComment(String newValue)
    {
        value = new String(newValue);
    }
}
