/*
 * Wraps the CertRefReq enumerated value; the factory backs every instance with a scalar holder.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * ETSI signature policy (TR 102 272) CertRefReq: ENUMERATED { signerOnly (1), fullPath (2) }.
 */
public class CertRefReq extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CertRefReq> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			// A scalar holder suits an ENUMERATED without elements; adding or setting children on
			// it throws.
			return new ASN1ScalarHolder();
		}
	}

	public static final Factory FACTORY = new Factory();

	public CertRefReq() {
		super();
	}
}
