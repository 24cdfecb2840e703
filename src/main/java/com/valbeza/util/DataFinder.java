package com.valbeza.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Finds a data file by name: in the working directory first, then at the root of the class path.
 */
public class DataFinder {

    /**
     * Returns a stream on the named data, or null if there is none.
     */
    public static InputStream getStream(String name) {
        // A file in the working directory wins over a class-path resource of the same name.
        File file = new File(System.getProperty("user.dir", "."), name);
        if (file.isFile()) {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                // fall through to the class path
            }
        }
        // name is taken from the class-path root, without a leading slash; null when absent.
        return DataFinder.class.getClassLoader().getResourceAsStream(name);
    }
}
