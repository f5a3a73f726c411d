/**
 * JAXB binding of the SAML 1.0 assertion schema, written by hand with the members the callers use.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:SAML:1.0:assertion", elementFormDefault = XmlNsForm.QUALIFIED)
package oasis.names.tc.saml._1_0.assertion;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
