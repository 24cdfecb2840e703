/*
 * Writes small shell launch scripts for programs and registers each one as a desktop-entry file in
 * the KDE and GNOME menu directories, and removes both again later. The addLaunchScript overloads
 * funnel into the full version, which chooses where the script goes, sets permissions via chmod,
 * builds the command line, writes the script and then calls createKdeMenu and createGnomeMenu;
 * both of those find their menu root and hand off to createDesktopMenu. launchDirName and log are
 * static, so every instance shares them, while Quote and MenuExtension are set by initialize in
 * each constructor before any other method can use them. File-writing and command failures are
 * caught, logged and recorded through rememberError, so callers check isError rather than catching
 * exceptions.
 */
package com.valbeza.runtime;

import com.valbeza.io.Log;
import com.valbeza.lang.LangUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * <p>
 * There are two kinds of menus that we need to create: KDE
 * and GNOME.
 * </p>
 */
public class UnixOS {

    /**
     * Base name handed to the Log constructor when no log is supplied.
     */
    public static final String UnixOsLogFilename = "unixcmds";

    static final boolean debugging = false;
    public static final String StringType = "String";
    public static final String DWordType = "DWord";

    /**
     * Static, so each constructor overwrites it and every instance writes to the log of the most
     * recently constructed one; it stays null until an instance exists.
     */
    static Log log = null;
    /**
     * Static and shared across instances; an empty or missing directory means scripts are written
     * into startDir instead.
     */
    static String launchDirName = "";
    /**
     * Null until initialize runs, which both constructors do first.
     */
    String Quote;
    String MenuExtension;

    /**
     * Although called on an instance, this sets the static field, so it changes where every
     * instance writes its later scripts.
     */
    public void setLaunchDirName(String launchDirName) {
        UnixOS.launchDirName = launchDirName;
    }

    public void addLaunchScript(String menuCategory,
                                String startDir,
                                String menuSubdir,
                                String menuName,
                                String executable,
                                String cmdArgs,
                                String iconFile) {
        // Simplest form: a non-Java program with no console, no Swing, no command prefix, and both
        // menus requested.
        addLaunchScript(menuCategory,
                        startDir,
                        menuSubdir,
                        menuName,
                        false,
                        false,
                        false,
                        "",
                        executable,
                        cmdArgs,
                        iconFile);
    }


    public void addLaunchScript(String menuCategory,
                                String startDir,
                                String menuSubdir,
                                String menuName,
                                boolean javaApp,
                                boolean useConsole,
                                boolean useSwing,
                                String cmdPrefix,
                                String executable,
                                String cmdArgs,
                                String iconFile) {
        // Requests both a KDE and a GNOME menu entry.
        addLaunchScript(menuCategory,
                        startDir,
                        menuSubdir,
                        menuName,
                        javaApp,
                        useConsole,
                        useSwing,
                        cmdPrefix,
                        executable,
                        cmdArgs,
                        iconFile,
                        true,
                        true);
    }

