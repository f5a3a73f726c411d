/*
 * Static helpers around BouncyCastle ASN.1 objects: they parse BER/DER bytes or streams into
 * primitives, write objects back out as DER, test and convert primitive types, render an indented
 * text dump, and route custom encoding and decoding through registered adapters. Parsing and
 * writing meet in copy, which DER-encodes an object and reads it back. The toString methods
 * recurse through toStringMember and toStringValue, which pass a growing indent down the tree.
 */
package de.obvara.asn1.model;

import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.adapter.GenericAdapterFactory;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.string.StringTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ASN1Encoding;

/**
 * Tools to work with {@link ASN1Primitive}.
 * 
 * 
 */
public class ASN1Tools {

	/**
	 * Create a deep copy of an object encoding
	 * 
	 * @param encodable
	 * @return A deep copy of encodable
	 * @throws IOException
	 */
	static public ASN1Primitive copy(ASN1Primitive encodable) throws IOException {
		// The copy is built by a full DER write followed by a fresh parse, so the result shares no
		// objects with the input; anything that cannot be DER-encoded fails here with an
		// IOException.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeOn(out, encodable);
		out.close();
		ASN1InputStream in = new ASN1InputStream(out.toByteArray());
		return in.readObject();
	}

	/**
	 * A null array yields null. An empty array also yields null, because the ASN1InputStream read
	 * returns null when the stream holds no object.
	 */
	static public ASN1Primitive create(byte[] encoded) throws IOException {
		if (encoded == null) {
			return null;
		}
		return create(new ByteArrayInputStream(encoded));
	}

	/**
	 * Only the first object in the stream is read; any bytes after it are left unread.
	 */
	static public ASN1Primitive create(InputStream in) throws IOException {
		return new ASN1InputStream(in).readObject();
	}

	static public List<ASN1Primitive> createAll(byte[] encoded) throws IOException {
		if (encoded == null) {
			return Collections.emptyList();
		}
		return createAll(new ByteArrayInputStream(encoded));
	}

	/**
	 * Entries for which create returns null are skipped, so nulls and empty arrays leave no gap;
	 * for input {null, a, {}}, the list holds only the object decoded from a.
	 */
	static public List<ASN1Primitive> createAll(byte[][] encoded) throws IOException {
		List<ASN1Primitive> result = new ArrayList<ASN1Primitive>();
		if (encoded != null) {
			for (byte[] element : encoded) {
				ASN1Primitive enc = create(element);
				if (enc != null) {
					result.add(enc);
				}
			}
		}
		return result;
	}

	/**
	 * Reads objects one after another until readObject returns null at end of stream. This is the
	 * inverse of writeOn, which concatenates DER encodings.
	 */
	static public List<ASN1Primitive> createAll(InputStream in) throws IOException {
		ASN1InputStream asn = new ASN1InputStream(in);
		List<ASN1Primitive> result = new ArrayList<ASN1Primitive>();
		// an "unexpected end-of-contents marker" after the last element is
		// tolerated
		try {
			ASN1Primitive object = asn.readObject();
			while (object != null) {
				result.add(object);
				object = asn.readObject();
			}
		} catch (IOException e) {
			// Only this exact message is swallowed; the objects read so far are returned. Any
			// other decoding error is rethrown.
			if (!"unexpected end-of-contents marker".equals(e.getMessage())) {
				throw e;
			}
		}
		return result;
	}

	/**
	 * Pads with nulls until index size is valid, so the list ends with length size + 1. For
	 * example, a list of length 2 with size 4 gets nulls at 2, 3 and 4. A list that is already
	 * longer is left unchanged.
	 */
	static protected void ensureSize(List<ASN1Encodable> v, int size) {
		for (int i = v.size(); i <= size; i++) {
			v.add(null);
		}
	}

	/**
	 * Null or empty input gives null. Bytes that decode to anything other than an OCTET STRING
	 * raise an IOException rather than a ClassCastException.
	 */
	public static byte[] getASN1OctetStringOctets(byte[] encoded) throws IOException {
		if (encoded == null || encoded.length == 0) {
			return null;
		}
		try {
			ASN1OctetString stringData = (ASN1OctetString) create(encoded);
			return stringData.getOctets();
		} catch (ClassCastException e) {
			throw new IOException("not a decodable ASN.1 OctetString");
		}
	}

	static public boolean isASN1ApplicationSpecific(ASN1Encodable encodable) {
		if (encodable == null) {
			return false;
		}
		ASN1Primitive asn = encodable.toASN1Primitive();
		// Application-specific here means a tagged object whose tag class is APPLICATION;
		// context-specific and private tags give false.
		return asn instanceof ASN1TaggedObject && ((ASN1TaggedObject) asn).getTagClass() == BERTags.APPLICATION;
	}

