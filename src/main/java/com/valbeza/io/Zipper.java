package com.valbeza.io;

import com.valbeza.lang.TimeSharer;
import com.valbeza.ui.TextDisplayable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This class assists in zipping and unzipping of files.
 */
public class Zipper {

    /**
     * Opened archives keyed by file name. Each ZipFile stays open and is reused by every later
     * getZipFile call for that name.
     */
    static Hashtable zipFileCache = new Hashtable();
    /**
     * Names already reported as unopenable, so each bad file is logged only once.
     */
    static Vector badZipFileCache = new Vector();
    static Log zipLog;
    /**
     * Files and directories created while unzipping, kept for cleanupFiles. It is null after
     * cleanup and is recreated by the next add.
     */
    static Vector files = new Vector();
    static TextDisplayable textDisplay;

    // allow this class to be used outside of other applications. you can
    // even set the display to null if you don't want to see anything
    public static void setTextDisplay(TextDisplayable display) {
        // With null, messages still go to the zipper log but nothing is shown on screen.
        textDisplay = display;
    }
    public static TextDisplayable getTextDisplay() {
        return (textDisplay);
    }

    /**
     * Unzip all of the files found in the zip file
     * with the given path to the current working directory
     */
    public static void unzipFiles(String zipFileName)
        throws
            Exception
    {
        // Resolves to the directory the JVM was started from.
        String currentDir = System.getProperty("user.dir");

        unzipFilesToDirectory(zipFileName, currentDir);
    }

    /**
     * Unzip all of the files found in the zip file
     * with the given path to the given directory
     */
    public static void unzipFilesToDirectory(String zipFileName, File directory)
        throws
            Exception
    {
        unzipFilesToDirectory(zipFileName, directory.getPath());
    }

    /**
     * Unzip all of the files found in the zip file
     * with the given path to the given directory path
     */
    public static void unzipFilesToDirectory(String zipFileName, String directoryPath)
        throws
            Exception
    {
        // The stream opened here is handed to the stream overload, which closes it when done, also
        // after an error.
        unzipFilesToDirectory(new FileInputStream(zipFileName), directoryPath);
    }

    /**
     * Unzip all of the files found in the zip stream
     * to the given directory path
     */
    public static void unzipFilesToDirectory(InputStream zipStream, String directoryPath)
        throws
            Exception
    {
        ZipInputStream zipInputStream = new ZipInputStream(zipStream);
        try {
            unzipFilesToDirectory(zipInputStream, directoryPath);
        } finally {
            zipStream.close();
        }
    }

