package de.obvara.ais;

import oasis.names.tc.dss._1_0.core.schema.SignResponse;
import oasis.names.tc.dss._1_0.core.schema.SignatureObject;
import oasis.names.tc.dss._1_0.core.schema.Timestamp;

/**
 * A convenience wrapper for responses containing the RFC3161TimeStampToken
 * entity.
 *
 */
@SuppressWarnings("restriction")
public class SignResponseFacadeTimestamp extends SignResponseFacade {

    private byte[] timestamp;

    /**
     * Constructor
     *
     * @param baseResponse
     */
    public SignResponseFacadeTimestamp(SignResponse baseResponse) {
        super(baseResponse);
        // Runs in the constructor, so a response without a SignatureObject fails at construction
        // with ResponseInvalidException.
        initializeTimestamp();
    }

    /**
     * Extract the timestamp from the response.
     */
    protected void initializeTimestamp() {
        SignatureObject signatureObject = oasisResponse.getSignatureObject();
        if (signatureObject == null) {
            throw new ResponseInvalidException();
        }

        Timestamp timestampObject = signatureObject.getTimestamp();
        // getTimestamp hands out this field as is, without decoding the token.
        this.timestamp = timestampObject.getRFC3161TimeStampToken();
    }

    /**
     * Return the timestamp from the response
     *
     * @return The timestamp byte stream
     */
    public byte[] getTimestamp() {
        return this.timestamp;
    }
}
