package de.obvara.security.method.ers.validation;

import de.obvara.security.validation.IValidationState;

import java.util.Date;

/**
 * State of a renewal check of an evidence record: whether the renewal happened before the
 * validity end of the renewed element (algorithm or key).
 */
public interface IVSRenewal extends IValidationState {

	public Date getRenewalDate();

	public Date getValidityEndDate();

}
