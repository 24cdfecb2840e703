/*
 * Checks that the updater runs custom panels named in update.control, and that one it can't load
 * is logged without stopping the update.
 */
package com.valbeza.JExpress.Updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Custom panels named in update.control come in at their steps of the wizard.
 */
public class CustomPanelsTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @Test
    public void backupAndRestorePanelsRunAroundTheUpdateAndMissingOnesAreSkipped() throws Exception {
        UpdaterHarness harness = new UpdaterHarness(root.getRoot());
        // The after-update panel below is named with a trailing .class, and the run must still
        // complete the update.
        harness.control("customBeforeUpdate=com.valbeza.JExpress.Updater.BackupProperties");
        harness.control("customAfterUpdate=com.valbeza.JExpress.Updater.RestoreProperties.class");
        // No class of this name exists; the run must still finish and log it.
        harness.control("customAfterGetFileList=no.such.Panel");
        UpdaterHarness.write(harness.programDir, "platforms/x/platform.properties", "port=1\n");

        harness.run("local://" + harness.source.getPath(), RecordArgs.class.getName(), "hello");

        // The .bak file must hold platform.properties' text from before the run.
        assertEquals("port=1\n", UpdaterHarness.read(harness.programDir, "platforms/x/platform.properties.bak"));
        harness.assertUpdated();
        String errors = UpdaterHarness.read(harness.programDir, "JExpress/errors.log");
        assertTrue(errors, errors.contains("Could not load custom class \"no.such.Panel\""));
    }
}
