package de.obvara.asn1.model;

/**
 * An ASN.1 value of any type (ANY / open type), kept as it is.
 */
public class ASN1Any extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<ASN1Any> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ScalarHolder();
		}
	}

	public static final Factory FACTORY = new Factory();

	public ASN1Any() {
		super();
	}
}
