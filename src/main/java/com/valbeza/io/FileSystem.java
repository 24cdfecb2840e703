package com.valbeza.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies and removes files and directories.
 */
public class FileSystem {

    /**
     * Copies a file, replacing the destination; throws when the source can't be read.
     */
    public static void copyFile(File from, File to) throws IOException {
        // REPLACE_EXISTING overwrites a destination of the same name; without it an existing file
        // makes the copy throw.
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Copies every file and folder below fromDir into toDir, replacing files of the same name.
     */
    public static void copyDirectory(String fromDir, String toDir) throws IOException {
        File from = new File(fromDir);
        File to = new File(toDir);
        // list() gives null when fromDir is not a directory or can't be read; that is reported
        // instead of copying nothing.
        String[] names = from.list();
        if (names == null) {
            throw new IOException("Unable to read directory " + fromDir);
        }
        // Made before the loop, so an empty source still yields an empty destination folder.
        to.mkdirs();
        for (int i = 0; i < names.length; i++) {
            File file = new File(from, names[i]);
            if (file.isDirectory()) {
                copyDirectory(file.getPath(), new File(to, names[i]).getPath());
            } else {
                copyFile(file, new File(to, names[i]));
            }
        }
    }

    /**
     * Deletes the directory and all below it.
     */
    public static void removeDirectory(File dir) {
        // listFiles() gives null when dir is no directory or can't be read; the delete below is
        // still tried.
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    removeDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        // File.delete removes only an empty directory, so the children go first; failures pass
        // silently.
        dir.delete();
    }

    /**
     * Writes the stream to the named file and closes the stream.
     */
    public static void copyStreamToFile(InputStream in, String filename) throws IOException {
        try {
            Files.copy(in, new File(filename).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // Closed even when the copy fails, so the caller never has to close it.
            in.close();
        }
    }
}
