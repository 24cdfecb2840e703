/*
 * Finds a named resource as a stream by trying several lookups in turn, and can copy it out to a
 * file path. Failures are stored in shared static fields instead of being thrown; callers read
 * them through isError, getLastException and getLastError and reset them with clearError.
 */
package com.valbeza.lang;

import com.valbeza.io.FileSystem;
import com.valbeza.util.DataFinder;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * When loaded as a resource from a jar file, sometimes we need to
 * get that resource as a file or as a stream
 */
public class LangUtilities {

    /**
     * Both fields are shared by the whole class, so each rememberError overwrites the last
     * failure; lastException stays null when only a message was recorded.
     */
    static Exception lastException;
    static String lastError;

    /**
     * Only the last part of the path is used as the resource name, so "data/config.txt" looks up
     * "config.txt" and writes it to "data/config.txt". Returns false and records an error when
     * nothing is found or the copy throws; a success leaves any earlier error in place.
     */
    public static boolean getResourceAsFile(String resourceFileName) {
        boolean success = false;

        try {
            File resourceFile = new File(resourceFileName);

            // get the resource by its file name and copy it to the given path
            InputStream input = getResourceAsStream(resourceFile.getName());
            if (input != null) {

                FileSystem.copyStreamToFile(input, resourceFileName);
                success = true;
            }  else {
                rememberError("Unable to get resource " + resourceFile.getName() + " as file " + resourceFileName);
            }
        } catch (Exception e) {
            rememberError(e);
        }
        return success;
    }

    public static URL getResource(String fileName) {
        return (new LangUtilities().getClass().getResource(fileName));
    }

    /**
     * Tries DataFinder first, then the class's own resource stream, then opening the resource URL;
     * each step runs only while the stream is still null. Returns null if all three fail, and
     * records only an exception from the URL step.
     */
    public static InputStream getResourceAsStream(String fileName) {
        InputStream stream = DataFinder.getStream(fileName);
        if (stream == null) {
            try {
                stream = new LangUtilities().getClass().getResourceAsStream(fileName);
            } catch (Exception e) {
                stream = null;
            }
        }

        if (stream == null) {
            try {
                URL resource = LangUtilities.getResource(fileName);
                if (resource != null) {
                    stream = resource.openStream();
                }
            } catch (Exception e) {
                stream = null;
                rememberError(e);
            }
        }
        return (stream);
    }

    public static boolean isError() {
        boolean success = false;
        if (lastException != null || lastError != null) {
            success = true;
        }
        return success;
    }

    public static Exception getLastException() {
        return lastException;
    }

    public static String getLastError() {
        return lastError;
    }

    public static void clearError() {
        lastException = null;
        lastError = null;
    }

    /**
     * Expects a non-null exception, since the message is taken from its toString.
     */
    public static void rememberError(Exception e) {
        lastException = e;
        lastError = e.toString();
    }

    public static void rememberError(String error) {
        lastException = null;
        lastError = error;
    }

    public static void rememberError(String text, Exception e) {
        lastException = e;
        lastError = text;
    }
}
