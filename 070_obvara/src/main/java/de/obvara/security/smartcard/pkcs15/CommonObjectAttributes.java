package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.component.ComponentException;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERBitString;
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
public class CommonObjectAttributes extends ASN1SequenceBasedObject {

	static class Factory extends ASN1SequenceBasedObject.Factory {
		@SuppressWarnings("rawtypes")
		protected Factory(Class instanceClass) {
			super(instanceClass);
		}

	}

	public final static Factory FACTORY = new Factory(
			CommonObjectAttributes.Factory.class.getDeclaringClass());

	/**
	 * Stays null unless an octet string occurs among the first three elements.
	 */
	private Identifier authId;

	public CommonObjectAttributes(ASN1Object baseObject) {
		super(baseObject);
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
		// Element 1 is read by position, so flags are only found when the label is present too.
		if (size() > 1) {
			return DERBitString.getInstance(getBaseObjectAt(1)).getBytes();
		}
		return null;
	}

	/**
	 * The common <code>label</code> attribute
	 */
	public String getLabel() {
		if (size() > 0) {
			return DERUTF8String.getInstance(getBaseObjectAt(0)).getString();
		}
		// An empty sequence yields "", not null.
		return "";
	}

	@Override
	public void initializeAfterCreation() {
		super.initializeAfterCreation();
		try {
			// At most the first three elements are scanned. With several octet strings, the last
			// one becomes authId.
			int limit = (size() < 3) ? size() : 3;
			for (int i = 0; i < limit; i++) {
				ASN1Primitive derObject = getBaseObjectAt(i);
				if (derObject instanceof DEROctetString) {
					authId = Identifier.FACTORY.create(derObject);
				}
			}
		} catch (ObjectCreationException e) {
			throw new ComponentException("error initializing object", e);
		}
	}

	@Override
	protected String toStringSequence() {
		StringBuffer result = new StringBuffer();
		result.append("Label=" + getLabel());
		result.append("AuthId=" + getAuthId());
		return result.toString();
	}
}
