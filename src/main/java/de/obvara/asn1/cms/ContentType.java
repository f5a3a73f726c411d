package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * CMS ContentType: an OBJECT IDENTIFIER.
 */
public class ContentType extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<ContentType> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ScalarHolder();
		}
	}

	public static final Factory FACTORY = new Factory();

	public ContentType() {
		super();
	}

	public boolean equalsId(ASN1ObjectIdentifier id) {
		return id != null && id.getId().equals(getIdentifier());
	}

	/**
	 * The dotted OID.
	 */
	public String getIdentifier() {
		return getValueHolder().toDERObjectIdentifier().getId();
	}

	public void setIdentifier(String id) {
		getValueHolder().setValue(new ASN1ObjectIdentifier(id));
	}

	@Override
	public String toString() {
		return getIdentifier();
	}
}