	/**
	 * Return <code>true</code> if the encodable is neither a sequence, a
	 * tagged object, a set nor an application specific object.
	 * <p>
	 * For <code>null</code> <code>false</code> is returned.
	 * 
	 * @param encodable
	 *            The object to check.
	 * @return true or false
	 */
	static public boolean isASN1Scalar(ASN1Encodable encodable) {
		if (encodable == null) {
			return false;
		}
		ASN1Primitive asn = encodable.toASN1Primitive();
		if (isASN1Sequence(asn)) {
			return false;
		}
		if (isASN1Tagged(asn)) {
			return false;
		}
		if (isASN1Set(asn)) {
			return false;
		}
		if (isASN1ApplicationSpecific(asn)) {
			return false;
		}
		return true;
	}

	static public boolean isASN1Sequence(ASN1Encodable encodable) {
		if (encodable == null) {
			return false;
		}
		ASN1Primitive asn = encodable.toASN1Primitive();
		return asn instanceof ASN1Sequence;
	}

	static public boolean isASN1Set(ASN1Encodable encodable) {
		if (encodable == null) {
			return false;
		}
		ASN1Primitive asn = encodable.toASN1Primitive();
		return asn instanceof ASN1Set;
	}

	static public boolean isASN1Tagged(ASN1Encodable encodable) {
		if (encodable == null) {
			return false;
		}
		ASN1Primitive asn = encodable.toASN1Primitive();
		return asn instanceof ASN1TaggedObject;
	}

	static public boolean isInstanceOf(ASN1Encodable encodable, Class<?> clazz) {
		if (encodable == null) {
			return false;
		}
		ASN1Primitive asn = encodable.toASN1Primitive();
		return clazz.isInstance(asn);
	}

	/**
	 * Return the encodable donated by the argument as {@link ASN1Integer}
	 * 
	 * @param encodable
	 * @return the encodable donated by the argument as {@link ASN1Integer}
	 */

	static public ASN1Integer toASN1Integer(ASN1Encodable encodable) {
		// The conversion is checked against the primitive, not the wrapper, so any ASN1Encodable
		// whose primitive qualifies is accepted. Types other than those checked below give null.
		if (encodable == null) {
			return null;
		}
		ASN1Primitive asn = encodable.toASN1Primitive();
		if (asn instanceof ASN1Integer) {
			return (ASN1Integer) asn;
		}
		if (asn instanceof ASN1Integer) {
			ASN1Integer v = (ASN1Integer) asn;
			return new ASN1Integer(v.getValue());
		}
		if (asn instanceof ASN1OctetString) {
			ASN1OctetString v = (ASN1OctetString) asn;
			// The octets are read as a signed big-endian two's complement number, so {0xFF}
			// becomes -1 while {0x00, 0xFF} becomes 255.
			return new ASN1Integer(new BigInteger(v.getOctets()));
		}
		if (asn instanceof ASN1Enumerated) {
			ASN1Enumerated v = (ASN1Enumerated) asn;
			return new ASN1Integer(v.getValue());
		}
		return null;
	}

	/**
	 * Return the encodable donated by the argument as {@link ASN1ObjectIdentifier}
	 * 
	 * @param encodable
	 *            The implementation
	 * @return the encodable donated by the argument as {@link ASN1ObjectIdentifier}
	 */
	static public ASN1ObjectIdentifier toASN1ObjectIdentifier(ASN1Encodable encodable) {
		if (encodable == null) {
			return null;
		}
		ASN1Primitive asn = encodable.toASN1Primitive();
		if (asn instanceof ASN1ObjectIdentifier) {
			return ASN1ObjectIdentifier.getInstance(asn);
		}
		return null;
	}

	/**
	 * Return the ASN1 OctetString object donated by the argument
	 * 
	 * @param encodable
	 *            The implementation
	 * @return the ASN1 OctetString object donated by the argument
	 */

	public static ASN1OctetString toASN1OctetString(ASN1Encodable encodable) {
		if (encodable == null) {
			return null;
		}
		ASN1Primitive asn = encodable.toASN1Primitive();
		if (asn instanceof ASN1OctetString) {
			return (ASN1OctetString) asn;
		}
		if (asn instanceof ASN1Integer) {
			ASN1Integer v = (ASN1Integer) asn;
			// The octets are the minimal two's complement bytes of the value, so 255 becomes
			// {0x00, 0xFF} and -1 becomes {0xFF}.
			return new DEROctetString(v.getValue().toByteArray());
		}
		return null;
	}

