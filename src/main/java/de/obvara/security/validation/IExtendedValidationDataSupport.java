package de.obvara.security.validation;

/**
 * An object (e.g. a signature container entry) that carries {@link IExtendedValidationData}.
 */
public interface IExtendedValidationDataSupport {

	public IExtendedValidationData getExtendedValidationData();

}
