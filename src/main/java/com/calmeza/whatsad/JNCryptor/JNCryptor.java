package com.calmeza.whatsad.JNCryptor;

import javax.crypto.SecretKey;

/**
 * A protocol to define what a JNCryptor can and cannot do.
 */
public interface JNCryptor {

	/**
	 * Reports the version number of this cryptor.
	 */
	int getVersionNumber();

	PasswordKey getPasswordKey(char[] password) throws CryptorException;

	/**
	 * The cipher key and the HMAC key are passed as two separate parameters.
	 */
	byte[] encryptData(byte[] plaintext, SecretKey encryptionKey, SecretKey hmacKey)	throws CryptorException;

	byte[] encryptData(byte[] plaintext, char[] password) throws CryptorException;

	/**
	 * Encrypts data with a password, using the given salts and IV.
	 * 
	 * @param plaintext
	 *            The data to encrypt.
	 * @param password
	 *            The user's password.
	 * @param encryptionSalt
	 *            The salt for the encryption key.
	 * @param hmacSalt
	 *            The salt for the HMAC.
	 * @param iv
	 *            The IV.
	 * @return The ciphertext.
	 * @throws CryptorException
	 *             If the data cannot be encrypted.
	 */
	byte[] encryptData(byte[] plaintext, char[] password,
			byte[] encryptionSalt, byte[] hmacSalt, byte[] iv)
			throws CryptorException;

	/**
	 * Same operation as the password overloads, but takes two PasswordKey values, one for
	 * encryption and one for the HMAC.
	 */
	byte[] encryptData(byte[] plaintext, PasswordKey encryptionKey,
			PasswordKey hmacKey) throws CryptorException;

	byte[] decryptData(byte[] ciphertext, SecretKey encryptionKey,
			SecretKey hmacKey) throws CryptorException;

	byte[] decryptData(byte[] ciphertext, char[] password)
			throws CryptorException;

	/**
	 * Derives a SecretKey from the password and the given salt.
	 */
	SecretKey keyForPassword(char[] password, byte[] salt)
			throws CryptorException;

	int getPBKDFIterations();

	/**
	 * Sets the PBKDF iteration count, which getPBKDFIterations reports.
	 */
	void setPBKDFIterations(int pbkdfIterations);
}
