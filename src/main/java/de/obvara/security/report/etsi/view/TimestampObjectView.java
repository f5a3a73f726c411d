package de.obvara.security.report.etsi.view;

import java.time.Instant;
import java.util.Optional;

import org.etsi.uri._019102.v1_2.ValidationObjectType;

/**
 * A view of a timestamp validation object: the time it proves and its validation report.
 */
public class TimestampObjectView {

	private final ValidationObjectType timestampObject;

	public TimestampObjectView(ValidationObjectType timestampObject) {
		this.timestampObject = timestampObject;
	}

	public Optional<SignatureValidationReportView> getSignatureValidationReport() {
		return Optional.ofNullable(timestampObject.getValidationReport()).map(SignatureValidationReportView::new);
	}

	/**
	 * The time the timestamp proves (its POE provisioning time).
	 */
	public Optional<Instant> getTimestampValue() {
		if (timestampObject.getPOEProvisioning() == null) {
			return Optional.empty();
		}
		return ViewTools.toInstant(timestampObject.getPOEProvisioning().getPOETime());
	}

}
