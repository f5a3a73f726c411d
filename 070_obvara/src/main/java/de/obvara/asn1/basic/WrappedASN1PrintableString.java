package de.obvara.asn1.basic;

import org.bouncycastle.asn1.DERPrintableString;

/**
 * Wraps a PrintableString. The no-arg constructor starts with an empty value.
 */
public class WrappedASN1PrintableString extends WrappedASN1Primitive {

	public WrappedASN1PrintableString() {
		super(new DERPrintableString(""));
	}

	public WrappedASN1PrintableString(DERPrintableString derObject) {
		super(derObject);
	}

	public WrappedASN1PrintableString(String s) {
		super(new DERPrintableString(s));
	}

	/**
	 * Return an encoding of the current value as a java {@link String}.
	 * 
	 * @return The {@link String}.
	 */
	public String getString() {
		return ((DERPrintableString) derGetObject()).getString();
	}

	@Override
	public boolean isPrintableString() {
		return true;
	}

	/**
	 * Set the string value of the receiver.
	 * 
	 * @param string
	 *            The {@link String} value.
	 */
	public void setString(String string) {
		// A new DERPrintableString replaces the held one, and the previous DER object is not
		// modified.
		derSetObject(new DERPrintableString(string));
	}

	@Override
	public String stringValue() {
		return getString();
	}

}
