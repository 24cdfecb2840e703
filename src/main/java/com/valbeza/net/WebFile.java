/*
 * Fetches the body at one URL into a file over a raw socket and records how it went as a status
 * string. getFile calls transfer, which picks the server or the proxy and opens the socket. It
 * then calls request, which writes the GET, parses the status line and headers, and copies the
 * body. Failures come back as status text, not exceptions. When maxWait is set, a timeout thread
 * can close the socket, so that a blocked read fails and is reported as "Timed out". The progress
 * listener, if one is set, hears the url, the sizes and the end.
 */
package com.valbeza.net;

import com.valbeza.io.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Base64;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Gets a file from a web server with an HTTP/1.0 GET over a socket, through the proxy that the
 * JVM's http.proxyHost and http.proxyPort name when they are set. getStatus() tells how it went:
 * "Ok", or what failed.
 */
public class WebFile {

    static final String CRLF = "\r\n";

    Log log;
    WebFileProgress progress;
    String username;
    String password;
    String proxyUsername;
    String proxyPassword;
    long maxWait;
    /**
     * Starts as "Ok", so isOk() is true before any getFile; each getFile overwrites it.
     */
    String status = "Ok";

    public void setWebFileProgress(WebFileProgress progress) {
        this.progress = progress;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProxyUsername(String proxyUsername) {
        this.proxyUsername = proxyUsername;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    /**
     * Milliseconds after which a transfer is abandoned; 0 waits for ever.
     */
    public void setMaxWait(long maxWait) {
        this.maxWait = maxWait;
    }

    public boolean isOk() {
        return status.equals("Ok");
    }

    public String getStatus() {
        return status;
    }

    /**
     * Gets the body at the url into dest.
     */
    public void getFile(String url, File dest) {
        try {
            // new URL throws MalformedURLException, which is an IOException, so a bad url also
            // gets the "Unable to create socket" status, as does a failing socket.close() in
            // transfer.
            status = transfer(new URL(url), dest);
        } catch (IOException e) {
            status = "Unable to create socket: " + e;
        }
        if (!isOk()) {
            log.write("Get " + url + ": " + status);
        }
        // Reached on success and on failure alike, so a progress display always learns that the
        // transfer ended.
        if (progress != null) {
            progress.setDone(true);
        }
    }

    String transfer(URL url, File dest) throws IOException {
        if (progress != null) {
            progress.setUrl(url);
        }

        String proxyHost = System.getProperty("http.proxyHost", "");
        boolean viaProxy = proxyHost.length() > 0;
        String host = url.getHost();
        // Without an explicit port, HTTP's default 80 is used; via a proxy both values are
        // replaced, and a missing or non-numeric http.proxyPort gives 80.
        int port = url.getPort() == -1 ? 80 : url.getPort();
        if (viaProxy) {
            host = proxyHost;
            port = Integer.getInteger("http.proxyPort", 80).intValue();
        }

        Socket socket;
        try {
            socket = new Socket(host, port);
        } catch (UnknownHostException e) {
            return "Unknown host " + host;
        } catch (ConnectException e) {
            return "HTTP server not available: " + host + ':' + port;
        } catch (IOException e) {
            return "Unable to create socket: " + e;
        }

        // The deadline is an absolute time computed once before the request: started at time T
        // with maxWait 5000, it is T + 5000 ms.
        HTTPTimeoutThread timeoutThread = null;
        if (maxWait > 0) {
            timeoutThread = new HTTPTimeoutThread(socket, new Date().getTime() + maxWait);
        }
        try {
            return request(socket, url, viaProxy, dest, timeoutThread);
        } catch (HTTPTimeoutException e) {
            return "Timed out";
        } catch (IOException e) {
            return "Error receiving data: " + e;
        } finally {
            // Runs on every path, including the returns that carry a failure status.
            socket.close();
        }
    }

    String request(Socket socket, URL url, boolean viaProxy, File dest, HTTPTimeoutThread timeoutThread)
            throws IOException, HTTPTimeoutException {
        try {
            String path = url.getFile().length() > 0 ? url.getFile() : "/";
            StringBuffer request = new StringBuffer();
            // A proxy gets the absolute URL in the request line; a server gets only the path.
            request.append("GET " + (viaProxy ? url.toString() : path) + " HTTP/1.0" + CRLF);
            // Host carries the port only when the URL names one, e.g. h:8080 but plain h for port
            // -1.
            request.append("Host: " + url.getHost() + (url.getPort() == -1 ? "" : ":" + url.getPort()) + CRLF);
            if (username != null && password != null) {
                request.append("Authorization: Basic " + basic(username, password) + CRLF);
            }
            if (viaProxy && proxyUsername != null && proxyPassword != null) {
                request.append("Proxy-Authorization: Basic " + basic(proxyUsername, proxyPassword) + CRLF);
            }
            request.append(CRLF);
            OutputStream out = socket.getOutputStream();
            out.write(request.toString().getBytes("ISO-8859-1"));
            out.flush();

            InputStream in = new BufferedInputStream(socket.getInputStream());
            String statusLine = readLine(in);
            if (statusLine == null) {
                return "HTTP header incomplete";
            }
            int code;
            try {
                // For "HTTP/1.0 200 OK" the tokens are HTTP/1.0 and 200; a missing token or a
                // non-number throws a RuntimeException, which is caught below.
                StringTokenizer tokens = new StringTokenizer(statusLine);
                if (!tokens.nextToken().startsWith("HTTP/")) {
                    return "Got invalid HTTP status: " + statusLine;
                }
                code = Integer.parseInt(tokens.nextToken());
            } catch (RuntimeException e) {
                return "Got invalid HTTP status: " + statusLine;
            }

            long total = -1;
            String line = readLine(in);
            // Headers end at the first empty line, and null means the stream ended first; with
            // several Content-Length lines the last one wins.
            while (line != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    total = Long.parseLong(line.substring(colon + 1).trim());
                }
                line = readLine(in);
            }
            if (line == null) {
                return "HTTP header incomplete";
            }
            // The code is checked only after all headers are read, and any code outside 200–299,
            // redirects included, fails.
            if (code < 200 || code > 299) {
                return "Bad HTTP return code: " + code;
            }
            if (total >= 0 && progress != null) {
                progress.setTotalBytes(total);
            }

            long received = 0;
            FileOutputStream file = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int count = 0;
                // With a known length, no read goes past it: for 10000 bytes the second read asks
                // for min(8192, 1808) = 1808. Without a length it reads until end of stream, and a
                // length of 0 skips the loop and leaves an empty file.
                while (count != -1 && (total < 0 || received < total)) {
                    count = in.read(buffer, 0, total < 0 ? buffer.length : (int)Math.min(buffer.length, total - received));
                    if (count > 0) {
                        file.write(buffer, 0, count);
                        received += count;
                        if (progress != null) {
                            progress.setBytesReceived(received);
                        }
                    }
                }
            } finally {
                file.close();
            }
            // Only a known length can show a short body; with an unknown length, whatever arrived
            // is accepted.
            if (total >= 0 && received < total) {
                return "Data incomplete: " + received + " of " + total + " bytes";
            }
            return "Ok";
        } catch (IOException e) {
            // The timeout thread closes the socket, which ends a blocked read with an exception.
            if (timeoutThread != null && timeoutThread.isTimedOut()) {
                throw new HTTPTimeoutException("No data after " + maxWait + " ms");
            }
            throw e;
        }
    }

    /**
     * Basic credentials are name:password as UTF-8 bytes, Base64 encoded.
     */
    static String basic(String name, String password) throws IOException {
        return Base64.getEncoder().encodeToString((name + ':' + password).getBytes("UTF-8"));
    }

    /**
     * Reads a header line without its line ending; null at the end of the stream.
     */
    static String readLine(InputStream in) throws IOException {
        StringBuffer line = new StringBuffer();
        int c = in.read();
        // Each byte becomes one char, which is ISO-8859-1 decoding. Every CR is dropped, and a
        // last line without LF counts as end of stream.
        while (c != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char)c);
            }
            c = in.read();
        }
        return c == -1 ? null : line.toString();
    }

    public WebFile(Log log) {
        this.log = log;
    }
}