	/**
	 * The result is the DER encodings of all arguments back to back, which createAll can split
	 * again.
	 */
	static public byte[] toByteArray(ASN1Encodable... encodable) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeOn(out, encodable);
		return out.toByteArray();
	}

	static public byte[] toByteArray(List<ASN1Encodable> encodable) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeOn(out, encodable);
		return out.toByteArray();
	}

	/**
	 * Return a structured string description of the object.
	 * 
	 * @param encodable
	 *            The object to describe
	 * @return A string representation of the object
	 */
	public static String toString(ASN1Encodable encodable) {
		// Any failure in the recursive dump, including a null argument, is reduced to the text
		// "<error>" instead of being thrown.
		try {
			StringBuilder buffer = new StringBuilder();
			toString(buffer, 0, encodable);
			return buffer.toString();
		} catch (Exception e) {
			return "<error>";
		}
	}

	/**
	 * Append a structured string description of the object.
	 * 
	 * @param buffer
	 *            The buffer to append
	 * @param indent
	 *            The leading indent for the object
	 * @param encodable
	 *            The object to describe
	 */
	public static void toString(StringBuilder buffer, int indent, ASN1Encodable encodable) {
		ASN1Primitive asn = encodable.toASN1Primitive();
		if (asn instanceof ASN1Null) {
			buffer.append("NULL");
		} else if (asn instanceof ASN1OctetString) {
			buffer.append(HexTools.bytesToHexString(((ASN1OctetString) asn).getOctets()));
		} else if (asn instanceof ASN1String) {
			buffer.append(((ASN1String) asn).getString());
		} else if (asn instanceof ASN1Boolean) {
			buffer.append(((ASN1Boolean) asn).toString());
		} else if (asn instanceof ASN1ObjectIdentifier) {
			buffer.append(((ASN1ObjectIdentifier) asn).getId());
		} else if (asn instanceof ASN1Integer) {
			buffer.append(((ASN1Integer) asn).getValue());
		} else if (isASN1ApplicationSpecific(asn)) {
			buffer.append(((ASN1TaggedObject) asn).getTagNo());
			buffer.append("-");
			buffer.append(((ASN1TaggedObject) asn).getBaseObject());
		} else if (asn instanceof ASN1TaggedObject) {
			buffer.append(((ASN1TaggedObject) asn).getTagNo());
			buffer.append("-");
			buffer.append(((ASN1TaggedObject) asn).getBaseObject());
		} else if (asn instanceof ASN1Sequence) {
			// The indent rises by one for the members and is restored before the closing brace. A
			// SEQUENCE of INTEGER 5 and NULL renders as "{", "   0 = 5", "   1 = NULL", "}" on
			// separate lines.
			toStringOpen(buffer, indent++);
			int i = 0;
			for (Enumeration<?> e = ((ASN1Sequence) asn).getObjects(); e.hasMoreElements(); i++) {
				Object o = e.nextElement();
				toStringMember(buffer, indent, "" + i, o, null);
			}
			indent--;
			toStringClose(buffer, indent);
		} else if (asn instanceof ASN1Set) {
			toStringOpen(buffer, indent++);
			int i = 0;
			for (Enumeration<?> e = ((ASN1Set) asn).getObjects(); e.hasMoreElements(); i++) {
				Object o = e.nextElement();
				toStringMember(buffer, indent, "" + i, o, null);
			}
			indent--;
			toStringClose(buffer, indent);
		} else {
			// Any type not matched above is shown as the hex of its full encoding inside brackets.
			buffer.append("[");
			try {
				buffer.append(HexTools.bytesToHexString(asn.getEncoded()));
			} catch (IOException e) {
				buffer.append("<error>");
			}
			buffer.append("]");
		}
	}

	/**
	 * The closing brace is placed at the container's own indent, after the last member's newline.
	 */
	protected static void toStringClose(StringBuilder buffer, int indent) {
		toStringIndent(buffer, indent);
		buffer.append("}");
	}

	/**
	 * Each level adds three spaces.
	 */
	protected static void toStringIndent(StringBuilder buffer, int indent) {
		for (int i = 0; i < indent; i++) {
			buffer.append("   ");
		}
	}

	/**
	 * The member's value, rendered by toStringValue, follows "name = " on the same line. A
	 * non-null className is inserted as "<className> " before the value. The line always ends with
	 * a newline.
	 */
	public static void toStringMember(StringBuilder buffer, int indent, String name, Object value, String className) {
		toStringIndent(buffer, indent);
		buffer.append(name);
		buffer.append(" = ");
		if (className != null) {
			buffer.append("<");
			buffer.append(className);
			buffer.append("> ");
		}
		toStringValue(buffer, indent, value);
		buffer.append("\n");
	}

	/**
	 * The indent argument is not used because the opening brace follows "name = " on the member's
	 * line; only the members and the closing brace are indented.
	 */
	protected static void toStringOpen(StringBuilder buffer, int indent) {
		buffer.append("{");
		buffer.append("\n");
	}

	/**
	 * Dispatch order matters: byte arrays become hex, and ASN1Encodable values recurse into
	 * toString with the same indent. Anything else goes through StringTools.safeString. Exceptions
	 * are caught per value, so one bad member shows "<error>" and the rest of the dump continues.
	 */
	public static void toStringValue(StringBuilder stringBuilder, int indent, Object value) {
		try {
			if (value instanceof byte[]) {
				stringBuilder.append(HexTools.bytesToHexString((byte[]) value));
			} else if (value instanceof ASN1Based) {
				((ASN1Based) value).toString(stringBuilder, indent);
			} else if (value instanceof ASN1Encodable) {
				toString(stringBuilder, indent, (ASN1Encodable) value);
			} else {
				stringBuilder.append(StringTools.safeString(value));
			}
		} catch (Exception e) {
			stringBuilder.append("<error>");
		}
	}

	/**
	 * A DER output stream is created and flushed per element over the same target, so elements are
	 * written in argument order as concatenated DER encodings. The caller's stream is flushed but
	 * not closed.
	 */
	static public void writeOn(OutputStream out, ASN1Encodable... encodable) throws IOException {
		for (ASN1Encodable element : encodable) {
			ASN1OutputStream deros = ASN1OutputStream.create(out, ASN1Encoding.DER);
			deros.writeObject(element);
			deros.flush();
		}
	}

	static public void writeOn(OutputStream out, List<ASN1Encodable> encodable) throws IOException {
		for (ASN1Encodable element : encodable) {
			ASN1OutputStream deros = ASN1OutputStream.create(out, ASN1Encoding.DER);
			deros.writeObject(element);
			deros.flush();
		}
	}

	/**
	 * Encode an object that has specified IASN1Encoder adapter.
	 * 
	 * @param object
	 * @return An ASN1Encodable
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	static public <D, E extends ASN1Encodable> E encodeObject(D object) throws IOException {
		IASN1Encoder<D> encoder;
		// The encoder is found through AdapterTools for the object's type, matching the adapter
		// interface that registerEncoder registers under.
		encoder = (IASN1Encoder<D>) AdapterTools.getAdapter(object, IASN1Encoder.class, null);
		if (encoder == null) {
			throw new IOException("No encoder available for object of type " + object.getClass().getName());
		}
		return (E) encoder.encode(object);
	}

	/**
	 * Decode an object that has specified IASN1Decoder adapter that returns decodable.
	 * 
	 * @param encodable
	 * @return The Decodable
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	static public <D> D decodeObject(ASN1Encodable encodable, Class<D> clazz) throws IOException {
		IASN1Decoder<D, ASN1Encodable> decoder;
		// The lookup is keyed on the encodable's type, and the result is cast unchecked to D, so a
		// decoder producing another type surfaces as a ClassCastException at the caller.
		decoder = (IASN1Decoder<D, ASN1Encodable>) AdapterTools.getAdapter(encodable, IASN1Decoder.class, null);
		if (decoder == null) {
			throw new IOException("No decoder available for object of type " + encodable.getClass().getName());
		}
		return (D) decoder.decode(encodable);
	}

	/**
	 * Register encoder for specified class.
	 * 
	 * @param clazz
	 * @param encoder
	 */
	static public void registerEncoder(Class<?> clazz, IASN1Encoder<?> encoder) {
		// Once registered, the factory makes encoder the IASN1Encoder adapter for clazz, which
		// encodeObject then finds.
		new GenericAdapterFactory(clazz, IASN1Encoder.class, encoder).register();
	}

	/**
	 * Register decoder for specified class.
	 * 
	 * @param clazz
	 * @param decoder
	 */
	static public void registerDecoder(Class<?> clazz, IASN1Decoder<?, ?> decoder) {
		// Once registered, the factory makes decoder the IASN1Decoder adapter for clazz, which
		// decodeObject then finds.
		new GenericAdapterFactory(clazz, IASN1Decoder.class, decoder).register();
	}
}
