/*
 * Redirects user.home to a temp folder holding KDE and GNOME menu folders, has UnixOS write a
 * launch script and its menu entries, then runs the script and checks the folder it ran in. The
 * @After step restores user.home so later tests see the real one.
 */
package com.valbeza.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A launch script with its KDE and GNOME menu entries.
 */
public class UnixOSTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    String home = System.getProperty("user.home");

    @After
    public void restoreHome() {
        System.setProperty("user.home", home);
    }

    @Test
    public void launchScriptRunsInItsStartFolderAndMenusGoWhereTheyAreDeleted() throws Exception {
        File menus = root.newFolder("home");
        File kde = new File(menus, ".kde/share/applnk");
        File gnome = new File(menus, ".gnome-desktop");
        kde.mkdirs();
        gnome.mkdirs();
        // The menu entries are written under this home, so none reach the real one.
        System.setProperty("user.home", menus.getPath());
        // The space in the folder name checks that the script copes with paths containing spaces.
        File start = root.newFolder("start dir");
        File where = new File(root.getRoot(), "where.txt");
        File program = new File(start, "run.sh");
        Files.write(program.toPath(), ("pwd > " + where.getPath() + "\n").getBytes(StandardCharsets.UTF_8));

        new UnixOS().addLaunchScript("Category", start.getPath(), "Sub", "Menu", program.getPath(), "", "icon.png");

        assertTrue(new File(kde, "Sub/Menu.desktop").exists());
        assertTrue(new File(gnome, "Sub/Menu.desktop").exists());
        // The script takes the menu name and sits in the start folder.
        Process script = new ProcessBuilder("sh", new File(start, "Menu").getPath()).start();
        assertTrue(script.waitFor(30, TimeUnit.SECONDS));
        // Comparing the canonical path lets the check pass when the temp folder is reached through
        // a symbolic link.
        assertEquals(start.getCanonicalPath(), new String(Files.readAllBytes(where.toPath()), StandardCharsets.UTF_8).trim());
    }
}
