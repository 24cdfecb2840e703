/*
 * Reads the data of one ZIP entry, stopping after the entry's recorded size. The field available
 * holds the bytes left, both read methods subtract what they take from it, and they return -1 once
 * it reaches zero.
 */
package com.valbeza.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

    public class ZipEntryInputStream extends InputStream {

        InputStream in;
        int available;

        public int available() throws IOException {
                return available;
            }

        public int read() throws IOException {
            int b;

            if (available > 0) {
                available--;
                b = in.read();
            } else {
                b = -1;
            }

            return b;
        }

        public int read(byte[] buf, int offset, int count) throws IOException {
            int amt;

            // end of the entry
            if (available <= 0 && count > 0)
                return -1;

            // A request is cut down to the bytes left, so a read never goes past the entry.
            if (count > available)
                count = available;

            amt = in.read(buf, offset, count);
            if (amt > 0)
                available -= amt;

            return amt;
        }

        public void close() throws IOException {
            in.close();
        }

        private final void init() {
            in = null;
            available = 0;
            }

        public ZipEntryInputStream(ZipFile file, ZipEntry entry)
                throws IOException {
            init();

            in = file.getInputStream(entry);
            // The size is -1 when the entry does not record it, so every read then reports end of
            // stream at once.
            available = (int)entry.getSize();
        }

    }
