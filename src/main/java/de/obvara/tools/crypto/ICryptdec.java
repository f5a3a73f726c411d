package de.obvara.tools.crypto;

import java.io.IOException;

/**
 * Encrypts and decrypts byte data with a key it holds (a "cryptdec").
 */
public interface ICryptdec {

	public byte[] decrypt(byte[] data) throws IOException;

	public byte[] encrypt(byte[] data) throws IOException;

}
