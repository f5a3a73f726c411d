/*
 * Builds the validation object for a timestamp given directly as IVSTimestamp. Its report comes
 * from the timestamp's first signature entry, used unchanged. No report (null) is returned when
 * the signature container is null or empty.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;

import org.etsi.uri._019102.v1_2.SignatureValidationReportType;

public class VOTimestampBuilder extends CommonTimestampBuilder {

	private final IVSTimestamp state;

	public VOTimestampBuilder(ValidationReportBuilderContext context,
			IVSTimestamp state) {
		super(context);
		this.state = state;
	}

	@Override
	protected SignatureValidationReportType createValidationReport()
			throws BuilderException {
		IVSSignatureContainer signatureContainerState = getTimestampState()
				.getSignatureState();
		IVSSignatureEntry signatureEntryState = retrieveFirstSignatureEntry(signatureContainerState);
		if (signatureEntryState == null) {
			return null;
		}

		return buildReport(signatureEntryState);
	}

	@Override
	IVSTimestamp getTimestampState() {
		return state;
	}

}
