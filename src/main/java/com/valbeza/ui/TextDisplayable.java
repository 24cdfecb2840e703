package com.valbeza.ui;

/**
 * Something that shows a line of text, such as a status line.
 */
public interface TextDisplayable {
    /**
     * Called with the text to show, such as a status line.
     */
    public void displayText(String text);
}
