/**
 * JAXB binding of the OASIS DSS 1.0 asynchronous processing profile, written by hand with the members
 * the callers use.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing:1.0", elementFormDefault = XmlNsForm.QUALIFIED)
package oasis.names.tc.dss._1_0.profiles.asynchronousprocessing._1;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
