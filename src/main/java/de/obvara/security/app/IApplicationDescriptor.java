package de.obvara.security.app;

/**
 * Describes an application a device provider offers; device providers collect these in
 * declareApplicationDescriptors. The application factories are the descriptors.
 */
public interface IApplicationDescriptor {

	/**
	 * The id of the described application kind.
	 */
	String getId();
}
