/*
 * Wraps one JCA MessageDigest and labels each result with the algorithm name. Data fed through
 * update or digestUpdate builds up in that one digest until digest or digestFinal finishes it.
 * MessageDigest.digest then resets its state, so the next feed starts fresh.
 */
package de.obvara.tools.digest;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * An {@link IDigester} on a JCA {@link MessageDigest}.
 */
class Digester implements IDigester {

	private final String algorithmName;

	private final MessageDigest messageDigest;

	Digester(String algorithmName, MessageDigest messageDigest) {
		this.algorithmName = algorithmName;
		this.messageDigest = messageDigest;
	}

	@Override
	public IDigest digest() {
		return new Digest(algorithmName, messageDigest.digest());
	}

	@Override
	public IDigest digest(byte[] data) {
		// Drops any data fed before, so the result covers only data.
		messageDigest.reset();
		return new Digest(algorithmName, messageDigest.digest(data));
	}

	@Override
	public IDigest digestFinal() {
		return digest();
	}

	@Override
	public void digestUpdate(InputStream in) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		// read returns -1 only at end of stream; a short read feeds just count bytes.
		while ((count = in.read(buffer)) != -1) {
			messageDigest.update(buffer, 0, count);
		}
	}

	@Override
	public String getAlgorithmName() {
		return algorithmName;
	}

	@Override
	public void update(byte[] data, int offset, int length) {
		messageDigest.update(data, offset, length);
	}
}
