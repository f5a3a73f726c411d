/*
 * Reads the validation report of one timestamp through a report view and exposes its signer
 * certificate, its status, its trust services and whether it counts as qualified. It never writes
 * to the view; trust services are mapped once on first request and cached.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.evr.v1_2.TrustServiceType;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.report.etsi.view.ResolvedValidationObject;
import de.obvara.security.report.etsi.view.SignatureValidationReportView;

import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The model for a single timestamp validation report.
 */
public class TimestampModel {
	private static final Logger Log = LoggerFactory.getLogger(TimestampModel.class);

	private final SignatureValidationReportView impl;

	private List<TrustServiceModel> trustServices;

	public TimestampModel(SignatureValidationReportView impl) {
		this.impl = impl;
	}

	protected SignatureValidationReportView getImpl() {
		return impl;
	}

	public CertificateModel getSigner() throws CertificateException {
		// When the view has no signer certificate, null is passed in as the certificate. The
		// pseudonym flag comes from the view.
		return new CertificateModel((IX509Certificate) getView().getSignerCertificate()
				.map(ResolvedValidationObject::getResolved).orElse(null),
				getView().usesPseudonym());
	}

	public IValidationStatusModel getStatus() {
		Optional<IValidationStatusModel> model = getImpl().getStatus()
				.map(s -> new ValidationStatusModel(s));
		if (model.isPresent()) {
			return model.get();
		}
		// A missing status becomes an undefined status object, so callers can test it without
		// checking for null.
		return new UndefinedValidationStatusModel();
	}

	public synchronized List<TrustServiceModel> getTrustServices() {
		if (trustServices == null) {
			List<TrustServiceType> impl = getImpl().getDetail()
					.map(d -> d.getTrustService()).orElse(null);
			if (impl == null) {
				trustServices = Collections.emptyList();
			} else {
				trustServices = impl.stream().map(ts -> new TrustServiceModel(ts))
						.toList();
			}
		}
		return trustServices;
	}

	protected SignatureValidationReportView getView() {
		return impl;
	}

	/**
	 * Requires a valid result plus either the qualified or the regulated flag. For example, valid,
	 * regulated and not qualified gives true; an invalid result gives false.
	 */
	public boolean isQualified() {
		if (!getImpl().isValid()) {
			return false;
		}
		if (!getImpl().isQualified() && !getImpl().isRegulated()) {
			return false;
		}
		return true;
	}

}
