package com.calmeza.whatsad.JNCryptor;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class StreamUtils {

    /**
     * Reads from the stream until the buffer is full or the stream ends.
     *
     * @return the number of bytes read
     */
    static int readUpTo(InputStream inputStream, byte[] buffer)
            throws IOException {
        int totalBytesRead = 0;
        int bytesRead = 0;

        while (totalBytesRead < buffer.length) {
            // A single read may return fewer bytes than asked for, so keep reading at the advanced
            // offset until the buffer is full.
            bytesRead = inputStream.read(buffer, totalBytesRead, buffer.length
                    - totalBytesRead);

            // -1 means the stream has ended. The short count is returned rather than treated as an
            // error.
            if (bytesRead == -1) {
                // End of InputStream
                break;
            }

            totalBytesRead += bytesRead;
        }
        // An empty buffer skips the loop and returns 0.
        return totalBytesRead;
    }

    /**
     * Fills the whole buffer or throws. For example, a 16-byte buffer with 10 bytes left fails
     * with "Expected 16 bytes but read 10 bytes."
     */
    static void readExactly(InputStream inputStream, byte[] bytes)
            throws IOException {
        int bytesRead = readUpTo(inputStream, bytes);

        if (bytesRead != bytes.length) {
            throw new EOFException(String.format(
                    "Expected %d bytes but read %d bytes.", bytes.length,
                    bytesRead));
        }
    }
}