    public void addLaunchScript(String menuCategory,
                                String startDir,
                                String menuSubdir,
                                String menuName,
                                boolean javaApp,
                                boolean useConsole,
                                boolean useSwing,
                                String cmdPrefix,
                                String executable,
                                String cmdArgs,
                                String iconFile,
                                boolean addKdeMenu,
                                boolean addGnomeMenu) {


        // Use the launch directory, if one was set and exists
        String launchDir = startDir;
        // launchDirName only decides where the script file is written; the script still changes to
        // startDir when it runs.
        if (launchDirName != null && launchDirName.length() > 0) {
            File dir = new File(launchDirName);
            if (dir.exists() && dir.isDirectory()) {
                launchDir = launchDirName;
            }
        }

        // Make the executable runnable
        if (!javaApp) {
            // Runs before the quoting below, on the bare path, because chmod does its own quoting
            // of paths with spaces. Java launches skip this step.
            chmod("0754", executable);
        }

        // Quote the executable, if it needs quotes
        if (executable.indexOf(' ') != -1 && !executable.startsWith(Quote)) {
            // For example, /opt/my app/run becomes "/opt/my app/run"; a path already starting with
            // a quote is left alone so it is not quoted twice.
            executable = Quote + executable + Quote;
        }

        if (javaApp) {
            // Prepend the adjusted JRE classpath to the executable
            executable = JRE.adjustJreClasspath(cmdPrefix, startDir, false, useSwing) + executable;
        }
        // The trailing $* passes any arguments given to the script on to the program; executable
        // /opt/app/run with cmdArgs -v gives "/opt/app/run -v $*".
        String cmd = executable + ' ' + cmdArgs + " $*";

        // Requires log to have been set, which only happens through a constructor.
        log.write("adding launch script");
        log.write("    menu name " + menuName);
        log.write("   launch dir " + launchDir);
        log.write("    start dir " + startDir);
        log.write("     use Java " + String.valueOf(javaApp));
        log.write("  use console " + String.valueOf(useConsole));
        log.write("    use Swing " + String.valueOf(useSwing));
        log.write("   cmd prefix " + cmdPrefix);
        log.write("   executable " + executable);
        log.write("     cmd args " + cmdArgs);
        log.write("      command " + cmd);
        log.write("    icon file " + iconFile);
        log.write(" add KDE menu " + String.valueOf(addKdeMenu));
        log.write("    add gnome " + String.valueOf(addGnomeMenu));

        // Write the launch script, picking a name not taken by a directory
        int i = 0;
        // Only a directory blocks a name: the loop tries menuName, then menuName0, menuName1 and
        // so on up to menuName99, while an existing regular file is simply overwritten. If
        // menuName99 is also a directory, opening it below fails and the error is remembered.
        File launchFile = new File(launchDir, menuName);
        while (launchFile.exists()
            && launchFile.isDirectory()
            && i < 100) {
            launchFile = new File(launchDir, menuName + String.valueOf(i));
            i++;
        }
        try {
            // Creates or truncates the script file.
            FileOutputStream out = new FileOutputStream(launchFile);
            PrintWriter printOut = new PrintWriter(out);
            // The script always changes to startDir, not to the directory it is written in. It has
            // no interpreter line, and startDir is quoted if it has a space.
            printOut.println("cd " + (startDir.indexOf(' ') != -1 && !startDir.startsWith(Quote) ? Quote + startDir + Quote : startDir));
            printOut.println(cmd);
            printOut.close();
            out.close();
            // PrintWriter swallows write errors, so its error flag is turned into an exception
            // here to reach the catch block and be remembered.
            if (printOut.checkError()) {
                throw new IOException("Unable to write " + launchFile.getPath());
            }
            // Makes the script executable: owner read/write/execute, group read/execute, others
            // read only.
            chmod("0754", launchFile.getPath());
            // The menu entry's Exec points at the script path, so starting it from the menu runs
            // the cd and the command above.
            if (addKdeMenu) {
                createKdeMenu(menuCategory,
                                 menuSubdir,
                                 menuName,
                                 launchFile.getPath(),
                                 iconFile);
            }
            if (addGnomeMenu) {
                createGnomeMenu(menuCategory,
                                   menuSubdir,
                                   menuName,
                                   launchFile.getPath(),
                                   iconFile);
            }
        } catch (Exception e) {
            // Any failure after the script is opened ends the whole call, so neither menu entry is
            // created.
            log.write("Unable to create script");
            rememberError("Unable to create script", e);
        }
    }


    /**
     * Removes only the script; with no subdirectory or menu name, no menu entry is touched.
     */
    public void deleteLaunchScript(String launchScriptPath) {
        deleteLaunchScript(launchScriptPath,
                           null,
                           null);
    }


    public void deleteLaunchScript(String launchScriptPath,
                                   String subdirName,
                                   String menuName) {
        File launchScriptFile = new File(launchScriptPath);
        if (launchScriptFile.exists()) {
            // The result of delete is ignored, so a file that cannot be removed fails silently.
            launchScriptFile.delete();
        }

        // Both names must be non-empty, since together they locate the menu file; otherwise only
        // the script is removed.
        if (subdirName != null &&
            subdirName.length() > 0 &&
            menuName != null &&
            menuName.length() > 0) {
            // Both menu kinds are tried regardless of which ones were created; a missing one just
            // logs a message.
            deleteKdeMenu(subdirName, menuName);
            deleteGnomeMenu(subdirName, menuName);
        }
    }


