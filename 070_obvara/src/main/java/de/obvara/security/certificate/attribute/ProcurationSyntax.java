package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1PrintableString;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.x509.attr.IssuerSerial;

/**
 * ASN.1 based procuration structure.
 */
public class ProcurationSyntax extends ASN1BasedObject {

	/**
	 * Wraps ASN.1 objects as ProcurationSyntax. createTyped casts whatever the base factory
	 * returns.
	 */
	static public class Factory extends ASN1BasedObject.Factory {

		public Factory() {
			super(ProcurationSyntax.class);
		}

		public ProcurationSyntax createTyped(WrappedASN1Object object) {
			return (ProcurationSyntax) create(object);
		}
	}

	static public final Factory FACTORY = new Factory();

	public ProcurationSyntax(WrappedASN1Sequence impl) {
		super(impl);
	}

	/**
	 * attribute of type country
	 * 
	 * @return the country as a printable string or null
	 */
	public String getCountry() {
		// Fields are found by tag: 1 is country, 2 is typeOfSubstitution, 3 is the sign item. A
		// found country is cast to a printable string, so any other string type throws
		// ClassCastException.
		WrappedASN1Object t = asn1Sequence().getNextTagged(0, 1);
		if (t == null) {
			return null;
		}
		return ((WrappedASN1PrintableString) t).getString();
	}

	/**
	 * attribute of type generalName
	 * 
	 * @return {@link GeneralName}
	 */
	public GeneralName getSigningForGeneralName() {
		// The sign item must be present. If nothing comes back for tag 3, t.isTagged() throws a
		// NullPointerException in all four sign-item accessors.
		WrappedASN1Object t = asn1Sequence().getNextTagged(0, 3);
		if (testSigningForIsIssuerSerial(t)) {
			return null;
		}
		return GeneralName.FACTORY.createTyped(t);
	}

	/**
	 * attribute of type issuerSerial
	 * 
	 * @return {@link IssuerSerial}
	 */
	public IssuerSerial getSigningForIssuerSerial() {
		WrappedASN1Object t = asn1Sequence().getNextTagged(0, 3);
		if (testSigningForIsIssuerSerial(t)) {
			return IssuerSerial.FACTORY.createTyped(t);
		}
		return null;
	}

	/**
	 * attribute of type typeOfSubstitution
	 * 
	 * @return the string of the {@link DirectoryString} or null
	 */
	public String getTypeOfSubstitution() {
		WrappedASN1Object t = asn1Sequence().getNextTagged(0, 2);
		if (t == null) {
			return null;
		}
		return DirectoryString.FACTORY.createTyped(t).getString();
	}

	/**
	 * @return true if sign item is a general name
	 */
	public boolean isSigningForGeneralName() {
		WrappedASN1Object t = asn1Sequence().getNextTagged(0, 3);
		if (testSigningForIsIssuerSerial(t)) {
			return false;
		}
		return true;
	}

	/**
	 * @return true if sign item is a issuer serial
	 */
	public boolean isSigningForIssuerSerial() {
		WrappedASN1Object t = asn1Sequence().getNextTagged(0, 3);
		return testSigningForIsIssuerSerial(t);
	}

	// an untagged sign item is an issuer serial, a tagged one a general name
	private boolean testSigningForIsIssuerSerial(WrappedASN1Object t) {
		if (t.isTagged()) {
			return false;
		}
		return true;
	}

}
