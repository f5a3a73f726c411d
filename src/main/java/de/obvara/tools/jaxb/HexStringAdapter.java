package de.obvara.tools.jaxb;

import java.nio.charset.StandardCharsets;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * JAXB (javax) adapter for a string written as the hex encoding of its bytes (ISO-8859-1), e.g.
 * a PIN transport value "313233" for "123". Whitespace in the hex form is ignored.
 */
public class HexStringAdapter extends XmlAdapter<String, String> {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray(); //$NON-NLS-1$

	public HexStringAdapter() {
		super();
	}

	@Override
	public String marshal(String value) {
		if (value == null) {
			return null;
		}
		byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
		StringBuilder result = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			result.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
		}
		return result.toString();
	}

	@Override
	public String unmarshal(String value) {
		if (value == null) {
			return null;
		}
		String hex = value.replaceAll("\\s", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd number of hex digits in '" + value + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("not a hex string '" + value + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}
}
