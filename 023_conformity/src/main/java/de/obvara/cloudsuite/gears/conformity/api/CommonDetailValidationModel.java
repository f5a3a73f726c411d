/*
 * Base for script-facing models of validation detail elements. Subclasses decide how the status is
 * read from and written to the wrapped element, and this class builds new ETSI status objects for
 * passed, failed and indeterminate outcomes. Each outcome call replaces the whole status instead
 * of adding to it.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.security.report.etsi.StatusMainIndication;

import java.util.Optional;

import org.etsi.uri._019102.v1_2.ObjectFactory;
import org.etsi.uri._019102.v1_2.ValidationStatusType;

public abstract class CommonDetailValidationModel<T> {

	protected static final ObjectFactory VR12OF = new ObjectFactory();

	private T impl;

	protected CommonDetailValidationModel(T impl) {
		this.impl = impl;
	}

	public void failed(String statusSubIndicationUri) {
		setValidationStatus(
				toValidationStatus(StatusMainIndication.FAILED,
						Optional.ofNullable(statusSubIndicationUri)));
	}

	public T getImpl() {
		return impl;
	}

	/**
	 * A missing status is reported as an undefined status model instead of null, and a new model
	 * is created on every call.
	 */
	public IValidationStatusModel getStatus() {
		if (getValidationStatus() == null) {
			return new UndefinedValidationStatusModel();
		}
		return new ValidationStatusModel(getValidationStatus());
	}

	protected abstract ValidationStatusType getValidationStatus();

	public void indeterminate(String statusSubIndicationUri) {
		setValidationStatus(
				toValidationStatus(StatusMainIndication.INDETERMINATE,
						Optional.ofNullable(statusSubIndicationUri)));
	}

	public void passed() {
		setValidationStatus(
				toValidationStatus(StatusMainIndication.PASSED,
						Optional.empty()));
	}

	public void passed(String statusSubIndicationUri) {
		setValidationStatus(
				toValidationStatus(StatusMainIndication.PASSED,
						Optional.ofNullable(statusSubIndicationUri)));
	}

	protected abstract void setValidationStatus(
			ValidationStatusType validationStatus);

	protected ValidationStatusType toValidationStatus(
			final StatusMainIndication statusMainIndication,
			final Optional<String> statusSubIndicationUri) {
		return toValidationStatus(statusMainIndication.getUri(), statusSubIndicationUri);
	}

	/**
	 * The main indication is stored as given. The sub-indication, if present, becomes the only
	 * entry in a fresh sub-indication list; for example, failed(null) yields a FAILED status with
	 * no sub-indication.
	 */
	protected ValidationStatusType toValidationStatus(
			final String statusMainIndicationUri,
			final Optional<String> statusSubIndicationUri) {
		final ValidationStatusType validationStatus = VR12OF
				.createValidationStatusType();
		validationStatus.setMainIndication(statusMainIndicationUri);
		statusSubIndicationUri.ifPresent(sub -> validationStatus.getSubIndication().add(sub));
		return validationStatus;
	}

}
