package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * CMS content of a type that has no own class, kept as it is.
 */
public class UnknownContent extends CMSContent {

	public static class Factory extends CMSContent.Factory<UnknownContent> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ScalarHolder();
		}
	}

	public static final Factory FACTORY = new Factory();

	public UnknownContent() {
		super();
	}
}
