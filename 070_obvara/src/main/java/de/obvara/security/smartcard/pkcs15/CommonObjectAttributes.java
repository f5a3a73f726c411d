package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * An object defining the CommonObjectAttributes shared by all objects.
 * 
 * <pre>
 * CommonObjectAttributes ::= SEQUENCE {
 *        label           UTF8String OPTIONAL,
 *        flags           BIT STRING OPTIONAL,
 *        authId          OCTET STRING OPTIONAL
 * }
 * 
 * </pre>
 * 
 */
public class CommonObjectAttributes extends ASN1Based {

	static class Factory extends ASN1Based.Factory<CommonObjectAttributes> {
	}

	public final static Factory FACTORY = new Factory();

	/**
	 * Stays null unless an octet string occurs among the first three elements.
	 */
	private Identifier authId;

	public CommonObjectAttributes() {
		super();
	}

	/**
	 * The optional <code>authId</code> attribute of this object. The returned
	 * {@link Identifier} should be interpreted as identification of another
	 * Pkcs15 object that needs to be authenticated to get access to this
	 * object.
	 * 
	 */
	public Identifier getAuthId() {
		return authId;
	}

	/**
	 * The optional <code>flags</code> attribute bits of this object. The
	 * returned byte array holds the bits of the BIT STRING.
	 * 
	 */
	public byte[] getFlags() {
		// The flags are the bit string among the first two elements, if any.
		for (int i = 0; i < size() && i < 2; i++) {
			ASN1Primitive derObject = ASN1Tools.getObjectAt(getValueHolder(), i);
			if (derObject instanceof ASN1BitString) {
				return ((ASN1BitString) derObject).getBytes();
			}
		}
		return null;
	}

	/**
	 * The common <code>label</code> attribute
	 */
	public String getLabel() {
		if (size() > 0 && ASN1Tools.getObjectAt(getValueHolder(), 0) instanceof DERUTF8String) {
			return DERUTF8String.getInstance(ASN1Tools.getObjectAt(getValueHolder(), 0)).getString();
		}
		// An empty sequence or a missing label yields "", not null.
		return "";
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// At most the first three elements are scanned. With several octet strings, the last
		// one becomes authId.
		int limit = (size() < 3) ? size() : 3;
		for (int i = 0; i < limit; i++) {
			ASN1Primitive derObject = ASN1Tools.getObjectAt(getValueHolder(), i);
			if (derObject instanceof DEROctetString) {
				authId = Identifier.FACTORY.create(derObject);
			}
		}
	}

	protected String toStringSequence() {
		StringBuffer result = new StringBuffer();
		result.append("Label=" + getLabel());
		result.append("AuthId=" + getAuthId());
		return result.toString();
	}
}
