/*
 * Drives Windows desktop integration by writing small text spec files into the default temp
 * directory, running an extracted helper executable with a command word and the quoted spec path,
 * and reading any answer back from a fixed results file in the same directory. Shortcut adding and
 * deleting funnel through addShortcutItem and deleteShortcutItem, registry edits go through
 * manageWindowsRegistry and queryWindowsRegistry, and directory, free-space and short-name lookups
 * read single-line results files. The helper paths and the log live in static fields shared by
 * every instance. The constructor extracts the helper and opens the log, which the shortcut code
 * writes to. Failures are recorded through LangUtilities and read back with the static error
 * accessors; they are not thrown.
 */
package com.valbeza.runtime;

import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.lang.LangUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Most public methods are thin overloads that fill in defaults and delegate. The work happens in a
 * few private methods that talk to the helper executables through temp files, so each result
 * depends on the helper having written the expected file by the time runCommand returns.
 */
public class WindowsOS {

    /**
     * WinCmdsExe looks for this helper in the default temp directory and extracts it from
     * resources when it is absent.
     */
    public static final String WindowsCommandsFilename = "WinCmds.exe";
    /**
     * Spec file names are resolved by tempFilename, so each operation of one kind overwrites the
     * previous spec with the same name.
     */
    public static final String MenuSpecFilename = "specmenu";
    public static final String DesktopSpecFilename = "specdesktop";
    public static final String RegistrySpecFilename = "specreg";

    /**
     * Caller values are written as the last line of shortcut specs; overloads without a caller
     * argument use CurrentUser.
     */
    public static final String CurrentUser = "currentUser";
    public static final String AllUsers = "allUsers";

    /**
     * Command words passed to the helper as its second command-line argument. The add and delete
     * words further down are written as the first line of the spec file instead.
     */
    public static final String WindowsRegistryEditorCommand = "registry";
    public static final String WindowsProgramsMenuCommand = "programsMenu";
    public static final String WindowsDelProgramsMenu = "deleteProgramsMenu";

    // Private stuff

    private static final String WindowsOsLogFilename = "wincmds";

    /**
     * More helper command words. The progmandir, windir and freespace commands are given the temp
     * directory so the helper can write a one-line results file there.
     */
    private static final String WindowsStartupMenuCommand = "startupMenu";
    private static final String WindowsProgramManagerDirCommand = "progmandir";
    private static final String WindowsDesktopCommand = "desktop";
    private static final String WindowsAddProgramsMenu = "addProgramsMenu";
    private static final String WindowsAddStartupMenu = "addStartupMenu";
    private static final String WindowsDelStartupMenu = "deleteStartupMenu";
    private static final String WindowsAddDesktop = "addDesktop";
    private static final String WindowsDelDesktop = "deleteDesktop";
    private static final String WindowsPathShortenerCommand = "shortname";
    private static final String WindowsNtCommand = "nt";
    private static final String WindowsDirCommand = "windir";
    private static final String WindowsFreeDiskSpaceCommand = "freespace";

    /**
     * Results files the helper writes into the temp directory. Each is located through
     * tempFilename and deleted after a successful read.
     */
    private static final String ShortnameFilename = "winsname.txt";
    private static final String RegistryResultsFilename = "regstats.txt";
    private static final String NtResultsFilename = "winnt.txt";
    private static final String DirectoryResultsFilename = "windir.txt";
    private static final String FreeDiskSpaceResultsFilename = "winspace.txt";

    /**
     * Action words that begin the tab-separated registry spec line.
     */
    private static final String AddRegistryEntry = "add";
    private static final String ReplaceRegistryEntry = "replace";
    private static final String AppendRegistryEntry = "append";
    private static final String PrependRegistryEntry = "prepend";
    private static final String DeleteRegistryEntry = "delete";
    private static final String QueryRegistryEntry = "query";

    /**
     * Service helper name. InvokerExe obtains the file through TempFiles.getFile and extracts it
     * from resources when it is absent.
     */
    private static final String InvokerFilename = "invoker.exe";

    final static boolean debugging = false;

    /**
     * Cached across all instances once found. Null means the file was not yet located or
     * extraction failed, and the next lookup tries again.
     */
    static File winCmdsExe = null;
    static File invokerExe = null;
    /**
     * Each constructor call replaces it. The shortcut methods write to it and check its logging
     * flag to decide whether to keep spec files, so an instance must be constructed before they
     * run.
     */
    static Log log = null;

    /**
     * Type labels written into the registry spec: String for text values, DWord for Integer
     * values.
     */
    public static final String StringType = "String";
    public static final String DWordType = "DWord";

//------------------------------------------------------------------------------

    /**
     * Adds entries to the Programs Menu.
     */
    public boolean addMenuItem(String programGroup, String shortcutName,
                               String workingDir,
                               String jreCommand,
                               String jvmArgs,
                               String args,
                               String bundleName) {
        // Defaults: no unbundled libraries, JRE rewriting on, no library adjustment and an empty
        // JRE executable. The current user becomes the caller further down the chain.
        return addMenuItem(programGroup, shortcutName, workingDir, false, false, false, "", jreCommand, jvmArgs, args, bundleName);
    }

    public boolean addMenuItem(String programGroup, String shortcutName,
                               String workingDir,
                               boolean supportsUnbundledLibs, boolean autoAdjustLibs,
                               String jreExe,
                               String jreCommand,
                               String jvmArgs,
                               String args,
                               String bundleName) {
        // Passes false for noJreRewrite, so the launcher word is still swapped for its windowed
        // form when unbundled libraries are supported.
        return addMenuItem(programGroup, shortcutName, workingDir, supportsUnbundledLibs, false, autoAdjustLibs, jreExe, jreCommand, jvmArgs, args, bundleName, CurrentUser);
    }

