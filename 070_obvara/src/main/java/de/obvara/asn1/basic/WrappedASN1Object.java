package de.obvara.asn1.basic;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERT61String;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.DERUniversalString;
import org.bouncycastle.asn1.DERVisibleString;

/**
 * Base of all wrappers around Bouncy Castle ASN.1 objects. The static create methods map a raw
 * object to its wrapper subclass. Each instance can carry an attribute map that is never part of
 * the encoding.
 */
public abstract class WrappedASN1Object implements IAttributeSupport {

	/**
	 * Factory method for {@link WrappedASN1Object}s from an asn1 byte[]
	 * stream.
	 * <p>
	 * 
	 * @param octets
	 *            The octet stream.
	 * 
	 * @return The ASN1 object or null.
	 * 
	 * @throws IOException
	 */
	public static WrappedASN1Object create(byte[] octets) throws IOException {
		// Only the first ASN.1 object in the bytes is read; any bytes after it are ignored.
		return create(new ByteArrayInputStream(octets));
	}

	/**
	 * Factory method for {@link WrappedASN1Object}s from a {@link ASN1Encodable}
	 * object.
	 * <p>
	 * 
	 * @see #create(ASN1Primitive)
	 * 
	 * @param derObject
	 *            The raw ASN1 object.
	 * 
	 * @return The wrapped ASN1 object or null.
	 */
	public static WrappedASN1Object create(ASN1Encodable derObject) {
		// A null input gives null rather than an exception, so callers must check the result.
		if (derObject == null) {
			return null;
		}
		return create(derObject.toASN1Primitive());
	}

	/**
	 * Factory method for {@link WrappedASN1Object}s from a {@link ASN1Primitive}.
	 * <p>
	 * 
	 * @param derObject
	 *            The raw ASN1 object.
	 * 
	 * @return The wrapped ASN1 object or null.
	 */
	public static WrappedASN1Object create(ASN1Primitive derObject) {
		if (derObject == null) {
			return null;
		}
		// The first matching instanceof branch wins, so order matters if a type is moved. Anything
		// not listed falls through to WrappedASN1Any.
		if (derObject instanceof ASN1TaggedObject) {
			ASN1TaggedObject object = (ASN1TaggedObject) derObject;
			WrappedASN1TaggedObject result = new WrappedASN1TaggedObject(object);
			// The tagged content is wrapped recursively, so nested tags give nested
			// WrappedASN1TaggedObject instances.
			WrappedASN1Object value = create(object.getBaseObject().toASN1Primitive());
			result.setValue(value);
			return result;
		} else if (derObject instanceof ASN1Boolean) {
			return new WrappedASN1Boolean((ASN1Boolean) derObject);
		} else if (derObject instanceof ASN1GeneralizedTime) {
			return new WrappedASN1GeneralizedTime(
					(ASN1GeneralizedTime) derObject);
		} else if (derObject instanceof ASN1UTCTime) {
			return new WrappedASN1UTCTime((ASN1UTCTime) derObject);
		} else if (derObject instanceof DERIA5String) {
			return new WrappedASN1IA5String((DERIA5String) derObject);
		} else if (derObject instanceof ASN1ObjectIdentifier) {
			return new WrappedASN1Identifier((ASN1ObjectIdentifier) derObject);
		} else if (derObject instanceof ASN1Integer) {
			return new WrappedASN1Integer((ASN1Integer) derObject);
		} else if (derObject instanceof ASN1Sequence) {
			return new WrappedASN1Sequence((ASN1Sequence) derObject);
		} else if (derObject instanceof ASN1Set) {
			return new WrappedASN1Set((ASN1Set) derObject);
		} else if (derObject instanceof ASN1Null) {
			return new WrappedASN1Null((ASN1Null) derObject);
		} else if (derObject instanceof DERBitString) {
			return new WrappedASN1BitString((DERBitString) derObject);
		} else if (derObject instanceof DERBMPString) {
			return new WrappedASN1BMPString((DERBMPString) derObject);
		} else if (derObject instanceof DEROctetString) {
			return new WrappedASN1OctetString((DEROctetString) derObject);
		} else if (derObject instanceof DERPrintableString) {
			return new WrappedASN1PrintableString((DERPrintableString) derObject);
		} else if (derObject instanceof DERT61String) {
			return new WrappedASN1T61String((DERT61String) derObject);
		} else if (derObject instanceof DERUniversalString) {
			return new WrappedASN1UniversalString((DERUniversalString) derObject);
		} else if (derObject instanceof DERUTF8String) {
			return new WrappedASN1UTF8String((DERUTF8String) derObject);
		} else if (derObject instanceof DERVisibleString) {
			return new WrappedASN1VisibleString((DERVisibleString) derObject);
		} else if (derObject instanceof ASN1Enumerated) {
			// The enumerated kind is not kept. The value is wrapped as a WrappedASN1Integer, so
			// isEnumerated-style checks cannot tell it apart.
			ASN1Enumerated derEnumerated = (ASN1Enumerated) derObject;
			return new WrappedASN1Integer(derEnumerated.getValue());
		}
		// Every type not matched above ends up here, so create never returns null for a non-null
		// input.
		return new WrappedASN1Any(derObject);
	}

