/*
 * Copies standard input to a given OutputStream, line by line, on a thread of its own. The
 * constructor stores the target stream, and run, started through Thread.start, reads until
 * System.in reaches end of stream. Each line is written with the platform line separator and
 * flushed at once, so the target sees each line as soon as it is entered.
 */
package com.valbeza.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

    /**
     * RedirectStdin redirects stdin to the given OutputStream.
     */
    public class RedirectStdin extends Thread
    {
        OutputStream outputStream;

        @Override
        public void run() {
            BufferedReader bufferedReader = null;
            BufferedWriter bufferedWriter = null;
            PrintWriter printWriter = null;
            InputStreamReader inputReader = null;

            try {
                inputReader = new InputStreamReader(System.in);
                bufferedReader = new BufferedReader(inputReader);
                printWriter = new PrintWriter(outputStream);
                // Closing bufferedWriter at the end closes printWriter and, through it,
                // outputStream itself.
                bufferedWriter = new BufferedWriter(printWriter);

                // Read lines from System.in and write them to the given OutputStream.

                String line = null;

                while ((line = bufferedReader.readLine()) != null) {
                    bufferedWriter.write(line);
                    bufferedWriter.newLine();
                    // Flushing after every line matters because readLine blocks until more input
                    // arrives.
                    bufferedWriter.flush();
                }

                // Clean up

                bufferedWriter.close();
                printWriter.close();
                bufferedReader.close();
                inputReader.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Construct a thread to forward stdin to the given OutputStream.
         */
        public RedirectStdin(OutputStream outputStream)
        {
            super();
            this.outputStream = outputStream;
        }
    }
