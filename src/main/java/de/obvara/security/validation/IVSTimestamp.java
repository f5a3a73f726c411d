package de.obvara.security.validation;

import de.obvara.security.timestamp.ITimestampToken;

/**
 * State of a timestamp token: the digest of the stamped data, the signature of the token and its
 * qualification.
 */
public interface IVSTimestamp extends IValidationState {

	public IVSDigest getDigestState();

	public IVSQualification getQualificationState();

	public IVSSignatureContainer getSignatureState();

	public ITimestampToken getTimestamp();

}
