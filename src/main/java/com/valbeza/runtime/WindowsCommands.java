/*
 * Asks Windows for system facts (the path, the environment variables, the free space on a volume
 * and the short form of a path) by running the command program or a shell command that writes its
 * answer to a file, then reading that file and deleting it. getSystemPath and getEnvironment first
 * shorten the temp directory through getAncientShortPath. No method throws: failures go to
 * WindowsUtils.rememberError or WindowsUtils.log, and the caller gets null, an empty array, -1 or
 * the unchanged path instead.
 */
package com.valbeza.runtime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;

/**
    Isolates most of the complexity of executing Windows OS commands and
    dealing with their response files.
**/

public class WindowsCommands implements WindowsConstants {
 
    private static final String TempFilename = "zos.zos";
 
    private static final String PathCommand = WindowsPathCommand;
    private static final String SetCommand = "set";

    /**
        Determines the current system path.
    **/
    public static String getSystemPath() {
        String systemPath = null;

        // The temp directory is handed to the command program in short form and unquoted, unlike
        // the quoted paths in the other methods.
        String tempDirname = getAncientShortPath(WindowsUtils.getTempDir());

        String[] command = new String[] {
            WindowsCmdFile.getCommandProgramFilename(), PathCommand, tempDirname };

        try {
            WindowsUtils.runCommand(command);

            // The command program writes the path into this fixed results file in the temp
            // directory, so it is read only after runCommand returns.
            String resultsFilename = WindowsUtils.tempFilename(PathOutputFilename);

            try {
                File sf = new File(resultsFilename);
                FileReader fr = new FileReader(sf);
                BufferedReader in = new BufferedReader(fr);
                // Only the first line is used; an empty file leaves systemPath null.
                String line = in.readLine();
                if (line != null)
                    systemPath = line.trim();
                fr.close();
                in.close();
                // Deleting the results file means a later call whose command writes nothing lands
                // in the catch rather than reading this call's answer.
                sf.delete();
            } catch (Throwable e) {
                WindowsUtils.rememberError(new StringBuffer("Unable to read ").append(resultsFilename).toString(), e);
            }
        } catch (Throwable e) {
            // The outer catch covers the command itself failing; the inner one covers a missing or
            // unreadable results file, and both leave null.
            WindowsUtils.rememberError(new StringBuffer("Unable to execute command ").append(Arrays.toString(command)).toString(), e);
        }

        return systemPath;
    }

    /**
        Determines the current system environment variables.
    **/
    public static String[] getEnvironment() {

        // Starts as an empty array so every failure path returns an empty array, never null.
        String[] environment = new String[0];

        try {
            String tempDirname = getAncientShortPath(WindowsUtils.getTempDir());
            String tempFullname = new StringBuffer().append(tempDirname).append(File.separator).append(TempFilename).toString();
            // Builds one shell line; with a temp directory of C:\TEMP it reads set
            // >C:\TEMP\zos.zos, and it is passed together with tempDirname to Exec.runCommand.
            String command = new StringBuffer(SetCommand).append(" >").append(tempFullname).toString();
            WindowsUtils.log(new StringBuffer("get environment command: ").append(command).toString());
            Exec.runCommand(command , tempDirname);

            File sf = new File(tempFullname);
            // A missing output file is not treated as an error here; the array stays empty and the
            // check below logs it.
            if (sf.exists()) {
                FileReader fr = new FileReader(sf);
                BufferedReader in = new BufferedReader(fr);
                // Each output line, in the NAME=value form that set prints, becomes one entry
                // appended through OS.addArg, in file order.
                for (String line = in.readLine(); line != null; line = in.readLine())
                    environment = OS.addArg(environment, line);

                fr.close();
                in.close();
                sf.delete();
            }

            if (environment.length <= 0)
                WindowsUtils.log("Unable to get environment");
        } catch (Throwable e) {
            WindowsUtils.log("Unable to get the system's path");
            WindowsUtils.log(e);
        }

        return environment;
    }

    /**
        Determines the amount of free space on the volume that contains
        the given path.
    **/
    public static Long getFreeDiskSpace(String rootPath) {
        // -1 means unknown: it is returned off Windows, when the command or the read fails, or
        // when the results file is empty.
        Long freeDiskSpace = new Long(-1);

        if (OS.isWindows()) {
            // The root path and the temp directory are wrapped in double quotes so paths with
            // blanks reach the command program as one argument each.
            String[] command = new String[] {
                WindowsCmdFile.getCommandProgramFilename(), WindowsFreeDiskSpaceCommand,
                new StringBuffer("\"").append(rootPath).append('"').toString(),
                new StringBuffer("\"").append(WindowsUtils.getTempDir()).append('"').toString()};

            try {
                WindowsUtils.runCommand(command);

                String resultsFilename = WindowsUtils.tempFilename(FreeDiskSpaceResultsFilename);

                try {
                    File sf = new File(resultsFilename);
                    FileReader fr = new FileReader(sf);
                    BufferedReader in = new BufferedReader(fr);
                    String line = in.readLine();
                    // The file is closed and deleted before parsing, so a non-numeric line still
                    // removes it; the NumberFormatException then lands in the catch below and
                    // freeDiskSpace stays -1.
                    fr.close();
                    in.close();
                    sf.delete();
                    if (line != null)
                        freeDiskSpace = new Long(Long.parseLong(line.trim()));
                } catch (Throwable e) {
                    WindowsUtils.rememberError(new StringBuffer("Unable to read ").append(resultsFilename).toString(), e);
                }
            } catch (Throwable e) {
                WindowsUtils.rememberError(new StringBuffer("Unable to execute command ").append(Arrays.toString(command)).toString(), e);
            }
        }

        return freeDiskSpace;
    }

    /**
        Retrieves a short form of the given path that works on ancient Windows systems.
    **/
    public static String getAncientShortPath(String path) {
        String ancientPath = path;

        // Is the tmp name short enough? If necessary, convert it to an ancient name.
        File f = new File(path);
        // A path that does not exist, or any path off Windows, is returned as given without
        // running the shortener.
        if (!f.exists() || !OS.isWindows())
            ancientPath = path; 
        else {
            boolean ok = false;
            String cmdFilename = WindowsCmdFile.getCommandProgramFilename();
            if (cmdFilename != null && cmdFilename.length() > 0) {
                String[] command = new String[] {
                    cmdFilename, WindowsPathShortenerCommand,
                    new StringBuffer("\"").append(path).append('"').toString(),
                    new StringBuffer("\"").append(WindowsUtils.getTempDir()).append('"').toString()};

                try {
                    WindowsUtils.runCommand(command);
                    ok = true;
                } catch (Throwable e) {
                    WindowsUtils.rememberError(new StringBuffer("Unable to execute command ").append(Arrays.toString(command)).toString(), e);
                    ok = false;
                }
            }

            // The results file is read only when runCommand returned without throwing; a missing
            // or empty file leaves the original path.
            if (ok) {
                try {
                    File sf = new File(WindowsUtils.tempFilename(ShortnameFilename));
                    FileReader fr = new FileReader(sf);
                    BufferedReader in = new BufferedReader(fr);
                    String line = in.readLine();
                    if (line != null)
                        ancientPath = line.trim();
                    fr.close();
                    in.close();
                    sf.delete();
                } catch (Throwable e) {
                    WindowsUtils.rememberError(new StringBuffer("Unable to read ")
                        .append(WindowsCmdFile.getCommandProgramFilename()).toString(), e);
                }
            }
        }

        return ancientPath;
    }
}
