package com.valbeza.runtime;

/** 
    Defines constants for convenience and for compatibility between code 
    that builds WinCmds.exe calls (shortcut and registry commands), creates WinCmds.exe command
    files that direct WinCmds.exe in response to those calls, and code that responds to
    WinCmds.exe requests.
**/

public interface WindowsConstants {
 
    // File names
    public static final String WindowsCommandsFilename = "WinCmds.exe";
    /**
     * These spec files are written into the temp directory by WindowsMenus and passed to the
     * command program. Programs-menu and startup items share MenuSpecFilename.
     */
    public static final String MenuSpecFilename = "specmenu";
    public static final String DesktopSpecFilename = "specdesktop";
    public static final String RegistrySpecFilename = "specreg";

    // Users
    public static final String CurrentUser = "currentUser";
    /**
     * The user value is always the last line of a shortcut spec file. CurrentUser is the default
     * in the WindowsMenus overloads that take no user.
     */
    public static final String AllUsers = "allUsers";

    // Commands for menus and icons
    public static final String WindowsRegistryEditorCommand = "registry";
    /**
     * The *Command values are the second command-line argument. The Add/Delete values are the
     * first line of the spec file, so each shortcut operation needs both.
     */
    public static final String WindowsProgramsMenuCommand = "programsMenu";
    public static final String WindowsDelProgramsMenu = "deleteProgramsMenu";
    /**
     * This value is a file name, not a command word.
     */
    public static final String WindowsOsLogFilename = "wincmds";
    public static final String WindowsStartupMenuCommand = "startupMenu";
    public static final String WindowsProgramManagerDirCommand = "progmandir";
    public static final String WindowsDesktopCommand = "desktop";
    public static final String WindowsAddProgramsMenu = "addProgramsMenu";
    public static final String WindowsAddStartupMenu = "addStartupMenu";
    public static final String WindowsDelStartupMenu = "deleteStartupMenu";
    public static final String WindowsAddDesktop = "addDesktop";
    public static final String WindowsDelDesktop = "deleteDesktop";

    // Commands for system information
    public static final String WindowsPathShortenerCommand = "shortname";
    /**
     * WindowsCommands and WindowsDirs pass these as the second argument, followed by the quoted
     * temp directory.
     */
    public static final String WindowsNtCommand = "nt";
    public static final String WindowsDirCommand = "windir";
    public static final String WindowsFreeDiskSpaceCommand = "freespace";
    public static final String WindowsPathCommand = "path";
    public static final String WindowsEnvCommand = "env";

    // Command results files for system information
    public static final String ShortnameFilename = "winsname.txt";
    /**
     * Each results file pairs with a command, and readers take the first line only. Examples:
     * shortname goes to winsname.txt, freespace to winspace.txt, path to winpath.txt. Both windir
     * and progmandir go to windir.txt.
     */
    public static final String RegistryResultsFilename = "regstats.txt";
    public static final String NtResultsFilename = "winnt.txt";
    public static final String DirectoryResultsFilename = "windir.txt";
    public static final String FreeDiskSpaceResultsFilename = "winspace.txt";
    public static final String PathOutputFilename = "winpath.txt";
    public static final String EnvOutputFilename = "winenv.txt";

    // Commands for registry actions
    public static final String AddRegistryEntry = "add";
    public static final String ReplaceRegistryEntry = "replace";
    public static final String AppendRegistryEntry = "append";
    public static final String PrependRegistryEntry = "prepend";
    public static final String DeleteRegistryEntry = "delete";
    public static final String QueryRegistryEntry = "query";

    // Exec support
    public static final String InvokerFilename = "invoker.exe";

    // Registry data types
    public static final String StringType = "String";
    public static final String DWordType = "DWord";
}
