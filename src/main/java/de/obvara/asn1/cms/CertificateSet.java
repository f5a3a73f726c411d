package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SetHolder;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.Certificate;

import java.util.List;

/**
 * CMS CertificateSet: SET OF CertificateChoices { certificate, extendedCertificate [0],
 * v1AttrCert [1], v2AttrCert [2], other [3] }.
 */
public class CertificateSet extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CertificateSet> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1SetHolder();
		}
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * True if an element is tagged with tagNo.
	 */
	static boolean isTypePresent(ASN1ValueHolder holder, int tagNo) {
		for (ASN1ValueHolder child : holder) {
			if (child != null && child.isTagged() && ((ASN1TaggedHolder) child).getTagNo() == tagNo) {
				return true;
			}
		}
		return false;
	}

	public CertificateSet() {
		super();
	}

	public void add(Certificate certificate) {
		getValueHolder().addChild(certificate);
	}

	public void addAll(List<Certificate> certificates) {
		for (Certificate certificate : certificates) {
			add(certificate);
		}
	}

	public boolean isTypeAttributeCertificateV1Present() {
		return isTypePresent(getValueHolder(), 1);
	}

	public boolean isTypeAttributeCertificateV2Present() {
		return isTypePresent(getValueHolder(), 2);
	}

	public boolean isTypeOtherPresent() {
		return isTypePresent(getValueHolder(), 3);
	}
}
