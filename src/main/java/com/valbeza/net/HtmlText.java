/*
 * Stores a copy of a run of plain text and gives it back unchanged from toString.
 */
package com.valbeza.net;

/**
 * Holds plain html text
 */
public class HtmlText {
    String value;

    public String toString()
    {
        return(value);
    }

    public HtmlText(String newValue)
    {
        value = new String(newValue);
    }
}
