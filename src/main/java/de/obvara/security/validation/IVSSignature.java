package de.obvara.security.validation;

import java.util.List;

/**
 * State of a signature as a whole: the mathematical signature and the digests it covers.
 */
public interface IVSSignature extends IValidationState {

	/**
	 * The states of the digests checked for this signature (e.g. signed attributes and content).
	 */
	public List<IVSDigest> getDigestStates();

	/**
	 * State of the mathematical signature.
	 */
	public IVSMathematicalSignature getSignatureState();

}
