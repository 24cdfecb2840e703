package com.valbeza.util;

/**
 * An operation that can be told to stop at its next check.
 */
public interface Cancelable {
    /**
     * true asks the operation to stop; isCanceled reports the flag.
     */
    public void setCancel(boolean canceled);
    public boolean isCanceled();
}
