/*
 * Checks how update.control's customLookAndFeel and themePackFilename affect the Swing look and
 * feel that the updater installs when it is constructed. UIManager's look and feel is global to
 * the JVM, so each test saves it before and restores it after. Here the updater runs in the test's
 * own JVM, not in a child.
 */
package com.valbeza.JExpress.Updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFrame;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * update.control's customLookAndFeel and themePackFilename choose the updater's look and feel.
 */
public class LookAndFeelTest {

    static final String Skin = "com.l2fprod.gui.plaf.skin.SkinLookAndFeel";

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    LookAndFeel before;

    @Before
    public void keep() {
        before = UIManager.getLookAndFeel();
    }

    @After
    public void restore() throws Exception {
        UIManager.setLookAndFeel(before);
    }

    /**
     * Creating a JFrame needs a display; in a headless JVM it throws HeadlessException.
     */
    JExpressUpdater updater(UpdaterHarness harness) {
        return new JExpressUpdater(new JFrame(), harness.programDir.getPath(), "local://" + harness.source.getPath(), null, null);
    }

    @Test
    public void themePackSetsSkinLookAndFeel() throws Exception {
        UpdaterHarness harness = new UpdaterHarness(root.getRoot());
        // The theme pack is a zip whose skinlf-themepack.xml points at a.themerc, which is left as
        // an empty entry.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(harness.programDir, "theme.zip")))) {
            zip.putNextEntry(new ZipEntry("skinlf-themepack.xml"));
            zip.write("<skinlf-themepack><skin url=\"a.themerc\"/></skinlf-themepack>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("a.themerc"));
        }
        harness.control("customLookAndFeel=true");
        harness.control("themePackFilename=theme.zip");

        // Only the constructor runs; the assertion rests on what it set up.
        updater(harness);

        assertEquals(Skin, UIManager.getLookAndFeel().getClass().getName());
    }

    @Test
    public void missingThemePackTurnsCustomLookAndFeelOff() throws Exception {
        UpdaterHarness harness = new UpdaterHarness(root.getRoot());
        harness.control("customLookAndFeel=true");
        harness.control("themePackFilename=missing.zip");

        JExpressUpdater updater = updater(harness);

        // The setting is read back from the updater's property list, not from update.control.
        assertFalse(updater.getPropertyList().getBooleanProperty("customLookAndFeel"));
        assertNotEquals(Skin, UIManager.getLookAndFeel().getClass().getName());
    }
}
