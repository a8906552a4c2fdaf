/*
 * Writes a fixed string to a stream on its own thread, then closes the stream so the reader sees
 * end of input.
 */
package com.jalretra.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Feed input to the process.
 */
public class InputFeeder implements Runnable {
    private final String data;
    private final OutputStream stream;

    public InputFeeder(final OutputStream stream, final String data) {
        this.stream = stream;
        this.data = data;
    }
    /** {@inheritDoc} */
    public void run() {
        try {
            // getBytes encodes with the platform default charset, and any IOException is ignored.
            stream.write(data.getBytes());
            stream.close();
        }catch (IOException ioe){
        }
    }
}
