package org.w3._2001._04.xmlenc;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * Registry of the XML Encryption binding. The verification report's JAXB context names this package;
 * no XML Encryption type is used by the callers, so it binds none.
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}
}
