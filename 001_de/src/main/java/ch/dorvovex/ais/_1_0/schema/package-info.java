/**
 * Binds the package to its schema namespace, with all local elements namespace-qualified.
 */
@XmlSchema(namespace = "http://ais.dorvovex.ch/1.0/schema", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
