package de.obvara.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Creates {@link ASN1Based} objects from encodings.
 */
public class ASN1BasedTools {

	/**
	 * The object of the first ASN.1 value in encoded; null for null or empty input.
	 */
	static public <T extends ASN1Based> T create(ASN1Based.Factory<T> factory, byte[] encoded) throws IOException {
		if (encoded == null || encoded.length == 0) {
			return null;
		}
		return factory.create(ASN1Tools.create(encoded));
	}

	/**
	 * The object of the next ASN.1 value read from in; null at the end of the stream.
	 */
	static public <T extends ASN1Based> T create(ASN1Based.Factory<T> factory, InputStream in) throws IOException {
		ASN1Primitive primitive = ASN1Tools.create(in);
		return factory.create(primitive);
	}

	/**
	 * One object for each holder; empty places are left out.
	 */
	@SuppressWarnings("unchecked")
	static public <T extends ASN1Based> T[] createAll(ASN1Based.Factory<T> factory, Iterator<ASN1ValueHolder> holders) {
		List<T> result = new ArrayList<T>();
		while (holders.hasNext()) {
			ASN1ValueHolder holder = holders.next();
			if (holder != null) {
				result.add(factory.create(holder));
			}
		}
		return result.toArray((T[]) Array.newInstance(factory.getInstanceClass(), result.size()));
	}

	private ASN1BasedTools() {
	}
}