    public boolean createKdeMenu(String category,
                                 String subdirName,
                                 String menuName,
                                 String executable,
                                 String iconFile) {
        boolean createdMenu = false;
        // Returns an empty string when none of the candidate menu roots exists, which skips
        // creation and returns false.
        String kdeMenuDirName = getKdeMenuDir();

        if (kdeMenuDirName != null && kdeMenuDirName.length() > 0) {
            File kdeMenuDir = new File(kdeMenuDirName);
            if (kdeMenuDir.exists() && kdeMenuDir.isDirectory()) {
                // The entry goes to subdirName/menuName, where deleteKdeMenu looks for it; the
                // script's name stands in for an empty menu name.
                createdMenu = createDesktopMenu(kdeMenuDir.getPath(),
                                   subdirName,
                                   menuName,
                                   new File(executable).getName(),
                                   executable,
                                   iconFile);
            }
        }

        return createdMenu;
    }


    public void deleteKdeMenu(String subdirName,
                              String menuName) {
        String kdeMenuDirName = getKdeMenuDir();

        if (kdeMenuDirName != null && kdeMenuDirName.length() > 0) {
            File subdir = new File(kdeMenuDirName, subdirName);
            if (subdir.exists() && subdir.isDirectory()) {
                // The file name must match what createDesktopMenu wrote: the menu name plus the
                // .desktop extension.
                File deleteFile = new File(subdir, menuName + MenuExtension);
                if (deleteFile.exists()) {
                    deleteFile.delete();
                }
                // Deleting a directory only succeeds when it is empty, so a subdirectory still
                // holding other entries survives.
                subdir.delete();
            } else {
                log.write("no kde menu directory (" + subdir.getPath() + ')');
            }
        }
    }


    /**
     * Computes the path a KDE menu entry would have, returning an empty string if there is no KDE
     * menu root. As a side effect it creates the subdirectory.
     */
    public String getKdeMenuName(String subdirName,
                                 String menuName,
                                 String executableName) {
        String kdeMenuName = "";
        String kdeMenuDirName = getKdeMenuDir();
        if (kdeMenuDirName != null &&kdeMenuDirName.length() > 0) {
            File kdeMenuDir = new File(kdeMenuDirName);
            if (kdeMenuDir.exists() && kdeMenuDir.isDirectory()) {
                File subdir = new File(kdeMenuDirName, subdirName);
                subdir.mkdir();
                if (subdir.exists()) {
                    String useMenuName = menuName;
                    // A null or empty menu name falls back to the executable's name, matching the
                    // name createDesktopMenu would use.
                    if (useMenuName == null || useMenuName.length() <= 0) {
                        useMenuName = executableName;
                    }
                    File menuFile = new File(subdir, useMenuName + MenuExtension);
                    kdeMenuName = menuFile.getPath();
                    log.write("kde menu's name: " + kdeMenuName);
                } else {
                    log.write("No kde directory");
                }
            } else {
                log.write("no kde menu directory (" + kdeMenuDir.getPath() + ')');
            }
        }
        return kdeMenuName;
    }


    public String getKdeMenuDir() {
        // Candidates are tried in order: the user's private menu first, then the shared locations;
        // once one exists, the later checks all pass and keep it.
        File kdeMenuDir = new File(System.getProperty("user.home"), ".kde/share/applnk");
        String kdeMenuDirName = kdeMenuDir.getPath();
        if (!kdeMenuDir.exists() ||
              !kdeMenuDir.isDirectory()) {
            kdeMenuDir = new File("/opt/share/applnk");
            kdeMenuDirName = kdeMenuDir.getPath();
        }
        if (!kdeMenuDir.exists() ||
              !kdeMenuDir.isDirectory()) {
            kdeMenuDir = new File("/usr/local/kde/share/applnk");
            kdeMenuDirName = kdeMenuDir.getPath();
        }
        if (!kdeMenuDir.exists() ||
              !kdeMenuDir.isDirectory()) {
            kdeMenuDir = new File("/usr/share/applnk");
            kdeMenuDirName = kdeMenuDir.getPath();
        }
        if (!kdeMenuDir.exists() ||
              !kdeMenuDir.isDirectory()) {
            log.write("no private or public kde menu directory");
            // An empty result tells every caller that no KDE menu root exists; they all test its
            // length.
            kdeMenuDirName = "";
        }
        return kdeMenuDirName;
    }


