package de.obvara.security.signature.common;

/**
 * The data handed to a signer: the digest to be signed.
 * <p>
 * This is the newer name of {@link de.obvara.security.app.signature.IToBeSignedData}.
 */
public interface IToBeSignedData extends de.obvara.security.app.signature.IToBeSignedData {
}
