/*
 * Registers a factory with JAXB that builds empty SperrungErgebnis objects for unmarshalling.
 */
package de.renvetro.pks;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {}

	public SperrungErgebnis createSperrungErgebnis() {
		return new SperrungErgebnis();
	}

}
