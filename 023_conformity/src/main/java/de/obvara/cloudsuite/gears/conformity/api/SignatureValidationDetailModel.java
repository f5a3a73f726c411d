/*
 * Wraps a signature validation process detail and hands out sub-models for its integrity,
 * certificate and timestamp validations, its trust services and its typed other validations. Each
 * of these accessors builds its sub-model once, caches it, and returns that same instance on later
 * calls. The integrity, certificate, timestamp and other-validation accessors add an empty element
 * to the wrapped detail when it has none, so calling them changes the detail. The lazy accessors
 * are synchronized, so concurrent first calls share one instance.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.evr.v1_2.CertificateValidationType;
import de.obvara.evr.v1_2.IntegrityValidationType;
import de.obvara.evr.v1_2.ObjectFactory;
import de.obvara.evr.v1_2.OtherValidationType;
import de.obvara.evr.v1_2.SignatureValidationProcessDetailType;
import de.obvara.evr.v1_2.TimestampValidationType;
import de.obvara.evr.v1_2.TrustServiceType;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A domain model for the details of a single signature validation
 * 
 */
public class SignatureValidationDetailModel {
	/**
	 * Factory for the empty elements that the lazy accessors attach.
	 */
	protected static final ObjectFactory EVR11OF = new ObjectFactory();

	private SignatureValidationProcessDetailType impl;

	private IntegrityValidationModel integrityValidation;
	private CertificateValidationModel certificateValidation;
	private TimestampValidationModel timestampValidation;
	/**
	 * Cache keyed by type string. Each entry wraps the element that was found or added for that
	 * type.
	 */
	private Map<String, OtherValidationModel> otherValidations = new HashMap<>();

	private List<TrustServiceModel> trustServices;

	public SignatureValidationDetailModel(
			SignatureValidationProcessDetailType baseReport) {
		impl = baseReport;
	}

	public String getAdesLevel() {
		return getImpl().getAdESLevel();
	}

	public synchronized CertificateValidationModel getCertificateValidation() {
		if (certificateValidation == null) {
			CertificateValidationType impl = getImpl()
					.getCertificateValidation();
			if (impl == null) {
				impl = EVR11OF.createCertificateValidationType();
				getImpl().setCertificateValidation(impl);
			}
			certificateValidation = new CertificateValidationModel(impl);
		}
		return certificateValidation;
	}

	public SignatureValidationProcessDetailType getImpl() {
		return impl;
	}

	public synchronized IntegrityValidationModel getIntegrityValidation() {
		if (integrityValidation == null) {
			IntegrityValidationType impl = getImpl().getIntegrityValidation();
			if (impl == null) {
				impl = EVR11OF.createIntegrityValidationType();
				getImpl().setIntegrityValidation(impl);
			}
			integrityValidation = new IntegrityValidationModel(impl);
		}
		return integrityValidation;
	}

	public synchronized TimestampValidationModel getTimestampValidation() {
		if (timestampValidation == null) {
			TimestampValidationType impl = getImpl().getTimestampValidation();
			if (impl == null) {
				impl = EVR11OF.createTimestampValidationType();
				getImpl().setTimestampValidation(impl);
			}
			timestampValidation = new TimestampValidationModel(impl);
		}
		return timestampValidation;
	}

	public synchronized List<TrustServiceModel> getTrustServices() {
		if (trustServices == null) {
			List<TrustServiceType> impl = getImpl().getTrustService();
			if (impl == null) {
				trustServices = Collections.emptyList();
			} else {
				// Built once as an unmodifiable list. Trust services added to the wrapped detail
				// after the first call do not appear in it.
				trustServices = impl.stream().map(ts -> new TrustServiceModel(ts))
						.toList();
			}
		}
		return trustServices;
	}

	public synchronized OtherValidationModel otherValidation(String type) {
		OtherValidationModel otherValidationModel = otherValidations.get(type);
		if (otherValidationModel == null) {
			// Takes the first element whose type equals the argument. On a cache miss, a null type
			// throws NullPointerException at this point.
			OtherValidationType impl = getImpl().getOtherValidation().stream()
					.filter(o -> type.equals(o.getType())).findFirst().orElse(null);
			if (impl == null) {
				impl = EVR11OF.createOtherValidationType();
				impl.setType(type);
				// Added to the wrapped detail, so the new element becomes part of it next to any
				// existing other validations.
				getImpl().getOtherValidation().add(impl);
			}
			otherValidationModel = new OtherValidationModel(impl);
			otherValidations.put(type, otherValidationModel);
		}
		return otherValidationModel;
	}
}
