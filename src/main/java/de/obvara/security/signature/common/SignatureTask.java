package de.obvara.security.signature.common;

/**
 * One signature of a batch: the data to be signed, its display name, the result and the
 * conversation that delivers the result.
 * <p>
 * This is the newer name of {@link de.obvara.security.app.signature.SignatureTask}.
 */
public class SignatureTask extends de.obvara.security.app.signature.SignatureTask {
}
