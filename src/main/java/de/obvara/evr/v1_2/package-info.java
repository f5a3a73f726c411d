/**
 * JAXB binding of obvara's extended validation report 1.2 (an extension of the ETSI TS 119 102-2
 * validation report). Six types live in 015_obvara; the others are written here with the members the
 * callers use, as no part holds the XSD.
 */
@XmlSchema(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", elementFormDefault = XmlNsForm.QUALIFIED)
package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
