/*
 * Holds the size, source and alternate text of an html image tag; width and height start at zero
 * and the strings start empty.
 */
package com.valbeza.net;

/**
 * Holds the values that compose an html image tag
 */
public class HtmlImage {
    int width;
    int height;
    String src = "";
    String alt = "";

    public void setWidth(int newWidth) {
        width = newWidth;
    }
    public int getWidth() {
        return(width);
    }

    public void setHeight(int newHeight) {
        height = newHeight;
    }
    public int getHeight() {
        return(height);
    }

    public void setSrc(String newSrc) {
        src = new String(newSrc);
    }
    public String getSrc() {
        return(src);
    }

    public void setAlt(String newAlt) {
        alt = new String(newAlt);
    }
    public String getAlt() {
        return(alt);
    }

    /**
     * Returns the alternate text, or the source when that is empty; alt "" and src "a.gif" give
     * "a.gif".
     */
    public String toString() {
        String result;

        if (alt.length() > 0) {
            result = new String(alt);
        } else {
            result = new String(src);
        }

        return(result);
    }
}
