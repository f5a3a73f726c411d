/*
 * Signs by sending one request, built from the signer's state, to the AIS service and turning each
 * returned signature into signature data. Every signature gets its own AisValidationData over the
 * response's revocation information, or none when the response carries none. The list goes to
 * tasksComplete, and the conversation completes with a null value. Any exception from sending or
 * unpacking gives a failed conversation instead of propagating.
 */
package de.obvara.security.device.ais.app.signature;

import ch.dorvovex.ais._1_0.schema.RevocationInformationType;

import com.dorvovex.ais.service.IDigitalSignatureService;

import de.obvara.ais.SignResponseFacadeSignature;
import de.obvara.security.device.ais.device.AisDevice;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;
import java.util.stream.Collectors;

import oasis.names.tc.dss._1_0.core.schema.SignRequest;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;

/**
 * Signer implementation for static signing with the AIS service.
 */
public class AisStaticSigner extends AisAbstractSigner {
    private static final IMessageBundle Msg = PACKAGE.Messages;

    public AisStaticSigner(CommonDevice device) {
        super(device);
    }

    @Override
    protected IConversation<?> basicSignAuthorized() {

        IDigitalSignatureService service = getService();
        SignRequest signRequest = buildRequest();

        try {
            SignResponse response = service.sign(signRequest);

            // wrap the AIS result type to extract signature and revocation information
            SignResponseFacadeSignature facadeSignature = new SignResponseFacadeSignature(response);
            // May be null, in which case each signature is converted without validation data.
            RevocationInformationType revocationInformation = facadeSignature.getOptionalOutputRevocationInformation();

            // create the signature data objects from the result - probably only one, but the
            // interface mandates List<ISignatureData>
            List<ISignatureData> signatures = facadeSignature.getSignatures().stream() //
                    .map(bytes -> convertSignature(
                            bytes,
                            revocationInformation == null ? null : new AisValidationData(revocationInformation)))
                    .collect(Collectors.toList());

            tasksComplete(signatures);
            return Conversation.completed(null);
        } catch (Exception ex) {
            // Failures are returned as a failed conversation, so callers see them through the
            // conversation and not as a thrown exception.
            return Conversation.failed(ex);
        }
    }

    @Override
    public String getLabel() {
        // The constructor accepts any CommonDevice, but the label needs AisDevice for its service
        // address, so this cast fails for other device types.
        AisDevice device = (AisDevice) getDevice();
        return Msg.getString("AisStaticSigner.label", new Object[] { device.getServiceAddress() }); //$NON-NLS-1$
    }
}
