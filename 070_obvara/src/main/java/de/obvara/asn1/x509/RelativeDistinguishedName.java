package de.obvara.asn1.x509;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Set;

/**
 * Representation of CN=Test, OU=Test etc.
 * 
 * <pre>
 *    RelativeDistinguishedName  ::=  SET OF AttributeTypeAndValue
 * 
 *    AttributeTypeAndValue  ::=  SEQUENCE {
 *         type         OBJECT IDENTIFIER,
 *         value        ANY }
 * </pre>
 * 
 * <blockquote> There may be more than one AttributeTypeAndValue in a
 * RelativeDistinguishedName. </blockquote>
 */
public class RelativeDistinguishedName extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<RelativeDistinguishedName> {
		public Factory() {
			super(RelativeDistinguishedName.class);
		}

		public RelativeDistinguishedName createTyped(WrappedASN1Object object) {
			return (RelativeDistinguishedName) create(object);
		}
	}

	static public final RelativeDistinguishedName.Factory FACTORY = new RelativeDistinguishedName.Factory();

	/**
	 * Takes a SET, matching SET OF AttributeTypeAndValue. Several type/value pairs together form
	 * one multi-valued component.
	 */
	public RelativeDistinguishedName(WrappedASN1Set wrappedObject) {
		super(wrappedObject);
	}

}
