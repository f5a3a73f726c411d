/*
 * Status object for a report that has no status. isUndefined answers true and every indication and
 * sub-indication test answers false, so nothing treats it as passed, failed or indeterminate.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.security.report.etsi.StatusSubIndication;

public class UndefinedValidationStatusModel
		implements IValidationStatusModel {

	@Override
	public boolean hasSubIndication(StatusSubIndication... statusSub) {
		return false;
	}

	@Override
	public boolean hasSubIndication(String... uri) {
		return false;
	}

	@Override
	public boolean isFailed() {
		return false;
	}

	@Override
	public boolean isIndeterminate() {
		return false;
	}

	@Override
	public boolean isSubIndication(StatusSubIndication... statusSub) {
		return false;
	}

	@Override
	public boolean isSubIndication(String... uri) {
		return false;
	}

	@Override
	public boolean isUndefined() {
		return true;
	}

	@Override
	public boolean isValid() {
		return false;
	}

}