    public boolean addMenuItem(String programGroup, String shortcutName,
                               String workingDir,
                               boolean supportsUnbundledLibs, boolean noJreRewrite, boolean autoAdjustLibs,
                               String jreExe,
                               String jreCommand,
                               String jvmArgs,
                               String args,
                               String bundleName) {
        // Adds the current user as caller and otherwise passes every argument through unchanged.
        return addMenuItem(programGroup, shortcutName, workingDir, supportsUnbundledLibs, noJreRewrite, autoAdjustLibs, jreExe, jreCommand, jvmArgs, args, bundleName, CurrentUser);
    }

    public boolean addMenuItem(String programGroup, String shortcutName,
                               String workingDir,
                               boolean supportsUnbundledLibs, boolean noJreRewrite,
                               boolean autoAdjustLibs,
                               String jreExe,
                               String jreCommand,
                               String jvmArgs,
                               String args,
                               String bundleName,
                               String caller) {
        // Programs-menu shortcuts put programsMenu on the helper's command line and
        // addProgramsMenu as the first line of the spec.
        return addShortcutItem(WindowsProgramsMenuCommand,
                               WindowsAddProgramsMenu,
                               MenuSpecFilename, programGroup, shortcutName,
                               workingDir, supportsUnbundledLibs, noJreRewrite, autoAdjustLibs,
                               jreExe, jreCommand, jvmArgs, args, bundleName, caller);
    }

//------------------------------------------------------------------------------

    /**
     * By default deletes entries from the Start Menu's Programs Group, for current user.
     * @param programGroup the program group.
     * @param shortcutName the name of the shortcut to be deleted.
     */
    public boolean deleteMenuItem(String programGroup, String shortcutName) {
        // Fixes the caller to the current user.
        return deleteMenuItem(programGroup, shortcutName, CurrentUser);
    }

    public boolean deleteMenuItem(String programGroup, String shortcutName, String caller) {
        // The deletion spec carries only the action, group, shortcut and caller lines, so no
        // executable needs to exist.
        return deleteShortcutItem(WindowsProgramsMenuCommand,
                                  WindowsDelProgramsMenu,
                                  MenuSpecFilename, programGroup, shortcutName, caller);
    }

//------------------------------------------------------------------------------

    /**
     * Adds entries to the Startup Menu's Startup Group, for current user.
     * @param shortcutName the name of the shortcut to be created.
     * @param args program arguments.
     * @param workingDir working directory.
     */
    public boolean addStartupMenuItem(String programGroup, String shortcutName,
                                      String workingDir,
                                      String jreCommand,
                                      String jvmArgs,
                                      String args,
                                      String bundleName) {
        // Fills in false for both library flags and an empty JRE executable before delegating.
        return addStartupMenuItem(shortcutName, workingDir, false, false, "", jreCommand, jvmArgs, args, bundleName);
    }

    public boolean addStartupMenuItem(String programGroup, String shortcutName,
                                      boolean supportsUnbundledLibs, boolean autoAdjustLibs,
                                      String jreExe,
                                      String jreCommand,
                                      String jvmArgs,
                                      String args,
                                      String bundleName) {
        // Leaves JRE rewriting on by passing false for noJreRewrite.
        return addStartupMenuItem(programGroup, shortcutName, supportsUnbundledLibs, false, autoAdjustLibs,
                                  jreExe, jreCommand, jvmArgs, args, bundleName);
    }

    public boolean addStartupMenuItem(String programGroup, String shortcutName,
                                      boolean supportsUnbundledLibs, boolean noJreRewrite,
                                      boolean autoAdjustLibs,
                                      String jreExe,
                                      String jreCommand,
                                      String jvmArgs,
                                      String args,
                                      String bundleName) {
        // Adds the current user as caller.
        return addStartupMenuItem(programGroup, shortcutName, supportsUnbundledLibs, noJreRewrite,
                                  autoAdjustLibs, jreExe, jreCommand, jvmArgs, args, bundleName, CurrentUser);
    }

    public boolean addStartupMenuItem(String programGroup, String shortcutName,
                               boolean supportsUnbundledLibs, boolean noJreRewrite,
                               boolean autoAdjustLibs,
                               String jreExe,
                               String jreCommand,
                               String jvmArgs,
                               String args,
                               String bundleName,
                               String caller) {
        // Startup shortcuts reuse the menu spec file name, so a startup operation overwrites any
        // spec left from a programs-menu operation.
        return addShortcutItem(WindowsStartupMenuCommand,
                               WindowsAddStartupMenu,
                               MenuSpecFilename, "", programGroup, shortcutName, 
                               supportsUnbundledLibs, noJreRewrite, autoAdjustLibs,
                               jreExe, jreCommand, jvmArgs, args, bundleName, caller);
    }

    /**
     * By default deletes entries from the Start Menu's Startup Group, for the current user.
     * @param programGroup the name of the shortcut to be deleted.
     */
    public boolean deleteStartupMenuItem(String programGroup) {
        // Fixes the caller to the current user.
        return deleteStartupMenuItem(programGroup, CurrentUser);
    }

