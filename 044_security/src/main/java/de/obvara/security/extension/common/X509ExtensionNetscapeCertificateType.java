/*
 * Holds a certificate type extension as an int of flags, read from a DER bit string and written
 * back to one.
 */
package de.obvara.security.extension.common;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERBitString;

public class X509ExtensionNetscapeCertificateType extends CommonX509Extension {

	public static final String OID = "2.16.840.1.113730.1.1";

	public static X509ExtensionNetscapeCertificateType create(byte[] encoded)
			throws IOException {
		org.bouncycastle.asn1.ASN1BitString nct = DERBitString
				.getInstance(new ASN1InputStream(encoded).readObject());
		return new X509ExtensionNetscapeCertificateType(nct.intValue());
	}

	private int type = 0;

	public X509ExtensionNetscapeCertificateType() {
		super();
	}

	public X509ExtensionNetscapeCertificateType(int type) {
		super();
		setType(type);
	}

	/**
	 * Flags are ORed in, so addType(0x80) then addType(0x40) gives 0xC0; setType replaces them
	 * all.
	 */
	public void addType(int type) {
		setType(getType() | type);
	}

	@Override
	public String getOid() {
		return OID;
	}

	public int getType() {
		return type;
	}

	@Override
	public byte[] getValue() throws IOException {
		return new DERBitString(getType()).getEncoded("DER");
	}

	/**
	 * True if any bit of the given mask is set; for example, isType(0xC0) holds when only 0x40 is
	 * present.
	 */
	public boolean isType(int type) {
		return ((getType() & type) != 0);
	}

	public void setType(int type) {
		this.type = type;
	}

}
