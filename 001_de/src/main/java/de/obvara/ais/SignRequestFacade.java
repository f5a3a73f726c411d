package de.obvara.ais;

import oasis.names.tc.dss._1_0.core.schema.SignRequest;

/**
 * A convenience wrapper for the {@link SignRequest} object.
 *
 */
@SuppressWarnings("restriction")
public class SignRequestFacade extends BaseRequestFacade<SignRequest> {

    /**
     * Default constructor
     *
     * @param signRequest
     */
    public SignRequestFacade(SignRequest signRequest) {
        super(signRequest);
    }

    /**
     * Does the request indicate asynchronous processing?
     *
     * @return {@code true} iff the request indicates asynchronous processing
     */
    public boolean isAsynchronousProfile() {
        // Matches by exact string, so this URI must stay identical to the one
        // withAdditionalProfileAsync adds.
        return getAdditionalProfiles().contains("urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing");
    }
}