    public boolean deleteStartupMenuItem(String programGroup, String caller) {
        // The spec's group line is written empty, and the given name goes on the shortcut line.
        return deleteShortcutItem(WindowsStartupMenuCommand,
                                  WindowsDelStartupMenu,
                                  MenuSpecFilename, "", programGroup, caller);
    }

//------------------------------------------------------------------------------

    /**
     * Adds an entry to the Desktop
     * @param programGroup name of program group
     * @param shortcutName name of shortcut being added
     * @param workingDir working directory
     * @param jvmArgs JRE arguments
     * @param bundleName name of bundle
     */
    public boolean addDesktopShortcut(String programGroup, String shortcutName,
                               String workingDir,
                               String jreCommand,
                               String jvmArgs,
                               String args,
                               String bundleName) {
        // Same defaults as the short addMenuItem: both library flags false and an empty JRE
        // executable.
        return addDesktopShortcut(programGroup, shortcutName, workingDir, false, false, "", jreCommand, jvmArgs, args, bundleName);
    }

    public boolean addDesktopShortcut(String programGroup, String shortcutName,
                               String workingDir,
                               boolean supportsUnbundledLibs, boolean autoAdjustLibs,
                               String jreExe,
                               String jreCommand,
                               String jvmArgs,
                               String args,
                               String bundleName) {
        // This overload has no noJreRewrite argument, so rewriting stays on, and the caller is
        // fixed to the current user.
        return addShortcutItem(WindowsDesktopCommand,
                               WindowsAddDesktop,
                               DesktopSpecFilename, shortcutName, programGroup, 
                               workingDir, supportsUnbundledLibs, false, autoAdjustLibs,
                               jreExe, jreCommand, jvmArgs, args, bundleName, CurrentUser);
    }

    public boolean addDesktopShortcut(String programGroup, String shortcutName,
                               String workingDir,
                               boolean supportsUnbundledLibs, boolean noJreRewrite,
                               boolean autoAdjustLibs,
                               String jreExe,
                               String jreCommand,
                               String jvmArgs,
                               String args,
                               String bundleName) {
        // Like the overload above, but the caller decides whether the launcher word is rewritten.
        return addShortcutItem(WindowsDesktopCommand,
                               WindowsAddDesktop,
                               DesktopSpecFilename, shortcutName, programGroup, 
                               workingDir, supportsUnbundledLibs, noJreRewrite, autoAdjustLibs,
                               jreExe, jreCommand, jvmArgs, args, bundleName, CurrentUser);
    }

    public boolean addDesktopShortcut(String programGroup, String shortcutName,
                               String workingDir,
                               boolean supportsUnbundledLibs, boolean noJreRewrite,
                               boolean autoAdjustLibs,
                               String jreExe,
                               String jreCommand,
                               String jvmArgs,
                               String args,
                               String bundleName,
                               String caller) {
        // Full form of the desktop add. Every desktop add overload ends in addShortcutItem with
        // the desktop command pair and the desktop spec file.
        return addShortcutItem(WindowsDesktopCommand,
                               WindowsAddDesktop,
                               DesktopSpecFilename, shortcutName, programGroup, 
                               workingDir, supportsUnbundledLibs, noJreRewrite, autoAdjustLibs,
                               jreExe, jreCommand, jvmArgs, args, bundleName, caller);
    }

    /**
     * By default deletes an entry a Desktop
     * @param programGroup name of the program group.
     * @param shortcutName name of the shortcut to be deleted.
     */
    public boolean deleteDesktopShortcut(String programGroup, String shortcutName) {
        // Fixes the caller to the current user.
        return deleteDesktopShortcut(programGroup, shortcutName, CurrentUser);
    }

    public boolean deleteDesktopShortcut(String programGroup, String shortcutName, String caller) {
        return deleteShortcutItem(WindowsDesktopCommand,
                                  WindowsDelDesktop,
                                  DesktopSpecFilename, shortcutName, programGroup, caller);
    }

//==============================================================================

