/*
 * A produced signature, available as encoded bytes.
 */
package de.obvara.security.app.signature;

public interface ISignatureData {
	public byte[] getEncodedSignature();
}
