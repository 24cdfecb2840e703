/*
 * Holds a tag name and an optional Vector of HtmlAvPair attributes, finds an attribute by name and
 * writes the tag back as markup. The Vector is stored as given, so later changes the caller makes
 * to it show up in this tag.
 */
package com.valbeza.net;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Html markup tags look like &lt;tag&gt; and &lt;/tag&gt;
 */
public class HtmlTag {
    String name;
    Vector attribs;

    public void setName(String newName) {
        name = new String(newName);
    }
    public String getName() {
        return(name);
    }
    public boolean nameIs(String s) {
        return(name.equalsIgnoreCase(s));
    }

    public void setHtmlAvPairs(Vector newAvPairs) {
        attribs = newAvPairs;
    }
    public Vector getHtmlAvPairs() {
        return(attribs);
    }

    /**
     * Scans in order and stops at the first name that matches while ignoring case, so with
     * duplicates the earlier pair wins. Returns null when there are no attributes, the name is
     * null or nothing matches.
     */
    public HtmlAvPair getAvPair(String attribName) {
        HtmlAvPair htmlAvPair = null;

        if (attribs != null && attribName != null) {
            boolean match = false;
            HtmlAvPair attrib;
            Enumeration attribEnum = attribs.elements();
            while (attribEnum.hasMoreElements() && !match) {
                attrib = (HtmlAvPair)attribEnum.nextElement();
                if (attrib.getName().equalsIgnoreCase(attribName)) {
                    match = true;
                    htmlAvPair = attrib;
                }
            }
        }

        return(htmlAvPair);
    }

    /**
     * Puts a single space before each pair; name "a" with href="x" quoted gives <a href="x">.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer("<");
        buffer.append(name);

        if (attribs != null) {
            HtmlAvPair attrib;
            for (Enumeration attribEnum = attribs.elements(); attribEnum.hasMoreElements();) {
                attrib = (HtmlAvPair)attribEnum.nextElement();
                buffer.append(" ");
                buffer.append(attrib.toString());
            }
        }

        buffer.append(">");
        return(buffer.toString());
    }

    public HtmlTag() {
        setName("");
        attribs = null;
    }
    public HtmlTag(String newName, Vector newAttribs) {
        setName(newName);
        setHtmlAvPairs(newAttribs);
    }
}
