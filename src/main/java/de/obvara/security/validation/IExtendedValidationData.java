package de.obvara.security.validation;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;

import java.util.stream.Stream;

/**
 * Validation data (certificates, CRLs, OCSP responses) that comes with a signature or a document,
 * e.g. a PDF document security store.
 */
public interface IExtendedValidationData {

	public Stream<IX509PublicKeyCertificate> getCertificates();

	public Stream<IX509CRL> getCRLs();

	public Stream<IOCSPResponse> getOCSPResponses();

}
