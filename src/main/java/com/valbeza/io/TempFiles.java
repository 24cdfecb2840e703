package com.valbeza.io;

import com.valbeza.runtime.OS;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

    /**
     * This class manages temporary files.
     */

    public class TempFiles {
        /**
         * Shared registry of paths to remove in delete(). Only paths added while cleanup is
         * enabled are kept.
         */
        static Vector files = new Vector();
        static boolean cleanupEnabled = true;
        static File defaultDirectory = null;
        static Log log;

        /**
         * For each component of the pathname, if it doesn't exist, then
         * create it as a directory.
         */
        public static void makeDirs(String path) {
            makeDirs(new File(path));
        }

        /**
         * For each component of the path, if it doesn't exist, then
         * create it as a directory.
         */
        public static void makeDirs(File dir) {
            if (!dir.exists()) {
                // Each missing component, and only those, is recorded, so delete() removes only
                // the directories this call made. Parents are created before the child.
                add(dir);
                String parent = dir.getParent();
                if (parent != null) makeDirs(parent);
                dir.mkdir();
            }
        }

        public static void add(String filename) {
            add(new File(filename));
        }

        /**
         * Adds every path even when cleanup is disabled. Each element must be a File, or a
         * ClassCastException is thrown.
         */
        public static void add(Vector paths) {
            Enumeration e = paths.elements();
            while (e.hasMoreElements()) {
                File file = (File)e.nextElement();
                files.addElement(file);
            }
        }

        public static void add(File file) {
            if (cleanupEnabled == true) {
                debug("Added "+file.getPath());
                files.addElement(file);
            }
        }

        /**
         * Delete all temporary files.
         */
        public static void delete() {
            Vector nondeletedFiles;
            File file;
            Enumeration e;

            // Delete all of the files first, then delete the
            // directories.  This guarantees that all files in a
            // directory are deleted before the directory is.  If we
            // don't, we will not be able to delete a directory that
            // contained an undeleted file.

            nondeletedFiles =  new Vector();
            e = files.elements();
            while (e.hasMoreElements()) {
                file = (File)e.nextElement();
                if (!file.isDirectory()) {
                    if (file.delete()) {
                        debug("Deleted "+file.getPath());
                    }
                    else {
                        debug("Unable to delete "+file.getPath());
                        nondeletedFiles.addElement(file);
                    }
                }
            }
            e = files.elements();
            while (e.hasMoreElements()) {
                file = (File)e.nextElement();
                if (file.isDirectory()) {
                    // Empty subdirectories are removed first, so the directory itself can then be
                    // deleted. Directories are handled in the order they were added.
                    deleteEmptySubdirs(file, nondeletedFiles);
                    if (file.delete()) {
                        debug("Deleted directory "+file.getPath());
                    }
                    else {
                        debug("Unable to delete directory "+file.getPath());
                        nondeletedFiles.addElement(file);
                    }
                }
            }
            // Files that could not be deleted are kept for a later attempt. Directories emptied
            // here may appear in this list more than once.
            files = nondeletedFiles;
        }

        /**
         * Set the path to be used to create temp files, if we
         * aren't going to use the filename as given.
         */
        public static void setDefaultDirectory(String dirpath) {
            setDefaultDirectory(new File(dirpath));
        }

        /**
         * Set the path to be used to create temp files, if we
         * aren't going to use the filename as given.
         */
        public static void setDefaultDirectory(File dir) {
            defaultDirectory = dir;
        }

        /**
         * Get the path to be used to create temp files, if we aren't going to use the filename as given.
         */
        public static File getDefaultDirectory() {
            if (defaultDirectory == null) {
                defaultDirectory = new File(System.getProperty("user.dir", "."));
            }
            return defaultDirectory;
        }

        /**
         * Get a temp File based on the filename.
         * If the name is relative, then add the default path to the name.
         * Otherwise simply use the name itself.
         */
        public static File getFile(File path) {
            return getFile(path.getPath());
        }

        /**
         * Get a temp File based on the filename.
         * If the name is relative, then add the default path to the name.
         * Otherwise simply use the name itself.
         */
        public static File getFile(String filename) {
            File file;

            // Absolute paths are used as given; a drive letter counts only on Windows. Anything
            // else is placed under the default directory. Every result is registered for deletion.
            if (filename.startsWith(File.separator)
            || (OS.isWindows()
               && filename.indexOf(":") == 1)) {
                file = new File(filename);
            }
            else {
                file = new File(TempFiles.getDefaultDirectory(), filename);
            }
            add(file);

            return file;
        }

        /**
         * Deletes the empty subdirectories, and the subdirectories' subdirectories, etc., of the given pathname.
         * If the subdirectories are empty, they will be deleted.
         * If a subdirectory cannot be deleted, it will be appended to the uncleanedUpDirs list.
         */
        static void deleteEmptySubdirs(File pathname, Vector uncleanedUpDirs) {
            File subpathname;
            String[] subnames;

            // list() returns null if the path is not a readable directory, and the loop would then
            // throw a NullPointerException.
            subnames = pathname.list();
            for (int i=0; i<subnames.length; i++) {
                subpathname = new File(pathname, subnames[i]);
                if (subpathname.isDirectory()) {
                    deleteEmptySubdirs(subpathname, uncleanedUpDirs);
                    if (subpathname.delete()) {
                        debug("Deleted directory "+subpathname.getPath());
                    }
                    else {
                        debug("Unable to delete directory "+subpathname.getPath());
                        uncleanedUpDirs.addElement(subpathname);
                    }
                }
            }
        }

        public static void setCleanupEnabled(boolean flag) {
            cleanupEnabled = flag;
        }

        public static boolean getCleanupEnabled() {
            return cleanupEnabled;
        }

        static void debug(String message) {
            if (log == null) {
                // The log is created on first use. Its messages are written only if tempFiles.log
                // already exists.
                log = new Log("tempFiles");
            }
            if (log != null) {
                log.write("TempFiles: "+message);
            }
        }
    }
