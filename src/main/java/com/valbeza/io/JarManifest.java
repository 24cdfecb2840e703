package com.valbeza.io;

import com.valbeza.lang.TimeSharer;
import com.valbeza.util.Cancelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.JarException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

    /**
     * Holds a JAR manifest as a header Properties plus a Vector of per-file sections, and can
     * parse one from a stream or write one back out. Setting cancel stops parsing, adding and
     * writing at the next check.
     */
    public class JarManifest implements Cancelable {

        public static final String Name = "Name";
        public static final String DigestAlgorithms = "Digest-Algorithms";
        public static final String SHADigest = "SHA-Digest";
        public static final String MD5Digest = "MD5-Digest";
    
        public static final String ManifestVersion = "Manifest-Version";
        public static final String ManifestVersionNumber = "1.0";

        public static final String MetaInformationPathname = "META-INF";
        final static String ManifestFilename = "MANIFEST.MF";

        // Parsing state

        char Space;                         // ASCII space character
        char Colon;                         // ASCII colon character

        /**
         * Token codes compared against in.read() results: 13 is CR, 10 is LF, and -1 is end of
         * stream. They are set in init, so they are zero until a constructor has run.
         */
        int CarriageReturn;
        int EOL;
        int EOF;

        String JarManifestLogFilename;
        Log jarManifestLog;             // for logging

        boolean isJar;
        InputStream in;                 // current input stream
        Vector manifest;                // vector containing all sections in the manifest
        Properties headerSection;       // the header section of the manifest

        /**
         * Two one-token pushback slots. The plain slot holds a token handed back by the parser;
         * the raw slot holds the byte read after a lone CR, which has not yet had CR/LF
         * normalization applied.
         */
        boolean isPushedBack;           // are we pushing back the next token?
        int pushedBackToken;            // the next token, if we are pushing back
        boolean isPushedBackRaw;        // are we pushing back the next raw token?
        int pushedBackTokenRaw;         // the next raw token, if we are pushing back
        int lineNumber;

        boolean canceled;               // has the user canceled the operation?

        public boolean isJar() { return isJar; }
        public Properties getHeader() { return headerSection; }
        void addHeader(String attribute, String value) {
            if (headerSection == null)
                headerSection = new Properties();
            headerSection.put(attribute, value);
        }

        /**
         * Returns a shallow copy, so adding or removing sections in the result leaves this
         * manifest unchanged, but the Properties inside are shared.
         */
        public Vector getItems() { return (Vector)manifest.clone(); }

        /**
         * Removes all items in this manifest.
         */
        public void clear() {
            manifest = new Vector();
        }

        /**
         * Add a section to this manifest.
         */
        public void addSection(Properties section) {
            if (canceled == false) {
                // not sorted, so just tack it onto the end
                manifest.addElement(section);
            }
        }

        /**
         * Writes the manifest in JAR file format to the specified ZipOutputStream.
         * Any previous zip entry is closed if necessary.
         */
        public void write(ZipOutputStream out) throws Exception {
            // The manifest is flagged as a JAR even if canceled is set and nothing is written.
            isJar = true;
            if (canceled == false) {
                out.putNextEntry(new ZipEntry(getManifestPathname()));
                PrintWriter p = new PrintWriter(out);
                write(p);
                // This is a string comparison, not a numeric one. It works for "1.1.x" against
                // "1.2", but "10" also sorts below "1.2".
                if (System.getProperty("java.version").compareTo("1.2") < 0) {
                    // Runtimes older than 1.2 close the writer instead of flushing it
                    p.close();
                }
                else {
                    p.flush();
                }
                out.closeEntry();

               }
        }

        public void write(OutputStream out) throws Exception {
            if (canceled == false) {
                PrintWriter p = new PrintWriter(out);
                write(p);
                if (System.getProperty("java.version").compareTo("1.2") < 0) {
                    // Runtimes older than 1.2 close the writer instead of flushing it
                    p.close();
                }
                else {
                    p.flush();
                }
            }
        }

        /*
            Write the manifest, one section at a time.
        */
        public void write(PrintWriter out) throws Exception {
            // Output order is the version line, then the other header pairs in Properties order,
            // then a blank line, then each section followed by a blank line. A section's per-file
            // attributes are written in a fixed order, and only Name and the three digest keys that
            // it has are written.
            Properties section;

            if (manifest != null && canceled == false) {

                out.println(ManifestVersion + ": " + ManifestVersionNumber);

                // Write the global manifest properties
                if (headerSection != null) {
                    Enumeration e = headerSection.propertyNames();
                    while (e.hasMoreElements()) {
                        String key = (String)e.nextElement();
                        // Header values are Strings, so the "" default only applies to keys
                        // missing from the header.
                        String value = headerSection.getProperty(key, "");
                        if (!key.equals(ManifestVersion)) {
                            out.println(key + ": " + value);
                        }
                    }
                }
                out.println();

                // Write each section (i.e., file) in the manifest
                for (Enumeration e = manifest.elements() ; e.hasMoreElements() && !canceled ;) {
                    section = (Properties)e.nextElement();
                    writeAVPair(section, Name, out);
                    writeAVPair(section, DigestAlgorithms, out);
                    writeAVPair(section, SHADigest, out);
                    writeAVPair(section, MD5Digest, out);
                    out.println();
                    TimeSharer.yield();
                }
            }
        }

        /**
         * Writes the attribute/value pair for the given section, with
         * the given name, followed by a line ending.  A missing value
         * is not written.
         */
    public void writeAVPair(Properties section, String name, PrintWriter out) throws Exception {
            String value;

            value = section.getProperty(name);
            if (value != null) {
                out.println(name + ": " + value);
            }
        }


        public void parseManifest(InputStream in) throws JarException {
            isJar = true;

            Properties section;
            // Line numbers start at 1 and increase at each LF that nextToken reads. They are used
            // only in error messages.
            lineNumber=1;

            log("started to parse manifest");

            try {
                this.in = in;

                try {
                    // Read in the global manifest properties
                    if (moreTokens()) {
                        headerSection = parseSection();
                    }
                    // Read in the manifest
                    log("starting to add sections");
                    while (moreTokens() && canceled == false) {
                        section = parseSection();
                        addSection(section);
                        TimeSharer.yield();
                    }
                    log("finished adding sections");
                }
                catch (IOException e) {
                    e.printStackTrace();
                    // This JarException is caught by the outer catch (Exception) below and wrapped
                    // again, so callers see "Manifest stream not readable" with this message
                    // inside it.
                    throw new JarException("Unable to parse manifest at line "+lineNumber+": "+e);
                }

                // The stream is closed only when parsing succeeds. After an exception it stays
                // open.
                this.in.close();
            }  catch (Exception e) {
                e.printStackTrace();
                throw new JarException("Manifest stream not readable: "+e);
            }

            log("finished parsing manifest");
            return;
        }

        public static String getManifestPathname() {
            return JarManifest.MetaInformationPathname + "/" + JarManifest.ManifestFilename;
        }

        public static String getManifestDirname() { return JarManifest.MetaInformationPathname; }
        public static String getManifestFilename() { return JarManifest.ManifestFilename; }

        /**
         * Parses a section of the manifest into its attribute/value pairs.
         *
         * After finishing, the current token in the input stream will
         * be the EOF or the first token of the next section.
         *
         * @return A section record from the manifest.
         * @exception IOException If an I/O error occurred.
         * @exception JarException If a parsing error occurred.
         */
        Properties parseSection() throws JarException, IOException {
            log("starting to parseSection");
            Properties section;
            int   token;

            section = new Properties();

            // A blank line or EOF as the first token gives back an empty section.
            token = nextToken();

            // Get all of the AV pairs in this section.

            while (token != EOL && token != EOF && canceled == false) {
                pushBack(token);
                parseAvPair(section);
                token = nextToken();
                TimeSharer.yield();
            }

            // Get any blank lines between sections.

            while (token == EOL && token != EOF && canceled == false) {
                token = nextToken();
                TimeSharer.yield();
            }
            // The token that ended the loop goes back into the pushback slot, so the next
            // moreTokens or parseSection call sees it.
            pushBack(token);
            log("finished parseSection");
            return section;
        }

        /**
         * Parses one "attribute: value" pair, including continuation lines,
         * and stores it in the section.
         */
        void parseAvPair(Properties section) throws JarException, IOException {
                log("starting to parseAvPair");
                StringBuffer name, value;
                int token;
                boolean getNextLine;

                name = new StringBuffer();
                value = new StringBuffer();

                // Get the attribute.

                token = nextToken();
                while (token != Colon && token != EOL && token != EOF && canceled == false) {
                    name.append((char)token);
                    token = nextToken();
                    TimeSharer.yield();
                }
                if (canceled == false) {
                    if (token == Colon) {
                        token = nextToken();
                    }
                    else {
                        throw new JarException("Colon expected in manifest at line "+lineNumber);
                    }
                    // The spec requires exactly one space after the colon. A second space becomes
                    // part of the value.
                    if (token == Space) {
                        // Space expected
                    }
                    else {
                        throw new JarException("Space expected in manifest at line "+lineNumber);
                    }

                    // Get the value.  Manifest usually wraps long value lines.
                    // If the next line begins with a space, then it is a
                    // continuation of the value from the previous line.

                    getNextLine = true;
                    token = nextToken();

                    // A line that starts with a space continues the value. That leading space is
                    // consumed and not appended. For example, "Name: ab" EOL " cd" EOL gives
                    // "abcd".
                    while (getNextLine) {
                        if (token == EOL) {
                            token = nextToken();
                            if (token == Space) {
                                // we're interested the next line
                            }
                            else {
                                // The first token of the next line is pushed back, so parseSection
                                // can see whether it is a blank line or a new attribute.
                                pushBack(token);
                                getNextLine = false;
                                section.put(name.toString(), value.toString());
                                log("   attribute: "+name.toString()+" value: "+value.toString());
                            }
                        }
                        else if (token == EOF) {
                            // A value ended by EOF, with no final line break, is stored too.
                            getNextLine = false;
                            section.put(name.toString(), value.toString());
                        }
                        else {
                            value.append((char)token);
                        }
                        if (getNextLine) {
                            token = nextToken();
                        }
                        TimeSharer.yield();
                    }

                }
                log("finished parseAvPair");
            }

        boolean moreTokens() throws IOException {
            int t = nextToken();
            // Peeks at the next token without consuming it. A read error reaches the caller.
            pushBack(t);
            return t != EOF;
        }

        /**
         * Returns the next token from the input stream.  If no tokens remain,
         * -1 will be returned.
         */
        int nextToken() throws IOException {
            int token;

            if (isPushedBack) {
                token = pushedBackToken;
                // EOF stays pushed back and is never cleared, so once the end is reached every
                // later call returns -1 without reading the stream again.
                if (token != EOF) {
                    isPushedBack = false;
                }
            }
            else if (isPushedBackRaw) {
                token = pushedBackTokenRaw;
                isPushedBackRaw = false;
            }
            else {
                // Get the next token,but normalize to LF if necessary.

                token = in.read();
                // Turns CR and CRLF into a single LF. The byte after a lone CR goes into the raw
                // slot, so it is not treated as CR a second time.
                if (token == CarriageReturn) { // CR
                    token = in.read();
                    if (token != EOL) { // if not LF
                        pushBackRaw(token);
                        token = EOL;
                    }
                }
                if (token == EOL) { // LF
                    lineNumber++;
                }

                if (token == EOF) {
                    // This overwrites any token already held in the plain slot. That is harmless
                    // here, because the plain slot is empty on this path.
                    pushBack(token);
                }
            }
            return token;
        }

        /**
         * Pushes back a token onto the input stream for subsequent reading.
         */
        void pushBack(int token) {
                isPushedBack = true;
                pushedBackToken = token;
        }

        /**
         * Pushes back a raw token, without EOL normalization, onto the
         * input stream for subsequent reading.
         */
        void pushBackRaw(int token) {
                isPushedBackRaw = true;
                pushedBackTokenRaw = token;
        }

    // Cancelable interface

    public void setCancel(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean isCanceled() {
        return canceled;
    }

        void log(String msg) {
            if (jarManifestLog != null) jarManifestLog.write(msg);
            return;
        }

        private final void init() {
            Space = ' ';
            Colon = ':';
            CarriageReturn = 13;
            EOL = 10;
            EOF = -1;
            JarManifestLogFilename = "jarManifest";

            manifest = new Vector();
            canceled = false;
        }

        /**
         * A null zip file, or a zip with no META-INF/MANIFEST.MF, leaves the manifest empty, and
         * isJar stays false.
         */
        JarManifest(ZipFile zipfile) throws Exception {
            init();
            jarManifestLog = new Log(JarManifestLogFilename);

            // Read in the manifest
            if (zipfile != null) {
                ZipEntry entry = zipfile.getEntry(getManifestPathname());
                if (entry != null) {
                    ZipEntryInputStream in  = new ZipEntryInputStream(zipfile, entry);
                    try {
                        parseManifest(in);
                    } finally {
                        in.close();
                    }
                }
            }
        }

        /**
         * Constructs a new JarManifest object by parsing
         * the given file.
         *
         * @exception JarException If a parsing error occurred or if
         * the manifest was unreadable.
         */
                public JarManifest(File file) throws Exception {
                    init();
                    jarManifestLog = new Log(JarManifestLogFilename);
                    FileInputStream in  = new FileInputStream(file);
                    try {
                        parseManifest(in);
                    } finally {
                        in.close();
                    }
                }


        /**
         * Constructs a new JarManifest object by parsing
         * the input stream.
         *
         * @exception JarException If a parsing error occurred or if
         * the manifest was unreadable.
         */
        public JarManifest(InputStream streamToParse) throws JarException {
            init();
            jarManifestLog = new Log(JarManifestLogFilename);
            parseManifest(streamToParse);
        }

        public  JarManifest() {
            init();
            jarManifestLog = new Log(JarManifestLogFilename);
        }

    }
