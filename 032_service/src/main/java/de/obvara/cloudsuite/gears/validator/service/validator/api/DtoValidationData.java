/*
 * Mutable holder for three lists of TransportDocument: OCSP, CRL and certificates. It is used in
 * both RequestValidatorCreate and ResultValidator. Setters store the given list reference as is,
 * and getters return that same reference or null.
 */
package de.obvara.cloudsuite.gears.validator.service.validator.api;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.jaxrs.ServiceParam;

import java.util.List;

@ServiceParam
public class DtoValidationData {
	private List<TransportDocument> ocsp;

	private List<TransportDocument> crl;

	private List<TransportDocument> certificates;

	public List<TransportDocument> getCertificates() {
		return certificates;
	}

	public List<TransportDocument> getCrl() {
		return crl;
	}

	public List<TransportDocument> getOcsp() {
		return ocsp;
	}

	public void setCertificates(List<TransportDocument> certificates) {
		this.certificates = certificates;
	}

	public void setCrl(List<TransportDocument> crl) {
		this.crl = crl;
	}

	public void setOcsp(List<TransportDocument> ocsp) {
		this.ocsp = ocsp;
	}

}
