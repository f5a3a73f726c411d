/*
 * Static helpers that move between byte arrays and ASN.1 objects using Bouncy Castle streams. They
 * wrap bytes in a DER OCTET STRING and unwrap them again, serialize any encodable object, and
 * widen signed bytes to unsigned ints. Each stream method opens its own in-memory streams and
 * closes them in finally, ignoring failures on close.
 */
package de.obvara.asn1.tools;

import org.bouncycastle.asn1.ASN1Encodable;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.DEROctetString;

public class DERTools {

	public static byte[] decodeDEROctetString(byte[] bytes) throws IOException {
		// Null or empty input yields null rather than an exception.
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		ASN1InputStream din = new ASN1InputStream(in);
		try {
			// A decoded object of any other type throws ClassCastException here, and the catch
			// below reports it as IOException.
			DEROctetString octetStr = (DEROctetString) din.readObject();
			byte[] daidata = octetStr.getOctets();
			return daidata;
		} catch (ClassCastException e) {
			throw new IOException("not a decodable DEROctetString");
		} finally {
			try {
				din.close();
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public static byte[] encode(Object asn1Object) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ASN1OutputStream daiout = ASN1OutputStream.create(out);
		try {
			// The parameter is typed as Object, so a value that is not ASN1Encodable fails with
			// ClassCastException, which is not caught here.
			daiout.writeObject((ASN1Encodable) asn1Object);
			return out.toByteArray();
		} finally {
			try {
				daiout.close();
				out.close();
			} catch (IOException e) {
			}
		}
	}

	public static byte[] encodeDEROctetString(byte[] octetStr)
			throws IOException {
		if (octetStr == null) {
			return null;
		}
		DEROctetString derOctets = new DEROctetString(octetStr);
		return encode(derOctets);
	}

	public static int[] toIntArray(byte[] src) {
		if (src == null)
			return null;
		int[] result = new int[src.length];
		for (int i = 0; i < src.length; i++) {
			int v = src[i];
			// Masking drops sign extension: byte -1 becomes 255, while 0x7F stays 127.
			result[i] = v & 0xFF;
		}
		return result;
	}

	public static int[] toIntArray(DEROctetString octetString) {
		if (octetString == null)
			return null;
		return toIntArray(octetString.getOctets());
	}

	private DERTools() {
	}

}
