/*
 * Seals every pending signature task in one request, with no user step. basicSignAuthorized gets a
 * service access token from the device, and invokeSealHash posts one hash entry per task to the
 * "seal" endpoint. The returned signature items become signature data through the inherited
 * processSignatureData, which tasksComplete then receives. The result comes back as a conversation
 * that is already completed or failed, so no reply stage is ever set. The accessToken field is
 * written at the start of basicSignAuthorized and read by invokeSealHash, so that order must be
 * kept.
 */
package de.obvara.security.device.deepsign.app.signature;

import com.nimbusds.oauth2.sdk.token.AccessToken;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.deepsign.device.DeepSignDevice;
import de.obvara.security.device.deepsign.dto.Hash;
import de.obvara.security.device.deepsign.dto.SealHashRequest;
import de.obvara.security.device.deepsign.dto.SealHashResponse;
import de.obvara.security.device.deepsign.dto.SignatureData;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.SignatureTask;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status.Family;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DeepSignSealer extends DeepSignAbstractSigner {

    private final IMessageBundle Messages = MessageTools.getMessageBundle(getClass());

    private final URI apiBaseUri;

    private final String sealId;

    private final Client client;

    private final DeepSignDevice device;

    private AccessToken accessToken;

    public DeepSignSealer(DeepSignDevice device, String sealId) {
        super(device);
        this.device = device;
        this.client = device.getClient();
        this.apiBaseUri = device.getapiBaseUri();

        this.sealId = sealId;
        // The seal id also serves as the signer identifier that getSignerIdentifier returns.
        setSignerIdentifier(sealId);
    }

    @Override
    protected IConversation<Void> basicSignAuthorized() {
        try {
            // A new token is fetched on every call and kept in a field, because invokeSealHash
            // builds its Authorization header from it.
            this.accessToken = device.authorizeService();
        } catch (DeepSignSignerException e) {
            return Conversation.failed(new DeepSignSignerException(Messages.getString("DeepSignSigner.exceptionObtainAccessToken"), e));
        }

        final List<ISignatureData> signatures;

        try {
            signatures = seal();
        } catch (DeepSignSignerException e) {
            return Conversation.failed(e);
        }

        try {
            // This is reached only when seal returned signatures; a failure here still ends in a
            // failed conversation rather than a thrown exception.
            tasksComplete(signatures);
        } catch (SecurityApplicationException e) {
            return Conversation.failed(e);
        }

        return Conversation.completed(null);
    }

    public String getSealId() {
        return sealId;
    }

    /**
     * Invokes the seal hash endpoint of DeepSign and retrieves the resulting signatures.
     */
    private SealHashResponse invokeSealHash() throws DeepSignSignerException {
        String accessTokenHeader = this.accessToken.toAuthorizationHeader();
        SealHashResponse sealHashResponse = null;
        List<Hash> hashDigestList = new ArrayList<>();

        List<SignatureTask> signatureTasks = getSignatureTasks();

        for (SignatureTask signatureTask : signatureTasks) {
            // Each entry gets a fresh random UUID as its id, plus the digest bytes and digest
            // algorithm name of the task's to-be-signed data, in task order.
            hashDigestList.add(new Hash(UUID.randomUUID().toString(), signatureTask.toBeSignedData.getDigest().getBytes(), signatureTask.toBeSignedData.getDigest().getAlgorithmName()));
        }
        SealHashRequest request = new SealHashRequest(hashDigestList, this.sealId);

        URI sealEndpoint = apiBaseUri.resolve("seal");
        WebTarget api = client.target(sealEndpoint);
        try (Response response = api.request()
                .accept(MediaType.APPLICATION_JSON)
                .header(HttpHeaders.AUTHORIZATION, accessTokenHeader)
                .post(Entity.json(request))) {

            if (response.getStatusInfo().getFamily() == Family.SUCCESSFUL) {
                sealHashResponse = response.readEntity(SealHashResponse.class);
            } else {
                // handleErrorResponse always throws, and the catch below wraps that exception once
                // more in a DeepSignSignerException.
                handleErrorResponse(response);
            }
        } catch (Exception e) {
            throw new DeepSignSignerException(e);
        }

        return sealHashResponse;
    }

    private List<ISignatureData> seal() throws DeepSignSignerException {
        List<ISignatureData> result = new ArrayList<>();

        SignatureData signatureData = invokeSealHash().signatureData();

        return processSignatureData(signatureData, result);
    }
}
