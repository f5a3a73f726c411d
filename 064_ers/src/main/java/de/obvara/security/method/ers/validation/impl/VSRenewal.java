/*
 * Base renewal state with no validation target, holding a validity end date and a renewal date,
 * each null until set.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.method.ers.validation.IVSRenewal;
import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.validation.IValidationTarget;

import java.util.Date;

/**
 * Abstract superclass for renewal validation states.
 * 
 */
public abstract class VSRenewal extends CommonValidationState implements IVSRenewal {

	private Date validityEndDate;

	private Date renewalDate;

	public VSRenewal() {
		// The cast selects the constructor that takes a validation target, since a bare null could
		// also match the constructor that takes another state.
		super((IValidationTarget) null);
	}
	
	public VSRenewal(int state) {
		super(null, state);
	}

	public Date getRenewalDate() {
		return renewalDate;
	}

	public Date getValidityEndDate() {
		return validityEndDate;
	}

	public void setRenewalDate(Date renewalDate) {
		this.renewalDate = renewalDate;
	}

	public void setValidityEndDate(Date validityEndDate) {
		this.validityEndDate = validityEndDate;
	}
}
