/*
 * Converts a DER-encoded name between its ASN.1 form and the string form used by X500Principal.
 * getString DER-encodes the wrapped object and lets X500Principal render it. setString parses a
 * string with X500Principal and replaces the wrapped object with the parsed encoding.
 */
package de.obvara.asn1.x509;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

import java.io.IOException;

import javax.security.auth.x500.X500Principal;

public class RDNSequence extends ASN1BasedObject {

	static public class Factory extends ASN1BasedObject.Factory {
		public Factory() {
			super(RDNSequence.class);
		}

		public RDNSequence createTyped(WrappedASN1Object object) {
			return (RDNSequence) create(object);
		}
	}

	static public final RDNSequence.Factory FACTORY = new RDNSequence.Factory();

	public RDNSequence(WrappedASN1Sequence wrappedObject) {
		super(wrappedObject);
	}

	public String getString() throws IOException {
		X500Principal principal = new X500Principal(getWrappedObject()
				.derEncoded());
		// getName() returns the RFC 2253 form, such as CN=Test,OU=Test with no spaces after the
		// commas.
		return principal.getName();
	}

	public void setString(String value) throws IOException {
		// A malformed name string makes X500Principal throw IllegalArgumentException, not
		// IOException.
		X500Principal principal = new X500Principal(value);
		setWrappedObject(WrappedASN1Object.create(principal.getEncoded()));
	}

	@Override
	public String toString() {
		try {
			return getString();
		} catch (IOException e) {
			// Encoding failures fall back to the base class's text, so toString never passes on an
			// IOException.
			return super.toString();
		}
	}

}
