package oasis.names.tc.dss._1_0.profiles.asynchronousprocessing._1;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * Registry of the asynchronous processing profile types bound here.
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public PendingRequest createPendingRequest() {
		return new PendingRequest();
	}
}
