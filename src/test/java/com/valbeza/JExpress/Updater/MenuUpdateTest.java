/*
 * Checks that a jar added by an update is appended to the class path in each menu script listed
 * under javaMenus, and to userClasspath in update.control.
 */
package com.valbeza.JExpress.Updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A new jar joins the class path of the program's menus and of update.control.
 */
public class MenuUpdateTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @Test
    public void newJarJoinsMenuAndUserClasspath() throws Exception {
        UpdaterHarness harness = new UpdaterHarness(root.getRoot());
        String classpath = UpdaterHarness.testClasses();
        // Starts with the platform's path separator, e.g. ":lib/new.jar" on Unix, so it can be
        // appended straight onto the existing class path.
        String newJar = File.pathSeparator + "lib/new.jar";
        // a.txt keeps its installed digest and c.txt is left out, so lib/new.jar is the only new
        // file.
        UpdaterHarness.write(harness.source, "JEX-INF/JEX-MANIFEST.MF",
                UpdaterHarness.manifest("a.txt", UpdaterHarness.A1, "b.txt", UpdaterHarness.B1,
                        "lib/new.jar", UpdaterHarness.sha("jar")));
        UpdaterHarness.write(harness.source, "lib/new.jar", "jar");
        UpdaterHarness.write(harness.programDir, "run.sh", "#!/bin/sh\njava -cp " + classpath + " Main\n");
        harness.control("javaMenus=run.sh");

        // An empty argument among the program's arguments is dropped.
        harness.run("local://" + harness.source.getPath(), RecordArgs.class.getName(), "", "menu");

        assertEquals("menu", UpdaterHarness.read(harness.programDir, "ran.txt"));
        File menu = new File(harness.programDir, "run.sh");
        assertEquals("#!/bin/sh\njava -cp " + classpath + newJar + " Main\n", UpdaterHarness.read(harness.programDir, "run.sh"));
        // The rewritten script must still be executable.
        assertTrue(menu.canExecute());
        Properties control = new Properties();
        try (FileInputStream in = new FileInputStream(harness.controlFile)) {
            control.load(in);
        }
        // userClasspath gets the same suffix, and rewriting the file must add no programDir or
        // updateDir keys.
        assertEquals(classpath + newJar, control.getProperty("userClasspath"));
        assertNull(control.getProperty("programDir"));
        assertNull(control.getProperty("updateDir"));
    }
}
