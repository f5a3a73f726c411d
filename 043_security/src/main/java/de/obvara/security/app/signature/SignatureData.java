/*
 * Holds encoded signature bytes. The same array is stored and returned, so changes to it are seen
 * by every holder.
 */
package de.obvara.security.app.signature;

public class SignatureData implements ISignatureData {

	private final byte[] encodedSignature;

	public static ISignatureData create(byte[] encodedSignature) {
		return new SignatureData(encodedSignature);
	}

	protected SignatureData(byte[] encodedSignature) {
		this.encodedSignature = encodedSignature;
	}

	public byte[] getEncodedSignature() {
		return encodedSignature;
	}

}
