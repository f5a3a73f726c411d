package de.obvara.security.report.etsi.view;

import de.obvara.tools.digest.IDigest;

import java.util.Optional;

import org.etsi.uri._019102.v1_2.ValidationObjectType;

/**
 * A validation object of a report together with the object it represents (e.g. the decoded
 * certificate).
 *
 * @param <T>
 *            the type of the represented object
 */
public class ResolvedValidationObject<T> {

	private final ValidationObjectType validationObject;

	private final T resolved;

	public ResolvedValidationObject(ValidationObjectType validationObject, T resolved) {
		this.validationObject = validationObject;
		this.resolved = resolved;
	}

	/**
	 * The digest the validation object gives for the object, if any.
	 */
	public Optional<IDigest> getDigest() {
		if (validationObject.getValidationObject() == null) {
			return Optional.empty();
		}
		return ViewTools.toDigest(validationObject.getValidationObject().getDigestAlgAndValue());
	}

	public T getResolved() {
		return resolved;
	}

	public ValidationObjectType getValidationObject() {
		return validationObject;
	}

}
