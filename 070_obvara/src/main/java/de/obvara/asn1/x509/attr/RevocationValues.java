/*
 * Holds revocation data in a SEQUENCE whose CRL, OCSP and other entries are each kept as a tagged
 * inner SEQUENCE, found via getNextTagged with tags 0, 1 and 2. Readers convert single entries
 * into BouncyCastle CertificateList or BasicOCSPResponse objects by DER-encoding the stored
 * wrapper, and they treat a missing inner SEQUENCE as empty. addOCSP is the one writer and creates
 * the OCSP container on first use.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.x509.CertificateList;

/**
 * An attribute containing revocation information valid for timestamped
 * signatures of a certain signature
 * 
 */
public class RevocationValues extends ASN1Based {

	public static final Factory FACTORY = new Factory();

	static public class Factory extends ASN1Based.Factory<RevocationValues> {
		public Factory() {
			super(RevocationValues.class);
		}

		public RevocationValues createTyped(WrappedASN1Object asn1Object) {
			return (RevocationValues) create(asn1Object);
		}
	}

	/**
	 * Create an empty revocation values structure
	 */
	public RevocationValues() {
		this(new WrappedASN1Sequence());
	}

	/**
	 * @param asn1Object
	 * 
	 * @see ASN1Based
	 */
	public RevocationValues(WrappedASN1Sequence asn1Object) {
		super(asn1Object);
	}

	/**
	 * Copies through the wrapped object's copy method, which can throw IOException, and wraps the
	 * resulting SEQUENCE in a new instance.
	 */
	public RevocationValues copy() throws IOException {
		return new RevocationValues(
				(WrappedASN1Sequence) getWrappedObject().copy());
	}

	public CertificateList getCRL(int i) {
		WrappedASN1Sequence crlVals = getCrlVals();
		// A missing CRL container yields null here and a count of 0 from getCRLCount, so getCRLs
		// then returns an empty list.
		if (crlVals == null) {
			return null;
		}
		WrappedASN1Object crl = crlVals.get(i);
		if (crl == null) {
			return null;
		}
		// Each call DER-encodes the stored element and builds a new CertificateList from the
		// result.
		return CertificateList.getInstance(crl.derEncodeObject().toASN1Primitive());
	}

	/**
	 * @return The number of crls in the structure.
	 */
	public int getCRLCount() {
		WrappedASN1Sequence crlVals = getCrlVals();
		if (crlVals == null) {
			return 0;
		}
		return crlVals.size();
	}

	public BasicOCSPResponse getOCSP(int i) {
		WrappedASN1Sequence ocspVals = getOCSPVals();
		if (ocspVals == null) {
			return null;
		}
		WrappedASN1Object ocsp = ocspVals.get(i);
		if (ocsp == null) {
			return null;
		}
		return BasicOCSPResponse.getInstance(ocsp.derEncodeObject().toASN1Primitive());
	}

	public int getOCSPCount() {
		WrappedASN1Sequence ocspVals = getOCSPVals();
		if (ocspVals == null) {
			return 0;
		}
		return ocspVals.size();
	}

	protected WrappedASN1Sequence getCrlVals() {
		return (WrappedASN1Sequence) asn1Sequence().getNextTagged(0, 0);
	}

	protected WrappedASN1Sequence getOCSPVals() {
		return (WrappedASN1Sequence) asn1Sequence().getNextTagged(0, 1);
	}

	protected WrappedASN1Sequence getOtherRevVals() {
		return (WrappedASN1Sequence) asn1Sequence().getNextTagged(0, 2);
	}

	/**
	 * Retrieve all crls.
	 * 
	 * @return List
	 */
	public List getCRLs() {
		if (getCRLCount() == 0) {
			return Collections.emptyList();
		}
		List list = new ArrayList(getCRLCount());
		// getCRLCount is evaluated again on each pass, which looks up the tagged container every
		// time.
		for (int i = 0; i < getCRLCount(); i++) {
			list.add(getCRL(i));
		}
		return list;
	}

	/**
	 * Retrieve all OCSPs.
	 * 
	 * @return List
	 */
	public List getOCSPs() {
		if (getOCSPCount() == 0) {
			return Collections.emptyList();
		}
		List list = new ArrayList(getOCSPCount());
		for (int i = 0; i < getOCSPCount(); i++) {
			list.add(getOCSP(i));
		}
		return list;
	}

	/**
	 * Add an OCSP to the structure
	 * 
	 * @param ocsp
	 */
	public void addOCSP(WrappedASN1Object ocsp) {
		WrappedASN1Sequence ocspVals = getOCSPVals();
		if (ocspVals == null) {
			// With no OCSP container yet, a new empty SEQUENCE is placed into the outer sequence
			// through set(1, ocspVals, 1, true) before the value is appended to it.
			ocspVals = new WrappedASN1Sequence();
			asn1Sequence().set(1, ocspVals, 1, true);
		}
		ocspVals.add(ocsp);
	}
}
