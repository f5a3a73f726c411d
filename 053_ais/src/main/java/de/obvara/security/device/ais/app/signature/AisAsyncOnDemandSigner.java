package de.obvara.security.device.ais.app.signature;

import ch.dorvovex.ais._1_0.schema.RevocationInformationType;

import com.dorvovex.ais.service.Pending;
import com.dorvovex.ais.service.PendingResponse;

import de.obvara.ais.PendingRequestBuilder;
import de.obvara.ais.PendingResponseFacade;
import de.obvara.ais.ResultException;
import de.obvara.ais.SignRequestBuilder;
import de.obvara.ais.SignResponseFacadeSignature;
import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.conversation.impl.ProcessingStage;
import de.obvara.tools.zones.Zone;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import oasis.names.tc.dss._1_0.core.schema.Result;
import oasis.names.tc.dss._1_0.core.schema.SignRequest;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;
import oasis.names.tc.dss._1_0.profiles.asynchronousprocessing._1.PendingRequest;

/**
 * This subclass of the Ais Signer will request signatures from Swiss Go/AIS in
 * an asynchronous way, <b>not blocking</b> threads on {@link #basicSignAuthorized()} until
 * the signature(s) are requested.
 * 
 * No thread will continuously wait and poll, but only be actively polling when
 * the request is asynchronously processed by the AIS at the time.
 * 
 * The asynchronous sign implementation requires an instance variable conversation to store
 * the state machine tracking the user interaction (consent url redirect) and the
 * polling for the signature response.
 */
public class AisAsyncOnDemandSigner extends AisOnDemandSigner {
	/**
	 * This minor result code marks a step-up the user cancelled; it is reported as
	 * AuthenticationCanceled instead of a plain failure.
	 */
	private static final String RESULTMINOR_STEP_UP_CANCEL = "http://ais.dorvovex.ch/1.1/resultminor/subsystem/StepUp/cancel";

	/*
	 * A Conversation object to handle the state of the signature request. The
	 * conversation object is needed for
	 *   - user interaction in the client UI (consent url)
	 *   - polling for a signature response
	 */
	private Conversation conversation;

	/**
	 * This flag will track whether the consentURL has already been handled. If
	 * the flag is set, we do not instanciate again the RedirectReplyStage.
	 */
	private boolean consentUrlHandled = false;

	/**
	 * @param device The device instance used for signature requests.
	 */
	public AisAsyncOnDemandSigner(CommonDevice device) {
		super(device);
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		// There is no conversation until a signature has been started. A running one is cancelled
		// so no further polling happens after disposal.
		if (getConversation() != null) {
			// stop a possibly still running processing,
			getConversation().cancel(false);
		}
	}

	/**
	 * Make an asynchronous signature request.
	 */
	@Override
	protected IConversation<?> basicSignAuthorized() {
		try {
			// build the sign request
			SignRequest signRequest = buildRequest();

			// send it through the service (async)
			SignResponse signResponse = getService().sign(signRequest);

			// The claimed identity is read back from the built request, so every later pending
			// request polls with the same identity.
			String identityString = this.getClaimedIdentity(signRequest);

			// Each call replaces the conversation. It must be set before updateState, which
			// completes or re-stages getConversation().
			setConversation(new Conversation("aisSigner"));
			consentUrlHandled = false;
			updateState(identityString, signResponse);

			return getConversation();
		} catch (Exception ex) {
			// Failures while building or sending are returned as a failed conversation instead of
			// being thrown.
			return Conversation.failed(new SecurityApplicationException(ex));
		}
	}

	/**
	 * Will build the Sign Request with our parents {@link AisAbstractSigner#buildRequest(SignRequestBuilder)}
	 * and add the profiles:
	 *  - async profile
	 *  - redirect profile
	 */
	@Override
	protected void buildRequest(SignRequestBuilder builder) {
		// The async and redirect profiles are added after the base and on-demand parts of the
		// request.
		super.buildRequest(builder);

		builder.withAdditionalProfileAsync().withAdditionalProfileRedirect();
	}

	/**
	 * Poll for signature responses, fetch them if available and update the
	 * state.
	 * 
	 * @param identityString
	 *            The claimed identity string ready to be added to the
	 *            pendingRequest
	 * @param responseId
	 *            The response id to identify the sign response in the polling
	 *            request
	 */
	protected void checkAndUpdateState(String identityString, String responseId) {
		try {
			SignResponse response = checkPendingSignature(identityString, responseId);
			updateState(identityString, response);
		} catch (Exception e) {
			// Polling runs inside a stage callback, so errors complete the conversation
			// exceptionally instead of propagating out of the callback.
			getConversation().completeExceptionally(new SecurityApplicationException(e));
		}
	}

