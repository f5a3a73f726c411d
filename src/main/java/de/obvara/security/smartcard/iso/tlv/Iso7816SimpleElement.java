package de.obvara.security.smartcard.iso.tlv;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * A SIMPLE-TLV data object (ISO/IEC 7816-4): one tag byte, the length in one byte (0..254) or
 * FF followed by two bytes, then the content.
 */
public class Iso7816SimpleElement extends TlvElement {

	public Iso7816SimpleElement(int identifier, byte[] content) {
		super(identifier & 0xFF, content);
	}

	@Override
	protected TlvInputStream createInputStream(byte[] data) {
		return new Iso7816SimpleInputStream(new ByteArrayInputStream(data));
	}

	@Override
	public byte[] getEncoded() {
		byte[] content = getContent();
		ByteArrayOutputStream out = new ByteArrayOutputStream(content.length + 4);
		out.write(getIdentifier());
		if (content.length < 0xFF) {
			out.write(content.length);
		} else {
			out.write(0xFF);
			out.write(content.length >> 8);
			out.write(content.length);
		}
		out.writeBytes(content);
		return out.toByteArray();
	}

}
