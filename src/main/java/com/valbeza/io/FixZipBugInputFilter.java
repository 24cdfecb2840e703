package com.valbeza.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input filter that never reads past the bytes reported as available,
 * and reports the end of the stream once none are left.
 */
public class FixZipBugInputFilter extends FilterInputStream {

  @Override
  public int read() throws IOException {
    int byteread = -1;
    // This returns -1 whenever available() is 0, even if the wrapped stream has not reached its
    // end.
    if (available() > 0) {
      byteread = super.read();
    }
    return byteread;
  }

  @Override
  public int read(byte[] buf, int off, int len) throws IOException {
    int offset = off;
    int length = len;
    int bytesread = 0;
    int b;
    while (length > 0 && available() > 0) {
      // Each chunk is capped at the smaller of available() and the space left in buf.
      b = available();
      if (b > length) {
        b = length;
      }
      b = super.read(buf, offset, b);
      // A wrapped stream may report bytes available and still be at its end
      if (b < 0) {
        return bytesread > 0 ? bytesread : -1;
      }
      bytesread += b;
      length -= b;
      offset += b;
    }

    // If nothing was read and nothing is available,
    // then read() returns -1, indicating the end of the stream.
    if (bytesread <= 0 && available() <= 0) {
      // A zero-length request also returns -1 when nothing is available.
      bytesread = -1;
    }
    return bytesread;
  }

  public FixZipBugInputFilter(InputStream in) {
    super(in);
  }

}
