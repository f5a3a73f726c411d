/*
 * Builds the ETSI report parts that describe a timestamp as a validation object: its encoded
 * bytes, its object type, a proof-of-existence time and a signature validation report. Subclasses
 * supply the timestamp through getTimestampState and decide in createValidationReport whether a
 * report exists. VOTimestampBuilder and VODocumentTimestampBuilder both look up the first
 * signature entry with retrieveFirstSignatureEntry and pass it to buildReport. buildReport runs a
 * SignatureValidationReportBuilder and then overwrites the report's main indication with the
 * timestamp's own validation status.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.security.report.etsi.StatusSubIndication;
import de.obvara.security.report.etsi.ValidationObjectType;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.etsi.uri._019102.v1_2.POEProvisioningType;
import org.etsi.uri._019102.v1_2.SignatureValidationReportType;
import org.etsi.uri._019102.v1_2.ValidationStatusType;

public abstract class CommonTimestampBuilder extends CommonValidationObjectBuilder {

	public CommonTimestampBuilder(ValidationReportBuilderContext context) {
		super(context);
	}

	/**
	 * Returns null when the container is null or has no entries; otherwise returns the first
	 * entry, which must be an IVSSignatureEntry or the cast throws ClassCastException.
	 */
	protected static IVSSignatureEntry retrieveFirstSignatureEntry(
			IVSSignatureContainer signatureContainerState) {
		if (signatureContainerState == null) {
			return null;
		}
		List<IVSSignatureContainerEntry> entryStates = signatureContainerState
				.getEntryStates();
		if (entryStates == null || entryStates.isEmpty()) {
			return null;
		}
		IVSSignatureEntry signatureEntryState = (IVSSignatureEntry) entryStates
				.get(0);
		return signatureEntryState;
	}

	protected SignatureValidationReportType buildReport(
			IVSSignatureEntry signatureEntryState) {
		// report part
		SignatureValidationReportBuilder builder = new SignatureValidationReportBuilder(
				getContext(), signatureEntryState);
		// timestamp has no isSigned/isValid values
		builder.setTotalStatus(false);
		// The report is built first so that its status can be changed afterwards; without the
		// steps below it would keep the main indication derived from the signature entry.
		SignatureValidationReportType result = delegateBuild(builder);

		// main indication is taken from the timestamp's own validation status
		ValidationStatusType overallValidationStatus = delegateBuild(
				new ValidationStatusBuilder(getContext(),
						getTimestampState(), false));
		result.getSignatureValidationStatus().setMainIndication(
				overallValidationStatus.getMainIndication());

		// An invalid message digest appends HASH_FAILURE to the sub-indications the report builder
		// already set; the main indication stays as taken from the timestamp status.
		if (getTimestampState().getDigestState().isInvalid()) {
			result.getSignatureValidationStatus().getSubIndication()
					.add(StatusSubIndication.HASH_FAILURE.getUri());

		}
		return result;
	}

	@Override
	protected POEProvisioningType createPOEProvisioning()
			throws BuilderException {
		try {
			// The POE time is the generation time in the timestamp's info; an IOException while
			// reading the token is rethrown as BuilderException, as in getEncoded.
			Date genTime = getTimestampState().getTimestamp()
					.getTimestampInfo().getGenTime();

			POEProvisioningType poeProvisioning = VR12F
					.createPOEProvisioningType();
			poeProvisioning.setPOETime(toXMLGregorianCalender(genTime));
			return poeProvisioning;
		} catch (IOException e) {
			throw new BuilderException(e);
		}
	}

	@Override
	protected SignatureValidationReportType createValidationReport()
			throws BuilderException {
		// Default with no report; both subclasses here override it.
		return null;
	}

	@Override
	protected byte[] getEncoded() throws BuilderException {
		try {
			return getTimestampState().getTimestamp().getEncoded();
		} catch (IOException e) {
			throw new BuilderException(e);
		}
	}

	@Override
	protected String getObjectType() {
		return ValidationObjectType.TIMESTAMP.getUri();
	}

	abstract IVSTimestamp getTimestampState();

}
