/*
 * Validation result for a timestamp token, tying together the state of the signature container
 * that signs the token, the state of its digest check and its qualification. The token is the impl
 * object of a DefaultValidationTarget. The digest and signature states are created on first access
 * if not set, and only the setters hand a state to increaseState.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;

/**
 * Verification state base node for a timestamp.
 */
public class VSTimestamp extends ValidationState implements IVSTimestamp {

	private IVSSignatureContainer signatureState;

	private IVSDigest digestState;

	private IVSQualification qualificationState;

	public VSTimestamp(ITimestampToken timestamp) {
		super(new DefaultValidationTarget(timestamp));
	}

	public VSTimestamp(ITimestampToken timestamp, int verificationState) {
		super(new DefaultValidationTarget(timestamp), verificationState);
	}

	public VSTimestamp(IVSTimestamp sourceState) {
		super(sourceState);
	}

	@Override
	protected void copy(IValidationState sourceState) {
		super.copy(sourceState);
		IVSTimestamp sourceTimestampState = (IVSTimestamp) sourceState;
		// References are taken over as they are, so a source whose getters create defaults on
		// demand hands over those newly created defaults.
		this.signatureState = sourceTimestampState.getSignatureState();
		this.digestState = sourceTimestampState.getDigestState();
		this.qualificationState = sourceTimestampState.getQualificationState();
	}

	@Override
	public IVSDigest getDigestState() {
		if (digestState == null) {
			digestState = new VSDigest();
		}
		return digestState;
	}

	@Override
	public IVSQualification getQualificationState() {
		return qualificationState;
	}

	@Override
	public IVSSignatureContainer getSignatureState() {
		if (signatureState == null) {
			ITimestamp timestamp = getTimestamp();
			if (timestamp != null) {
				// The container state is read from an attribute on the token's signature
				// container, and is created and attached there if missing, so repeated lookups
				// share one object.
				signatureState = VSSignatureContainer
						.getSignatureContainerState(timestamp
								.getSignatureContainer());
			}
		}
		return signatureState;
	}

	@Override
	public ITimestampToken getTimestamp() {
		return (ITimestampToken) getValidationTarget().getImpl();
	}

	public void setDigestState(IVSDigest digestState) {
		this.digestState = digestState;
		increaseState(this.digestState);
	}

	public void setQualificationState(IVSQualification qualificationState) {
		this.qualificationState = qualificationState;
		increaseState(this.qualificationState);
	}

	public void setSignatureState(IVSSignatureContainer signatureContainerState) {
		this.signatureState = signatureContainerState;
		increaseState(this.signatureState);
	}
}
