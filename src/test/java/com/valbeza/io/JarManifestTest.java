package com.valbeza.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * A manifest read and written back as the updater keeps the installed one.
 */
public class JarManifestTest {

    @Test
    public void writesBackWhatItReadOnce() throws Exception {
        // A header, and a last line with no line break
        String text = "Manifest-Version: 1.0\nCreated-By: me\n\nName: a.txt\nSHA-Digest: A1";
        JarManifest manifest = new JarManifest(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        manifest.write(out);

        // Each line comes back with the platform separator, the last line gains its missing break,
        // and a blank line closes the section.
        assertEquals((text + "\n\n").replace("\n", System.lineSeparator()), out.toString("UTF-8"));
    }
}