    /**
     * Unzip all of the files found in the zip stream
     * to the given directory path
     */
    public static void unzipFilesToDirectory(ZipInputStream zipInputStream, String directoryPath)
        throws
            Exception
    {
        // Each read copies at most 50000 bytes of the current entry.
        byte    buffer[] = new byte[50000];
        int     readBytes;
        ZipEntry zipEntry = zipInputStream.getNextEntry();

        while(zipEntry != null){
            // for each entry to be extracted

            // Create the path and filename to write to
            String entryName = zipEntry.getName();
            // since the zip file uses forward slashes in filenames, we need to flip them to windows style on windows
            entryName = entryName.replace('/', File.separatorChar);

            log("Unzipping " + entryName);
            // The entry path is relative to directoryPath. A null directoryPath makes it relative
            // to the working directory.
            File outputFile = new File(directoryPath, entryName);

            // refuse entries that would be written outside of the target directory
            String targetDirPath = new File(directoryPath == null ? "" : directoryPath).getCanonicalPath();
            // Appending the separator stops a sibling such as /out2 from passing the prefix test
            // meant for /out.
            String targetDirPrefix = targetDirPath.endsWith(File.separator) ? targetDirPath : targetDirPath + File.separator;
            // The canonical form resolves ".." and links, so an entry named "../x" maps outside
            // the target and is rejected.
            String outputFilePath = outputFile.getCanonicalPath();
            // An entry that resolves to the target directory itself is allowed.
            if (!outputFilePath.equals(targetDirPath) && !outputFilePath.startsWith(targetDirPrefix)) {
                throw new Exception("Zip entry is outside of the target directory: " + entryName);
            }

            // see if the path has to be created
            String parentDirName = outputFile.getParent();
            if (parentDirName != null) {
                // Creates any missing ancestors and records each new one for cleanup.
                makeDirs(parentDirName);
            }

            // A directory entry is made as a directory
            if (zipEntry.isDirectory()) {
                makeDirs(outputFile.getPath());
            }

            // A target that already exists as a directory gets no data written.
            if(!outputFile.isDirectory()) {

                // remember file so we can clean it on exit if we have to
                addToCleanupFiles(outputFile);

                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                try {
                    readBytes = zipInputStream.read(buffer, 0, buffer.length);
                    while (readBytes >= 0) {

                        fileOutputStream.write(buffer, 0, readBytes);
                        if (zipInputStream.available() > 0) {
                            readBytes = zipInputStream.read(buffer, 0, buffer.length);
                        } else {
                            readBytes = 0;
                        }
                    }
                } finally {
                    fileOutputStream.close();
                }
            }
            // The current entry must be closed before getNextEntry moves to the next one.
            zipInputStream.closeEntry();
            zipEntry = zipInputStream.getNextEntry();

            // allow other threads to run
            TimeSharer.yield();
        }
        // Closing the zip stream also closes the stream it wraps.
        zipInputStream.close();
    }

    /**
     * Zip all of the files found in the given directory into the zip file with the given name
     */
    public static void zipFilesFromDirectory(String zipFileName, File outputDir)
        throws
            Exception
    {
        zipFilesFromDirectory(zipFileName, outputDir.getPath());
    }

    /**
     * Zip all of the files found in the directory with the given path into the zip file with the given name
     */
    public static void zipFilesFromDirectory(String zipFileName, String outputDirPath)
        throws
            Exception
    {
        // The new file stream is closed by the stream overload once the archive is written.
        zipFilesFromDirectory(new FileOutputStream(zipFileName), outputDirPath);
    }

    /**
     * Fill the given stream with all of the files found in the directory with the given path.
     * This method also closes the given stream when it is done.
     */
    public static void zipFilesFromDirectory(OutputStream outputStream, String outputDirPath)
        throws
            Exception
    {
        ZipOutputStream zipOut = new ZipOutputStream(outputStream);
        zipFilesFromDirectory(zipOut, outputDirPath);
        outputStream.close();
    }

    public static void zipFilesFromDirectory(ZipOutputStream zipOut, String outputDirPath)
        throws
            Exception
    {
        // This form always closes the zip stream when done.
        zipFilesFromDirectory(zipOut, outputDirPath, true);
    }

    /**
     * Fill the given stream with all of the files found in the directory with the given path.
     * The stream is closed when it is done only if closeStream is true.
     */
    public static void zipFilesFromDirectory(ZipOutputStream zipOutputStream, String outputDirPath, boolean closeStream)
        throws
            Exception
    {
        File outputDir = new File(outputDirPath);
        // Only the names directly inside outputDir are listed. Each one becomes an entry name
        // relative to that directory.
        String outputFileList[] = outputDir.list();
        for (int i = 0; i < outputFileList.length; i++) {

            // create a new streams for getting the file
            String entryName = outputFileList[i];
            File inputFile = new File(outputDir, entryName);
            FileSystem.copyFileToZipStream(inputFile, entryName, outputDir, zipOutputStream);
        }
        if (closeStream) {
            zipOutputStream.close();
        }
    }

    /**
     * Creates dirPath and any missing parents. Only directories that did not exist before are
     * recorded for cleanup, each after its parent.
     */
    static void makeDirs(String dirPath) {
        File dirObject = new File(dirPath);
        if (!dirObject.exists()) {
            // make parent if necessary
            String parentDirName = dirObject.getParent();
            if (parentDirName != null) {
                makeDirs(parentDirName);
            }

            // remember so we can clean on exit
            addToCleanupFiles(dirObject);

            // make this dir
            dirObject.mkdir();
        }
    }

