package com.valbeza.net;

import java.net.URL;

/**
 * Abstract interface for getting file progress
 *
 */
public interface WebFileProgress {
    /**
     * Receives the progress of one URL transfer, with counts in bytes.
     */
    public void setUrl(URL url);
    public void setBytesReceived(long count);
    public void setTotalBytes(long total);
    public void setDone(boolean done);
}
