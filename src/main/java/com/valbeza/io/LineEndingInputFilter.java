package com.valbeza.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

    /**
     * An InputStream that, when isText is set, replaces each LF, CRLF or lone CR with the platform
     * line.separator bytes. Otherwise it passes bytes through unchanged.
     */
    public class LineEndingInputFilter extends InputStream {

        static String textExtensions;

        int LF;
        int CR;

        InputStream source;
        boolean isText;
        byte[] eol;
        boolean eolPending;
        int eolIndex;
        boolean isPushedBack;       // is the byte read after a lone CR waiting?
        int pushedBack;             // the byte read after a lone CR

        public int available() throws IOException
        {
            int a = source.available();

            if (isText) {
                if (eolPending) {
                    // Counts the separator bytes still to be delivered. The source count is raw
                    // bytes, so with CRLF input the total can be off.
                    a += (eol.length - eolIndex);
                }
            }
            return a;
        }

        /**
         * Returns the next byte as an int, or -1 on end of stream.
         */
        public int read() throws IOException {
            if (isText) {
                if (eolPending) {
                    return nextEolByte();
                }
            }
            return nextByte();

         }

        /**
         * Returns the number of bytes read.
         */
        public int read(byte[] buffer) throws IOException
        {
            return read(buffer, 0, buffer.length);
                }

        /**
         * Returns the number of bytes read.
         */
        public int read(byte[] buffer, int offset, int max) throws IOException
        {
            int total;

            if (isText) {
                total = 0;
                // Waits for the first byte, then copies only while available() is positive, so
                // only the end of the source ends the stream.
                int b = 0;
                while (total < max && (total == 0 || available() > 0) && (b = read()) != -1) {
                    buffer[offset] = (byte)b;
                    total++;
                    offset++;
                }
                if (total <= 0 && b == -1) {
                    // return -1 for the end of stream
                    total = -1;
                }
            }
            else {
                total = source.read(buffer, offset, max);
            }
            return total;
            }

        /**
         * Skips one byte at a time through read(), so separator expansion is counted. It stops
         * at the end of the stream.
         */
        public long skip(long count) throws IOException
        {
            int n = 0;
            while (count > 0) {
                if (read() == -1) {
                    break;
                }
                n++;
                count--;
            }
            return n;
        }

        public void close() throws IOException
        {
            source.close();
        }

        public synchronized void mark(int readAhead)
        {
            // may do the wrong thing if EOL is pending
            source.mark(readAhead);
        }

        public synchronized void reset() throws IOException
        {
            // may do the wrong thing if EOL is pending
            source.reset();
        }

        public boolean markSupported() {
            return source.markSupported();
            }

        /**
         * Returns the next byte as an int, or -1 on end of stream.
         */
        int nextByte() throws IOException {
            int b;
            if (isPushedBack) {
                isPushedBack = false;
                b = pushedBack;
            }
            else {
                b = source.read();
            }
            if (isText && b != -1) {
                b = b & 0xFF;
                // CRLF is one line ending. After a lone CR the next byte is kept for the next
                // read, and the CR becomes a line ending.
                if (b == CR) {
                    // read next byte, ignore current b
                    b = source.read();
                    if (b != LF) {
                        pushedBack = b;
                        isPushedBack = true;
                        b = LF;
                    }
                }
                if (b == LF) {
                    // Returns the first separator byte at once and leaves the rest pending for
                    // later reads. For example, with "\r\n" as the separator, "\n" in the input
                    // gives 13 now and then 10.
                    b = startEol();
                }
            }
            return b;
        }

        int startEol() {
            eolPending = true;
            eolIndex = 0;
            return nextEolByte();
        }

        int nextEolByte() {
            int b;
            b = eol[eolIndex];
            eolIndex++;
            if (eolIndex >= eol.length) {
                eolPending = false;
            }
            return b;
        }

        public static void setTextExtensions(String ext) {
            StringTokenizer tok;

            // Spaces, tabs, line breaks, dots and asterisks are all delimiters, so "*.txt .html"
            // becomes "txt html". The new entries are appended to any set before.
            tok = new StringTokenizer(ext," \t\r\n.*");

            while (tok.hasMoreTokens()) {
                // The == "" test compares references, not contents. A null starts the list with no
                // leading space.
                if (textExtensions == null || textExtensions == "")
                    textExtensions = tok.nextToken();
                else
                    textExtensions += " " + tok.nextToken();
            }
        }

        static public String getTextExtensions() {
            return textExtensions;
        }

        public void setIsText(boolean enabled) {
            isText = enabled;
        }

        public boolean getIsText() {
            return isText;
        }

        private final void init() {
            LF = 10;
            CR = 13;
        }

        public LineEndingInputFilter(InputStream from)
        {
            this(from, true);
        }

        /**
         * Construct a new LineEndingInputFilter; the name decides
         * whether the stream is treated as text.
         */
        public LineEndingInputFilter(String name, InputStream from)
        {
            this(name, from, true);
        }

        /**
         * Construct a new LineEndingInputFilter; the name decides
         * whether the stream is treated as text.
         */
        public LineEndingInputFilter(String name, InputStream from, boolean workaroundZipFileFlag)
        {
            this(from, workaroundZipFileFlag);

            // if this file ends with one of the "text file"
            // extensions, then we want to process it

            if (textExtensions != null) {
                StringTokenizer tok;

                tok = new StringTokenizer(textExtensions);
                // The match is case-sensitive against "." plus each extension. Text mode is only
                // ever switched on here, never off.
                while (tok.hasMoreTokens() && !isText) {
                    isText = name.endsWith("."+tok.nextToken());
                    }
                    }
                    }

        public LineEndingInputFilter(InputStream from, boolean workaroundZipFileFlag)
        {
            super();

            init();

            if (workaroundZipFileFlag)
                source = new FixZipBugInputFilter(from);
                else
                source = from;

            // Uses the default charset bytes of the running platform's separator.
            eol = System.getProperty("line.separator").getBytes();
            isText = false;
                }
            }
