package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SetHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * CMS RevocationInfoChoices: SET OF { crl CertificateList, other [1] OtherRevocationInfoFormat }.
 */
public class RevocationInfoChoices extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<RevocationInfoChoices> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1SetHolder();
		}
	}

	public static final Factory FACTORY = new Factory();

	public RevocationInfoChoices() {
		super();
	}

	public boolean isTypeOtherPresent() {
		return CertificateSet.isTypePresent(getValueHolder(), 1);
	}
}
