/*
 * Builds and shows a blocking AWT message dialog, then disposes of the hidden frame that owned it.
 */
package com.valbeza.ui.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

/**
 * A modal error dialog in plain AWT, for when Swing may be unusable.
 */
public class ErrorDialog {

    /**
     * Shows the message, one label a line, with an OK button; returns when the dialog is closed.
     */
    public static void show(String title, String message) {
        // The dialog needs an owner; this frame is never shown and is disposed once the dialog
        // returns.
        Frame owner = new Frame();
        final Dialog dialog = new Dialog(owner, title, true);

        Panel lines = new Panel(new GridLayout(0, 1));
        // Splits at newlines; StringTokenizer skips empty tokens, so blank lines in the message
        // vanish.
        StringTokenizer tokens = new StringTokenizer(message, "\n");
        while (tokens.hasMoreTokens()) {
            lines.add(new Label(tokens.nextToken()));
        }
        dialog.add(lines, BorderLayout.CENTER);

        Button ok = new Button("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                dialog.dispose();
            }
        });
        Panel buttons = new Panel(new FlowLayout());
        buttons.add(ok);
        dialog.add(buttons, BorderLayout.SOUTH);

        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                dialog.dispose();
            }
        });

        dialog.pack();
        // Null centres the dialog on the screen.
        dialog.setLocationRelativeTo(null);
        // The dialog is modal, so this call blocks until OK or the window's close button disposes
        // it.
        dialog.setVisible(true);
        owner.dispose();
    }
}
