package de.obvara.security.report.etsi.view;

import de.obvara.evr.v1_2.OtherValidationType;
import de.obvara.evr.v1_2.SignatureValidationProcessDetailType;

import java.util.Optional;
import java.util.stream.Stream;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

/**
 * A view of the validation process details of a signature (extended report): the statuses of the
 * integrity, certificate, revocation, timestamp and other validations and the AdES level.
 */
public class ProcessDetailView {

	private final SignatureValidationProcessDetailType detail;

	public ProcessDetailView(SignatureValidationProcessDetailType detail) {
		this.detail = detail;
	}

	public Optional<ValidationStatusType> getCertificateRevocationValidationStatus() {
		return Optional.ofNullable(detail.getCertificateValidation())
				.map(c -> c.getRevocationValidation()).map(r -> r.getValidationStatus());
	}

	public Optional<ValidationStatusType> getCertificateValidationStatus() {
		return Optional.ofNullable(detail.getCertificateValidation()).map(c -> c.getValidationStatus());
	}

	public SignatureValidationProcessDetailType getImpl() {
		return detail;
	}

	public Optional<ValidationStatusType> getIntegrityValidationStatus() {
		return Optional.ofNullable(detail.getIntegrityValidation()).map(i -> i.getValidationStatus());
	}

	/**
	 * The status of the other validation of type.
	 */
	public Optional<ValidationStatusType> getOtherValidationStatus(String type) {
		return detail.getOtherValidation().stream().filter(o -> type != null && type.equals(o.getType()))
				.map(OtherValidationType::getValidationStatus).findFirst();
	}

	public Optional<ValidationStatusType> getTimestampValidationStatus() {
		return Optional.ofNullable(detail.getTimestampValidation()).map(t -> t.getValidationStatus());
	}

	/**
	 * True for the AdES levels with embedded validation data (LT, LTA), false for the others,
	 * empty without a level.
	 */
	public Optional<Boolean> isLtvEnabled() {
		String level = detail.getAdESLevel();
		if (level == null) {
			return Optional.empty();
		}
		return Optional.of(level.endsWith("LT") || level.endsWith("LTA")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Optional<Boolean> isStoredOnSSCD() {
		return Optional.ofNullable(detail.getCertificateValidation()).map(c -> c.isStoredOnSSCD());
	}

	public Stream<String> listOtherValidationTypes() {
		return detail.getOtherValidation().stream().map(OtherValidationType::getType);
	}

}
