/*
 * Holds the name, text and link target of an html anchor, each starting as an empty string. It
 * converts them to and from a PropertyList under the keys held in its three constant fields.
 */
package com.valbeza.net;

import com.valbeza.util.PropertyList;

/**
 * Holds the values that compose an html anchor tag
 */
public class HtmlAnchor {
    /**
     * toPropertyList and fromPropertyList both use these keys, so changing one changes the stored
     * format in both directions.
     */
    public final String Name = "name";
    public final String Text = "text";
    public final String HRef = "href";

    String name;
    String text;
    String href;

    /**
     * Each setter stores a copy, so a null argument throws NullPointerException.
     */
    public void setName(String newName) {
        name = new String(newName);
    }
    public String getName() {
        return(name);
    }

    public void setText(String newText) {
        text = new String(newText);
    }
    public String getText() {
        return(text);
    }

    public void setHref(String newHref) {
        href = new String(newHref);
    }
    public String getHref() {
        return(href);
    }

    /**
     * Shows the link text, or the href when the text is empty; text "" and href "a.html" give
     * "a.html".
     */
    public String toString()
    {
        String result;

        if (text.length() > 0) {
            result = new String(text);
        } else {
            result = new String(href);
        }
        return(result);
    }

    /**
     * Convert this object to a property list.
     */
    public PropertyList toPropertyList()
    {
        PropertyList propertyList = new PropertyList();

        propertyList.setProperty(Name, name);
        propertyList.setProperty(Text, text);
        propertyList.setProperty(HRef, href);

        return(propertyList);
    }

    /**
     * Initialize this object with the given propertyList.
     */
    public void fromPropertyList(PropertyList propertyList)
    {
        this.name = propertyList.getProperty(Name);
        this.text = propertyList.getProperty(Text);
        this.href = propertyList.getProperty(HRef);
    }

    public HtmlAnchor() {
        name = "";
        text = "";
        href = "";
    }

}
