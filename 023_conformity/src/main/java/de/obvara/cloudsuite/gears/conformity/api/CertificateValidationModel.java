/*
 * Adapts an extended-report certificate validation element for scripts, reading and writing its
 * validation status and SSCD flag directly on the wrapped element.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.evr.v1_2.CertificateValidationType;
import de.obvara.evr.v1_2.ObjectFactory;
import de.obvara.evr.v1_2.RevocationValidationType;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

public class CertificateValidationModel
		extends CommonDetailValidationModel<CertificateValidationType> {

	protected static final ObjectFactory EVR11OF = new ObjectFactory();

	private RevocationValidationModel revocationValidation;

	protected CertificateValidationModel(CertificateValidationType impl) {
		super(impl);
	}

	/**
	 * Creates the revocation model lazily on the first call and caches it. If the element has no
	 * revocation validation, an empty one is created and attached, so this getter changes the
	 * underlying report. The method is synchronized so that concurrent first calls share one
	 * model.
	 */
	public synchronized RevocationValidationModel getRevocationValidation() {
		if (revocationValidation == null) {
			RevocationValidationType impl = getImpl().getRevocationValidation();
			if (impl == null) {
				impl = EVR11OF.createRevocationValidationType();
				getImpl().setRevocationValidation(impl);
			}
			revocationValidation = new RevocationValidationModel(impl);
		}
		return revocationValidation;
	}

	@Override
	protected ValidationStatusType getValidationStatus() {
		return getImpl().getValidationStatus();
	}

	public Boolean isStoredOnSSCD() {
		return getImpl().isStoredOnSSCD();
	}

	@Override
	protected void setValidationStatus(ValidationStatusType validationStatus) {
		getImpl().setValidationStatus(validationStatus);
	}

}
