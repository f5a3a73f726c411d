/*
 * Base for validation results: stores a fixed type string, a main status and an ordered list of
 * sub-statuses. The status either comes directly as a StatusMain or is derived from a
 * ValidationStatusType, from which both the main status and the sub-status list are built. Readers
 * see StatusMain.NA or StatusSub.NA in place of missing values.
 */
package de.obvara.cloudsuite.gears.report.model.impl;

import de.obvara.cloudsuite.gears.report.model.api.StatusMain;
import de.obvara.cloudsuite.gears.report.model.api.StatusSub;
import de.obvara.cloudsuite.gears.report.model.api.ValidationInfo;

import java.util.ArrayList;
import java.util.List;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

public abstract class ValidationInfoImpl implements ValidationInfo {

	private final String type;

	private StatusMain statusMain;

	/**
	 * Starts empty for the StatusMain constructor; the ValidationStatusType constructor replaces
	 * it with the list from StatusSub.create.
	 */
	private List<StatusSub> statusSubList = new ArrayList<>();

	protected ValidationInfoImpl(String type, StatusMain statusMain) {
		super();
		this.type = type;
		this.statusMain = statusMain;
	}

	protected ValidationInfoImpl(String type, ValidationStatusType validationStatus) {
		super();
		this.type = type;
		initStatus(validationStatus);
	}

	public void addStatusSub(StatusSub sub) {
		statusSubList.add(sub);
	}

	@Override
	public StatusMain getStatusMain() {
		return statusMain == null ? StatusMain.NA : statusMain;
	}

	@Override
	public StatusSub getStatusSub() {
		// Only the first sub-status is returned; further ones are reachable through
		// getStatusSubList, which hands out the stored list itself.
		return statusSubList.isEmpty() ? StatusSub.NA : statusSubList.get(0);
	}

	@Override
	public List<StatusSub> getStatusSubList() {
		return statusSubList;
	}

	@Override
	public final String getType() {
		return type;
	}

	public boolean hasStatusSub(StatusSub value) {
		for (StatusSub statusSub : statusSubList) {
			if (statusSub.equals(value)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasStatusSub(String uri) {
		for (StatusSub statusSub : statusSubList) {
			if (statusSub.getUri().equals(uri)) {
				return true;
			}
		}
		return false;
	}

	private void initStatus(ValidationStatusType validationStatus) {
		statusMain = StatusMain.create(validationStatus);
		statusSubList = StatusSub.create(validationStatus);
	}

	@Override
	public boolean isNA() {
		return getStatusMain().isNA();
	}

	@Override
	public String toString() {
		return getStatusMain().getName();
	}
}
