/*
 * Drains an input stream on its own thread into a StringBuffer until end of stream; Shell.execute
 * runs one watcher each for a process's output and error streams. getData returns what has arrived
 * so far.
 */
package com.jalretra.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class OutputWatcher implements Runnable {

  private static final int BUF_SIZE = 32*1024;

  private final StringBuffer data;
  private final BufferedInputStream stream;

  public OutputWatcher(final InputStream stream) {
    data = new StringBuffer();
    this.stream = new BufferedInputStream(stream, BUF_SIZE);
  }

  public void run() {
    int c = 0;
    byte [] buffer = new byte[BUF_SIZE];
    try {
      do {
        // read returns -1 at end of stream, which ends the loop; an IOException also ends it
        // silently.
        c = stream.read(buffer, 0, BUF_SIZE);
        if (c > 0) {
          data.append( new String(buffer, 0, c));
        }
      } while (c >= 0);
    } catch (IOException ioe) {
    }
  }

  /**
   * Get output data captured up to now.
   * @return The output data.
   */
  public String getData() {
    return data.toString();
  }
}
