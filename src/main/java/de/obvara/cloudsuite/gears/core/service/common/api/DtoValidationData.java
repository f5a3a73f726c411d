/*
 * Collects DER-encoded OCSP responses, CRLs and certificates as three lists of transport
 * documents. Each item is wrapped in a byte-array locator and named by its kind and position. The
 * add methods create their list on first use, so a kind never added stays null in its getter.
 */
package de.obvara.cloudsuite.gears.core.service.common.api;

import de.obvara.tools.locator.ByteArrayLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * Validation data (OCSP responses, CRLs, certificates) exchanged with a client, each item a
 * transport document with its DER encoding.
 */
public class DtoValidationData {

	private List<TransportDocument> ocsp;

	private List<TransportDocument> crl;

	private List<TransportDocument> certificates;

	/**
	 * The same name labels both the locator and the document; for example, the third CRL added
	 * gets index 2 and is named "crl-2".
	 */
	protected static TransportDocument create(String kind, int index, byte[] encoded) {
		String name = kind + "-" + index;
		return TransportDocument.builder().content(new ByteArrayLocator(encoded, name)).name(name).build();
	}

	public void addCertificate(byte[] encoded) {
		if (certificates == null) {
			certificates = new ArrayList<>();
		}
		// The index is the list size before adding, so names count from 0 in insertion order.
		// After setCertificates with a list of two items, the next certificate added is named
		// "certificate-2".
		certificates.add(create("certificate", certificates.size(), encoded));
	}

	public void addCrl(byte[] encoded) {
		if (crl == null) {
			crl = new ArrayList<>();
		}
		crl.add(create("crl", crl.size(), encoded));
	}

	public void addOcspResponse(byte[] encoded) {
		if (ocsp == null) {
			ocsp = new ArrayList<>();
		}
		ocsp.add(create("ocsp", ocsp.size(), encoded));
	}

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
