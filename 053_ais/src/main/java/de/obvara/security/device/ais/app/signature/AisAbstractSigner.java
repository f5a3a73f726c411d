package de.obvara.security.device.ais.app.signature;

import com.dorvovex.ais.service.IDigitalSignatureService;

import de.obvara.ais.SignRequestBuilder;
import de.obvara.ais.SignatureStandard;
import de.obvara.security.app.signature.CommonBatchSigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.ais.common.AisEnvironment;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.method.xml.common.XMLDSigTools;
import de.obvara.security.signature.common.ExtendedSignatureData;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.SignatureTask;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import oasis.names.tc.dss._1_0.core.schema.ClaimedIdentity;
import oasis.names.tc.dss._1_0.core.schema.SignRequest;

/**
 * This is an abstract signature invocation implementation for all signers using
 * the Swiss Go/AIS service interface.
 * 
 * Whether to request signatures in a synchronous or an asynchronous way is
 * specific for a certain subclass. 
 *
 */
public abstract class AisAbstractSigner extends CommonBatchSigner {

	/** The standard message bundle for public messages. */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * An invariant list of String S containing the supported hash algorithms.
	 */
	public final static Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Collections
			.unmodifiableList(
					Arrays.asList("SHA-256",
							"SHA-384", "SHA-512"));

	public static final String ARGV_MODE_ON_DEMAND_SYNC = "onDemandSync";
	public static final String ARGV_MODE_ON_DEMAND = "onDemand";
	public static final String ARGV_MODE_STATIC = "static";

	public static final String ARG_MODE = "mode";

	public static final String ARG_ADDOCSPRESPONSE = "addOcspResponse";

	public static final String ARG_ADDREVOCATIONINFORMATION = "addRevocationInformation";

	public static final String ARG_KEYENTITY = "keyEntity";

	public static final String ARG_REQUESTID = "requestId";

	public static final String ARG_RASASSURANCELEVEL = "rasAssuranceLevel";

	public static final String ARG_RASJURISDICTION = "rasJurisdiction";

	/**
	 * True, if OCSP responses should be requested from the service. Only used
	 * when revocation information is not requested (see
	 * {@link #isRequestRevocationInformation()}).
	 */
	private boolean addOcspResponse;

	/**
	 * True, if revocation information should be requested from the service.
	 */
	private boolean addRevocationInformation;

	// Alias for the key entity to use
	private String keyEntity;

	/**
	 * The requestId to allow message tracking between the caller and the AIS
	 * service provider.
	 */
	private String requestId;

	private int rasAssuranceLevel;

	private String rasJurisdiction;

	// The customer name sent as claimed identity with each sign request
	private String customerName;

	/** The AIS service facade to invoke the requests in the methods */
	private IDigitalSignatureService service;

	/**
	 * {@inheritDoc} <br>
	 * 
	 * Set the approximated container size to -1 for AIS signers, because the
	 * situation is very specific.
	 */
	protected AisAbstractSigner(CommonDevice<?> device) {
		super(device);
		// -1 means no explicit size, so getApproximatedContainerSize derives one from the
		// signature options. It must be set after super(device).
		setApproximatedContainerSize(-1);
	}

	/**
	 * Creates a new {@link SignRequestBuilder}, lets
	 * {@link #buildRequest(SignRequestBuilder)} fill it and returns the
	 * resulting sign request.
	 *
	 * @return A built sign request (ready to transmit)
	 */
	protected SignRequest buildRequest() {
		SignRequestBuilder builder = new SignRequestBuilder();
		buildRequest(builder);
		return builder.getBaseRequest();
	}

