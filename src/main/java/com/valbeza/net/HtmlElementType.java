/*
 * Three shared instances serve as type markers and are compared by identity rather than equals.
 */
package com.valbeza.net;

public class HtmlElementType {
    public static final HtmlElementType Tag = new HtmlElementType();
    public static final HtmlElementType Text = new HtmlElementType();
    public static final HtmlElementType Comment = new HtmlElementType();

  }
