package com.valbeza.JExpress.Updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Lays out an installed program and an update source in a temporary folder, and runs the
 * updater on them as users do: in a child JVM, in the program's folder.
 */
class UpdaterHarness {

    // The SHA-Digests of the files' contents
    static final String A1 = sha("old a"), A2 = sha("new a"), B1 = sha("same b"), C1 = sha("new c");

    final File programDir;
    final File source;
    final File controlFile;

    UpdaterHarness(File root) throws IOException {
        programDir = new File(root, "program");
        source = new File(root, "source");
        controlFile = new File(programDir, "JExpress/update.control");

        // Installed: a.txt and b.txt; the source changes a.txt, keeps b.txt and adds c.txt.
        write(programDir, "META-INF/MANIFEST.MF", manifest("a.txt", A1, "b.txt", B1));
        write(programDir, "a.txt", "old a");
        write(programDir, "b.txt", "same b");
        write(source, "JEX-INF/JEX-MANIFEST.MF", manifest("a.txt", A2, "b.txt", B1, "c.txt", C1));
        write(source, "a.txt", "new a");
        write(source, "b.txt", "same b");
        write(source, "c.txt", "new c");
        // The child finds RecordArgs through this userClasspath; control() appends later lines.
        write(programDir, "JExpress/update.control", "userClasspath=" + testClasses() + "\n");
    }

    static String manifest(String... namesAndDigests) {
        // A main section, then one section per file, each ended by a blank line: ("a.txt", A1)
        // adds "Name: a.txt", its SHA-Digest line and "\n".
        StringBuilder text = new StringBuilder("Manifest-Version: 1.0\n\n");
        // Takes names and digests in pairs; an odd count throws.
        for (int i = 0; i < namesAndDigests.length; i += 2) {
            text.append("Name: ").append(namesAndDigests[i]).append('\n');
            text.append("SHA-Digest: ").append(namesAndDigests[i + 1]).append("\n\n");
        }
        return text.toString();
    }

    /**
     * Base64 of the SHA-1 of the UTF-8 bytes: 20 bytes give 28 chars.
     */
    static String sha(String text) {
        try {
            return Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String testClasses() {
        try {
            // The folder or jar the test classes come from, RecordArgs among them.
            return new File(RecordArgs.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        // Parent folders are made, so names like "JExpress/update.control" work.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File dir, String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    void control(String line) throws IOException {
        // APPEND needs the file to exist; the constructor writes it first.
        Files.write(controlFile.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.APPEND);
    }

    /**
     * Runs JUpdate with the arguments (after the program folder) and the JVM options, in the
     * program folder; waits at most 60 s for it to end by itself.
     */
    void run(List<String> jvmOptions, String... args) throws Exception {
        List<String> command = new ArrayList<>();
        // The child uses the test's own JVM.
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.addAll(jvmOptions);
        command.add("-cp");
        // The test's class path, so the child loads JUpdate and RecordArgs.
        command.add(System.getProperty("java.class.path"));
        command.add(JUpdate.class.getName());
        command.add(programDir.getPath());
        command.addAll(Arrays.asList(args));
        // Standard output and error are merged into child.out, beside the program folder.
        Process process = new ProcessBuilder(command).directory(programDir)
                .redirectErrorStream(true).redirectOutput(new File(programDir.getParentFile(), "child.out")).start();
        // A hung updater fails the test after 60 s instead of stalling the build.
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            fail("the updater did not end within 60 s");
        }
    }

    void run(String... args) throws Exception {
        run(new ArrayList<String>(), args);
    }

    /**
     * The update went through: changed and new files from the source, the unchanged one
     * untouched, the new digests installed, the update folder gone.
     */
    void assertUpdated() throws IOException {
        assertEquals("new a", read(programDir, "a.txt"));
        assertEquals("new c", read(programDir, "c.txt"));
        assertEquals("same b", read(programDir, "b.txt"));
        // The updater writes the manifest with the platform's line separator.
        assertEquals(manifest("a.txt", A2, "b.txt", B1, "c.txt", C1).replace("\n", System.lineSeparator()),
                read(programDir, "META-INF/MANIFEST.MF"));
        assertTrue(!new File(programDir, "JExpress/updates").exists());
    }

    /**
     * The program's files are as they were before the run.
     */
    void assertNotUpdated() throws IOException {
        assertEquals("old a", read(programDir, "a.txt"));
        assertTrue(!new File(programDir, "c.txt").exists());
        // Compared with plain "\n", as the harness wrote it: a manifest left alone keeps its line
        // breaks.
        assertEquals(manifest("a.txt", A1, "b.txt", B1), read(programDir, "META-INF/MANIFEST.MF"));
    }

    /**
     * The English text of a key of the updater's strings.
     */
    static String text(String key) throws IOException {
        Properties strings = new Properties();
        // english.resources is looked up at the class-path root.
        try (InputStream in = JUpdate.class.getClassLoader().getResourceAsStream("english.resources")) {
            strings.load(in);
        }
        return strings.getProperty(key);
    }
}