	/**
	 * <p>
	 * This method can be overwritten by subclasses and may call the provided
	 * {@link SignRequestBuilder} in order to make additional AIS specific
	 * properties to the sign request.
	 * </p>
	 * This default implementation will include the Dorvovex profile, the
	 * claimed identity, the document hashes of all tasks, the signature
	 * standard and the requested revocation and timestamp options.
	 * 
	 * @param builder
	 *            The Builder for the sign request
	 */
	protected void buildRequest(SignRequestBuilder builder) {

		List<SignatureTask> tempTasks = getTasks();
		// A sign request without a single document hash is never built; an empty task list fails
		// here before any request state is touched.
		if (tempTasks.isEmpty()) {
			throw new IllegalStateException("No tasks available."); //$NON-NLS-1$
		}

		// getRequestId creates a UUID only once, so every request from this signer carries the
		// same ID unless setRequestId changes it.
		builder.withRequestID(getRequestId()).withDorvovexProfile()
				.withClaimedIdentity(getCustomerName(), keyEntity);

		// The batch processing profile is added only for two or more tasks; a single task is sent
		// as a plain request.
		if (tempTasks.size() > 1) {
			builder.withAdditionalProfileBatchProcessing();
		}

		// Document hash IDs are the task positions in getTasks() order: "0" for the first, "1" for
		// the second, and so on. The index cannot skip a value, because a failure aborts the whole
		// build.
		int index = 0;
		for (SignatureTask task : tempTasks) {
			try {
				// The digest algorithm name is mapped to its XMLDSig identifier for the request.
				// An IOException while decoding the digest is rethrown unchecked.
				IDigest digest = DigestTools
						.createDigest(task.toBeSignedData.getEncodedDigest());
				builder.withDocumentHash(String.valueOf(index),
						XMLDSigTools
								.lookupDigestAlgorithm(
										digest.getAlgorithmName()).getName(),
						digest.getBytes());
				index++;
			} catch (IOException e) {
				throw ExceptionTools.wrap(e);
			}
		}

		SignatureFormat signatureFormat = getSignatureFormat();
		// Formats other than CAdES and PAdES set no signature standard at all.
		if (signatureFormat == SignatureFormat.CAdES) {
			builder.withSignatureStandard(SignatureStandard.cades);
		} else if (signatureFormat == SignatureFormat.PAdES) {
			builder.withSignatureStandard(SignatureStandard.pades_baseline);
		}

		// Requested revocation information takes precedence. The OCSP response option is sent only
		// when no revocation information is requested.
		if (isRequestRevocationInformation()) {
			builder.withAddRevocationInformation();
		} else if (addOcspResponse) {
			builder.withAddOcspResponse("urn:ietf:rfc:2560");
		}

		// The service timestamp is requested only when a timestamp is wanted and no local
		// timestamp creator will add one, so a signature never gets two.
		if (getSignatureOptions().isAddTimestamp()
				&& !getSignatureOptions().hasTimestampCreator()) {
			builder.withAddTimestamp("urn:ietf:rfc:3161");
		}

	}

	/**
	 * @param signature
	 *            Signature data from Swiss Go/AIS with the CMS Signature
	 * @param aisValidationData
	 *            The validation data from Swiss Go/AIS that has been send along
	 *            the signature data
	 * @return An ISignatureData object identifying signature and validation
	 *         data.
	 */
	protected ISignatureData convertSignature(byte[] signature,
			IExtendedValidationData aisValidationData) {

		try {
			// Any failure while wrapping the signature is rethrown unchecked.
			return ExtendedSignatureData.create(signature, null,
					aisValidationData);
		} catch (Exception e) {
			throw new TunnelingException(e);
		}

	}

	/**
	 * It is possible to implement a signer and return a principal object for
	 * the signer. In this case the configuration will be able to give an alias
	 * name to that signer, even if no signed tasks have been performed yet.
	 * 
	 * As the {@link AisAbstractSigner} is configured with a key entity
	 * identifying a specific account, there is no DN available before basic
	 * sign performed the first request to the Swiss Go/AIS service.<br>
	 * So we always return null.
	 * 
	 */
	protected IPrincipal createPrincipal(IX509PublicKeyCertificate signerCert) {
		return null;
	}

	/**
	 * {@inheritDoc} <br>
	 * <br>
	 * 
	 * Since AIS signatures have a "signature block" in PAdES which resembles
	 * the reservation for signature / container size, but also the timestamp
	 * and the validation material (both must fit into the CMS blob), we need an
	 * increased container size. Therefore we get greedy here.
	 * 
	 */
	@Override
	public int getApproximatedContainerSize() {
		// Example with revocation data in the CMS and a timestamp: 8192 + 12288 + 12288 = 32768,
		// which is capped to 32767.
		int explicitSize = super.getApproximatedContainerSize();
		if (explicitSize != -1) {
			return explicitSize;
		}

		int size = 8 * 1024; // 8k

		// Never true for PAdES, so PAdES only gets the 12k for the timestamp.
		if (isRevocationInformationInCMS()) {
			size += 12 * 1024; // Add 12k for embedded revocation information.
		}

		if (getSignatureOptions().isAddTimestamp()) {
			size += 12 * 1024; // Add another 12k if timestamping is requested.
		}

		// min is restricted to 32K
		return Math.min(32767, size);
	}

