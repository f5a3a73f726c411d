package de.obvara.security.signature.common;

/**
 * The results of a batch of signature operations, in the order of the requests.
 * <p>
 * This is the newer name of {@link de.obvara.security.app.signature.ISignatureDataList}.
 */
public interface ISignatureDataList extends de.obvara.security.app.signature.ISignatureDataList {
}
