/**
 * JAXB binding of the OASIS DSS 1.0 core schema (urn:oasis:names:tc:dss:1.0:core:schema), written by hand
 * with the members the callers use: no served artifact ships the XSD.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:dss:1.0:core:schema", elementFormDefault = XmlNsForm.QUALIFIED)
package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
