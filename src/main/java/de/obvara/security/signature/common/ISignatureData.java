package de.obvara.security.signature.common;

/**
 * The result of a signature operation: the encoded signature (a raw signature value or a complete
 * signature container, depending on the signer).
 * <p>
 * This is the newer name of {@link de.obvara.security.app.signature.ISignatureData}; it extends it so
 * both generations of signers and builders can exchange results.
 */
public interface ISignatureData extends de.obvara.security.app.signature.ISignatureData {
}