    private final boolean addShortcutItem(String winCmd, String command,
                                          String filename,
                                          String programGroup, String shortcutName,
                                          String workingDir,
                                          boolean supportsUnbundledLibs, boolean noJreRewrite,
                                          boolean autoAdjustLibs,
                                          String jreCommand,
                                          String jreExe,
                                          String jvmArgs,
                                          String args,
                                          String bundleName,
                                          String caller) {
        // Stays false unless the helper was found, the resolved executable exists on disk, and the
        // helper run returned without throwing.
        boolean succeeded = false;
        if (WinCmdsExe() != null) {
            String jreCmdLineProgramArgs = jreExe;
            log.write("execFile before getExecutable " + jreExe);
            // Takes the program path from the first token of the adjusted command line; see
            // getExecutable.
            String execFile = getExecutable(workingDir, supportsUnbundledLibs, noJreRewrite, autoAdjustLibs,
                                            jreCommand, jreExe);
            log.write("execFile after getExecutable " + execFile);
            log.write("cmdLineArgs before getArguments " + jvmArgs);
            // Builds everything after the program path on that same command line, followed by
            // jvmArgs.
            String cmdLineArgs = getArguments(workingDir, supportsUnbundledLibs, autoAdjustLibs,
                                              jreCommand, jreCmdLineProgramArgs, jvmArgs);
            log.write("cmdLineArgs after getArguments " + cmdLineArgs);
            // Executables given as a bare jre or jrew command are left as they are. Any other path
            // is resolved against the working directory when one is given: for example, workingDir
            // C:\App and execFile bin\run.exe give C:\App\bin\run.exe.
            if (!supportsUnbundledLibs &&
                !execFile.startsWith("jre ") &&
                !execFile.startsWith("jrew ")) {
                log.write("dir before adding to execFile " + workingDir);
                File execFileLoc;
                if (workingDir != null && workingDir.length() > 0) {
                    execFileLoc = new File(workingDir, execFile);
                }
                else {
                    execFileLoc = new File(execFile);
                }
                execFile = execFileLoc.getPath();
                log.write("execFile after adding dir " + execFile);
            }
            // The shortcut is only written when the target exists. A missing target records an
            // error and returns false without running the helper.
            File outputFile = new File(execFile);
            if (outputFile.exists()) {
                PrintWriter out = null;
                FileOutputStream outFile = null;
                try {
                    // The helper reads the spec line by line, so these nine lines must stay in
                    // this order: action, group, shortcut, target, arguments, working directory,
                    // program args, bundle, caller.
                    String outputFilename = tempFilename(filename);
                    outputFile = new File(outputFilename);
                    outFile = new FileOutputStream(outputFile);
                    out = new PrintWriter(outFile);
                    out.println(command);
                    out.println(programGroup);
                    out.println(shortcutName);
                    out.println(execFile);
                    out.println(cmdLineArgs);
                    out.println(workingDir);
                    out.println(args);
                    out.println(bundleName);
                    out.println(caller);
                    // Both streams are closed before the helper runs, so it reads a complete,
                    // flushed file.
                    out.close();
                    outFile.close();
                    String progname = winCmdFilename();
                    if (progname != null && progname.length() > 0) {
                        // Quotes the spec path so a temp directory containing spaces stays a
                        // single argument.
                        String[] commandLine = {progname, winCmd, '\"' + outputFilename + '\"' };
                        runCommand(commandLine);
                        // Success means only that the helper process ran without an exception;
                        // nothing the helper reports is checked.
                        succeeded = true;
                    }
                    else {
                        succeeded = false;
                        rememberError("Unable to create menu because WinCmds.exe not found.");
                    }
                    // When logging is on, the spec stays in the temp directory; otherwise it is
                    // removed after the run.
                    if (!log.getLogging()) {
                        outputFile.delete();
                    }
                }
                catch (Exception e) {
                    // Any exception from writing the spec or running the helper is recorded and
                    // leaves the result false.
                    rememberError("Unable to create menu", e);
                }
            }
            else {
                succeeded = false;
                rememberError("No executable file for menu");
            }
        }
        return succeeded;
    }

    private final boolean deleteShortcutItem(String cmd, String command, String filename, String programGroup, String shortcutName, String caller) {
        // Same flow as addShortcutItem, with a four-line spec and no existence check on any
        // executable.
        boolean succeeded = false;
        if (WinCmdsExe() != null) {
            try {
                String outputFilename = tempFilename(filename);
                File outputFile = new File(outputFilename);
                FileOutputStream outFile = new FileOutputStream(outputFile);
                PrintWriter out = new PrintWriter(outFile);
                out.println(command);
                out.println(programGroup);
                out.println(shortcutName);
                out.println(caller);
                out.close();
                outFile.close();
                String progname = winCmdFilename();
                if (progname != null && progname.length() > 0) {
                    String[] commandLine = {progname, cmd, '\"' + outputFilename + '\"' };
                    runCommand(commandLine);
                    succeeded = true;
                }
                else {
                    succeeded = false;
                    rememberError("Unable to delete menu because WinCmds.exe not found.");
                }
                if (!log.getLogging()) {
                    outputFile.delete();
                }
            }
            catch (Exception e) {
                rememberError("Unable to delete menu", e);
            }
        }
        return succeeded;
    }

//------------------------------------------------------------------------------

    public String getExecutable(String workingDir, boolean supportsUnbundledLibs, boolean autoAdjustLibs,
                                String jreCommand,
                                String jreExe) {
        // Keeps JRE rewriting on.
        return getExecutable(workingDir, supportsUnbundledLibs, false, autoAdjustLibs, jreCommand, jreExe);
    }

    public String getExecutable(String workingDir, boolean supportsUnbundledLibs, boolean noJreRewrite,
                                boolean autoAdjustLibs,
                                String jreCommand,
                                String jreExe) {
        // Null is returned when the helper is unavailable, before any parsing takes place.
        String execFile = null;
        if (WinCmdsExe() != null) {
            // With unbundled libraries, the launcher command is put in front of jreExe. For
            // example, jreCommand "java -cp lib " and jreExe "Main" become "javaw -cp lib Main".
            // Only a leading "jre " or "java " with the trailing space is rewritten.
            if (supportsUnbundledLibs) {
                if (!noJreRewrite) {
                    // use the windowed variant of the launcher
                    if (jreCommand.startsWith("jre ")) {
                        jreCommand = "jrew " + jreCommand.substring("jre ".length());
                    } else if (jreCommand.startsWith("java ")) {
                        jreCommand = "javaw " + jreCommand.substring("java ".length());
                    }
                }
                jreExe = jreCommand + jreExe;
            }
            // The first token of the adjusted command line is the program, and a quoted first
            // token is returned without its quotes.
            String cmdLineArgs = JRE.adjustJreClasspath(jreExe, workingDir, false, autoAdjustLibs);
            if (cmdLineArgs.startsWith("\"")) {
                // Example: a line starting with a quoted C:\Program Files\jre\bin\javaw.exe
                // followed by -cp x Main gives C:\Program Files\jre\bin\javaw.exe, spaces kept.
                int progEndIndex = cmdLineArgs.indexOf("\"", 1);
                if (progEndIndex >= 0) {
                    execFile = cmdLineArgs.substring(1, progEndIndex);
                } else {
                    // With no closing quote, the split falls back to the first space, so the
                    // result keeps the opening quote character.
                    progEndIndex = cmdLineArgs.indexOf(" ");
                    if (progEndIndex > 0) {
                        execFile = cmdLineArgs.substring(0, progEndIndex);
                    } else {
                        execFile = cmdLineArgs.trim();
                    }
                }
            }
            else {
                // Unquoted example: javaw -cp x Main gives javaw. A line with no space, or one
                // that starts with a space, is returned whole after trimming.
                int progEndIndex = cmdLineArgs.indexOf(" ");
                if (progEndIndex > 0) {
                    execFile = cmdLineArgs.substring(0, progEndIndex);
                }
                else {
                    execFile = cmdLineArgs.trim();
                }
            }
        }
        return execFile;
    }

//------------------------------------------------------------------------------

