package com.valbeza.runtime;

import java.io.File;
import java.util.Vector;

/**
 * Splits command lines and runs them as processes.
 */
public class Exec {

    /**
     * Only double quotes group words; there is no escape for them.
     */
    static final char Quote = '"';

    /**
     * Splits a command line at blanks outside double quotes. Each piece keeps its quotes, so it
     * can be found again in the command line.
     */
    public static String[] getCommandArray(String command) {
        // A quote toggles grouping and stays in the piece: run "a b"  c gives run, "a b", c. Runs
        // of blanks give no empty pieces.
        Vector pieces = new Vector();
        StringBuffer piece = new StringBuffer();
        boolean inQuotes = false;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            if (c == Quote) {
                inQuotes = !inQuotes;
            }
            if (Character.isWhitespace(c) && !inQuotes) {
                if (piece.length() > 0) {
                    pieces.addElement(piece.toString());
                    piece.setLength(0);
                }
            } else {
                piece.append(c);
            }
        }
        // With an unmatched quote, the rest of the line ends up in this last piece.
        if (piece.length() > 0) {
            pieces.addElement(piece.toString());
        }
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }

    /**
     * Runs the command with its output passed on to this process's stdout and stderr, waits for
     * it and returns its exit value.
     */
    public static int execCommand(String command) throws Exception {
        return run(getCommandArray(command), null);
    }

    public static void runCommand(String command) throws Exception {
        execCommand(command);
    }

    /**
     * Runs the command in the directory, which may come in double quotes.
     */
    public static void runCommand(String command, String dir) throws Exception {
        // Quotes around dir are removed before it is used.
        run(getCommandArray(command), new File(removeQuotes(dir)));
    }

    public static void runCommand(String[] args) throws Exception {
        run(args, null);
    }

    /**
     * Starts the pieces, quotes removed, and waits for the process; throws when it can't start.
     */
    static int run(String[] args, File dir) throws Exception {
        String[] command = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // Every double quote is removed, also ones inside a word.
            command[i] = removeQuotes(args[i]);
        }
        ProcessBuilder builder = new ProcessBuilder(command);
        // A null dir runs the command in this process's working directory.
        builder.directory(dir);
        // Inherited streams need no draining, so waitFor can't block on a full pipe.
        builder.inheritIO();
        return builder.start().waitFor();
    }

    static String removeQuotes(String s) {
        return s.replace(String.valueOf(Quote), "");
    }
}
