package de.obvara.security.validation;

/**
 * State of a timestamp entry of a signature container (e.g. a PDF document timestamp).
 */
public interface IVSTimestampEntry extends IVSSignatureContainerEntry {

	public IVSTimestamp getTimestampState();

}
