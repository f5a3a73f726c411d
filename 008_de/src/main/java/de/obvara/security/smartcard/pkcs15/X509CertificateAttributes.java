/*
 * Wraps X.509 certificate attributes. The object value at child 0 is decoded once at creation, and
 * the subject at child 1 is handed back as its raw value holder.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1TaggedObject;

public class X509CertificateAttributes extends ASN1Based {

	static class Factory extends ASN1Based.Factory<X509CertificateAttributes> {
	}

	final static public Factory FACTORY = new Factory();

	private ObjectValue value;

	public Object getSubject() {
		ASN1ValueHolder child = getValueHolder().getChild(1);
		if ((Object) child instanceof ASN1TaggedObject) {
			// subject is not implicit
			return null;
		}
		return child;
	}

	public ObjectValue getValue() {
		return value;
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// This runs after the superclass setup so the holder is present; getValue returns null
		// until then.
		this.value = ObjectValue.FACTORY.create(getValueHolder().getChild(0));
	}

}