    public String getArguments(String workingDir, boolean supportsUnbundledLibs, boolean autoAdjustLibs,
                               String jreCommand,
                               String jreExe,
                               String cmdLineArgs) {
        return getArguments(workingDir, supportsUnbundledLibs, false, autoAdjustLibs, jreCommand, jreExe, cmdLineArgs);
    }

    public String getArguments(String workingDir, boolean supportsUnbundledLibs, boolean noJreRewrite,
                               boolean autoAdjustLibs,
                               String jreCommand,
                               String jreExe,
                               String cmdLineArgs) {
        // Null when the helper is unavailable.
        String progArgs = null;
        if (WinCmdsExe() != null) {
            // Applies the same launcher rewrite as getExecutable, so the two methods split one
            // identical command line into program and arguments.
            if (supportsUnbundledLibs) {
                if (!noJreRewrite) {
                    // use the windowed variant of the launcher
                    if (jreCommand.startsWith("jre ")) {
                        jreCommand = "jrew " + jreCommand.substring("jre ".length());
                    } else if (jreCommand.startsWith("java ")) {
                        jreCommand = "javaw " + jreCommand.substring("java ".length());
                    }
                }
                jreExe = jreCommand + jreExe;
            }
            String cmdLineProgramArgs = JRE.adjustJreClasspath(jreExe, workingDir, false, autoAdjustLibs);
            // everything after the program path
            String programArgs = "";
            // For a quoted program, the arguments are everything after the closing quote; an
            // unclosed quote yields no program arguments.
            if (cmdLineProgramArgs.startsWith("\"")) {
                int progEndIndex = cmdLineProgramArgs.indexOf("\"", 1);
                if (progEndIndex >= 0) {
                    programArgs = cmdLineProgramArgs.substring(progEndIndex+1);
                }
            }
            else {
                // For an unquoted program, the arguments run from the first space on, with the
                // leading space included; a line with no space yields none.
                int progEndIndex = cmdLineProgramArgs.indexOf(" ");
                if (progEndIndex > 0) {
                    programArgs = cmdLineProgramArgs.substring(progEndIndex);
                }
            }
            // Joins the result with the caller's arguments and trims it. For example, " -cp x
            // Main" and "-Xmx64m" give "-cp x Main -Xmx64m"; two empty parts give an empty string.
            progArgs = (programArgs + ' ' + cmdLineArgs).trim();
        }
        return progArgs;
    }

//------------------------------------------------------------------------------

    public String getAncientShortPath(String filename) {
        // Returns the input unchanged when the file is missing, the platform is not Windows, the
        // helper is unavailable, or the helper run throws.
        String shortname = filename;
        File f = new File(filename);
        boolean getShortName = OS.isWindows();
        if (f.exists() && getShortName) {
            boolean succeeded = false;
            String progname = winCmdFilename();
            if (progname != null) {
                if (progname.length() > 0) {
                    // The helper gets the path and the temp directory, both quoted, and writes the
                    // short form to winsname.txt in that directory.
                    String[] commandLine = {progname, WindowsPathShortenerCommand, '\"' + filename + '\"', '\"' + getTempDir() + '\"' };
                    try {
                        runCommand(commandLine);
                        succeeded = true;
                    }
                    catch (Exception e) {
                        rememberError("Unable to execute command " + Arrays.toString(commandLine), e);
                        succeeded = false;
                    }
                }
            }
            if (succeeded) {
                try {
                    // Only the first line is used, trimmed. An empty results file, or a failed
                    // read, keeps the original name.
                    File statsFile = new File(tempFilename(ShortnameFilename));
                    FileReader r = new FileReader(statsFile);
                    BufferedReader in = new BufferedReader(r);
                    String s = in.readLine();
                    if (s != null) {
                        shortname = s.trim();
                    }
                    r.close();
                    in.close();
                    // delete temp file
                    statsFile.delete();
                }
                catch (Exception e) {
                    rememberError("Unable to read " + winCmdFilename(), e);
                }
            }
        }
        else {
            shortname = filename;
        }
        return shortname;
    }

//------------------------------------------------------------------------------

    public boolean windowsNT() {
        return OS.isWindowsNT();
    }

//------------------------------------------------------------------------------