	protected SignResponse checkPendingSignature(String identityString, String responseId) {
		PendingRequestBuilder builder = new PendingRequestBuilder();
		// Each pending request must carry the same claimed identity and the response ID returned
		// by the first sign response.
		builder.withDorvovexProfile() //
				.withClaimedIdentity(identityString).withResponseID(responseId);

		PendingRequest pendingRequest = builder.getBaseRequest();

		Pending pending = new Pending();
		pending.setPendingRequest(pendingRequest);

		PendingResponse pendingResponse = getService().pending(pending);
		SignResponse response = pendingResponse.getSignResponse();
		return response;
	}

	protected Conversation getConversation() {
		return conversation;
	}

	protected void setConversation(Conversation conversation) {
		this.conversation = conversation;
	}

	/**
	 * Handle the signature process state.
	 * <ul>
	 * <li>If the signature is present, complete the request with the signature.</li>
	 * <li>If a consentURL is found, switch to the redirect stage.</li>
	 * <li>If a responseID is found, switch to the processing stage (polling
	 * the response id)</li>
	 * <li>If a result is found, create an error for the conversation.</li>
	 * </ul>
	 * 
	 * @param signResponse The (intermediate) signature response
	 */
	protected void updateState(String identityString, SignResponse signResponse) {
		try {
			// A final signature is tried first. A ResultException means there is none yet, so the
			// response is then read as pending; a second ResultException is a real error.
			SignResponseFacadeSignature signResponseFacade = new SignResponseFacadeSignature(signResponse);
			RevocationInformationType revocationData = signResponseFacade.getOptionalOutputRevocationInformation();
			List<ISignatureData> signatures = signResponseFacade.getSignatures().stream().map(binary -> {
				return convertSignature(binary,
						revocationData == null ? null : new AisValidationData(revocationData));
			}).collect(Collectors.toList());
			// Tasks are completed before the conversation, so results are in place when listeners
			// see completion.
			tasksComplete(signatures);
			getConversation().complete(null);
		} catch (ResultException e) {
			// check for other states...
			try {
				PendingResponseFacade pendingResponseFacade = new PendingResponseFacade(signResponse);
				String consentUrl = pendingResponseFacade.getConsentUrl();
				String responseId = pendingResponseFacade.getResponseID();
				// The consent redirect is shown only once. After its ack, any later pending
				// response goes straight to polling, even if it still has a consent URL.
				if (consentUrl != null && !consentUrlHandled) {
					updateStateToRedirect(identityString, responseId, consentUrl);
				} else {
					updateStateToProcessing(identityString, responseId);
				}
			} catch (ResultException resultException) {
				// Handle minor result codes
				Result result = resultException.getResult();
				// All other minor codes fail the conversation with the original ResultException.
				if (RESULTMINOR_STEP_UP_CANCEL.equals(result.getResultMinor())) {
					getConversation().completeExceptionally(new AuthenticationCanceled(resultException.getMessage(), resultException));
				} else {
					getConversation().completeExceptionally(resultException);
				}
			}
		} catch (Exception ex) {
			getConversation().completeExceptionally(ex);
		}
	}

	/**
	 * Update the state to be in "processing mode". In this mode, the
	 * conversation that holds the (or one of the) signature will go into a
	 * polling state and cyclically request the pending signature service to
	 * retrieve new state (or the final signature).
	 * 
	 * @param identityString
	 *            The claimed identity needs to be part of each pending
	 *            signature request.
	 * @param responseId
	 *            The responseId will be set as parameter to the request.
	 */
	protected void updateStateToProcessing(String identityString, String responseId) {
		// Each ack triggers exactly one poll, whose result installs the next stage. No thread
		// blocks between polls.
		IReplyStage replyStage = new ProcessingStage(getProcessingMessageExpanded());
		// The callback runs in the zone that was current when the stage was created.
		Consumer ack = Zone.wrap(Zone.getCurrent(), response -> {
			checkAndUpdateState(identityString, responseId);
		});
		replyStage.onAck(ack);
		getConversation().setReplyStage(replyStage);
	}

	/**
	 * Update the state to send the client to the provided consent url.
	 * 
	 * @param identityString
	 *            the claimed identity
	 * @param responseId
	 *            the response id to be used for the "update state to processing"
	 *            after the user has acknowledged the user consent.
	 * @param consentUrl
	 *            the consent url to be used for redirecting the user.
	 */
	protected void updateStateToRedirect(String identityString, String responseId, String consentUrl) {
		IReplyStage replyStage = new HttpRedirectStage(consentUrl, true, false);
		Consumer ack = Zone.wrap(Zone.getCurrent(), response -> {
			// The flag is set before switching stages, so a pending response that arrives later
			// will not redirect again.
			consentUrlHandled = true;
			updateStateToProcessing(identityString, responseId);
		});
		replyStage.onAck(ack);
		getConversation().setReplyStage(replyStage);
	}
}
