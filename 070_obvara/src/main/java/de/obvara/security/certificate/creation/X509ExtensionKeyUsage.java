/*
 * Holds a certificate's key usage flags as an int bit mask. The addUsage methods build the mask
 * up, the isUsage methods test it, and getValue turns it into a DER bit string. The bit values are
 * the Bouncy Castle KeyUsage constants, so create can read an encoded extension value back into
 * the same mask. Both constructors mark the extension critical.
 */
package de.obvara.security.certificate.creation;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;

/**
 * The Key Usage extension.
 * 
 */
public class X509ExtensionKeyUsage extends CommonX509Extension {
	static public final String OID = "2.5.29.15";

	/**
	 * Parses DER bytes that hold a bit string; its intValue gives the same mask that getValue
	 * would encode, and malformed input surfaces as an IOException.
	 */
	static public X509ExtensionKeyUsage create(byte[] data) throws IOException {
		ASN1InputStream ais = new ASN1InputStream(data);
		ASN1BitString value = ASN1BitString.getInstance(ais.readObject());
		return new X509ExtensionKeyUsage(value.intValue());
	}

	private int usage;

	public X509ExtensionKeyUsage() {
		super();
		this.usage = 0;
		setCritical(true);
	}

	public X509ExtensionKeyUsage(int usage) {
		super();
		setUsage(usage);
		setCritical(true);
	}

	/**
	 * Each add method ORs one flag into the mask, so calling one twice changes nothing; for
	 * example adding digitalSignature (0x80) and then keyCertSign (0x04) leaves 0x84.
	 */
	public void addUsageCRLSign() {
		setUsage(getUsage() | KeyUsage.cRLSign);
	}

	public void addUsageDataEncipherment() {
		setUsage(getUsage() | KeyUsage.dataEncipherment);
	}

	public void addUsageDecipherOnly() {
		setUsage(getUsage() | KeyUsage.decipherOnly);
	}

	public void addUsageDigitalSignature() {
		setUsage(getUsage() | KeyUsage.digitalSignature);
	}

	public void addUsageEncipherOnly() {
		setUsage(getUsage() | KeyUsage.encipherOnly);
	}

	public void addUsageKeyAgreement() {
		setUsage(getUsage() | KeyUsage.keyAgreement);
	}

	public void addUsageKeyCertSign() {
		setUsage(getUsage() | KeyUsage.keyCertSign);
	}

	public void addUsageKeyEncipherment() {
		setUsage(getUsage() | KeyUsage.keyEncipherment);
	}

	public void addUsageNonRepudiation() {
		setUsage(getUsage() | KeyUsage.nonRepudiation);
	}

	@Override
	public String getOid() {
		return X509Extensions.KeyUsage.getId();
	}

	public int getUsage() {
		return usage;
	}

	@Override
	public byte[] getValue() {
		try {
			return new KeyUsage(usage).getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * True when any bit of mask is set, so a mask that combines several flags does not require all
	 * of them.
	 */
	protected boolean isUsage(int mask) {
		return (getUsage() & mask) != 0;
	}

	public boolean isUsageCRLSign() {
		return isUsage(KeyUsage.cRLSign);
	}

	public boolean isUsageDataEncipherment() {
		return isUsage(KeyUsage.dataEncipherment);
	}

	public boolean isUsageDecipherOnly() {
		return isUsage(KeyUsage.decipherOnly);
	}

	public boolean isUsageDigitalSignature() {
		return isUsage(KeyUsage.digitalSignature);
	}

	public boolean isUsageEncipherOnly() {
		return isUsage(KeyUsage.encipherOnly);
	}

	public boolean isUsageKeyAgreement() {
		return isUsage(KeyUsage.keyAgreement);
	}

	public boolean isUsageKeyCertSign() {
		return isUsage(KeyUsage.keyCertSign);
	}

	public boolean isUsageKeyEncipherment() {
		return isUsage(KeyUsage.keyEncipherment);
	}

	public boolean isUsageNonRepudiation() {
		return isUsage(KeyUsage.nonRepudiation);
	}

	/**
	 * Replaces the whole mask rather than adding to it.
	 */
	public void setUsage(int usage) {
		this.usage = usage;
	}
}
