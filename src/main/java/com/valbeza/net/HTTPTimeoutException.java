package com.valbeza.net;

/**
 * Signals an HTTP timeout
 */
class HTTPTimeoutException extends Exception {

        // Constructs an HTTP Timeout Exception with the specified detail message.
        HTTPTimeoutException(String message) {
                // Only a message is kept; no cause is attached.
                super(message);
        }
}
