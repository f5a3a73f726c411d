package de.obvara.security.validation;

/**
 * Rating how completely the revocation data needed for long term validation (AdES-LT) is
 * embedded: valid when all is embedded, unknown when data is missing, invalid when it had to be
 * fetched from outside.
 */
public interface IVSAdESLTV extends IValidationState {

}
