/**
 * JAXB binding of the OASIS DSS-X verification report profile 1.0, written by hand with the members the
 * callers use: no served artifact ships the XSD. Types of XML-DSig, XAdES 1.3.2, the trusted list and
 * DSS core come from their own bindings.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:schema#", elementFormDefault = XmlNsForm.QUALIFIED)
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
