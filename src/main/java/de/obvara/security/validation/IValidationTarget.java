package de.obvara.security.validation;

/**
 * The object a validation state refers to (a certificate, a signature entry, a timestamp, an OCSP
 * response, ...).
 */
public interface IValidationTarget {

	/**
	 * @return the validated object itself, may be null.
	 */
	public Object getImpl();

}
