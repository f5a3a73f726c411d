/*
 * X.509 certificate object. At creation it decodes its type attributes, and it turns the indirect
 * path of their object value into a card file path.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;

public class X509CertificateObject extends CertificateObject {

	static class Factory extends CertificateObject.Factory<X509CertificateObject> {
	}

	final static public Factory FACTORY = new Factory();

	private X509CertificateAttributes x509CertificateAttributes;

	@Override
	public CardFilePath getPath() {
		// The chain goes through attributes, value, indirect reference and path in turn. It
		// reaches a path only when the value is stored by indirect reference.
		Path path = getX509CertificateAttributes().getValue().getIndirect().getPath();
		return new CardFilePath(path.getPathString());
	}

	public X509CertificateAttributes getX509CertificateAttributes() {
		return x509CertificateAttributes;
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// The type attributes come from the tagged part fetched by baseGetTypeAttributes, after
		// the common attributes are set up.
		x509CertificateAttributes = X509CertificateAttributes.FACTORY.create(baseGetTypeAttributes());
	}

	@Override
	public boolean isX509() {
		return true;
	}

}
