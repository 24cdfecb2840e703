package com.valbeza.runtime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;

/**
    Isolates the complexity of communicating with Windows OS about
    windows directory locations.
**/

public class WindowsDirs extends WindowsCmdFile implements WindowsConstants {

    /**
        Determines the currently configured windows directory.
    **/
    public static String getWindowsDirectory() {
        return getDirName(WindowsDirCommand);
    }

    /**
        Determines the currently configured program manager directory.
    **/
    public static String getProgramManagerDirectory() {
        return getDirName(WindowsProgramManagerDirCommand);
    }

    /**
        Determines the current windows-configured directory that corresponds
        to the given command.
    **/
    private static final String getDirName(String dirCommand) {
        // Both directory commands share the windir.txt results file, which is deleted after each
        // successful read. Returns null off Windows, when the command fails, or when the file is
        // unreadable or empty.
        String dirName = null;

        // Query Windows for the directory
        if (OS.isWindows()) {

            // The quoted temp directory is the third argument. The answer is read back from the
            // file that tempFilename names.
            String[] command = new String[] {
                getCommandProgramFilename(), dirCommand, new StringBuffer("\"").append(WindowsUtils.getTempDir()).append('"').toString()};

            try {
                WindowsUtils.runCommand(command);

                String resultsFilename = WindowsUtils.tempFilename(DirectoryResultsFilename);

                // Read the file with the results
                try {
                    File sf = new File(resultsFilename);
                    FileReader fr = new FileReader(sf);
                    BufferedReader in = new BufferedReader(fr);
                    // Only the first line is used, trimmed.
                    String line = in.readLine();
                    if (line != null)
                        dirName = line.trim();
                    fr.close();
                    in.close();
                    sf.delete();
                } catch (Throwable e) {
                    WindowsUtils.rememberError(new StringBuffer("Unable to read ").append(resultsFilename).toString(), e);
                }
            } catch (Throwable e) {
                WindowsUtils.rememberError(new StringBuffer("Unable to execute command ").append(Arrays.toString(command)).toString(), e);
            }
        }

        return dirName;
    }
}
