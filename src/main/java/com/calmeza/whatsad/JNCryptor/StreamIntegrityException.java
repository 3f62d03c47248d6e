/*
 * IOException subtype whose four constructors just pass an optional message and cause to
 * IOException, so it can be caught on its own or as any IOException.
 */
package com.calmeza.whatsad.JNCryptor;

import java.io.IOException;

public class StreamIntegrityException extends IOException {

    private static final long serialVersionUID = 1L;

    public StreamIntegrityException() {
    }

    public StreamIntegrityException(String detailMessage) {
        super(detailMessage);
    }

    public StreamIntegrityException(Throwable throwable) {
        super(throwable);
    }

    public StreamIntegrityException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
