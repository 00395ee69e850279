package com.fenbetix.core.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A wrapper of the BufferReader, to allow reading line of bytes instead of line of chars.
 *
 */
public class LineReader extends BufferedReader {
    /**
     * Creates a new instance.
     * @param reader  specifies the Reader from which to read.
     */
    public LineReader(Reader reader) {
        super(reader);
    }

    /**
     * Read up to len bytes. The bytes are read until a '\n' is
     * encountered in the input stream; '\r' characters are skipped.
     * <b>Note:</b> The ending delimiter '\n' is not stored.
     *
     * @param buf a byte array in which to store the data.
     * @param off the offset from which to start storing the data.
     * @param len the maximum number of bytes allowed to be read.
     * @return int the actual number of bytes read, or -1 if the end of stream
     * is reached before any byte is read.
     */
    public int readLine(byte[] buf, int off, int len) throws IOException {
        // k is the next write position and k - off is the count so far. The loop stops after len
        // bytes even without a newline, and the rest of that line comes back on the next call.
        int k = off;

        // when the shared state is set, line delimiters are stored as data
        boolean bool = TransportData.state != 0;

        while (k - off < len) {

            int i = read();

            // end of stream
            if (i == -1) {
               // An empty line returns 0, which differs from -1 at end of stream. A last line with
               // no newline is returned as it is.
               if (k == off) return -1;
               else return k - off;
            }
            if (!bool) {
                // A "\r\n" ending behaves like "\n". A '\r' anywhere in the line is dropped.
                if (i == '\r') continue;
                // end of line
                if (i == '\n') return k - off;
            }

            // read() returns a decoded char, and the cast keeps only its low 8 bits, so characters
            // above 255 are truncated.
            buf[k++] = (byte)i;
        }
        return k - off;
    }
}
