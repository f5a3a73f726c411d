/*
 * Keeps extended key usages as dotted OID strings. create collects the purpose IDs of a parsed
 * value, and getValue turns each string back into a key purpose and encodes them in list order.
 */
package de.obvara.security.extension.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;

public class X509ExtensionExtendedKeyUsage extends CommonX509Extension {

	public static final String OID = "2.5.29.37";

	public static X509ExtensionExtendedKeyUsage create(byte[] encoded)
			throws IOException {
		ExtendedKeyUsage eku = ExtendedKeyUsage.getInstance(new ASN1InputStream(
				encoded).readObject());
		List<String> usages = new ArrayList<String>();
		for (KeyPurposeId keyPurposeId : eku.getUsages()) {
			usages.add(keyPurposeId.getId());
		}
		return new X509ExtensionExtendedKeyUsage(usages);
	}

	private List<String> usage = new ArrayList<String>();

	public X509ExtensionExtendedKeyUsage() {
		super();
	}

	public X509ExtensionExtendedKeyUsage(List<String> usage) {
		super();
		this.usage.addAll(usage);
	}

	public void addUsage(String id) {
		usage.add(id);
	}

	@Override
	public String getOid() {
		return OID;
	}

	public List<String> getUsage() {
		// Returns a copy, so callers cannot change the stored list through it. setUsage, by
		// contrast, stores the caller's list itself.
		return new ArrayList<String>(usage);
	}

	@Override
	public byte[] getValue() throws IOException {
		Vector<ASN1Encodable> usages = new Vector<>();
		for (String usageId : getUsage()) {
			// A string that is not a well-formed OID makes the ASN1ObjectIdentifier constructor
			// throw, which aborts the encoding. Duplicate entries are kept.
			usages.add(KeyPurposeId.getInstance(new ASN1ObjectIdentifier(usageId)));
		}
		return new ExtendedKeyUsage(usages).getEncoded("DER");
	}

	public void setUsage(List<String> usage) {
		this.usage = usage;
	}

}
