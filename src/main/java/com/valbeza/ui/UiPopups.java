/*
 * Shows modal JOptionPane dialogs centred with no parent window: yes/no questions that return true
 * only when the first choice is picked, plain notes, and error notes, some with button labels
 * given by the caller. awtNoteError passes its message to ErrorDialog.show instead of Swing, and
 * reportSwingMissing reports a startup failure through it.
 */
package com.valbeza.ui;

import com.valbeza.ui.awt.ErrorDialog;

public class UiPopups {

    public static boolean ask(Object question)
	{
	// Closing the dialog returns CLOSED_OPTION (-1), which, like NO_OPTION, leaves the result
	// false.
	int response = javax.swing.JOptionPane.showConfirmDialog
	    (null, question, "Question",
	     javax.swing.JOptionPane.YES_NO_OPTION,
	     javax.swing.JOptionPane.QUESTION_MESSAGE);
	boolean result = false;
	if (response == javax.swing.JOptionPane.YES_OPTION)
	    result = true;
	return result;
	}

    /**
     * With custom options, showOptionDialog returns the index of the chosen button, so yesOption
     * at index 0 matches YES_OPTION (0) and gives true; noOption (1) or closing the window (-1)
     * gives false.
     */
    public static boolean ask(Object question, String title, String yesOption, String noOption)
	{
	Object[] possibleAnswers = {yesOption, noOption};
	int response = javax.swing.JOptionPane.showOptionDialog
	    (null, question, title,
	     javax.swing.JOptionPane.YES_NO_OPTION,
	     javax.swing.JOptionPane.QUESTION_MESSAGE,
	     null,
	     possibleAnswers,
	     possibleAnswers[0]);
	boolean result = false;
	if (response == javax.swing.JOptionPane.YES_OPTION)
	    result = true;
	return result;
	}

    public static void note(Object message)
	{
	javax.swing.JOptionPane.showMessageDialog(null, message);
	}

    public static void note(Object message, String doneOption)
	{
	// Only one button, labelled doneOption, is shown because custom options override the
	// YES_NO_OPTION buttons; the returned index is ignored.
	Object[] possibleAnswers = {doneOption};
	javax.swing.JOptionPane.showOptionDialog
	    (null, message, null,
	     javax.swing.JOptionPane.YES_NO_OPTION,
	     javax.swing.JOptionPane.PLAIN_MESSAGE,
	     null,
	     possibleAnswers,
	     possibleAnswers[0]);
	}

    public static void noteError(Object message)
	{
	javax.swing.JOptionPane.showMessageDialog(null, message, "Error", javax.swing.JOptionPane.ERROR_MESSAGE );
	}

    public static void noteError(String title, Object message, String doneOption)
	{
	Object[] possibleAnswers = {doneOption};
	javax.swing.JOptionPane.showOptionDialog
	    (null, message, title,
	     javax.swing.JOptionPane.YES_NO_OPTION,
	     javax.swing.JOptionPane.ERROR_MESSAGE,
	     null,
	     possibleAnswers,
	     possibleAnswers[0]);
	}

    public static void noteError(Object message, String doneOption)
	{
	// Passing null as the title gives a dialog with no title text, unlike noteError(Object), which
	// shows "Error".
	Object[] possibleAnswers = {doneOption};
	javax.swing.JOptionPane.showOptionDialog
	    (null, message, null,
	     javax.swing.JOptionPane.YES_NO_OPTION,
	     javax.swing.JOptionPane.ERROR_MESSAGE,
	     null,
	     possibleAnswers,
	     possibleAnswers[0]);
	}

    public static void awtNoteError(String message)
	{
	ErrorDialog.show("Error", message);
	}

    public static void reportSwingMissing()
	{
	final String NeedSwingErrorMsg =
	    "Unable to start application. If you are using JRE 1.1.x,\n" +
	    "then you need swingall.jar in the classpath. Otherwise,\n" +
	    "be sure to start app from X-Windows environment.";
	awtNoteError(NeedSwingErrorMsg);
	}

    }