	/**
	 * Factory method for {@link WrappedASN1Object}s from an asn1
	 * {@link InputStream}.
	 * <p>
	 * 
	 * @param inDER
	 *            The data source
	 * 
	 * @return The {@link WrappedASN1Object}
	 * 
	 * @throws IOException
	 */
	public static WrappedASN1Object create(InputStream inDER) throws IOException {
		// The ASN1InputStream is not closed, so inDER stays open and owned by the caller. At end
		// of stream readObject returns null, and so does create.
		ASN1InputStream ai = new ASN1InputStream(inDER);
		ASN1Primitive derObject = ai.readObject();
		return create(derObject);
	}

	/**
	 * Factory method for a tagged {@link WrappedASN1Object}.
	 * <p>
	 * 
	 * @param object
	 *            The object to wrap
	 * @param tagNo
	 *            The tag number
	 * @param explicit
	 *            The tag status
	 * 
	 * @return a tagged {@link WrappedASN1Object}
	 */
	public static WrappedASN1TaggedObject tag(WrappedASN1Object object,
			int tagNo, boolean explicit) {
		// A null object gives null, not a tag wrapper around nothing.
		if (object == null) {
			return null;
		}
		WrappedASN1TaggedObject result = new WrappedASN1TaggedObject(tagNo,
				explicit);
		result.setValue(object);
		return result;
	}

	/**
	 * Return the wrapped object of a {@link WrappedASN1TaggedObject}.
	 * <p>
	 * Return null if object is null. Return the wrapped object if
	 * {@link WrappedASN1Object} parameter is instance of
	 * {@link WrappedASN1TaggedObject}. Return the object itself in any other
	 * case.
	 * 
	 * @param object
	 * @return The untagged {@link WrappedASN1Object}
	 */
	public static WrappedASN1Object untag(WrappedASN1Object object) {
		if (object == null) {
			return null;
		}
		// Only one tag level is removed. A value tagged twice returns the inner tagged object.
		if (!object.isTagged()) {
			return object;
		}
		return ((WrappedASN1TaggedObject) object).getValue();
	}

	/**
	 * Stays null until the first setAttribute call, and lookups handle that case.
	 */
	private AttributeMap attributes;

	/**
	 * Create a (deep) copy of the receiver.
	 * <p>
	 * 
	 * @return a copied object
	 * 
	 * @throws IOException
	 */
	public WrappedASN1Object copy() throws IOException {
		// The copy is made by encoding to DER and parsing the bytes again. Attributes are
		// therefore not copied, and the result's wrapper type follows the create mapping.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		derEncodeOn(out);
		out.close();
		ASN1InputStream in = new ASN1InputStream(out.toByteArray());
		return WrappedASN1Object.create(in.readObject());
	}
	
	/**
	 * Return the der encoding of the receiver.
	 * <p>
	 * 
	 * @return A byte[] representation.
	 */
	public byte[] derEncoded() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		derEncodeOn(out);
		return out.toByteArray();
	}

	/**
	 * Return the {@link ASN1Encodable} representation of the receiver.
	 * <p>
	 * 
	 * @return The {@link ASN1Encodable}
	 */
	public abstract ASN1Encodable derEncodeObject();

	/**
	 * Write the der encoding of the receiver to out.
	 * <p>
	 * 
	 * @param out
	 *            The target stream.
	 */
	public void derEncodeOn(OutputStream out) throws IOException {
		// The flush pushes the written bytes into out; out itself is left open for the caller.
		ASN1OutputStream dos = ASN1OutputStream.create(out);
		dos.writeObject(derEncodeObject());
		dos.flush();
	}

	public final Object getAttribute(Object name) {
		if (attributes == null) {
			return null;
		}
		return attributes.get(name);
	}

	public boolean isBitString() {
		return false;
	}

	public boolean isBMPString() {
		return false;
	}

	public boolean isBoolean() {
		return false;
	}

	public boolean isIA5String() {
		return false;
	}

	public boolean isIdentifier() {
		return false;
	}

	public boolean isInteger() {
		return false;
	}

	public boolean isOctetString() {
		return false;
	}

	/**
	 * Return true if this wrapper is responsible for simple types.
	 */
	public boolean isPrimitive() {
		return false;
	}

	public boolean isPrintableString() {
		return false;
	}

	public boolean isSequence() {
		return false;
	}

	public boolean isSet() {
		return false;
	}

	public boolean isT61String() {
		return false;
	}

	public boolean isTagged() {
		return false;
	}

	public boolean isUniversalString() {
		return false;
	}

	public boolean isUTF8String() {
		return false;
	}

	public boolean isVisibleString() {
		return false;
	}

	public final Object removeAttribute(Object name) {
		if (attributes == null)
			return null;
		return attributes.remove(name);
	}

	public final Object setAttribute(Object name, Object value) {
		if (attributes == null) {
			// The map is created lazily on the first write, so objects without attributes carry no
			// map.
			attributes = new AttributeMap();
		}
		return attributes.put(name, value);
	}

	/**
	 * Return the String representation.
	 * <p>
	 * 
	 * @return The String representation
	 */
	public abstract String stringValue();

}
