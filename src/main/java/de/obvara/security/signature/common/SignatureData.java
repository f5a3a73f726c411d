package de.obvara.security.signature.common;

/**
 * A plain {@link ISignatureData}: the encoded signature only.
 */
public class SignatureData extends de.obvara.security.app.signature.SignatureData implements ISignatureData {

	public static ISignatureData create(byte[] encodedSignature) {
		return new SignatureData(encodedSignature);
	}

	protected SignatureData(byte[] encodedSignature) {
		super(encodedSignature);
	}
}
