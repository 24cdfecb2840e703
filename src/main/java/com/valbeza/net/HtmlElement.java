/*
 * Wraps one parsed html piece, which is a tag, text or a comment. The constructor used sets a
 * matching type marker, so callers can check getType before casting getValue.
 */
package com.valbeza.net;

/**
 * An html element includes an html tag, text or a comment.
 */
public class HtmlElement {
    HtmlElementType type;
    Object value;

    public HtmlElementType getType() {
        return(type);
    }

    public Object getValue() {
        return(value);
    }

    /**
     * Picks the cast by comparing the type marker by identity, then returns the wrapped object's
     * own toString.
     */
    public String toString() {
        String result = "";

        if (type == HtmlElementType.Tag) {
            result = ((HtmlTag)value).toString();
        } else if (type == HtmlElementType.Text) {
            result = ((HtmlText)value).toString();
        } else if (type == HtmlElementType.Comment) {
            result = ((HtmlComment)value).toString();
        }
        return(result);
    }

    public HtmlElement(HtmlTag newValue)
    {
        type = HtmlElementType.Tag;
        value = newValue;
    }

    public HtmlElement(HtmlText newValue)
    {
        type = HtmlElementType.Text;
        value = newValue;
    }

    public HtmlElement(HtmlComment newValue)
    {
        type = HtmlElementType.Comment;
        value = newValue;
    }

}