    private final String getDirName(String command) {
        // Null unless on Windows and the helper wrote a readable first line.
        String dir = null;
        if (OS.isWindows()) {
            String progname = winCmdFilename();
            // The helper name is used here even when it is empty; a failed run is caught and
            // recorded below.
            String[] commandLine = {progname, command, '\"' + getTempDir() + '\"' };
            try {
                runCommand(commandLine);
                // Both directory commands share this results file, so each lookup reads whatever
                // the helper last wrote there.
                String outputFilename = tempFilename(DirectoryResultsFilename);
                try {
                    File statsFile = new File(outputFilename);
                    FileReader r = new FileReader(statsFile);
                    BufferedReader in = new BufferedReader(r);
                    String s = in.readLine();
                    if (s != null) {
                        dir = s.trim();
                    }
                    r.close();
                    in.close();
                    // delete temp file
                    statsFile.delete();
                }
                catch (Exception e) {
                    rememberError("Unable to read " + outputFilename, e);
                }
            }
            catch (Exception e) {
                rememberError("Unable to execute command " + Arrays.toString(commandLine), e);
            }
        }
        return dir;
    }

    public String windowsDirectory() {
        // Used by importWindowsRegistryEntries to locate regedit.
        return getDirName(WindowsDirCommand);
    }

//------------------------------------------------------------------------------

    public String programManagerDirectory() {
        return getDirName(WindowsProgramManagerDirCommand);
    }

//------------------------------------------------------------------------------

    public Long getFreeDiskSpace(String dirName) {
        // Returns -1 when not on Windows, when the helper run or the read fails, or when the first
        // line is missing or is not a whole number.
        Long freeSpace = new Long(-1);
        if (OS.isWindows()) {
            String progname = winCmdFilename();
            // Passes the directory to measure, then the temp directory where the results file
            // should go.
            String[] commandLine = {progname, WindowsFreeDiskSpaceCommand, '\"' + dirName + '\"', '\"' + getTempDir() + '\"' };
            try {
                runCommand(commandLine);
                String outputFilename = tempFilename(FreeDiskSpaceResultsFilename);
                try {
                    File statsFile = new File(outputFilename);
                    FileReader r = new FileReader(statsFile);
                    BufferedReader in = new BufferedReader(r);
                    String s = in.readLine();
                    if (s != null) {
                        // For example, a line "1048576 " becomes 1048576. A non-numeric line
                        // throws NumberFormatException, which is caught below and leaves -1.
                        freeSpace = new Long(Long.parseLong(s.trim()));
                    }
                    r.close();
                    in.close();
                    // delete temp file
                    statsFile.delete();
                }
                catch (Exception e) {
                    rememberError("Unable to read " + outputFilename, e);
                }
            }
            catch (Exception e) {
                rememberError("Unable to execute command " + Arrays.toString(commandLine), e);
            }
        }
        return freeSpace;
    }

//------------------------------------------------------------------------------

    public boolean installService(String serviceName, String longServiceName,
                                  String execFile, boolean automaticStart) {
        // Does nothing and returns false unless supportsWindowServices reports NT, 2000 or XP.
        boolean succeeded = false;
        if (supportsWindowServices()) {
            String startMethod;
            if (automaticStart) {
                startMethod = "automatic";
            }
            else {
                startMethod = "manual";
            }
            // The invoker receives the install verb, both service names, the program and the start
            // mode as separate arguments.
            String[] commandLine = {invokerFilename(), "install", serviceName, longServiceName, execFile, startMethod};
            try {
                runCommand(commandLine);
                // Success is judged by reading back the service's Parameters Application registry
                // value. A run that returns but leaves that value unset or empty gives false.
                String queriedExecFile = queryWindowsRegistry("HKEY_LOCAL_MACHINE\\System\\CurrentControlSet\\Services\\" + serviceName + "\\Parameters", "Application");
                if (queriedExecFile != null && queriedExecFile.length() > 0) {
                    succeeded = true;
                }
            }
            catch (Exception e) {
                rememberError("Unable to register service" + Arrays.toString(commandLine), e);
            }
        }
        return succeeded;
    }

//------------------------------------------------------------------------------

    public boolean removeService(String serviceName) {
        boolean succeeded = false;
        if (supportsWindowServices()) {
            String[] commandLine = {invokerFilename(), "remove", serviceName};
            try {
                runCommand(commandLine);
                // Nothing confirms the removal; returning from the run counts as success.
                succeeded = true;
            }
            catch (Exception e) {
                rememberError("Unable to remove service" + Arrays.toString(commandLine), e);
            }
        }
        return succeeded;
    }

//------------------------------------------------------------------------------

    private final boolean manageWindowsRegistry(String action, String keyName, String valueName, String valueType, Object value) {
        // False unless on Windows and the helper's results line reports ok.
        boolean succeeded = false;
        if (OS.isWindows()) {
            String outputFilename = tempFilename(RegistryResultsFilename);
            File outputFile = new File(outputFilename);
            // delete file if possible
            outputFile.delete();
            String specFilename = tempFilename(RegistrySpecFilename);
            File specFile = new File(specFilename);
            // write out spec
            try {
                FileOutputStream outFile = new FileOutputStream(specFile);
                PrintWriter out = new PrintWriter(outFile);
                // Writes one tab-separated line: action, key, value name, type and value. Integer
                // values print as decimal text, and the delete action sends an empty value.
                out.println(action + '\t' + keyName + '\t' + valueName + '\t' + valueType + '\t' + value);
                out.close();
                outFile.close();
                // execute it
                String[] commandLine = {winCmdFilename(), "registry", '\"' + specFilename + '\"'};
                runCommand(commandLine);
                // delete spec
                specFile.delete();
                // read results
                try {
                    // A missing results file, or one with no line, makes the reader or the
                    // tokenizer throw. The empty catch absorbs this and leaves the result false.
                    FileReader fr = new FileReader(outputFile);
                    BufferedReader r = new BufferedReader(fr);
                    String s = r.readLine();
                    String status = "";
                    StringTokenizer strtok = new StringTokenizer(s, "\t");
                    // the status is the second token
                    for (int index = 0; strtok.hasMoreTokens() && index < 2; index++) {
                        status = strtok.nextToken();
                    }
                    if (status.equalsIgnoreCase("ok")) {
                        succeeded = true;
                    }
                    r.close();
                    fr.close();
                }
                catch (Exception e) {
                }
            }
            catch (Exception e2) {
                // Only errors from writing the spec or running the helper are recorded; read
                // errors above are not.
                rememberError("Unable to change the registry", e2);
            }
            // delete command results if possible
            outputFile.delete();
        }
        return succeeded;
    }

//------------------------------------------------------------------------------

