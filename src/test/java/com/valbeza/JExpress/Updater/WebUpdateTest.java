/*
 * Runs the updater against a local HttpServer that serves the harness's source folder, checking
 * that an update succeeds with credentials, is refused when a file is missing or fails its digest,
 * and sends proxy credentials. Each test builds an UpdaterHarness, adds control lines where
 * needed, starts the server through serve(), registers a handler at "/", then runs the harness
 * with url() and checks the outcome. The server field is shared by serve(), url() and stop(), so
 * serve() must be called before url().
 */
package com.valbeza.JExpress.Updater;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Updates over HTTP from a server on 127.0.0.1 that serves the source folder.
 */
public class WebUpdateTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    /**
     * Set by serve() and stopped after each test; stays null in a test that never starts a server.
     */
    HttpServer server;

    HttpServer serve() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back, so a fixed port never
        // clashes.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        return server;
    }

    /**
     * Answers with the folder's file at the request's path, or 404.
     */
    static void send(HttpExchange exchange, File folder) throws java.io.IOException {
        // The request path, such as "/c.txt", is resolved under the folder; isFile is false both
        // for a missing file and for a folder, and either gets a 404.
        File file = new File(folder, exchange.getRequestURI().getPath());
        if (file.isFile()) {
            byte[] body = Files.readAllBytes(file.toPath());
            // The length sent matches the body exactly; in the 404 branch, -1 tells the server
            // that no body follows.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        // Closing ends the exchange in both branches; without it the client would keep waiting for
        // the response to finish.
        exchange.close();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void updatesFromServerWithPassword() throws Exception {
        UpdaterHarness harness = new UpdaterHarness(root.getRoot());
        harness.control("userName=jo");
        harness.control("password=secret");
        final File folder = harness.source;
        // The BasicAuthenticator makes the server demand Basic credentials and accept only
        // jo/secret, so the update only gets through if the userName and password control lines
        // are sent.
        serve().createContext("/", exchange -> send(exchange, folder)).setAuthenticator(
                new BasicAuthenticator("updates") {
                    public boolean checkCredentials(String user, String password) {
                        return user.equals("jo") && password.equals("secret");
                    }
                });

        harness.run(url(), RecordArgs.class.getName(), "hello");

        harness.assertUpdated();
        assertTrue(new File(harness.programDir, "ran.txt").exists());
    }

    @Test
    public void missingFileOnServerLeavesProgramAsItWas() throws Exception {
        UpdaterHarness harness = new UpdaterHarness(root.getRoot());
        // With c.txt gone, the server answers 404 when it is requested.
        new File(harness.source, "c.txt").delete();
        final File folder = harness.source;
        serve().createContext("/", exchange -> send(exchange, folder));

        harness.run(url(), RecordArgs.class.getName(), "hello");

        harness.assertNotUpdated();
        String errors = UpdaterHarness.read(harness.programDir, "JExpress/errors.log");
        assertTrue(errors, errors.contains(UpdaterHarness.text("GetTechSupport")));
    }

    @Test
    public void fileNotMatchingItsDigestLeavesProgramAsItWas() throws Exception {
        UpdaterHarness harness = new UpdaterHarness(root.getRoot());
        // New content makes c.txt differ from the digest the harness expects, while the server
        // still answers 200 for it.
        UpdaterHarness.write(harness.source, "c.txt", "other c");
        final File folder = harness.source;
        serve().createContext("/", exchange -> send(exchange, folder));

        harness.run(url(), RecordArgs.class.getName(), "hello");

        harness.assertNotUpdated();
        String errors = UpdaterHarness.read(harness.programDir, "JExpress/errors.log");
        assertTrue(errors, errors.contains(UpdaterHarness.text("BadDigest") + " c.txt"));
        // The program is still started after the refused update.
        assertTrue(new File(harness.programDir, "ran.txt").exists());
    }

    @Test
    public void proxyGetsItsAuthorization() throws Exception {
        UpdaterHarness harness = new UpdaterHarness(root.getRoot());
        harness.control("proxyUserName=px");
        harness.control("proxyPassword=pw");
        final File folder = harness.source;
        // For "px:pw" the header is "Basic " followed by the Base64 of those five bytes.
        final String expected = "Basic " + Base64.getEncoder().encodeToString("px:pw".getBytes(StandardCharsets.UTF_8));
        serve().createContext("/", exchange -> {
            // A request sent through a proxy carries the full URL, so its URI has a host; only a
            // request for update.invalid with the expected Proxy-Authorization is served, and any
            // other gets 407.
            if (expected.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization"))
                    && "update.invalid".equals(exchange.getRequestURI().getHost())) {
                send(exchange, folder);
            } else {
                exchange.sendResponseHeaders(407, -1);
                exchange.close();
            }
        });

        // The -D options point the proxy at this server's port, and the update URL names a host
        // under the reserved .invalid domain, so the files can only arrive through the proxy.
        harness.run(Arrays.asList("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + server.getAddress().getPort()),
                "http://update.invalid/", RecordArgs.class.getName(), "hello");

        harness.assertUpdated();
    }
}
