/*
 * Signature container state that also gives the state of its timestamp.
 */
package de.obvara.security.validation;

public interface IVSTimestampContainer extends IVSSignatureContainer {

    public IVSTimestamp getTimestampState();

}
