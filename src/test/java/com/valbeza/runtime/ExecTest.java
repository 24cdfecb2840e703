/*
 * Checks how Exec splits a command line into pieces, runs a command for its exit value, and throws
 * for a program that cannot start.
 */
package com.valbeza.runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;

/**
 * Command lines as the updater builds them, with quoted pieces.
 */
public class ExecTest {

    @Test
    public void quotedPiecesStayWhole() {
        // The double space gives no empty piece, and the quotes stay inside their piece.
        assertArrayEquals(new String[] {"java", "-cp", "\"a b\":c", "Main"},
                Exec.getCommandArray("java  -cp \"a b\":c Main"));
    }

    @Test
    public void execCommandRunsWithoutQuotesAndReturnsExitValue() throws Exception {
        // Exit value 3 shows that sh received "exit 3" as one argument with its quotes removed.
        assertEquals(3, Exec.execCommand("sh -c \"exit 3\""));
    }

    @Test(expected = IOException.class)
    public void commandThatCannotStartThrows() throws Exception {
        Exec.runCommand("no-such-command-here");
    }
}
