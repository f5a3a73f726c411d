package de.obvara.ais;

import ch.dorvovex.ais._1_0.schema.ExtendedSignatureObjectType;
import ch.dorvovex.ais._1_0.schema.SignatureObjectsType;

import de.obvara.tools.collection.ListTools;
import de.obvara.tools.exception.InvalidRequestException;

import jakarta.xml.bind.JAXBElement;

import java.util.ArrayList;
import java.util.List;

import oasis.names.tc.dss._1_0.core.schema.Base64Signature;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;
import oasis.names.tc.dss._1_0.core.schema.SignatureObject;

/**
 * A convenience wrapper for responses containing the Base64Signature
 * entity.
 *
 */
@SuppressWarnings("restriction")
public class SignResponseFacadeSignature extends SignResponseFacade {

    /**
     * Set only when the response carries a single Base64Signature, and stays null for responses
     * with several signatures.
     */
    private byte[] signature;

    /**
     * Set whenever construction succeeds. It holds one entry for a single signature, or otherwise
     * one per ExtendedSignatureObject in response order.
     */
    private List<byte[]> signatures;

    /**
     * Constructor
     *
     * @param baseResponse
     */
    public SignResponseFacadeSignature(SignResponse baseResponse) {
        super(baseResponse);
        // Extraction runs in the constructor, so a response without a SignatureObject fails here
        // with ResponseInvalidException.
        initializeSignatures();
    }

    /**
     * Return the single signature from the response
     *
     * An {@link InvalidRequestException} is thrown if the response does not
     * contain a single signature.
     *
     * @return The raw signature byte stream
     */
    public byte[] getSignature() {
        // Responses with several signatures leave the single field null, so their callers must use
        // getSignatures instead.
        if (signature == null) {
            throw new InvalidRequestException();
        }
        return this.signature;
    }

    /**
     * Return the signatures from the response
     *
     * @return The raw signature byte streams
     */
    public List<byte[]> getSignatures() {
        return this.signatures;
    }

    /**
     * Extract the signatures from the response.
     */
    protected void initializeSignatures() {
        SignatureObject signatureObject = oasisResponse.getSignatureObject();
        if (signatureObject == null) {
            throw new ResponseInvalidException();
        }

        Base64Signature base64Signature = signatureObject.getBase64Signature();
        // Without a direct Base64Signature, the signatures are read from the first element of
        // Other. That element is expected to wrap a SignatureObjectsType.
        if (base64Signature == null) {
            // more than one signature was requested in this request

            SignatureObjectsType signatureObjects = (SignatureObjectsType) ((JAXBElement<?>) signatureObject
                    .getOther()
                    .getAny()
                    .get(0)).getValue();
            List<ExtendedSignatureObjectType> extendedSignatureObjectLIst = signatureObjects
                    .getExtendedSignatureObject();
            int size = extendedSignatureObjectLIst.size();
            signatures = new ArrayList<byte[]>(size);
            for (int index = 0; index < size; index++) {
                ExtendedSignatureObjectType extendedSignatureObject = extendedSignatureObjectLIst
                        .get(index);

                base64Signature = extendedSignatureObject.getBase64Signature();
                signatures.add(base64Signature.getValue());
            }
        } else {
            // we have requested one signature in this request
            signature = base64Signature.getValue();
            // A one-element list, so getSignatures can be used the same way for single and
            // multiple signatures.
            signatures = ListTools.with(signature);
        }
    }
}
