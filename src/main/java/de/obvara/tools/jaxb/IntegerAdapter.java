package de.obvara.tools.jaxb;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * JAXB (javax) adapter for an optional integer: decimal, or hexadecimal with prefix "0x"
 * (e.g. key and PIN references in card descriptions). An empty value gives null; written as
 * decimal.
 */
public class IntegerAdapter extends XmlAdapter<String, Integer> {

	public IntegerAdapter() {
		super();
	}

	@Override
	public String marshal(Integer value) {
		return value == null ? null : value.toString();
	}

	@Override
	public Integer unmarshal(String value) {
		if (value == null) {
			return null;
		}
		String text = value.trim();
		if (text.isEmpty()) {
			return null;
		}
		if (text.startsWith("0x") || text.startsWith("0X")) { //$NON-NLS-1$ //$NON-NLS-2$
			return Integer.valueOf(text.substring(2), 16);
		}
		return Integer.valueOf(text);
	}
}
