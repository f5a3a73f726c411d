/*
 * Wraps the document security store, which keeps certificates, CRLs and OCSP responses as arrays
 * of streams under /Certs, /CRLs and /OCSPs. Each add method goes through add. That method first
 * reads every decoded stream of the key through get to skip exact duplicates, then appends a new
 * Flate-filtered stream, creating the array the first time.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The document security store (/DSS of the catalog): certificates, CRLs and OCSP responses for
 * long term validation, each as a stream.
 */
public class PDDSS extends PDObject {

	static public final COSName DK_Certs = COSName.constant("Certs");

	static public final COSName DK_CRLs = COSName.constant("CRLs");

	static public final COSName DK_OCSPs = COSName.constant("OCSPs");

	static public final COSName DK_VRI = COSName.constant("VRI");

	static public final MetaClass<PDDSS> META = new MetaClass<>(PDDSS.class, PDDSS::new);

	protected PDDSS(COSObject object) {
		super(object);
	}

	public void addCert(byte[] data) {
		add(DK_Certs, data);
	}

	public void addCRL(byte[] data) {
		add(DK_CRLs, data);
	}

	public void addOCSP(byte[] data) {
		add(DK_OCSPs, data);
	}

	/**
	 * Add data as a new stream to the array key, unless the same bytes are there.
	 */
	protected void add(COSName key, byte[] data) {
		// The duplicate check compares decoded bytes, so adding the same certificate twice leaves
		// one stream, but every existing stream of that key is decoded on each add.
		for (byte[] existing : get(key)) {
			if (Arrays.equals(existing, data)) {
				return;
			}
		}
		COSArray array = cosGetField(key).asArray();
		if (array == null) {
			array = COSArray.create();
			// The new array is stored in the dictionary before the stream is appended, and the
			// same array object receives the stream.
			cosSetField(key, array);
		}
		COSStream stream = COSStream.create(null);
		stream.setDecodedBytes(data);
		stream.addFilter(COSName.constant("FlateDecode"));
		array.add(stream);
	}

	protected byte[][] get(COSName key) {
		List<byte[]> result = new ArrayList<>();
		COSArray array = cosGetField(key).asArray();
		if (array != null) {
			for (COSObject element : array) {
				// Elements that are not streams are skipped, so the result can have fewer entries
				// than the array.
				if (element.asStream() != null) {
					result.add(element.asStream().getDecodedBytes());
				}
			}
		}
		// A missing or non-array key gives an empty array, never null.
		return result.toArray(new byte[result.size()][]);
	}

	public byte[][] getCerts() {
		return get(DK_Certs);
	}

	public byte[][] getCRLs() {
		return get(DK_CRLs);
	}

	public byte[][] getOCSPs() {
		return get(DK_OCSPs);
	}
}
