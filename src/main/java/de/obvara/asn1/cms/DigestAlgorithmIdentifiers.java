package de.obvara.asn1.cms;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SetHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * CMS DigestAlgorithmIdentifiers: SET OF AlgorithmIdentifier.
 */
public class DigestAlgorithmIdentifiers extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<DigestAlgorithmIdentifiers> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1SetHolder();
		}
	}

	public static final Factory FACTORY = new Factory();

	public DigestAlgorithmIdentifiers() {
		super();
	}

	public void add(AlgorithmIdentifier algorithmIdentifier) {
		getValueHolder().addChild(algorithmIdentifier);
	}
}