    public boolean addWindowsRegistry(String keyName, String valueName, String value) {
        // Text values are sent with the String type.
        return manageWindowsRegistry(AddRegistryEntry, keyName, valueName, StringType, value);
    }

//------------------------------------------------------------------------------

    public boolean addWindowsRegistry(String keyName, String valueName, Integer value) {
        // Integer values are sent with the DWord type.
        return manageWindowsRegistry(AddRegistryEntry, keyName, valueName, DWordType, value);
    }

//------------------------------------------------------------------------------

    public boolean replaceWindowsRegistry(String keyName, String valueName, String value) {
        return manageWindowsRegistry(ReplaceRegistryEntry, keyName, valueName, StringType, value);
    }

//------------------------------------------------------------------------------

    public boolean replaceWindowsRegistry(String keyName, String valueName, Integer value) {
        return manageWindowsRegistry(ReplaceRegistryEntry, keyName, valueName, DWordType, value);
    }

//------------------------------------------------------------------------------

    public boolean appendWindowsRegistry(String keyName, String valueName, String value) {
        return manageWindowsRegistry(AppendRegistryEntry, keyName, valueName, StringType, value);
    }

//------------------------------------------------------------------------------

    public boolean prependWindowsRegistry(String keyName, String valueName, String value) {
        return manageWindowsRegistry(PrependRegistryEntry, keyName, valueName, StringType, value);
    }

//------------------------------------------------------------------------------

    public boolean deleteWindowsRegistry(String keyName, String valueName) {
        // Delete sends an empty value with the String type.
        return manageWindowsRegistry(DeleteRegistryEntry, keyName, valueName, StringType, "");
    }

//------------------------------------------------------------------------------

    public String queryWindowsRegistry(String keyName, String valueName) {
        // Null unless on Windows and the results line reports ok. No failure in this method
        // records an error.
        String registryValue = null;
        if (OS.isWindows()) {
            String outputFilename = tempFilename(RegistryResultsFilename);
            File outputFile = new File(outputFilename);
            // delete file if possible
            outputFile.delete();
            String specFilename = tempFilename(RegistrySpecFilename);
            File specFile = new File(specFilename);
            // write out spec
            try {
                FileOutputStream outFile = new FileOutputStream(specFile);
                PrintWriter out = new PrintWriter(outFile);
                // A query spec carries only the action, key and value name.
                out.println(QueryRegistryEntry + '\t' + keyName + '\t' + valueName);
                out.close();
                outFile.close();
                // execute it
                String[] commandLine = {winCmdFilename(), "registry", '\"' + specFilename + '\"'};
                runCommand(commandLine);
                // delete spec
                specFile.delete();
                // read results
                try {
                    FileReader fr = new FileReader(outputFile);
                    BufferedReader r = new BufferedReader(fr);
                    String s = r.readLine();
                    int index = 0;
                    String value = "";
                    String status = "";
                    StringTokenizer strtok = new StringTokenizer(s, "\t");
                    // the status is the second token, the value is the last one
                    while (strtok.hasMoreTokens()) {
                        value = strtok.nextToken();
                        if (index == 1) {
                            status = value;
                        }
                        index++;
                    }
                    if (status.equalsIgnoreCase("ok")) {
                        registryValue = value;
                    }
                    r.close();
                    fr.close();
                }
                catch (Exception e) {
                }
            }
            catch (Exception e2) {
            }
            // delete command results if possible
            outputFile.delete();
        }
        return registryValue;
    }

//------------------------------------------------------------------------------

    public boolean importWindowsRegistryEntries(String regFile) {
        // True once regedit ran without throwing; the outcome of the import itself is not checked.
        boolean success = false;
        if (OS.isWindows()) {
            File regFileF = new File(regFile);
            if (regFileF.exists()) {
                File regeditExe = null;
                // If the directory lookup returns null, File(null, child) uses the name alone,
                // which is then resolved against the current working directory.
                String windowsDir = windowsDirectory();
                regeditExe = new File(windowsDir, "Regedit.exe");
                // Regedit32.exe is tried only when Regedit.exe is absent.
                if (!regeditExe.exists()) {
                    regeditExe = new File(windowsDir, "Regedit32.exe");
                }
                if (regeditExe != null && regeditExe.exists()) {
                    try {
                        String path = regeditExe.getPath();
                        // The .reg path is passed unquoted as its own argument.
                        String[] command = {path, regFile};
                        runCommand(command);
                        success = true;
                    } catch (Exception e) {
                        rememberError("Unable to import registry entries", e);
                    }
                }
            }
        }
        return success;
    }

//------------------------------------------------------------------------------