    /**
     * Get the zip file with the given name, from the cache if it was opened before
     */
    public static ZipFile getZipFile(String fileName) {
        // Returns null when the file is missing or cannot be opened as a zip. The failure is
        // logged once per name.
        ZipFile zipFile = null;

        try {
            // check to see if it's in the cache
            zipFile = (ZipFile)zipFileCache.get(fileName);
            if (zipFile == null) {
                // check to see if the file exists
                if(new File(fileName).exists() == true) {
                    zipFile = new ZipFile(fileName);
                }
            }

            if (zipFile != null) {
                // remember it for next time
                zipFileCache.put(fileName, zipFile);
            } else {
                logBadZipFile(fileName);
            }
        } catch (Exception e) {
            // log that the file has been determined to be bad
            logBadZipFile(fileName);
            log (e);
        }
        return (zipFile);
    }

    /**
     * Returns null, without logging, when zipFile is null. Archives store names with '/', so
     * "lib\a.jar" is retried as "lib/a.jar" on Windows.
     */
    public static ZipEntry getZipEntry(ZipFile zipFile, String entryName) {
        ZipEntry zipEntry = null;

        try {
            if (zipFile != null) {

                // get this entry by using the name as it is
                zipEntry = zipFile.getEntry(entryName);
                if (zipEntry == null) {
                    // maybe we're in windows and need to turn the file separator into forward slashes
                    zipEntry = zipFile.getEntry(entryName.replace(File.separatorChar, '/'));
                }
                if (zipEntry == null) {
                    log("Unable to get entry from archive: " + entryName + " from " + zipFile.getName());
                }
            }
        } catch (Exception e) {
            log("Error getting entry from archive: " + entryName + " from " + zipFile.getName());
            log(e);
        }
        return (zipEntry);
    }

    static void logBadZipFile(String fileName) {
        // check to see if it's already been logged
        if (badZipFileCache.contains(fileName) == false) {
            // remember it in the cache
            badZipFileCache.addElement(fileName);

            // log that the file has been determined to be bad
            log("Unable to open zip file: " + fileName);
        }
    }

    // if we don't cleanup files we could be using lots of disk space
    public static void addToCleanupFiles(String fileName) {
        addToCleanupFiles(new File(fileName));
    }
    public static void addToCleanupFiles(File fileObject) {
        // create vector if necessary
        if (files == null) {
            // The list is null after cleanupFiles, so the first add afterwards starts a new one.
            files = new Vector();
        }

        // remember file so we can clean it on exit if we have to
        files.addElement(fileObject);
    }

    /**
     * Deletes in reverse insertion order, so a directory's contents go before it, and ignores
     * failed deletes. The list is then dropped, so a second call does nothing until new files are
     * added.
     */
    public static void cleanupFiles() {
        if (files != null) {
            File fileObject;
            for (int i = files.size() - 1; i >= 0; i--) {
                fileObject = (File)files.elementAt(i);
                fileObject.delete();

                // allow time for other threads to run
                TimeSharer.yield();
            }
            files = null;
        }
    }

    /**
     * Text goes to both the log and the display. Exceptions go to the log only.
     */
    private final static void log(String text) {

        startLog();
        zipLog.write(text);
        if (textDisplay != null) {
            textDisplay.displayText(text);
        }
    }

    private final static void log(Exception e) {
        startLog();
        zipLog.write(e);
    }

    private final static void startLog() {
        // The log is opened on first use, in the TempFiles default directory when one is known.
        if (zipLog == null) {
            // remember where to find the log file
            File defaultDir = TempFiles.getDefaultDirectory();
            // do we know where to put the log?
            if (defaultDir != null) {
                // open log file
                zipLog = new Log(defaultDir.toString(), "zipper");
            } else {
                // open log file in the default location
                zipLog = new Log("zipper");
            }
        }
    }
}
