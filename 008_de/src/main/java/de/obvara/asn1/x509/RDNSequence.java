/*
 * Converts between the DER encoding of an X.500 distinguished name and its string form using javax
 * X500Principal. getString encodes this object to bytes and lets the principal render them in RFC
 * 2253 form. setString parses the string, reads the principal's encoding back as an ASN.1
 * primitive and replaces the value holder with one built from it.
 */
package de.obvara.asn1.x509;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Primitive;

@SuppressWarnings("serial")
public class RDNSequence extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<RDNSequence> {
	};

	public static final Factory FACTORY = new Factory();

	public RDNSequence() {
		super();
	}

	public String getString() throws IOException {
		X500Principal principal = new X500Principal(ASN1Tools.toByteArray(this));
		return principal.getName();
	}

	public void setString(String newValue) throws IOException {
		X500Principal principal = new X500Principal(newValue);
		ASN1Primitive object = ASN1Tools.create(principal.getEncoded());
		setValueHolder(ASN1ValueHolder.create(object));
	}

	protected void toStringPrimitive(StringBuilder sb, int indent) {
		String value = null;
		try {
			value = getString();
		} catch (IOException e) {
			value = "<error>";
		}
		sb.append(value);
	}
}
