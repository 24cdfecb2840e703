package com.valbeza.JExpress;

/**
 * Constants shared by the JExpress programs; the updater uses none of them.
 */
public interface JExpressConstants {
}
