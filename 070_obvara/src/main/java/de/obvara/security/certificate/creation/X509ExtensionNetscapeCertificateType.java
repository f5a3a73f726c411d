/*
 * Stores the Netscape certificate type flags as an int bit mask, which getValue DER-encodes as a
 * bit string through NetscapeCertificateType and create decodes again. Unlike the key usage
 * extension, neither constructor changes criticality.
 */
package de.obvara.security.certificate.creation;

import de.obvara.security.extension.common.NetscapeCertificateType;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERBitString;

/**
 * The Netscape CertificateType extension. This is a netscape proprietary
 * extension.
 * 
 */
public class X509ExtensionNetscapeCertificateType extends CommonX509Extension {
	static public final String OID = "2.16.840.1.113730.1.1";

	static public X509ExtensionNetscapeCertificateType create(byte[] data)
			throws IOException {
		ASN1InputStream ais = new ASN1InputStream(data);
		DERBitString value = NetscapeCertificateType.getInstance(ais
				.readObject());
		return new X509ExtensionNetscapeCertificateType(value.intValue());
	}

	private int type;

	public X509ExtensionNetscapeCertificateType() {
		super();
		this.type = 0;
	}

	public X509ExtensionNetscapeCertificateType(int type) {
		super();
		setType(type);
	}

	/**
	 * ORs the given bits into the current mask and keeps the bits already set; for example type
	 * 0x80 plus 0x40 gives 0xC0.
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
	public byte[] getValue() {
		try {
			return new NetscapeCertificateType(getType()).getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * True if at least one bit of mask is set in the type.
	 */
	public boolean isType(int mask) {
		return (getType() & mask) != 0;
	}

	/**
	 * Overwrites every bit.
	 */
	public void setType(int type) {
		this.type = type;
	}
}