    public boolean createGnomeMenu(String category,
                                   String subdirName,
                                   String menuName,
                                   String executable,
                                   String iconFile) {
        boolean createdMenu = false;
        String gnomeMenuDirName = getGnomeMenuDir();
        if (gnomeMenuDirName != null &&
            gnomeMenuDirName.length() > 0) {

            // No existence check is made here; createDesktopMenu rejects a missing or
            // non-directory root and returns false.
            createdMenu = createDesktopMenu(gnomeMenuDirName,
                               subdirName,
                               menuName,
                               new File(executable).getName(),
                               executable,
                               iconFile);
        }
        return createdMenu;
    }


    public void deleteGnomeMenu(String subdirName,
                                String menuName) {
        String gnomeMenuDirName = getGnomeMenuDir();

        if (gnomeMenuDirName != null && gnomeMenuDirName.length() > 0) {
            File subdir = new File(gnomeMenuDirName, subdirName);
            if (subdir.exists() && subdir.isDirectory()) {
                File deleteFile = new File(subdir, menuName + MenuExtension);
                if (deleteFile.exists()) {
                    deleteFile.delete();
                }
                subdir.delete();
            } else {
                log.write("no gnome menu directory (" + subdir.getPath() + ')');
            }
        }
    }


    public String getGnomeMenuDir() {
        // Only the user's own directory is checked; there is no shared fallback as there is for
        // KDE.
        File gnomeMenuDir = new File(System.getProperty("user.home"), ".gnome-desktop");
        String gnomeMenuDirName = gnomeMenuDir.getPath();
        if (!gnomeMenuDir.exists() ||
              !gnomeMenuDir.isDirectory()) {
            log.write("no gnome menu directory (" + gnomeMenuDirName + ')');
            gnomeMenuDirName = "";
        }
        return gnomeMenuDirName;
    }


    /**
     * Writes one desktop-entry file at menuDirName/subdirName/name.desktop and returns true only
     * if it was written without error. Both menu kinds share this code.
     */
    private final boolean createDesktopMenu(String menuDirName,
                                            String subdirName,
                                            String menuName,
                                            String executableName,
                                            String executable,
                                            String iconFile) {
        boolean menuCreated = false;

        if (menuDirName != null && menuDirName.length() > 0) {
            File menuDir = new File(menuDirName);
            if (menuDir.exists() && menuDir.isDirectory()) {
                File subdir = new File(menuDirName, subdirName);
                // The result of mkdir is ignored; the exists check after it accepts both a
                // directory made now and one already there. Only the last path level is created.
                subdir.mkdir();
                if (subdir.exists()) {
                    String useMenuName = menuName;
                    if (useMenuName == null || useMenuName.length() <= 0) {
                        useMenuName = executableName;
                    }
                    File menuFile = new File(subdir, useMenuName + MenuExtension);
                    log.write("creating desktop menu in " + menuFile.getPath());
                    try {
                        // An existing entry with the same name is overwritten.
                        FileOutputStream out = new FileOutputStream(menuFile);
                        PrintWriter printOut = new PrintWriter(out);
                        printOut.println("# Menu Config File");
                        printOut.println("[Desktop Entry]");
                        printOut.println("Name=" + useMenuName);
                        // Exec holds the path unquoted, as passed in.
                        printOut.println("Exec=" + executable);
                        printOut.println("Icon=" + iconFile);
                        printOut.println("Type=Application");
                        printOut.println("Terminal=0");
                        printOut.println("Name[]=" + useMenuName);
                        printOut.close();
                        out.close();
                        if (printOut.checkError()) {
                            throw new IOException("Unable to write " + menuFile.getPath());
                        }
                        // Reached only when every line was written and the writer reported no
                        // error.
                        menuCreated = true;
                    } catch (Exception e) {
                        log.write("Unable to create desktop menu");
                        rememberError("Unable to create desktop menu", e);
                    }
                } else {
                    log.write("Unable to create subdirectory" + subdir.getPath());
                }
            }
        }
        return menuCreated;
    }


