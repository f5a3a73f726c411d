package de.obvara.security.smartcard.iso.tlv;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvInputStream;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * A BER-TLV data object as ISO/IEC 7816-4 uses it (multi-byte tags, padding bytes 00/FF
 * between objects skipped); nested objects are read with {@link Iso7816BerInputStream}.
 */
public class Iso7816BerElement extends TlvElement {

	/**
	 * The first data object in <code>data</code> (null if there is none).
	 */
	static public Iso7816BerElement parseElement(byte[] data, int offset, int length)
			throws IOException {
		try (Iso7816BerInputStream in = new Iso7816BerInputStream(data, offset, length)) {
			return (Iso7816BerElement) in.readElement();
		}
	}

	/**
	 * All data objects in <code>data</code>.
	 */
	static public TlvTemplate parseTemplate(byte[] data, int offset, int length)
			throws IOException {
		TlvTemplate result = new TlvTemplate();
		try (Iso7816BerInputStream in = new Iso7816BerInputStream(data, offset, length)) {
			TlvElement element;
			while ((element = in.readElement()) != null) {
				result.addElement(element);
			}
		}
		return result;
	}

	public Iso7816BerElement(int identifier, byte[] content) {
		super(identifier, content);
	}

	/**
	 * A constructed object holding the encoded <code>template</code>.
	 */
	public Iso7816BerElement(int identifier, TlvTemplate template) {
		super(identifier, template.getEncoded());
	}

	@Override
	protected TlvInputStream createInputStream(byte[] data) {
		return new Iso7816BerInputStream(new ByteArrayInputStream(data));
	}

}
