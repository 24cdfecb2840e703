package com.valbeza.JExpress.Updater;

import java.io.FileWriter;

/**
 * The program the tests' updater starts: writes its arguments to ran.txt in its working
 * directory and exits.
 */
public class RecordArgs {
    public static void main(String[] args) throws Exception {
        // Relative, so it lands in the working directory the updater starts the program in.
        FileWriter out = new FileWriter("ran.txt");
        // Joined with single blanks; an empty argument would show as a doubled blank.
        out.write(String.join(" ", args));
        out.close();
    }
}
