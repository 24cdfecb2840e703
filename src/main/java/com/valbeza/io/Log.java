package com.valbeza.io;

import com.valbeza.ui.TextDisplayable;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.Date;
import java.util.StringTokenizer;

    /**
     * A log that writes timestamped lines to name.log. It is active only if that file already
     * exists when the log is built, or if logging is turned on later.
     */
    public class Log {
        static final boolean debugging = false;
        static final String logSuffix = ".log";
        static boolean alwaysFlush = false;
        static boolean useTempDir = false;

        String logFilename;
        boolean logging;
        boolean enabled;
        RandomAccessFile out;
        TextDisplayable statusDisplay;
        Log alsoLogTo;

        /**
         * Returns the directory in which to automatically create the log file.
         */
        private final File getDir() {
            File dir;

            dir = null;
            if (useTempDir) {
                dir = TempFiles.getDefaultDirectory();
                debug("using temp dir "+dir);
            }
            // An empty path counts as unset, so the log falls back to user.dir, or "." if that
            // property is unset.
            if (dir == null || dir.getPath().length() <= 0) {
                dir = new File(System.getProperty("user.dir", "."));
                debug("using user.dir "+dir);
            }
            return dir;

        }

        /**
         * Initialize the log file name.
         * Logging is enabled only if the log file already exists.
         */
        private final void initLog(File dir, String name) {
            StringBuffer path;

            path= new StringBuffer(name);
            if (name.endsWith(logSuffix) == false) {
                path.append(logSuffix);
            }
            File f = new File(dir, path.toString());
            try {
                logFilename = f.getAbsolutePath();
                debug("initing absolute path for log "+logFilename);
            }  catch (Exception e) {
                logFilename = f.getPath();
                debug("initing log "+logFilename);
            }

            File tmpFile = new File(logFilename);
            // A missing log file disables this log. Creating the file beforehand is what turns
            // logging on.
            setLogging(tmpFile.exists());

            debug("log exists "+String.valueOf(tmpFile.exists()));

            return;
        }

        public void end() {
            stopLogging();
        }

        /**
         * Write the message out to the user's log file.
         * If logging is enabled but not yet started, it will be started.
         */
        synchronized public void write(String message) {
            if (enabled) {
                // Opens the file lazily on the first write. If the open fails, the message still
                // reaches alsoLogTo and the status display.
                if (!logging) {
                    startLogging();
                }
                if (logging || alsoLogTo != null) {
                    Date now = new Date();
                    StringBuffer stamp = new StringBuffer(now.toLocaleString());
                    stamp.append(": ");
                    stamp.append(message);
                    stamp.append(System.getProperty("line.separator"));
                    if (logging) {
                        output(stamp.toString());
                    }
                    if (alsoLogTo != null) {
                        alsoLogTo.write(stamp.toString());
                    }
                }
                // Flushing closes and reopens the file on every message, which is slow but means
                // each line reaches disk.
                if (alwaysFlush) {
                    flush();
                }
                if (statusDisplay != null) {
                    statusDisplay.displayText(message);
                }
            }
        }

        /**
         * Logs the exception information to the log file.
         */
        public void write(Throwable t) {
            logException(t);
        }

        /**
         * Logs the message and exception to the log file.
         */
        public void write(Throwable t, String message) {
            write(message);
            logException(t);
        }

        /**
         * Returns true if messages are being written to the log file.
         */
        public boolean getLogging() {
            return logging;
        }

        /**
         * Sets whether messages are being written to the log file.
         */
        public void setLogging(boolean enabled) {
            // Passing true only enables logging; the file is opened at the next write. Passing
            // false closes the file.
            if (enabled != false) this.enabled = true;
            else stopLogging();
        }

        /**
         * Returns the display, if any, to send messages to, after they
         * have been written.
         */
        public TextDisplayable getStatusDisplay() {
            return statusDisplay;
        }

        /**
         *  After they are written, display messages on the status display.
         */
        public void setStatusDisplay(TextDisplayable dsp) {
            statusDisplay = dsp;
        }

        /**
         * Returns the other log, if any, to which this also logs to.
         */
        public Log getAlsoLogTo() {
            return alsoLogTo;
        }

        /**
         * Also log to this other log.
         */
        public void setAlsoLogTo(Log log) {
            alsoLogTo = log;
        }

        /**
         * Start logging.
         */
        public void startLogging() {
            if (logging == false) {
                try {
                    File f = new File(logFilename);
                    out = new RandomAccessFile(f, "rw");
                    // Appends to the file; earlier contents are kept. The separator written first
                    // sets this session apart from the last.
                    out.seek(out.length());
                    logging = true;
                    output(System.getProperty("line.separator"));
                } catch (IOException e) {
                    System.err.println("Exception: "+e);
                    e.printStackTrace();
                }
            }
        }

        /**
         * Stop logging.
         */
        synchronized public void stopLogging() {
            if (logging == true) {
                // The closing message goes through write() while the log is still open, so it
                // reaches the file before close.
                write("Ended logging");
                try {
                    out.close();
                } catch (IOException e) {
                    System.err.println("Exception: "+e);
                    e.printStackTrace();
                }
                logging = false;
            }
            enabled = false;
        }

        /**
         * Flush the log file by closing and reopening it, so
         * messages are fully stored on disk.  If logging is not active, this
         * method does nothing.
         */
        synchronized public void flush() {
            if (enabled && logging) {
                try {
                    out.close();
                    out = new RandomAccessFile(new File(logFilename), "rw");
                    out.seek(out.length());
                } catch (Exception e) {
                    System.err.println("Exception: "+e);
                    e.printStackTrace();
                }
            }
        }

        /**
         * Controls whether the log file is always flushed as messages are written.
         */
        public static void setAlwaysFlush(boolean flushIt) {
            alwaysFlush = flushIt;
        }

        public static boolean getAlwaysFlush() {
            return alwaysFlush;
        }

        /**
         * Controls whether the log file will be written to the temp
         * directory by default.
         */
        public static void setUseTempDirectory(boolean useTempDirFlag) {
            useTempDir = useTempDirFlag;
        }

        public static boolean getUseTempDirectory() {
            return useTempDir;
        }

        /**
         * Writes the string to the log file, in the platform charset, without any line ending.
         */
        void output(String what) {
            try {
                out.write(what.getBytes());
            }
            catch (IOException e) {
                System.err.println("Exception: "+e);
                e.printStackTrace();
            }
        }

        /**
         * Logs the exception information to the log file.
         */
        void logException(Throwable e) {
            StringWriter w;
            StringTokenizer tokens;
            String line;

            if (e != null) {
                w = new StringWriter();
                e.printStackTrace(new PrintWriter(w));

                tokens = new StringTokenizer(w.toString(), "\r\n");

                while (tokens.hasMoreTokens()) {
                    line = tokens.nextToken();
                    write(line);
                    // When no file is open, stack lines also go to stderr, so they are not lost.
                    if (logging == false) {
                        System.err.println(line);
                    }
                }
            }
        }

        String exceptionMessage(Throwable e) {
            return "Exception: "+e.getMessage();
        }

        private final void debug(String s) {}

        public Log(String dirPath, String logName) {
            initLog(new File(dirPath), logName);
        }

        public Log(File dir, String logName) {
            if (dir == null || dir.getPath().length() <= 0) {
                dir = getDir();
            }
            initLog(dir, logName);
        }

        public Log(String logName) {
            initLog(getDir(), logName);
        }
        }
