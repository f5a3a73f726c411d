/*
 * Runs an interactive remote signing that polls until the signature is done. basicSignAuthorized
 * gets a service token and sets the signer identifier from the configured authority service. For
 * "did" it uses a DID identity id, looking it up if needed; for "ras" it uses the phone number. It
 * posts all task digests to "sign", keeps the returned hash key and polls "<hashKey>/status".
 * updateState acts on each poll: a rejection or an error fails the conversation, "signed" hands
 * the signatures to tasksComplete and completes it, and any other status installs a processing
 * stage whose acknowledgement triggers the next poll. The conversation, token and hash key are
 * fields shared by these steps and are replaced on each basicSignAuthorized call.
 */
package de.obvara.security.device.deepsign.app.signature;

import com.nimbusds.oauth2.sdk.token.AccessToken;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.deepsign.device.DeepSignDevice;
import de.obvara.security.device.deepsign.dto.DeepSignSignerConfig;
import de.obvara.security.device.deepsign.dto.DidIdentityIdRequest;
import de.obvara.security.device.deepsign.dto.DidIdentityIdResponse;
import de.obvara.security.device.deepsign.dto.Hash;
import de.obvara.security.device.deepsign.dto.SignHashRequest;
import de.obvara.security.device.deepsign.dto.SignHashResponse;
import de.obvara.security.device.deepsign.dto.SignatureData;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.SignatureTask;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.ProcessingStage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.zones.Zone;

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
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class DeepSignSigner extends DeepSignAbstractSigner {

    private static final String AUTHORITY_SERVICE_DID = "did";
    private static final String AUTHORITY_SERVICE_RAS = "ras";

    private final IMessageBundle Messages = MessageTools.getMessageBundle(getClass());

    private final URI apiBaseUri;

    private final URI registerEndpoint;

    private final Client client;

    private final DeepSignDevice device;

    private final DeepSignSignerConfig config;

    /**
     * Either passed in at construction or filled by the register lookup; once set it stays for
     * later runs and skips that lookup.
     */
    private String didIdentityId;

    private AccessToken accessToken;

    /**
     * Returned to the caller at once and completed later from updateState, possibly inside an
     * acknowledgement callback.
     */
    private Conversation<?> conversation;

    /**
     * Hash key from the sign endpoint; it names the job in the status URI.
     */
    private String signHashKey;

    public DeepSignSigner(DeepSignDevice device, String didIdentityId, DeepSignSignerConfig deepSignSignerConfig) {
        super(device);
        this.device = device;
        this.client = device.getClient();
        this.apiBaseUri = device.getapiBaseUri();
        this.registerEndpoint = device.getRegisterEndpoint();

        this.config = deepSignSignerConfig;
        this.didIdentityId = didIdentityId;
    }

    @Override
    protected IConversation<?> basicSignAuthorized() {
        // A fresh conversation per run, so callbacks from an earlier run complete the earlier
        // object, not this one.
        this.conversation = new Conversation<>("deepSignSigner");

        try {
            this.accessToken = device.authorizeService();
        } catch (DeepSignSignerException e) {
            conversation.completeExceptionally(new DeepSignSignerException(Messages.getString("DeepSignSigner.exceptionObtainAccessToken"), e));
            return conversation;
        }

        try {
            // The match is exact and case-sensitive. With a null or unknown authority service, no
            // signer identifier is set and the sign request is still sent.
            if (this.config.authorityService() != null && this.config.authorityService().equals(AUTHORITY_SERVICE_DID)) {

                if (this.didIdentityId == null || this.didIdentityId.isEmpty()) {
                    // The register endpoint is called only when no id was supplied; the result is
                    // cached in the field.
                    this.didIdentityId = retrieveDidIdentityId(this.config.username(), device);
                }
                setSignerIdentifier(this.didIdentityId);

            } else if (this.config.authorityService() != null && this.config.authorityService().equals(AUTHORITY_SERVICE_RAS)) {

                // The RAS path needs the configured phone number; null or empty stops the run
                // before anything is sent to the sign endpoint.
                if (getPhoneNumber() == null || getPhoneNumber().isEmpty()) {
                    throw new DeepSignSignerException(Messages.getString("DeepSignSigner.exceptionPhoneNumberNotSet", this.config.username()));
                }
                setSignerIdentifier(getPhoneNumber());
            }

            this.signHashKey = invokeSignAndGetSignHashKey();
            // The first status poll runs right after submission; an unfinished job leads to a
            // processing stage rather than to completion.
            updateState(retrievePendingSignatureResponse());
        } catch (SecurityApplicationException e) {
            conversation.completeExceptionally(e);
        }
        return conversation;
    }

    private SignHashRequest createSignHashRequest(List<SignatureTask> signatureTasks) {
        List<Hash> hashDigests = new ArrayList<>();

        for (SignatureTask signatureTask : signatureTasks) {
            hashDigests.add(new Hash(UUID.randomUUID().toString(), signatureTask.toBeSignedData.getDigest().getBytes(),
                    signatureTask.toBeSignedData.getDigest().getAlgorithmName()));
        }
        final SignHashRequest request;
        // With exactly one task, its name (the evidence label, or "Sign_Live_Document_0") goes
        // into the request's last field; with several tasks that field is null.
        if (signatureTasks.size() == 1) {
            request = new SignHashRequest(hashDigests, null, this.config.signatureMode(),
                    this.config.jurisdiction(), this.config.authorityService(), this.config.phoneNumber(), this.config.language(), this.didIdentityId, signatureTasks.get(0).name);
        } else {
            request = new SignHashRequest(hashDigests, null, this.config.signatureMode(),
                    this.config.jurisdiction(), this.config.authorityService(), this.config.phoneNumber(), this.config.language(), this.didIdentityId, null);
        }

        return request;
    }

    private List<ISignatureData> extractSignatures(SignHashResponse signatureResponse) throws DeepSignSignerException {
        List<ISignatureData> result = new ArrayList<>();

        SignatureData signatureData = signatureResponse.signatureData();

        return processSignatureData(signatureData, result);
    }

    public String getDidIdentityId() {
        return this.didIdentityId;
    }

    public String getPhoneNumber() {
        return this.config.phoneNumber();
    }

    public String getUsername() {
        return this.config.username();
    }

    private String invokeSignAndGetSignHashKey() throws DeepSignSignerException {
        String accessTokenHeader = this.accessToken.toAuthorizationHeader();

        List<SignatureTask> signatureTasks = getSignatureTasks();
        // Resolved against the API base URI, so the base's trailing slash decides whether "sign"
        // is appended or replaces the last path segment.
        URI signEndpoint = this.apiBaseUri.resolve("sign");
        WebTarget api = this.client.target(signEndpoint);

        String signHashKey = null;

        SignHashRequest request = createSignHashRequest(signatureTasks);

        try (Response response = api.request()
                .accept(MediaType.APPLICATION_JSON)
                .header(HttpHeaders.AUTHORIZATION, accessTokenHeader)
                .post(Entity.json(request))) {
            if (response.getStatusInfo().getFamily() == Family.SUCCESSFUL) {
                SignHashResponse.Accepted signHashResponse = response.readEntity(SignHashResponse.Accepted.class);
                signHashKey = signHashResponse.hashKey();


            } else {
                // handleErrorResponse always throws, and the catch below wraps that exception
                // again.
                handleErrorResponse(response);
            }
        } catch (Exception e) {
            throw new DeepSignSignerException(e);
        }

        return signHashKey;
    }

    /**
     * Parses the error response from the given {@link SignHashResponse}.
     *
     * @param signatureResponse The {@link SignHashResponse} containing the error information.
     * @return The parsed error message.
     */
    private String parseErrorMessage(SignHashResponse signatureResponse) {
        // lastError is read as a deserialized JSON map. For example, {"message":"timeout"} yields
        // "timeout", while a missing message key or a non-map value yields "Unknown error".
        String unknownError = "Unknown error";
        if (signatureResponse.lastError() == null) {
            return unknownError;
        }
        Object lastError = signatureResponse.lastError();
        if (lastError instanceof Map<?, ?> errorMap) {
            Object messageObj = errorMap.get("message");
            if (messageObj == null) {
                return unknownError;
            }
            return messageObj.toString();
        } else {
            return unknownError;
        }
    }

    private String retrieveDidIdentityId(String personRef, DeepSignDevice device) throws DeepSignSignerException {
        String accessTokenHeader = this.accessToken.toAuthorizationHeader();

        DidIdentityIdRequest request = new DidIdentityIdRequest(personRef);
        // The register endpoint comes whole from the device and is not resolved against the API
        // base URI.
        WebTarget api = device.getClient().target(registerEndpoint);

        final DidIdentityIdResponse didIdentityIdResponse;

        try (Response response = api.request()
                .accept(MediaType.APPLICATION_JSON)
                .header(HttpHeaders.AUTHORIZATION, accessTokenHeader)
                .post(Entity.json(request))) {
            // The body is read without a status check; only a null personIdentityUid afterwards
            // marks the user as not registered.
            didIdentityIdResponse = response.readEntity(DidIdentityIdResponse.class);
        } catch (Exception e) {
            throw new DeepSignSignerException(e);
        }

        if (didIdentityIdResponse.personIdentityUid() != null) {
            return didIdentityIdResponse.personIdentityUid();
        } else {
            throw new DeepSignSignerException(Messages.getString("DeepSignSigner.userDidIdentityIdNotRegistered", this.config.username()));
        }
    }

    private SignHashResponse retrievePendingSignatureResponse() throws DeepSignSignerException {
        String accessTokenHeader = this.accessToken.toAuthorizationHeader();
        WebTarget hashKeyApi = this.client.target(this.apiBaseUri.resolve(this.signHashKey + "/status"));

        Response hashKeyResponse = hashKeyApi.request()
                .accept(MediaType.APPLICATION_JSON)
                .header(HttpHeaders.AUTHORIZATION, accessTokenHeader)
                .get();

        SignHashResponse signHashResponse = null;
        if (hashKeyResponse.getStatusInfo().getFamily() == Family.SUCCESSFUL) {
            signHashResponse = hashKeyResponse.readEntity(SignHashResponse.class);
        } else {
            handleErrorResponse(hashKeyResponse);
        }

        return signHashResponse;
    }

    public void setDidIdentityId(String didIdentityId) {
        this.didIdentityId = didIdentityId;
    }

    private void updateState(SignHashResponse signatureResponse) throws SecurityApplicationException {
        boolean rejected = signatureResponse.signStatus().equals("rejected");
        boolean notSigned = !signatureResponse.signStatus().equals("signed");

        // A rejection or any lastError wins, even when the status reads "signed".
        if (rejected || signatureResponse.lastError() != null) {
            String errorMessage = parseErrorMessage(signatureResponse);
            conversation.completeExceptionally(new DeepSignSignerException(Messages.getString("DeepSignSigner.signatureRejected", errorMessage)));
            return;
        }

        // Any status other than "rejected" and "signed" keeps polling, through the acknowledgement
        // of a processing stage.
        if (notSigned) {
            updateStateToProcessing();
            return;
        }

        // Signatures are delivered to the tasks before the conversation reports completion.
        tasksComplete(extractSignatures(signatureResponse));
        conversation.complete(null);
    }

    private void updateStateToProcessing() {
        final IReplyStage replyStage = new ProcessingStage(getProcessingMessageExpanded());
        // The callback is bound to the zone current at this point, so each acknowledgement polls
        // inside that zone. If the job is still unsigned, updateState installs the next stage.
        final Consumer<?> ack = Zone.wrap(Zone.getCurrent(), response -> {
            try {
                updateState(retrievePendingSignatureResponse());
            } catch (SecurityApplicationException e) {
                conversation.completeExceptionally(e);
            }
        });

        replyStage.onAck((Consumer) ack);
        conversation.setReplyStage(replyStage);
    }
}
