/*
 * Models the key usage extension as an int of flags from BouncyCastle's KeyUsage constants. create
 * reads the parsed bit string's int value, each addUsage method ORs one flag in, each isUsage
 * method tests one, and getValue encodes the int through KeyUsage. Both constructors mark the
 * extension critical.
 */
package de.obvara.security.extension.common;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.x509.KeyUsage;

public class X509ExtensionKeyUsage extends CommonX509Extension {

	public static final String OID = "2.5.29.15";

	public static X509ExtensionKeyUsage create(byte[] encoded)
			throws IOException {
		ASN1BitString ku = ASN1BitString.getInstance(new ASN1InputStream(encoded)
				.readObject());
		return new X509ExtensionKeyUsage(ku.intValue());
	}

	private int usage = 0;

	public X509ExtensionKeyUsage() {
		super();
		setCritical(true);
	}

	public X509ExtensionKeyUsage(int usage) {
		super();
		setUsage(usage);
		setCritical(true);
	}

	public void addUsageCRLSign() {
		// OR makes each add idempotent and leaves the other flags as they are. For example, adding
		// digital signature and then key cert sign sets both bits, and adding either again changes
		// nothing.
		setUsage(getUsage() | (KeyUsage.cRLSign));
	}

	public void addUsageDataEncipherment() {
		setUsage(getUsage() | (KeyUsage.dataEncipherment));
	}

	public void addUsageDecipherOnly() {
		setUsage(getUsage() | (KeyUsage.decipherOnly));
	}

	public void addUsageDigitalSignature() {
		setUsage(getUsage() | (KeyUsage.digitalSignature));
	}

	public void addUsageEncipherOnly() {
		setUsage(getUsage() | (KeyUsage.encipherOnly));
	}

	public void addUsageKeyAgreement() {
		setUsage(getUsage() | (KeyUsage.keyAgreement));
	}

	public void addUsageKeyCertSign() {
		setUsage(getUsage() | (KeyUsage.keyCertSign));
	}

	public void addUsageKeyEncipherment() {
		setUsage(getUsage() | (KeyUsage.keyEncipherment));
	}

	public void addUsageNonRepudiation() {
		setUsage(getUsage() | (KeyUsage.nonRepudiation));
	}

	@Override
	public String getOid() {
		return OID;
	}

	public int getUsage() {
		return usage;
	}

	@Override
	public byte[] getValue() throws IOException {
		return new KeyUsage(usage).getEncoded("DER");
	}

	/**
	 * True when any bit of the mask is set, so a mask of several flags does not require all of
	 * them.
	 */
	protected boolean isUsage(int usageBit) {
		return ((getUsage() & usageBit) != 0);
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
	 * Replaces all flags at once, unlike the add methods.
	 */
	public void setUsage(int usage) {
		this.usage = usage;
	}
}
