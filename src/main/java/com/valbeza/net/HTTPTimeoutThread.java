package com.valbeza.net;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;

/**
 * Records the http timeout time, and when that time is reached closes the socket
 */
class HTTPTimeoutThread extends Thread {

    Socket socket;
    long timeOutTime;
    volatile boolean timedOut;
    final long OneSecond = 1000;

    /**
     * Polls once a second, so the socket closes up to about a second after timeOutTime. The loop
     * ends only when the time has passed.
     */
    public void run() {
        boolean success = false;

        Date now = new Date();
        while (!success) {
            try {
                this.sleep(OneSecond);
            } catch (InterruptedException e) {
            }
            now = new Date();
            // The field is set only after the loop.
            success = now.getTime() > timeOutTime;

            // give other threads a chance
            this.yield();
        }

        if (success) {
            this.timedOut = true;
            try {
                // Closing the socket makes blocked I/O on it fail. isTimedOut tells that case
                // apart from other failures.
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    /**
     * timeOutTime is absolute epoch milliseconds, compared with Date.getTime(). The thread starts
     * as soon as it is built.
     */
    HTTPTimeoutThread(Socket connectedSocket, long timeOutTime) {
        this.socket = connectedSocket;
        this.timeOutTime = timeOutTime;
        this.start();
    }
}
