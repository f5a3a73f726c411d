/*
 * Holds revocation and certificate data as lists of raw byte arrays, for OCSP responses, CRLs and
 * certificates, set and read through plain accessors.
 */
package de.obvara.security.device.ais.etsi.app.signature;

import java.util.List;

public class ValidationInfo {

	private List<byte[]> ocsp;

	private List<byte[]> crl;

	private List<byte[]> certificates;

	public List<byte[]> getOcsp() {
		return ocsp;
	}

	public void setOcsp(List<byte[]> ocsp) {
		this.ocsp = ocsp;
	}

	public List<byte[]> getCrl() {
		return crl;
	}

	public void setCrl(List<byte[]> crl) {
		this.crl = crl;
	}

	public List<byte[]> getCertificates() {
		return certificates;
	}

	public void setCertificates(List<byte[]> certificates) {
		this.certificates = certificates;
	}
}
