package com.dalriria.soundboard.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * utility class to perform useful stream operations
 */
public class StreamUtilities {

    private StreamUtilities() {
    }

    /**
     * this method read input stream and copies it into given output stream
     *
     * @param in  - input stream to read from
     * @param out - output stream to write to
     * @throws IOException if fails to read or write stream
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        // Stops on a read of 0 as well as on end of stream (-1). Neither stream is closed here;
        // the caller owns both.
        while (((length = in.read(buffer)) > 0)) {
            out.write(buffer, 0, length);
            // Each chunk of up to 1024 bytes is flushed as soon as it is written.
            out.flush();
        }
    }

}
