/*
 * Immutable result of AdESSignerTools.getSignatureOptions. It combines whether to add a timestamp,
 * whether a timestamp creator was configured, and the validation data settings.
 */
package de.obvara.security.method.common.signature;

import de.obvara.security.signature.ValidationDataOptions;

public class SignatureOptions {

	/**
	 * Pairs both flags set to false with ValidationDataOptions.NONE.
	 */
	public static final SignatureOptions NONE = new SignatureOptions(
			false,
			false,
			ValidationDataOptions.NONE);

	private final boolean addTimestamp;

	/**
	 * Kept apart from addTimestamp because the conformance level can require a timestamp even when
	 * no creator is configured.
	 */
	private final boolean hasTimestampCreator;

	private final ValidationDataOptions validationDataOptions;

	public SignatureOptions(
			boolean addTimestamp,
			boolean hasTimestampCreator,
			ValidationDataOptions validationDataOptions) {
		super();
		this.addTimestamp = addTimestamp;
		this.hasTimestampCreator = hasTimestampCreator;
		this.validationDataOptions = validationDataOptions;
	}

	public ValidationDataOptions getValidationDataOptions() {
		return validationDataOptions;
	}

	public boolean isAddTimestamp() {
		return addTimestamp;
	}

	public boolean hasTimestampCreator() {
		return hasTimestampCreator;
	}

}
