/*
 * Gives the app its own JNCryptor API on top of the jncryptor library's AES256JNCryptor. Every
 * call is handed on to one library instance held in a field. The library's CryptorException is
 * rethrown as this package's CryptorException, and this package's PasswordKey is unwrapped to the
 * library key it carries. The only state is that library instance, so an iteration count set on it
 * applies to every later password-based call through this object.
 */
package com.calmeza.whatsad.JNCryptor;

import javax.crypto.SecretKey;

/**
 * The backend's AES-256 data format (version 3, PBKDF2 keys, HMAC-SHA256), handed on to the
 * jncryptor library.
 */
public class AES256JNCryptor implements JNCryptor {

    /**
     * One library instance per wrapper; it carries the PBKDF2 iteration count that the get and set
     * methods below read and change.
     */
    private final org.cryptonode.jncryptor.AES256JNCryptor cryptor = new org.cryptonode.jncryptor.AES256JNCryptor();

    @Override
    public int getVersionNumber() {
        return cryptor.getVersionNumber();
    }

    @Override
    public PasswordKey getPasswordKey(char[] password) throws CryptorException {
        // Every method keeps to the same pattern: the library exception becomes the app's
        // CryptorException, so callers never handle jncryptor's types, and the message and cause
        // come along through that exception's constructor.
        try {
            return new PasswordKey(cryptor.getPasswordKey(password));
        } catch (org.cryptonode.jncryptor.CryptorException e) {
            throw new CryptorException(e);
        }
    }

    @Override
    public byte[] encryptData(byte[] plaintext, SecretKey encryptionKey, SecretKey hmacKey) throws CryptorException {
        try {
            return cryptor.encryptData(plaintext, encryptionKey, hmacKey);
        } catch (org.cryptonode.jncryptor.CryptorException e) {
            throw new CryptorException(e);
        }
    }

    @Override
    public byte[] encryptData(byte[] plaintext, char[] password) throws CryptorException {
        try {
            return cryptor.encryptData(plaintext, password);
        } catch (org.cryptonode.jncryptor.CryptorException e) {
            throw new CryptorException(e);
        }
    }

    @Override
    public byte[] encryptData(byte[] plaintext, char[] password, byte[] encryptionSalt, byte[] hmacSalt, byte[] iv)
            throws CryptorException {
        try {
            return cryptor.encryptData(plaintext, password, encryptionSalt, hmacSalt, iv);
        } catch (org.cryptonode.jncryptor.CryptorException e) {
            throw new CryptorException(e);
        }
    }

    @Override
    public byte[] encryptData(byte[] plaintext, PasswordKey encryptionKey, PasswordKey hmacKey) throws CryptorException {
        try {
            // Reads the package-private key field, so only a PasswordKey made by getPasswordKey in
            // this package can be passed here.
            return cryptor.encryptData(plaintext, encryptionKey.key, hmacKey.key);
        } catch (org.cryptonode.jncryptor.CryptorException e) {
            throw new CryptorException(e);
        }
    }

    @Override
    public byte[] decryptData(byte[] ciphertext, SecretKey encryptionKey, SecretKey hmacKey) throws CryptorException {
        try {
            return cryptor.decryptData(ciphertext, encryptionKey, hmacKey);
        } catch (org.cryptonode.jncryptor.CryptorException e) {
            throw new CryptorException(e);
        }
    }

    @Override
    public byte[] decryptData(byte[] ciphertext, char[] password) throws CryptorException {
        try {
            return cryptor.decryptData(ciphertext, password);
        } catch (org.cryptonode.jncryptor.CryptorException e) {
            throw new CryptorException(e);
        }
    }

    @Override
    public SecretKey keyForPassword(char[] password, byte[] salt) throws CryptorException {
        try {
            // Goes to the library with the iteration count currently set on this instance, so the
            // same password and salt give the same key only under the same count.
            return cryptor.keyForPassword(password, salt);
        } catch (org.cryptonode.jncryptor.CryptorException e) {
            throw new CryptorException(e);
        }
    }

    @Override
    public int getPBKDFIterations() {
        return cryptor.getPBKDFIterations();
    }

    @Override
    public void setPBKDFIterations(int pbkdfIterations) {
        // Changes only this wrapper's library instance and affects the password-based calls made
        // after it.
        cryptor.setPBKDFIterations(pbkdfIterations);
    }
}
