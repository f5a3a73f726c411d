/*
 * Builds a PendingRequest, the poll message of the asynchronous profile, starting from a new empty
 * request. Besides the inherited profile and identity settings, withResponseID adds the ResponseID
 * from the earlier pending response to the optional inputs, which ties the poll to that signing
 * job.
 */
package de.obvara.ais;

import oasis.names.tc.dss._1_0.profiles.asynchronousprocessing._1.ObjectFactory;
import oasis.names.tc.dss._1_0.profiles.asynchronousprocessing._1.PendingRequest;

public class PendingRequestBuilder extends BaseRequestBuilder<PendingRequest, PendingRequestBuilder> {

	private final ObjectFactory asyncObjectFactory = new ObjectFactory();

	private final ExtraObjectFactory extraObjectFactory = new ExtraObjectFactory();

	public PendingRequestBuilder() {
		super();
		baseRequest = asyncObjectFactory.createPendingRequest();
	}

	public PendingRequestBuilder withResponseID(String responseID) {
		log("responseID", () -> responseID);
		getOptionalInputs().getAny().add(extraObjectFactory.createResponseID(responseID));
		return this;
	}
}
