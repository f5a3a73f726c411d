/*
 * Models the basic constraints extension as a single CA flag. create reads the flag from DER
 * bytes, getValue encodes it again, and both constructors mark the extension critical.
 */
package de.obvara.security.extension.common;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.x509.BasicConstraints;

public class X509ExtensionBasicConstraints extends CommonX509Extension {

	public static final String OID = "2.5.29.19";

	public static X509ExtensionBasicConstraints create(byte[] encoded)
			throws IOException {
		BasicConstraints bc = BasicConstraints.getInstance(new ASN1InputStream(
				encoded).readObject());
		// Only the CA flag is kept, so any path length constraint in the parsed value is lost when
		// it is encoded again.
		return new X509ExtensionBasicConstraints(bc.isCA());
	}

	private boolean ca;

	public X509ExtensionBasicConstraints() {
		super();
		setCritical(true);
	}

	public X509ExtensionBasicConstraints(boolean ca) {
		super();
		this.ca = ca;
		setCritical(true);
	}

	@Override
	public String getOid() {
		return OID;
	}

	@Override
	public byte[] getValue() throws IOException {
		BasicConstraints basicConstraints = new BasicConstraints(isCA());
		return basicConstraints.getEncoded("DER");
	}

	public boolean isCA() {
		return ca;
	}

	public void setCA(boolean ca) {
		this.ca = ca;
	}

}
