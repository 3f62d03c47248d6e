package com.calmeza.whatsad;

import java.io.InputStream;
import java.io.OutputStream;

public class Util {
    /**
     * Copies 1024 bytes at a time until read returns -1; both streams stay open for the caller.
     * A read or write error is thrown to the caller as a RuntimeException.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        try {
            final int buffer_size = 1024;
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
