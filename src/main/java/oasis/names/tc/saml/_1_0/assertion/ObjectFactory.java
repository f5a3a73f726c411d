package oasis.names.tc.saml._1_0.assertion;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * Registry of the SAML 1.0 assertion types bound here.
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public NameIdentifierType createNameIdentifierType() {
		return new NameIdentifierType();
	}
}
