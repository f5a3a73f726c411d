/*
 * Synchronous on-demand signer: it sends one sign request and completes the conversation with the
 * returned signatures. Each signature is paired with AisValidationData when the response carries
 * revocation information. When a step-up MSISDN is configured, the service is first wrapped with
 * AisSyncAsyncClient; otherwise the plain service is called.
 */
package de.obvara.security.device.ais.app.signature;

import ch.dorvovex.ais._1_0.schema.RevocationInformationType;

import com.dorvovex.ais.service.IDigitalSignatureService;

import de.obvara.ais.AisSyncAsyncClient;
import de.obvara.ais.SignResponseFacadeSignature;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;

import java.util.List;

import oasis.names.tc.dss._1_0.core.schema.SignRequest;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;

public class AisSyncOnDemandSigner extends AisOnDemandSigner {
    public AisSyncOnDemandSigner(CommonDevice device) {
        super(device);
    }

    @Override
    protected IConversation<?> basicSignAuthorized() {
        IDigitalSignatureService service = getService();

        // Without a step-up MSISDN, the service from getService is used unchanged.
        if (getStepUpMSISDN() != null) {
            service = AisSyncAsyncClient.create(service);
        }

        SignRequest signRequest = buildRequest();

        try {
            SignResponse response = service.sign(signRequest);

            // wrap the AIS result type to extract signature and revocation information
            SignResponseFacadeSignature signResponseFacadeSignature = new SignResponseFacadeSignature(response);
            RevocationInformationType revocationInformation = signResponseFacadeSignature
                    .getOptionalOutputRevocationInformation();

            // create the signature data objects from the result - probably only one, but the
            // interface mandates List<ISignatureData>
            List<ISignatureData> signatures = signResponseFacadeSignature.getSignatures().stream() //
                    .map(bytes -> convertSignature(
                            bytes,
                            revocationInformation == null ? null : new AisValidationData(revocationInformation)))
                    .toList();
            // Stream.toList yields an unmodifiable list, unlike the collector used in
            // AisStaticSigner; tasksComplete receives that list as it is.
            tasksComplete(signatures);

            return Conversation.completed(null);
        } catch (Exception ex) {
            // A failure of the call or of converting signatures becomes a failed conversation
            // rather than an exception.
            return Conversation.failed(ex);
        }
    }
}