	/**
	 * Get the claimed identity from the optional inputs of the sign request.
	 * 
	 * @param signResponse
	 *            The sign request
	 * @return The claimed identity as String or null if the optional input
	 *         value is not present
	 */
	protected String getClaimedIdentity(SignRequest signResponse) {
		String identityString = null;
		// If several ClaimedIdentity entries are present, the last one wins. If there are none,
		// the result is null.
		for (Object any : signResponse.getOptionalInputs().getAny()) {
			if (any instanceof ClaimedIdentity) {
				ClaimedIdentity claimedIdentity = (ClaimedIdentity) any;
				identityString = claimedIdentity.getName().getValue();
			}
		}
		return identityString;
	}

	public String getCustomerName() {
		return customerName;
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return "RSA";
	}

	protected String getKeyEntity() {
		return keyEntity;
	}

	@Override
	public String getLabel() {
		AisEnvironment config = AisEnvironment.get();
		// Uses the service address of the global AisEnvironment. AisOnDemandSigner overrides this
		// with the address of its own device.
		String label = Msg.getString("AisOnDemandSigner.label",
				config.getServiceAddress());
		return label;
	}

	public int getRasAssuranceLevel() {
		return rasAssuranceLevel;
	}

	public String getRasJurisdiction() {
		return rasJurisdiction;
	}

	public String getRequestId() {
		// The ID is generated lazily and then kept. After setRequestId(null), the next call
		// generates a new one.
		if (requestId == null) {
			requestId = UUID.randomUUID().toString();
		}

		return requestId;
	}

	/**
	 * Get the AIS service used for signature requests.<br>
	 * 
	 * Subclasses may want to implement or modify the method to return
	 * specifically configured service objects for their specific signature
	 * call. But this implementation of the getService() method will return the
	 * configured service.
	 * 
	 * @return The Service used for signature requests
	 */
	public IDigitalSignatureService getService() {
		return service;
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	@Override
	public boolean isBasic() {
		return false;
	}

	/**
	 * Tells whether revocation data should be requested. Means that revocation
	 * information is part of the sign response and needs to be added through
	 * other means.
	 * 
	 * @return True if one of the following is true:
	 *         <ul>
	 *         <li><code>#addRevocationInformation == true</code></li>
	 *         <li><code>#getSignatureOptions().getValidationDataOptions().isAddValidationData() == true</code>
	 *         </li>
	 *         </ul>
	 */
	protected boolean isRequestRevocationInformation() {
		// Asking for validation data in the signature options is enough to request revocation
		// information, even with addRevocationInformation off.
		return addRevocationInformation
				|| getSignatureOptions().getValidationDataOptions()
						.isAddValidationData();
	}

	/**
	 * Tells whether revocation data should be embedded in the CMS itself.
	 * 
	 * @return
     * - False, if the specified format is {@link SignatureFormat#PAdES}. 
     * - Otherwise true, if revocation information or OCSP responses are requested.
	 */
	protected boolean isRevocationInformationInCMS() {
		// PAdES never embeds revocation data in the CMS, whatever options are set.
		if (getSignatureFormat() == SignatureFormat.PAdES) {
			return false;
		}

		return isRequestRevocationInformation() || addOcspResponse;
	}

	public void setAddOcspResponse(boolean addOcspResponse) {
		this.addOcspResponse = addOcspResponse;
	}

	public void setAddRevocationInformation(boolean addRevocationInformation) {
		this.addRevocationInformation = addRevocationInformation;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setKeyEntity(String keyEntity) {
		this.keyEntity = keyEntity;
	}

	public void setRasAssuranceLevel(int rasAssuranceLevel) {
		this.rasAssuranceLevel = rasAssuranceLevel;
	}

	public void setRasJurisdiction(String rasJurisdiction) {
		this.rasJurisdiction = rasJurisdiction;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * Set the alternative AIS service facade used for signature requests.
	 * 
	 * @param service The service facade.
	 */
	public void setService(IDigitalSignatureService service) {
		this.service = service;
	}

}
