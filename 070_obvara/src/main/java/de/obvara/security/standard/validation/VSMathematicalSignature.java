/*
 * Holds the outcome of checking a signature value: the raw signature bytes, the algorithm names
 * and the algorithm specs, with no validation target. The static factories differ only in the
 * severity they pass to the constructor: 3 for createInvalid, 2 for createUnknown and 0 for
 * createValid. Each factory adds one message. merge combines another state into this one and, when
 * the other state is a mathematical signature state, takes over all its signature details.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.validation.IVSMathematicalSignature;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.message.Message;

public class VSMathematicalSignature extends ValidationState implements
		IVSMathematicalSignature {
	public static VSMathematicalSignature createInvalid(
			IValidationMessage message) {
		VSMathematicalSignature mathSigState = new VSMathematicalSignature(
				3);
		mathSigState.addMessage(message);
		return mathSigState;
	}

	public static VSMathematicalSignature createInvalid(Message message) {
		VSMathematicalSignature mathSigState = new VSMathematicalSignature(
				3);
		mathSigState.addMessage(ValidationMessage.createError(message));
		return mathSigState;
	}

	public static VSMathematicalSignature createInvalid(String text) {
		VSMathematicalSignature mathSigState = new VSMathematicalSignature(
				3);
		mathSigState.addMessage(ValidationMessage.createError(text));
		return mathSigState;
	}

	public static VSMathematicalSignature createUnknown(
			IValidationMessage message) {
		VSMathematicalSignature mathSigState = new VSMathematicalSignature(
				2);
		mathSigState.addMessage(message);
		return mathSigState;
	}

	public static VSMathematicalSignature createUnknown(Message message) {
		VSMathematicalSignature mathSigState = new VSMathematicalSignature(
				2);
		// As in the invalid variants, Message and String input is wrapped with
		// ValidationMessage.createError.
		mathSigState.addMessage(ValidationMessage.createError(message));
		return mathSigState;
	}

	public static VSMathematicalSignature createUnknown(String text) {
		VSMathematicalSignature mathSigState = new VSMathematicalSignature(
				2);
		mathSigState.addMessage(ValidationMessage.createError(text));
		return mathSigState;
	}

	/**
	 * The only valid factory takes a ready IValidationMessage; there is no Message or String
	 * variant.
	 */
	public static VSMathematicalSignature createValid(IValidationMessage message) {
		VSMathematicalSignature mathSigState = new VSMathematicalSignature(
				0);
		mathSigState.addMessage(message);
		return mathSigState;
	}

	/**
	 * The array reference passed to setSignature is kept and returned by getSignature as it is, so
	 * later changes the caller makes to the array show through.
	 */
	private byte[] signature;

	/**
	 * The string names and the AlgorithmSpec fields are set independently; nothing here keeps them
	 * consistent.
	 */
	private String encryptionAlgorithm;

	private String digestAlgorithm;

	private AlgorithmSpec<SignatureAlgorithm> signatureAlgorithmSpec;

	private AlgorithmSpec<DigestAlgorithm> hashAlgorithmSpec;

	public VSMathematicalSignature() {
		// The cast selects the superclass constructor that takes only an IValidationTarget, so no
		// severity is passed.
		super((IValidationTarget) null);
	}

	/**
	 * Init without a validation target, with the given severity.
	 */
	public VSMathematicalSignature(int severity) {
		super(null, severity);
	}

	@Override
	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	@Override
	public String getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	@Override
	public AlgorithmSpec<DigestAlgorithm> getHashAlgorithmSpec() {
		return hashAlgorithmSpec;
	}

	@Override
	public AlgorithmSpec<SignatureAlgorithm> getSignatureAlgorithmSpec() {
		return signatureAlgorithmSpec;
	}

	@Override
	public byte[] getSignature() {
		return signature;
	}

	@Override
	public void merge(IValidationState validationState) {
		// The superclass merge runs for any state; the field copy below runs only for mathematical
		// signature states.
		super.merge(validationState);
		if (!(validationState instanceof IVSMathematicalSignature)) {
			return;
		}
		IVSMathematicalSignature _validationState = (IVSMathematicalSignature) validationState;
		// Every field is overwritten, including with null. For example, merging a state that has
		// no digest algorithm clears this state's digest algorithm.
		setEncryptionAlgorithm(_validationState.getEncryptionAlgorithm());
		setDigestAlgorithm(_validationState.getDigestAlgorithm());
		setSignature(_validationState.getSignature());
		setSignatureAlgorithmSpec(_validationState.getSignatureAlgorithmSpec());
		setHashAlgorithmSpec(_validationState.getHashAlgorithmSpec());
	}

	/**
	 * @param digestAlgorithm
	 *            The digestAlgorithm to set.
	 */
	public void setDigestAlgorithm(String digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	/**
	 * @param encryptionAlgorithm
	 *            The encryptionAlgorithm to set.
	 */
	public void setHashAlgorithmSpec(AlgorithmSpec<DigestAlgorithm> hashAlgorithmSpec) {
		this.hashAlgorithmSpec = hashAlgorithmSpec;
	}

	public void setSignatureAlgorithmSpec(AlgorithmSpec<SignatureAlgorithm> signatureAlgorithmSpec) {
		this.signatureAlgorithmSpec = signatureAlgorithmSpec;
	}

	public void setEncryptionAlgorithm(String encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	/**
	 * @param signature
	 *            The signature to set.
	 */
	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

}
