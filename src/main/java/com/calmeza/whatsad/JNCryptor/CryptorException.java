/*
 * Wraps any failure and takes the cause's message as its own, so getMessage shows the underlying
 * reason.
 */
package com.calmeza.whatsad.JNCryptor;

/**
 * Thrown when data can't be encrypted or decrypted, e.g. a wrong password or damaged data.
 */
public class CryptorException extends Exception {

    private static final long serialVersionUID = 1L;

    public CryptorException(Throwable throwable) {
        super(throwable.getMessage(), throwable);
    }
}
