/*
 * Holds certificates as the direct children of its value holder. add appends a certificate, get
 * and getAll rewrap the children through the certificate factory, and copy rebuilds an instance
 * from a basic copy.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.x509.Certificate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * the certificate-values attribute
 */
public class CertificateValues extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<CertificateValues> {
		//
	}

	static public final Factory FACTORY = new Factory();

	public CertificateValues() {
		//
	}

	public void add(Certificate certificate) {
		getValueHolder().addChild(certificate);
	}

	public CertificateValues copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	public Certificate get(int index) {
		return Certificate.FACTORY.create(getValueHolder().getChild(index));
	}

	public List getAll() {
		// With no children this returns the immutable shared empty list, so callers cannot add to
		// that result.
		if (size() == 0) {
			return Collections.EMPTY_LIST;
		}
		List result = new ArrayList(size());
		for (int i = 0; i < size(); i++) {
			result.add(get(i));
		}
		return result;
	}

	public int size() {
		return getValueHolder().size();
	}
}
