package com.valbeza.JExpress.Updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Updates from a local:// folder, then starts the program.
 */
public class NetworkUpdateTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @Test
    public void updatesFromFolderAndStartsProgram() throws Exception {
        UpdaterHarness harness = new UpdaterHarness(root.getRoot());
        // The source's manifest ends without a line break.
        String manifest = UpdaterHarness.read(harness.source, "JEX-INF/JEX-MANIFEST.MF");
        UpdaterHarness.write(harness.source, "JEX-INF/JEX-MANIFEST.MF", manifest.trim());
        // The program's class path is given relative to its folder, starting with "..".
        harness.control("userClasspath=" + harness.programDir.toPath().relativize(
                new File(UpdaterHarness.testClasses()).toPath()));

        // The backslash in the second argument must reach the program unchanged.
        harness.run("local://" + harness.source.getPath(), RecordArgs.class.getName(), "hello", "C:\\temp");

        harness.assertUpdated();
        assertEquals("hello C:\\temp", UpdaterHarness.read(harness.programDir, "ran.txt"));
    }

    @Test
    public void sourceWithoutManifestLeavesProgramAsItWas() throws Exception {
        UpdaterHarness harness = new UpdaterHarness(root.getRoot());
        new File(harness.source, "JEX-INF/JEX-MANIFEST.MF").delete();
        // The log starts empty, so anything read from it afterwards came from this run.
        UpdaterHarness.write(harness.programDir, "JExpress/jupdate.log", "");

        harness.run("local://" + harness.source.getPath(), RecordArgs.class.getName(), "hello");

        harness.assertNotUpdated();
        String log = UpdaterHarness.read(harness.programDir, "JExpress/jupdate.log");
        // The expected text comes from the English resources, so the check follows any change to
        // that wording.
        assertTrue(log, log.contains(UpdaterHarness.text("BadNewManifest")));
    }
}