    String tempFilename(String filename) {
        // Resolves a name inside the default temp directory, preferring the canonical path and
        // falling back to the absolute path if canonicalization throws.
        String canonicalFilename = "";
        File temp = new File(TempFiles.getDefaultDirectory(), filename);
        try {
            canonicalFilename = temp.getCanonicalPath();
        }
        catch (Exception e) {
            canonicalFilename = temp.getAbsolutePath();
        }
        return canonicalFilename;
    }


//------------------------------------------------------------------------------

    String winCmdFilename() {
        // Returns an empty string, never null, when not on Windows or when the helper cannot be
        // provided; callers test the length.
        String filename = "";
        if (OS.isWindows()) {
            if (winCmdsExe == null) {
                // Triggers location or extraction of the helper if no earlier call has cached it.
                WinCmdsExe();
            }
            if (winCmdsExe != null) {
                try {
                    filename = winCmdsExe.getCanonicalPath();
                }
                catch (Exception e) {
                    filename = winCmdsExe.getAbsolutePath();
                }
            }
        }
        return filename;
    }


//------------------------------------------------------------------------------

    File WinCmdsExe() {
        // Once a call finds or extracts the helper, later calls return the cached file without
        // touching the disk.
        if (OS.isWindows() && winCmdsExe == null) {
            winCmdsExe = new File(TempFiles.getDefaultDirectory(), WindowsCommandsFilename);
            // Registered with TempFiles only when it does not already exist, that is, when this
            // run is about to create it.
            if (winCmdsExe != null && !winCmdsExe.exists()) {
                TempFiles.add(winCmdsExe);
            }
            if (winCmdsExe != null && !winCmdsExe.exists()) {
                // An extraction failure resets the cache to null, so the next call retries.
                if (!LangUtilities.getResourceAsFile(winCmdsExe.getPath())) {
                    winCmdsExe = null;
                }
            }
        }
        return winCmdsExe;
    }

//------------------------------------------------------------------------------

    String invokerFilename() {
        // Empty string unless the OS supports services and the invoker is available.
        String filename = "";
        if (supportsWindowServices()) {
            if (invokerExe == null) {
                InvokerExe();
            }
            if (invokerExe != null) {
                try {
                    filename = invokerExe.getCanonicalPath();
                }
                catch (Exception e) {
                    filename = invokerExe.getAbsolutePath();
                }
            }
        }
        return filename;
    }


//------------------------------------------------------------------------------

    File InvokerExe() {
        // Same lazy pattern as WinCmdsExe, but the file comes from TempFiles.getFile and is not
        // passed to TempFiles.add here.
        if (OS.isWindows() && invokerExe == null) {
            invokerExe = TempFiles.getFile(InvokerFilename);
            // The null check also covers TempFiles.getFile returning null.
            if (invokerExe != null && !invokerExe.exists()) {
                if (!LangUtilities.getResourceAsFile(invokerExe.getPath())) {
                    invokerExe = null;
                }
            }
        }
        return invokerExe;
    }

//------------------------------------------------------------------------------

    private final void runCommand(String[] args) throws Exception {
        // Every helper run goes through Exec.runCommand, and any exception it throws propagates to
        // the caller's catch block.
        Exec.runCommand(args);
    }

//------------------------------------------------------------------------------

    private final String getTempDir() {
        // Same canonical-then-absolute fallback as tempFilename, applied to the directory itself,
        // which is passed to the helper as the place to write results.
        String tempDir = "";
        File temp = TempFiles.getDefaultDirectory();
        try {
            tempDir = temp.getCanonicalPath();
        }
        catch (Exception e) {
            tempDir = temp.getAbsolutePath();
        }
        return tempDir;
    }

//------------------------------------------------------------------------------

    public static boolean isError() {
        // These static accessors read the state that rememberError stores through LangUtilities,
        // so they reflect the latest failure recorded by any instance.
        return LangUtilities.isError();
    }

//------------------------------------------------------------------------------

    public static Exception getLastException() {
        return LangUtilities.getLastException();
    }

//------------------------------------------------------------------------------

    public static String getLastError() {
        return LangUtilities.getLastError();
    }

//------------------------------------------------------------------------------

    public static void clearError() {
        // Callers can reset the stored error before an operation so that isError afterwards refers
        // only to that operation.
        LangUtilities.clearError();
    }

//==============================================================================


    boolean supportsWindowServices() {
        // True only when OS reports NT, 2000 or XP; every service method checks this first.
        boolean supports = false;
        if (OS.isWindowsNT() || OS.isWindows2000() || OS.isWindowsXP()) {
            supports = true;
        }
        return supports;
    }


//------------------------------------------------------------------------------

    void rememberError(Exception e) {
        // Each rememberError overload only forwards to LangUtilities, so nothing is thrown to the
        // caller.
        LangUtilities.rememberError(e);
    }

//------------------------------------------------------------------------------

    void rememberError(String msg) {
        LangUtilities.rememberError(msg);
    }

//------------------------------------------------------------------------------

    void rememberError(String msg, Exception e) {
        LangUtilities.rememberError(msg, e);
    }

//==============================================================================

    void debug(String msg) {
    }

//------------------------------------------------------------------------------

    public WindowsOS() {
        // make sure files are around
        WinCmdsExe();
        // Replaces the shared log for all instances. WinCmdsExe has already run at this point, so
        // the helper is extracted before any shortcut call.
        log = new Log(WindowsOsLogFilename);
    }

//------------------------------------------------------------------------------

}