    /**
     * Runs chmod through Exec, catching every failure and recording it instead of throwing.
     */
    public void chmod(String chmodOption, String filePath) {

        try {
            // A path with a space that is not already quoted is split into directory and file name
            // so that each part can be quoted separately.
            if( filePath.indexOf(" ") != -1 && !filePath.startsWith(Quote)) {
                File file = new File(filePath);
                String dirName = file.getParent();
                // For a bare file name with no directory part getParent returns null, and the
                // resulting exception is caught below.
                if (dirName.indexOf(" ") != -1) {
                    // directory has spaces in it
                    dirName = Quote + dirName + Quote;
                }
                String fileName = file.getName();
                if( fileName.indexOf(" ") != -1) {
                    // filename has spaces in it
                    fileName = Quote + fileName + Quote;
                }
                // For /opt/my apps/run this runs chmod 0754 run with "/opt/my apps" as the second
                // argument; only parts containing spaces get quotes.
                Exec.runCommand("chmod " + chmodOption + ' ' + fileName, dirName );
            } else {
                // Paths without spaces, or already quoted, go to chmod as they are.
                Exec.runCommand("chmod " + chmodOption + ' ' + filePath);
            }
        } catch (Exception e) {
            // log the failure and remember the error
            log.write("Unable to change the permissions on " + filePath);
            rememberError("Unable to change the permissions on " + filePath, e);
        }
    }


    /**
     * Creates newFileName as a symbolic link to oldFileName by running ln -s.
     */
    public void symbolicallyLinkFile(String oldFileName, String newFileName) {
        try {
            boolean usingQuotes = false;

            // Built before the name is quoted, so getParent below sees the real path.
            File oldFile = new File(oldFileName);
            if (oldFileName.indexOf(" ") != -1 && !oldFileName.startsWith(Quote)) {
                oldFileName = Quote + oldFileName + Quote;
                usingQuotes = true;
            }

            if (newFileName.indexOf(" ") != -1 && !newFileName.startsWith(Quote)) {
                newFileName = Quote + newFileName + Quote;
                usingQuotes = true;
            }
            // When either name needed quotes, the command gets the old file's parent directory as
            // a second argument, as chmod does for spaced paths.
            if (usingQuotes) {
                Exec.runCommand("ln -s " + oldFileName + ' ' + newFileName, oldFile.getParent());
            } else {
                Exec.runCommand("ln -s " + oldFileName + ' ' + newFileName);
            }
        } catch (Exception e) {
            // Like chmod, a failed link is logged and remembered, so isError reports it.
            log.write("Unable to symbolically link " + oldFileName + " to " + newFileName );
            rememberError("Unable to symbolically link " + oldFileName + " to " + newFileName, e);
        }
    }

    /**
     * Passes the argument array straight to Exec.runCommand and lets its exceptions propagate.
     */
    private final void runCommand(String[] exec) throws Exception {
        Exec.runCommand(exec);
    }


    //
    // ********************      Error Handling     ***********************
    //

    public static boolean isError() {
        // Error state is kept in LangUtilities, not here; these static methods only delegate to
        // it.
        return LangUtilities.isError();
    }

    public static Exception getLastException() {
        return LangUtilities.getLastException();
    }

    public static String getLastError() {
        return LangUtilities.getLastError();
    }

    public static void clearError() {
        LangUtilities.clearError();
    }

    /**
     * These overloads record failures for isError, getLastError and getLastException to report
     * later.
     */
    void rememberError(Exception e) {
        LangUtilities.rememberError(e);
    }

    void rememberError(String error) {
        LangUtilities.rememberError(error);
    }

    void rememberError(String error, Exception e) {
        LangUtilities.rememberError(error, e);
    }


    //
    // *********************     Debugging     **************************
    //

    void debug(String msg) {
    }


    //
    // ********************** Private Methods ***************************
    //

    private final void initialize() {
        // Both values are used for quoting and for naming menu files, so they must be set before
        // any other method runs.
        Quote = "\"";
        MenuExtension = ".desktop";
    }


    //
    // *********************       Constructors       *********************
    //

    public UnixOS(){
        this.initialize();
        // Assigns the static log, replacing the one every other instance was using.
        this.log = new Log(UnixOsLogFilename);
    }

    public UnixOS(Log log){
        this.initialize();
        // The supplied log likewise becomes the shared log for all instances.
        this.log = log;
    }

}
