/*
 * Wraps a jncryptor key in a package-private field and constructor, so only this package can
 * create or read one.
 */
package com.calmeza.whatsad.JNCryptor;

/**
 * A key derived from a password together with the salt used to derive it.
 */
public class PasswordKey {

    final org.cryptonode.jncryptor.PasswordKey key;

    PasswordKey(org.cryptonode.jncryptor.PasswordKey key) {
        this.key = key;
    }
}
