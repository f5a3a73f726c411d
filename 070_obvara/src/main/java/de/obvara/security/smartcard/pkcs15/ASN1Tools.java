package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

/**
 * Static helper class for some common {@link ASN1Primitive} tasks
 * 
 */
public class ASN1Tools {

	@SuppressWarnings("deprecation")
	public static ASN1Sequence asSequence(List<ASN1Primitive> vector) throws IOException {
		ASN1EncodableVector encodableVector = new ASN1EncodableVector();
		for (ASN1Primitive derObject : vector) {
			encodableVector.add(derObject);
		}
		return new DERSequence(encodableVector);
	}

	/**
	 * Only the first three bytes are checked: {0,0,0,5} counts as empty, and so does a zero-length
	 * array.
	 */
	protected static boolean isEmptyData(byte[] data) {
		int proveBytes = data.length > 3 ? 3 : data.length;
		for (int i = 0; i < proveBytes; i++) {
			if (data[i] != 0x00) {
				return false;
			}
		}
		return true;
	}

	public static ASN1Primitive readObject(byte[] asn1Data) throws IOException {
		if (asn1Data == null) {
			return null;
		}
		ASN1InputStream in = null;
		try {
			in = new ASN1InputStream(asn1Data);
			return in.readObject();
		} finally {
			// The stream is closed even when readObject throws.
			StreamTools.close(in);
		}
	}

	/**
	 * A special read method that reads a list of derEncoded ASN1 objects from a
	 * byte array. <br>
	 * Note that we ignore some errors; a read error after at least one object
	 * or on data starting with zero bytes yields the objects read so far.
	 */
	public static List<ASN1Primitive> readObjects(byte[] asn1Data)
			throws IOException {
		List<ASN1Primitive> result = new ArrayList<ASN1Primitive>();
		ASN1InputStream in = new ASN1InputStream(asn1Data);
		try {
			ASN1Primitive derObject;
			while ((derObject = in.readObject()) != null) {
				/*
				 * Ignore derObject if it is an anonymous class
				 */
				if (!derObject.getClass().getName().endsWith("$1")) {
					result.add(derObject);
				}
			}
		} catch (IOException e) {
			// data starting with zero bytes yields an empty list
			if (result.size() == 0 && !isEmptyData(asn1Data)) {
				// The error is rethrown only when nothing was read and the first three bytes are
				// not all zero.
				throw e;
			}
		} finally {
			StreamTools.close(in);
		}
		return result;
	}

	/**
	 * Read a list of ASN.1 encoded objects from a 2-dimensional byte array.
	 * Each entry is read as a single object from its value part, starting at
	 * offset 2 with the length given in byte 1.
	 * 
	 * @param objects
	 *            The TLV-encoded objects.
	 * @return A list of {@link ASN1Primitive}.
	 */
	public static List<ASN1Primitive> readObjects(byte[][] objects)
			throws IOException {
		if (objects == null) {
			// This is the shared immutable empty list; callers cannot add to it.
			return Collections.EMPTY_LIST;
		}
		List<ASN1Primitive> result = new ArrayList<ASN1Primitive>();
		for (int i = 0; i < objects.length; i++) {
			// Byte 1 is a single-byte length, masked so 0x81 reads as 129, not -127. For example,
			// {0x04, 0x03, a, b, c} parses the three bytes a, b, c. Each entry must hold at least
			// length + 2 bytes.
			int length = ((int) objects[i][1]) & 0xff;
			byte[] rawObject = new byte[length];
			System.arraycopy(objects[i], 2, rawObject, 0, rawObject.length);
			result.add(readObject(rawObject));
		}
		return result;
	}
	/**
	 * The child at <code>index</code> of <code>holder</code> as a primitive, null if there is none.
	 */
	public static ASN1Primitive getObjectAt(de.obvara.asn1.model.ASN1ValueHolder holder, int index) {
		de.obvara.asn1.model.ASN1ValueHolder child = holder.getChild(index);
		return (child != null) ? child.toASN1Primitive() : null;
	}
}
