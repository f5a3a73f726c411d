package de.obvara.cloudsuite.gears.core.client;

import de.obvara.tools.correlation.CorrelationProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The abstract base class of all stubs
 * 
 */
public abstract class CommonStub {

	private final Protocol protocol;

	private final Map<String, String> additionalParameters = new HashMap<>();

	protected CommonStub(Protocol protocol) {
		this.protocol = protocol;
	}

	/***
	 * Clear the additional transport parameters.
	 */
	public void clearAdditionalParameters() {
		additionalParameters.clear();
	}

	/**
	 * This assembles all parameters to be transmitted to the server.
	 *
	 * These are the additional transport parameters and the corrID, if defined
	 * by the protocol.
	 *
	 * @return The parameters to be transmitted
	 */
	protected Map<String, String> createParameters() {
		// Copies the additional parameters, so adding the correlation id never changes the stored
		// map. A stored parameter with the same name as the correlation parameter is replaced by
		// the correlation id.
		HashMap<String, String> params = new HashMap<>(getAdditionalParameters());
		String corrId = lookupCorrelationId();
		if (corrId != null) {
			params.put(getProtocol().getCorrParamName(), corrId);
		}
		return params;
	}

	/**
	 * The additional transport parameters to be transmitted.
	 * 
	 * @return The additional transport parameters.
	 */
	public Map<String, String> getAdditionalParameters() {
		// Returns the live map, not a copy. Changes made through it apply to every later request
		// of this stub.
		return additionalParameters;
	}


	public Protocol getProtocol() {
		return protocol;
	}

	/**
	 * Setting the protocol's correlation parameter name to null turns correlation off. No lookup
	 * is made and createParameters adds nothing.
	 */
	protected String lookupCorrelationId() {
		if (getProtocol().getCorrParamName() != null) {
			return CorrelationProvider.get().getCorrelationId();
		}
		return null;
	}

	/**
	 * Remove an additional transport parameter.
	 * 
	 * @param key
	 *          The name of the parameter to be removed.
	 */
	public void removeAdditionalParameter(String key) {
		additionalParameters.remove(key);
	}

	/**
	 * Add an additional transport parameter.
	 * 
	 * They are transmitted on each communication with the remote interface for this
	 * instance.
	 * 
	 * @param key
	 *          The name of the parameter.
	 * @param value
	 *          The value of the parameter.
	 */
	public void setAdditionalParameter(String key, String value) {
		additionalParameters.put(key, value);
	}

}
