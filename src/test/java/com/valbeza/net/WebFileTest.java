/*
 * Drives WebFile against a one-shot socket server on loopback that sends a fixed response, then
 * checks the status string each failure leaves. get() opens the server, answers from a background
 * thread and calls getFile on the test thread, so the socket is listening before the client
 * connects. The @After step closes the server field, which every test sets.
 */
package com.valbeza.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valbeza.io.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The statuses a failed transfer ends with, which the updater turns into messages.
 */
public class WebFileTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    ServerSocket server;

    @After
    public void close() throws Exception {
        server.close();
    }

    /**
     * Gets a file from a server that answers with the response, then holds the connection open
     * for the given time.
     */
    String get(final String response, final long hold, long maxWait) throws Exception {
        // Port 0 picks a free port; a backlog of 1 suffices for the single connection.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                // Reads header lines up to the blank line that ends the request; ISO-8859-1 maps
                // each byte to one char.
                while (!in.readLine().isEmpty()) {
                    // the request's header
                }
                OutputStream out = socket.getOutputStream();
                out.write(response.getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                // Holding keeps the socket open after the response; with a hold of 0 it closes at
                // once.
                Thread.sleep(hold);
            } catch (Exception e) {
                // the client closed first
            }
        }).start();
        WebFile webFile = new WebFile(new Log(root.getRoot(), "web"));
        webFile.setMaxWait(maxWait);
        webFile.getFile("http://127.0.0.1:" + server.getLocalPort() + "/f", root.newFile());
        return webFile.getStatus();
    }

    @Test
    public void shortBodyIsDataIncomplete() throws Exception {
        // Content-Length promises 10 bytes but only 3 follow before the server closes.
        String status = get("HTTP/1.0 200 OK\r\nContent-Length: 10\r\n\r\nabc", 0, 0);
        assertTrue(status, status.startsWith("Data incomplete"));
    }

    @Test
    public void stalledBodyTimesOut() throws Exception {
        // The server holds for 10000 ms while maxWait is 1000, so the client gives up first.
        assertEquals("Timed out", get("HTTP/1.0 200 OK\r\nContent-Length: 10\r\n\r\nabc", 10000, 1000));
    }

    @Test
    public void garbageStatusLineIsInvalid() throws Exception {
        assertEquals("Got invalid HTTP status: garbage", get("garbage\r\n\r\n", 0, 0));
    }

    @Test
    public void refusedConnectionIsServerNotAvailable() throws Exception {
        // Binding and then closing yields a port nothing listens on, so the connection is refused;
        // the @After close on the already closed socket does nothing.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = server.getLocalPort();
        server.close();
        WebFile webFile = new WebFile(new Log(root.getRoot(), "web"));
        webFile.getFile("http://127.0.0.1:" + port + "/f", new File(root.getRoot(), "f"));
        assertTrue(webFile.getStatus(), webFile.getStatus().startsWith("HTTP server not available"));
    }
}
