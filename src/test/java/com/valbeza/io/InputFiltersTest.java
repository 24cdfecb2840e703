package com.valbeza.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * The filters that resources and files are read through.
 */
public class InputFiltersTest {

    /**
     * Reads until -1 rather than by available(), so a filter that ends early shows up as a short
     * result.
     */
    static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[100];
        int count;
        while ((count = in.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void textModeTurnsEveryLineEndingIntoTheSeparatorAndReadsToTheEnd() throws Exception {
        // A source that reports nothing available until it has ended, as a network stream may
        InputStream source = new ByteArrayInputStream("a\rb\r\nc\nd".getBytes(StandardCharsets.UTF_8)) {
            // Always 0, so the filter cannot rely on available() to find more input.
            public int available() {
                return 0;
            }
        };
        LineEndingInputFilter filter = new LineEndingInputFilter(source, false);
        filter.setIsText(true);

        String separator = System.lineSeparator();
        // "\r", "\r\n" and "\n" each become one separator; the last "d" has no ending, so none is
        // added.
        assertEquals("a" + separator + "b" + separator + "c" + separator + "d", readAll(filter));
    }

    @Test
    public void zipFilterKeepsTheLastByteOfAnEntry() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        // A zip stream reports a byte available until a read has found the entry's end
        ZipInputStream entry = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()));
        entry.getNextEntry();

        // A filter that stopped when available() reported nothing left would lose the final "o".
        assertEquals("hello", readAll(new FixZipBugInputFilter(entry)));
    }
}
