/*
 * Turns the service's asynchronous signing into a blocking call. sign marks the request for the
 * asynchronous and redirect profiles and sends it through the base client. If the answer is still
 * pending, it passes any consent URL to the IConsentProvider and then polls with pending requests
 * until a non-pending response arrives or the retry limit runs out. A response counts as pending
 * when a PendingResponseFacade can be built from it. The static create method caches one wrapper
 * per attribute-capable base client.
 */
package de.obvara.ais;

import com.dorvovex.ais.service.IDigitalSignatureService;
import com.dorvovex.ais.service.Pending;
import com.dorvovex.ais.service.PendingResponse;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.exception.ExceptionTools;

import java.io.IOException;

import oasis.names.tc.dss._1_0.core.schema.ClaimedIdentity;
import oasis.names.tc.dss._1_0.core.schema.SignRequest;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;
import oasis.names.tc.dss._1_0.profiles.asynchronousprocessing._1.PendingRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AisSyncAsyncClient implements IDigitalSignatureService {
	static private final Logger Log = LoggerFactory.getLogger(AisSyncAsyncClient.class);

	protected static final Attribute ATTR_SYNCASYNC = new Attribute("syncAsync");

	/**
	 * For a base client that supports attributes, the first call stores the wrapper under
	 * ATTR_SYNCASYNC and later calls return that same instance, so delay and retry settings are
	 * shared; otherwise each call makes a new wrapper.
	 */
	public static IDigitalSignatureService create(IDigitalSignatureService baseClient) {
		IDigitalSignatureService syncAsyncClient = null;
		if (baseClient instanceof IAttributeSupport) {
			syncAsyncClient = (IDigitalSignatureService) ((IAttributeSupport) baseClient).getAttribute(ATTR_SYNCASYNC);
		}
		if (syncAsyncClient == null) {
			syncAsyncClient = new AisSyncAsyncClient(baseClient);
			if (baseClient instanceof IAttributeSupport) {
				((IAttributeSupport) baseClient).setAttribute(ATTR_SYNCASYNC, syncAsyncClient);
			}
		}
		return syncAsyncClient;
	}

	/**
	 * Milliseconds between polls; the first poll waits five times this.
	 */
	private int delay = 4_000;

	private int maxRetries = 120;

	private IDigitalSignatureService baseClient;

	public AisSyncAsyncClient(IDigitalSignatureService baseClient) {
		super();
		this.baseClient = baseClient;
	}

	/**
	 * Callers get only sign; polling uses the base client's pending directly.
	 */
	@Override
	public PendingResponse pending(Pending pending) {
		throw new UnsupportedOperationException();

	}

	protected SignResponse pollForResponse(String identityString, String responseID) {
		PendingRequestBuilder builder = new PendingRequestBuilder();
		builder.withDorvovexProfile().withClaimedIdentity(identityString).withResponseID(responseID);
		PendingRequest pendingRequest = builder.getBaseRequest();
		SignResponse response = null;
		// the first wait is longer than the following ones
		int multiplier = 5;
		int count = 0;
		// With the defaults the first wait is 20,000 ms and each of up to 119 further waits is
		// 4,000 ms, so about 496 s pass before ResponseTimeOutException.
		while (count < maxRetries) {
			ThreadTools.sleep(delay * multiplier);
			multiplier = 1;
			count += 1;
			try {
				Pending pending = new Pending();
				pending.setPendingRequest(pendingRequest);
				PendingResponse pendingResponse = baseClient.pending(pending);
				response = pendingResponse.getSignResponse();
			} catch (AisClientException e) {
				// Only failures with an IOException somewhere in the cause chain are retried, and
				// each one still uses up an attempt.
				if (ExceptionTools.isInChain(e, IOException.class)) {
					Log.warn(e.getMessage(), e);
					continue;
				}
				throw e;
			}
			try {
				// Building the facade is the pending test: success means still pending, while a
				// ResultException means the result major is something else, success or error, so
				// that response is returned.
				new PendingResponseFacade(response);
				continue;
			} catch (ResultException e) {
				// no longer pending
				return response;
			}
		}
		throw new ResponseTimeOutException();
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	@Override
	public SignResponse sign(SignRequest signRequest) {
		SignRequestFacade requestFacade = new SignRequestFacade(signRequest);
		if (requestFacade.isAsynchronousProfile()) {
			// A request that already carries the asynchronous profile is refused, since this
			// method adds that profile itself.
			throw new IllegalArgumentException();
		}
		SignRequestBuilder builder = new SignRequestBuilder(signRequest);
		builder.withAdditionalProfileAsync().withAdditionalProfileRedirect();
		// baseClient.sign receives the same object that was handed to the builder; no separate
		// built request is fetched.
		SignResponse response = baseClient.sign(signRequest);
		PendingResponseFacade responseFacade = null;
		try {
			responseFacade = new PendingResponseFacade(response);
		} catch (ResultException e) {
			// Not pending means the service answered at once, and that answer is returned as it
			// is.
			return response;
		}
		String consentUrl = responseFacade.getConsentUrl();
		IConsentProvider consentProvider = null;
		if (consentUrl != null) {
			consentProvider = ConsentProvider.get();
			consentProvider.requestConsent(consentUrl);
		}
		String identityString = null;
		// The identity for polling comes from the request's ClaimedIdentity; if several are
		// present the last one wins, and it stays null if there is none.
		for (Object object : signRequest.getOptionalInputs().getAny()) {
			if (object instanceof ClaimedIdentity) {
				ClaimedIdentity claimedIdentity = (ClaimedIdentity) object;
				identityString = claimedIdentity.getName().getValue();
			}
		}
		try {
			return pollForResponse(identityString, responseFacade.getResponseID());
		} finally {
			if (consentProvider != null) {
				consentProvider.close();
			}
		}
	}
}
