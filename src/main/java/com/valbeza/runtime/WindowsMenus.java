/*
 * Creates and removes shortcuts in the programs menu, the startup menu and on the desktop by
 * writing a spec file of one value per line and handing it to the command program. The public
 * overloads fill in defaults such as no java prefix, no console, no swing and CurrentUser, and all
 * of them end in addShortcutItem or deleteShortcutItem. Adding first splits the full command line
 * into the program, through getExecutable, and its arguments, through getArguments; both must
 * apply the same prefix and classpath steps to find the same split point. Nothing runs, and false
 * or null is returned, when getCommandProgram() is null.
 */
package com.valbeza.runtime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class WindowsMenus extends WindowsCmdFile implements WindowsConstants {

    /**
     * Empty folder name used for startup menu items, and the starting value for the extra
     * arguments.
     */
    private static final String Blank = "";
    private static final String Quote = "\"";

    /**
     * Keeps the console off; the program comes from the same rebuilt line as in the longer
     * overload.
     */
    public static String getExecutable(String dir, boolean useJavaCommandPrefix, boolean useSwing, String javaCommandPrefix,
                                       String executableFile) {
        boolean UseJavaConsole = false;
        return getExecutable(dir, useJavaCommandPrefix, UseJavaConsole, useSwing, javaCommandPrefix, executableFile);
    }

    /**
     * Returns only the program part of the full command line, or null when there is no command
     * program. The line is rebuilt exactly as getArguments rebuilds it, then cut at the closing
     * quote or at the first blank.
     */
    public static String getExecutable(String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix,
                                       String executableFile) {
        String execFilename = null;

        // Canonicalize the executable command
        if (getCommandProgram() != null) {

            // When useJavaCommandPrefix is true, javaCommandPrefix must be non-null and should end
            // with a blank, since it is joined straight onto executableFile.
            if (useJavaCommandPrefix) {
                // Use the windowed launcher unless a java console is wanted
                String StandardJrePrefix = "jre ";
                String WindowsJrePrefix = "jrew ";
                String StandardJava2Prefix = "java ";
                String WindowsJava2Prefix = "javaw ";
                // Without a console the launcher is swapped for its windowed form: java -cp lib
                // becomes javaw -cp lib, and jre becomes jrew. A prefix that does not start with
                // exactly jre or java followed by a blank, such as a full path to java, is left as
                // it is.
                if (!useJavaConsole) {
                    if (javaCommandPrefix.startsWith(StandardJrePrefix))
                        javaCommandPrefix = new StringBuffer(WindowsJrePrefix).append(javaCommandPrefix.substring(StandardJrePrefix.length())).toString();
                    else if (javaCommandPrefix.startsWith(StandardJava2Prefix))
                        javaCommandPrefix = new StringBuffer(WindowsJava2Prefix).append(javaCommandPrefix.substring(StandardJava2Prefix.length())).toString();
                }

                executableFile = new StringBuffer().append(javaCommandPrefix).append(executableFile).toString();
            }

            // Adjust for caller-specified jvm and classpath
            executableFile = JRE.adjustJreClasspath(executableFile, dir, false, useSwing);

            // Isolate just the executable file
            int i;
            // A quoted program takes the text between the first pair of quotes, so "C:\Program
            // Files\app.exe" -x gives C:\Program Files\app.exe. Without a closing quote the code
            // falls back to the first blank, and the leading quote stays in the name.
            if (executableFile.startsWith(Quote)) {
                i = executableFile.indexOf(Quote, 1);
                if (i >= 0) // Isolate just the executableFile portion
                    execFilename = executableFile.substring(1, i);
                else { // Find the blank that ends the executableFile portion
                    i = executableFile.indexOf(" ");
                    // The test is i > 0, so a line that starts with a blank, or has no blank at
                    // all, is trimmed and returned whole.
                    if (i > 0)
                        execFilename = executableFile.substring(0, i);
                    else
                        execFilename = executableFile.trim();
                }
            } else { // Find the blank that ends the executableFile portion
                i = executableFile.indexOf(" ");
                if (i > 0)
                    execFilename = executableFile.substring(0, i);
                else
                    execFilename = executableFile.trim();
            }
        }

        return execFilename;
    }

    /**
     * Keeps the console off and passes everything else to the longer overload.
     */
    public static String getArguments(String dir, boolean useJavaCommandPrefix, boolean useSwing, String javaCommandPrefix, 
                                      String executableFile, String commandLineArguments) {
        boolean UseJavaConsole = false;
        return getArguments(dir, useJavaCommandPrefix, UseJavaConsole, useSwing, javaCommandPrefix, executableFile, commandLineArguments);
    }

    /**
     * Returns the part of the command line after the program, joined with commandLineArguments, or
     * null when there is no command program. The prefix rewrite and classpath adjustment repeat
     * those in getExecutable so both methods cut the line at the same place.
     */
    public static String getArguments(String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix, 
                                      String executableFile, String commandLineArguments) {
        String arguments = null;

        // Create the arguments
        if (getCommandProgram() != null) {

            // Create the arguments from the command line arguments
            String extraArgs = Blank;

            if (useJavaCommandPrefix) {
                // Use the windowed launcher unless a java console is wanted
                String StandardJrePrefix = "jre ";
                String WindowsJrePrefix = "jrew ";
                String StandardJava2Prefix = "java ";
                String WindowsJava2Prefix = "javaw ";
                if (!useJavaConsole) {
                    if (javaCommandPrefix.startsWith(StandardJrePrefix))
                        javaCommandPrefix = new StringBuffer(WindowsJrePrefix).append(javaCommandPrefix.substring(StandardJrePrefix.length())).toString();
                    else if (javaCommandPrefix.startsWith(StandardJava2Prefix))
                        javaCommandPrefix = new StringBuffer(WindowsJava2Prefix).append(javaCommandPrefix.substring(StandardJava2Prefix.length())).toString();
                }

                executableFile = new StringBuffer().append(javaCommandPrefix).append(executableFile).toString();
            }

            // Adjust for caller-specified jvm and classpath
            executableFile = JRE.adjustJreClasspath(executableFile, dir, false, useSwing);

            int i;
            if (executableFile.startsWith(Quote)) {
                i = executableFile.indexOf(Quote, 1);
                // Everything after the closing quote becomes the extra arguments; with no closing
                // quote extraArgs stays empty and the whole line counts as the program.
                if (i >= 0) { // Isolate the portion after the executableFile portion 
                    extraArgs = executableFile.substring(i + 1);
                    executableFile = executableFile.substring(1, i);
                }
            } else { // Isolate the portion after the executableFile portion
                i = executableFile.indexOf(" ");
                if (i > 0) {
                    // The extra part keeps its leading blank, which the trim below removes.
                    extraArgs = executableFile.substring(i);
                    executableFile = executableFile.substring(0, i);
                }
            }

            // Joining with one blank and then trimming leaves no stray blanks: extra arguments -x
            // with commandLineArguments -y give -x -y, and an empty extra part with -y gives -y. A
            // null commandLineArguments is appended as the text null.
            arguments = new StringBuffer().append(extraArgs).append(' ').append(commandLineArguments).toString();
            arguments = arguments.trim();
        }

        return arguments;
    }

    /**
     * A plain executable with no java prefix, console or swing, created for CurrentUser.
     */
    public boolean addMenuItem(String menuName, String itemName, 
                               String dir, String executableFile,
                               String commandLineArguments, String windowStyle, String icon) {
        boolean UseJavaCommandPrefix = false;
        boolean UseJavaConsole = false;
        boolean UseSwing = false;
        String JavaCommandPrefix = "";
        return addMenuItem(menuName, itemName, dir, UseJavaCommandPrefix, UseJavaConsole, UseSwing, JavaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon);
    }

    public boolean addMenuItem(String menuName, String itemName, 
                               String dir, boolean useJavaCommandPrefix, boolean useSwing, String javaCommandPrefix,
                               String executableFile,
                               String commandLineArguments, String windowStyle, String icon) {
        boolean UseJavaConsole = false;
        // Defaults the console to off and the user to CurrentUser.
        return addMenuItem(menuName, itemName, dir, useJavaCommandPrefix, UseJavaConsole, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon, CurrentUser);
    }

    public boolean addMenuItem(String menuName, String itemName, 
                               String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix,
                               String executableFile,
                               String commandLineArguments, String windowStyle, String icon) {
        return addMenuItem(menuName, itemName, dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon, CurrentUser);
    }

    public boolean addMenuItem(String menuName, String itemName, 
                               String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix,
                               String executableFile,
                               String commandLineArguments, String windowStyle, String icon, String user) {
        // Programs menu items use the programs menu command, the add command word and the menu
        // spec file name, with menuName as the folder.
        return addShortcutItem(WindowsProgramsMenuCommand, WindowsAddProgramsMenu, MenuSpecFilename, menuName, itemName, 
                               dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix, executableFile, commandLineArguments, 
                               windowStyle, icon, user);
    }

    public boolean deleteMenuItem(String menuName, String itemName) {
        return deleteMenuItem(menuName, itemName, CurrentUser);
    }

    public boolean deleteMenuItem(String menuName, String itemName, String user) {
        // Deletion needs only the folder, the item name and the user, not the command line.
        return deleteShortcutItem(WindowsProgramsMenuCommand, WindowsDelProgramsMenu, MenuSpecFilename, menuName, itemName, user);
    }

    public boolean addStartupMenuItem(String menuName, String itemName, String dir, 
                                      String executableFile,
                                      String commandLineArguments, String windowStyle, String icon) {
        boolean UseJavaCommandPrefix = false;
        boolean UseSwing = false;
        String JavaCommandPrefix = "";
        // Routes to the startup overload that takes no menu name.
        return addStartupMenuItem(itemName, dir, UseJavaCommandPrefix, UseSwing, JavaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon);
    }

    public boolean addStartupMenuItem(String itemName, String dir, boolean useJavaCommandPrefix, boolean useSwing, String javaCommandPrefix,
                                      String executableFile,
                                      String commandLineArguments, String windowStyle, String icon) {
        boolean UseJavaConsole = false;
        return addStartupMenuItem(itemName, dir, useJavaCommandPrefix, UseJavaConsole, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon);
    }

    public boolean addStartupMenuItem(String itemName, String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix,
                                      String executableFile,
                                      String commandLineArguments, String windowStyle, String icon) {
        return addStartupMenuItem(itemName, dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon, CurrentUser);
    }

    public boolean addStartupMenuItem(String itemName, String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix,
                                      String executableFile,
                                      String commandLineArguments, String windowStyle, String icon, String user) {
        // Startup items share the menu spec file name with programs menu items but are always
        // written with the empty Blank folder name.
        return addShortcutItem(WindowsStartupMenuCommand, WindowsAddStartupMenu, MenuSpecFilename, Blank, itemName, dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon, user);
    }

    public boolean deleteStartupMenuItem(String itemName) {
        return deleteStartupMenuItem(itemName, CurrentUser);
    }

    public boolean deleteStartupMenuItem(String itemName, String user) {
        return deleteShortcutItem(WindowsStartupMenuCommand, WindowsDelStartupMenu, MenuSpecFilename, Blank, itemName, user);
    }

    public boolean addDesktopShortcut(String shortcutName, String folderName, String dir, String executableFile,
                                      String commandLineArguments, String windowStyle, String icon) {
        boolean UseJavaCommandPrefix = false;
        boolean UseSwing = false;
        String JavaCommandPrefix = "";
        return addDesktopShortcut(shortcutName, folderName, dir, UseJavaCommandPrefix, UseSwing, JavaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon);
    }

    public boolean addDesktopShortcut(String shortcutName, String folderName, String dir, boolean useJavaCommandPrefix, boolean useSwing, String javaCommandPrefix, String executableFile,
                                      String commandLineArguments, String windowStyle, String icon) {
        boolean UseJavaConsole = false;
        // The console is forced off and the user is CurrentUser here; the other overloads pass
        // useJavaConsole and user through.
        return addShortcutItem(WindowsDesktopCommand, WindowsAddDesktop, DesktopSpecFilename, folderName, shortcutName, dir, useJavaCommandPrefix, UseJavaConsole, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon, CurrentUser);
    }

    public boolean addDesktopShortcut(String shortcutName, String folderName, String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix, String executableFile,
                                      String commandLineArguments, String windowStyle, String icon) {
        return addShortcutItem(WindowsDesktopCommand, WindowsAddDesktop, DesktopSpecFilename, folderName, shortcutName, dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon, CurrentUser);
    }

    public boolean addDesktopShortcut(String shortcutName, String folderName, String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix, String executableFile,
                                      String commandLineArguments, String windowStyle, String icon, String user) {
        return addShortcutItem(WindowsDesktopCommand, WindowsAddDesktop, DesktopSpecFilename, folderName, shortcutName, dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon, user);
    }

    public boolean deleteDesktopShortcut(String shortcutName, String folderName) {
        return deleteDesktopShortcut(shortcutName, folderName, CurrentUser);
    }

    public boolean deleteDesktopShortcut(String shortcutName, String folderName, String user) {
        // Desktop deletion uses the desktop command and the desktop spec file name, with
        // folderName as the folder.
        return deleteShortcutItem(WindowsDesktopCommand, WindowsDelDesktop, DesktopSpecFilename, folderName, shortcutName, user);
    }

    /**
     * Returns true once the command program has been run on the written spec file without an
     * exception; what the command program then does is not checked here. It returns false when
     * there is no command program, when the resolved executable does not exist, or when any step
     * throws.
     */
    private final boolean addShortcutItem(String shortcutCommand, String addCommand, String shortcutSpecFilename,
                                          String folderName, String shortcutName, String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing,
                                          String javaCommandPrefix,
                                          String executableFile,
                                          String commandLineArguments, String windowStyle, String icon, String user) {
        boolean ok = false;

        if (getCommandProgram() != null) {

            // Keep the original command for building the arguments
            String originalExecutableFile = executableFile;

            WindowsUtils.log(new StringBuffer("execFile before getExecutable ").append(executableFile).toString());
            // executableFile is overwritten with just the program part, so getArguments is given
            // the saved full line to repeat the same rewrite and split.
            executableFile = getExecutable(dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix, executableFile);
            WindowsUtils.log(new StringBuffer("execFile after getExecutable ").append(executableFile).toString());

            WindowsUtils.log(new StringBuffer("cmdLineArgs before getArguments ").append(commandLineArguments).toString());
            commandLineArguments = getArguments(dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix, originalExecutableFile, commandLineArguments);
            WindowsUtils.log(new StringBuffer("cmdLineArgs after getArguments ").append(commandLineArguments).toString());

            // Add the path to the executableFile file
            if (useJavaCommandPrefix || executableFile.startsWith("jre ") || executableFile.startsWith("jrew "))
                ; // do nothing
            else { // adjust the executable file's directory
                // Lines run through a java or jre launcher keep the bare launcher name; any other
                // program is joined to dir, so dir C:\App with bin\run.exe gives
                // C:\App\bin\run.exe.
                WindowsUtils.log(new StringBuffer("dir before adding to execFile ").append(dir).toString());
                File fullPath;
                // A null or empty dir leaves the name as it was, so the existence check below
                // resolves it against the JVM's working directory.
                if (dir != null && dir.length() > 0) 
                    fullPath = new File(dir, executableFile); 
                else
                    fullPath = new File(executableFile);
                executableFile = fullPath.getPath(); 
                WindowsUtils.log(new StringBuffer("execFile after adding dir ").append(executableFile).toString());
            }

            File execFile = new File(executableFile);
            // The spec file is written and the command run only if this exact path exists;
            // otherwise the call records that there is no executable and returns false.
            if (execFile.exists()) {

                try {
                    // Create the command file
                    String cmdFilename = WindowsUtils.tempFilename(shortcutSpecFilename);

                    File f = new File(cmdFilename);
                    FileOutputStream fOut = new FileOutputStream(f);
                    PrintWriter pWriter = new PrintWriter(fOut);

                    // The line order (command word first, then folder, shortcut name, program,
                    // arguments, dir, window style, icon and user) is what the command program
                    // reads, so fields must not be reordered or dropped. PrintWriter writes a null
                    // value as the text null.
                    pWriter.println(addCommand);

                    pWriter.println(folderName);
                    pWriter.println(shortcutName);
                    pWriter.println(executableFile);
                    pWriter.println(commandLineArguments);
                    pWriter.println(dir);
                    pWriter.println(windowStyle);
                    pWriter.println(icon);
                    pWriter.println(user);

                    // Closing before the command runs flushes the spec file, so the command
                    // program reads it complete.
                    pWriter.close();
                    fOut.close();

                    // Execute the command file
                    String windowsCmdFilename = getCommandProgramFilename();
                    if (windowsCmdFilename != null && windowsCmdFilename.length() > 0) {
                        // The spec path is quoted so a temp directory containing blanks stays one
                        // argument.
                        String[] command = new String[] {
                            windowsCmdFilename,
                            shortcutCommand,
                            new StringBuffer("\"").append(cmdFilename).append('"').toString()};
                        // ok is set only after runCommand returns; no results file is read back.
                        WindowsUtils.runCommand(command);
                        ok = true;
                    } else {
                        ok = false;
                        // Without a command program file name nothing is run and ok stays false.
                        WindowsUtils.rememberError("Unable to create menu because WinCmds.exe not found.");
                    }

                    // Remove the command file
                    if (!WindowsUtils.getLogging())
                        f.delete();

                } catch (Throwable e) {
                    // Any exception, whether from writing the spec file or from running the
                    // command, leaves ok false.
                    WindowsUtils.rememberError("Unable to create menu", e);
                }

            } else {
                ok = false;
                WindowsUtils.rememberError("No executable file for menu");
            }
        }

        return ok;
    }

    /**
     * Same flow as addShortcutItem but without an executable check: a four-line spec file of
     * delete command word, folder, shortcut name and user is written, the command program is run
     * on it, and true means runCommand returned without throwing.
     */
    private final boolean deleteShortcutItem(String shortcutCommand, String deleteCommand, String shortcutSpecFilename,
                                             String folderName, String shortcutName, String user) {

        boolean ok = false;

        if (getCommandProgram() != null) {

            try {
                // Create the command file
                String cmdFilename = WindowsUtils.tempFilename(shortcutSpecFilename);

                File f = new File(cmdFilename);
                FileOutputStream fOut = new FileOutputStream(f);
                PrintWriter pWriter = new PrintWriter(fOut);

                pWriter.println(deleteCommand);

                pWriter.println(folderName);
                pWriter.println(shortcutName);
                pWriter.println(user);

                // Closed before running, so the command program sees all four lines.
                pWriter.close();
                fOut.close();

                // Execute the command file
                String windowsCmdFilename = getCommandProgramFilename();
                if (windowsCmdFilename != null && windowsCmdFilename.length() > 0) {
                    String[] command = new String[] {
                        windowsCmdFilename,
                        shortcutCommand,
                        new StringBuffer("\"").append(cmdFilename).append('"').toString()};
                    WindowsUtils.runCommand(command);
                    ok = true;
                } else {
                    ok = false;
                    WindowsUtils.rememberError("Unable to delete menu because WinCmds.exe not found.");
                }

                // Remove the command file
                if (!WindowsUtils.getLogging())
                    f.delete();

            } catch (Throwable e) {
                WindowsUtils.rememberError("Unable to delete menu", e);
            }
        }

        return ok;
    }
}
