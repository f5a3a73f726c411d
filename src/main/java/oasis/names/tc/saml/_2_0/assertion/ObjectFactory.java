package oasis.names.tc.saml._2_0.assertion;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * Registry of the SAML 2.0 assertion binding. The verification report's JAXB context names this
 * package; no SAML 2.0 type is used by the callers, so it binds none.
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}
}
