/*
 * Holds CRLs, OCSP responses and certificates in three lists. The lists are copied once in the
 * constructor and never changed, so every getter streams the same content.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IExtendedValidationData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

/**
 * Fixed lists of CRLs, OCSP responses and certificates as {@link IExtendedValidationData}. A null
 * list or array counts as empty.
 */
public class ExtendedValidationData implements IExtendedValidationData {

	private final List<IX509CRL> crls;

	private final List<IOCSPResponse> ocspResponses;

	private final List<IX509PublicKeyCertificate> certificates;

	public ExtendedValidationData(Collection<? extends IX509CRL> crls,
			Collection<? extends IOCSPResponse> ocspResponses,
			Collection<? extends IX509PublicKeyCertificate> certificates) {
		// Copying means later changes to the caller's collection do not show here; null entries
		// inside a collection are kept.
		this.crls = crls == null ? new ArrayList<>() : new ArrayList<>(crls);
		this.ocspResponses = ocspResponses == null ? new ArrayList<>() : new ArrayList<>(ocspResponses);
		this.certificates = certificates == null ? new ArrayList<>() : new ArrayList<>(certificates);
	}

	public ExtendedValidationData(IX509CRL[] crls, IOCSPResponse[] ocspResponses,
			IX509PublicKeyCertificate[] certificates) {
		// The arrays are wrapped as lists and then copied by the collection constructor, so
		// changing an array afterwards has no effect.
		this(crls == null ? null : Arrays.asList(crls),
				ocspResponses == null ? null : Arrays.asList(ocspResponses),
				certificates == null ? null : Arrays.asList(certificates));
	}

	@Override
	public Stream<IX509PublicKeyCertificate> getCertificates() {
		// Unlike CompositeValidationData, this stream does not filter out null entries.
		return certificates.stream();
	}

	@Override
	public Stream<IX509CRL> getCRLs() {
		return crls.stream();
	}

	@Override
	public Stream<IOCSPResponse> getOCSPResponses() {
		return ocspResponses.stream();
	}

}
