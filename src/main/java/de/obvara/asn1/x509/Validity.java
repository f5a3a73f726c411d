package de.obvara.asn1.x509;

import de.obvara.asn1.model.ASN1Based;

/**
 * X.509 Validity: SEQUENCE { notBefore Time, notAfter Time }.
 */
public class Validity extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<Validity> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public Validity() {
		super();
	}

	public Time getNotAfterTime() {
		return Time.FACTORY.create(getValueHolder().getChild(1));
	}

	public Time getNotBeforeTime() {
		return Time.FACTORY.create(getValueHolder().getChild(0));
	}

	public void setNotAfterTime(Time time) {
		getValueHolder().setChild(1, time);
	}

	public void setNotBeforeTime(Time time) {
		getValueHolder().setChild(0, time);
	}
}
