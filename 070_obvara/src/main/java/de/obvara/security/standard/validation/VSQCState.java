package de.obvara.security.standard.validation;

import de.obvara.security.validation.IQCInfo;
import de.obvara.security.validation.IVSQCState;
import de.obvara.security.validation.IValidationTarget;

public class VSQCState extends VSQualification implements IVSQCState {

	private IQCInfo qcInfo;

	public VSQCState() {
		// The cast selects the IValidationTarget constructor of VSQualification, so this state has
		// no validation target.
		super((IValidationTarget) null);
	}

	/**
	 * Init without a validation target, with the given severity
	 * 
	 */
	public VSQCState(int severity) {
		super(null, severity);
	}

	@Override
	public IQCInfo getQcInfo() {
		return qcInfo;
	}

	/**
	 * @param qcInfo
	 *            The qcInfo to set.
	 */
	public void setQcInfo(IQCInfo qcInfo) {
		this.qcInfo = qcInfo;
	}

}
