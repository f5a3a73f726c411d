package de.obvara.security.device.gears.app.signature;

import de.obvara.cloudsuite.gears.core.client.ConversationStub;
import de.obvara.cloudsuite.gears.core.client.GearsServiceException;
import de.obvara.cloudsuite.gears.core.conversation.ConversationStubConversationAdapter;
import de.obvara.cloudsuite.gears.core.service.common.api.FlowOptions;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.signer.api.RequestSignerCreate;
import de.obvara.cloudsuite.gears.core.service.signer.api.ResultSigner;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonBatchSigner;
import de.obvara.security.device.gears.device.GearsDevice;
import de.obvara.security.signature.common.ExtendedSignatureData;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.ISignatureDataList;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.SignatureDataList;
import de.obvara.security.signature.common.SignatureTask;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.security.standard.validation.ArgsValidationData;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.concurrent.ExecutorEnvironment;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.RequestContext;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A "signer" mountpoint for remote "gears" signer services.
 */
public class GearsSigner extends CommonBatchSigner {

	/**
	 * The logger
	 */
	private static final Logger Log = LoggerFactory
			.getLogger(GearsSigner.class);

	/**
	 * Option to specify the requested signature format. If not present, it is
	 * derived from the signature format (CAdES or PAdES).
	 */
	private static final String ARG_DOCUMENT_SIGNER_ARGS_FORMAT = "documentSigner.args.format";

	/**
	 * Option to specify the requested signature / validation data mode
	 * (B, T or LT). If not present the mode is derived from the options add
	 * timestamp and add validation data.
	 */
	private static final String ARG_DOCUMENT_SIGNER_ARGS_CONFORMANCELEVEL = "documentSigner.args.conformanceLevel";

	/**
	 * Options to pass on to the remote signer device as a whole. See the API
	 * documentation for the relevant {@link RequestSignerCreate} values.
	 */
	public final static String ARG_REMOTE_ARGS = "remote.args";

	/**
	 * Options to pass on to the remote signer device as a whole. See the API
	 * documentation for the relevant {@link RequestSignerCreate} values.
	 */
	public final static String ARG_REMOTE_CONFIGURATION = "remote.configuration";

	/**
	 * Options to pass on to the remote signer device as a whole. See the API
	 * documentation for the relevant {@link RequestSignerCreate} values.
	 */
	public final static String ARG_REMOTE_LABEL = "remote.label";

	/**
	 * Options to pass on to the remote signer device as a whole. See the API
	 * documentation for the relevant {@link RequestSignerCreate} values.
	 */
	public final static String ARG_REMOTE_OPTIONS = "remote.options";

	/**
	 * Options to pass on to the remote signer device as a whole. See the API
	 * documentation for the relevant {@link RequestSignerCreate} values.
	 */
	public final static String ARG_REMOTE_VARIABLES = "remote.variables";

	/**
	 * The content type to use for the encoded digests passed on to the remote
	 * signer device.
	 */
	private static final String DIGEST_INFO_CONTENT_TYPE = "application/vnd.obvara.asn1.digestinfo";
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Collection of supported / allowed digest encoding algorithms.
	 */
	public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = List.of("SHA-1",
			"SHA-256", "SHA-384", "SHA-512", "RIPEMD160", "RIPEMD256");

	/**
	 * A string with which to address a specific remote signing profile config.
	 */
	private String remoteLabel;

	/**
	 * The custom remote signer device arguments.
	 */
	private IArgs remoteArgs;

	/**
	 * The custom remote signer device options.
	 */
	private IArgs remoteOptions;

	/**
	 * The custom remote signer device variables.
	 */
	private IArgs remoteVariables;

	/**
	 * The signer configuration to pass on to the remote API.
	 */
	private Object remoteConfiguration;

	/**
	 * The digest algorithms supported by the remote signer device.
	 */
	private List<String> supportedHashAlgorithmNames;

	/**
	 * The preferred hash algorithm name to use for the digest being sent to the
	 * remote signer device.
	 */
	private String preferredHashAlgorithmName;

	/**
	 * Reference to the remote signer stub object (used for cancellation during
	 * disposal).
	 */
	private ConversationStub signerStub;

	public GearsSigner(GearsDevice aDevice) {
		super(aDevice);
		// Uses a fixed estimate of the signature container size rather than one computed from
		// local data.
		this.setApproximatedContainerSize(32767);
	}

	/**
	 * A remote signer that is still running is cancelled and acknowledged. A signer that was never
	 * created, or whose reply stage is already final, is left alone. Service errors are swallowed
	 * so that disposal always finishes.
	 */
	@Override
	protected void basicDispose() {
		super.basicDispose();

		if (getSignerStub() != null && !getSignerStub().getReplyStage().isFinal()) {
			try {
				getSignerStub().cancel();
				getSignerStub().acknowledge();
			} catch (GearsServiceException e) {
				// checked exception -- just do nothing here
			}
		}
	}

	/**
	 * One remote call signs the whole batch. Its single result is turned into a signature list and
	 * handed to the tasks in one go.
	 */
	protected IConversation<?> basicSignAuthorized() {

		IConversation<?> conversation = gearsCallSignerCreate();

		// unpack result (list of all signatures) and push into tasks
		return conversation.thenAccept(
			result -> {
				// The cast expects the signer conversation to complete with a ResultSigner.
				ISignatureDataList signatures = gearsToSignatureDataList((ResultSigner) result);
				tasksComplete(signatures.getSignatures());
			});
	}

	/**
	 * Each new task overwrites the signer's hash algorithm name with the name of its own digest,
	 * so the task created last decides it. If the digest cannot be read, only that task's
	 * conversation fails.
	 */
	@Override
	protected SignatureTask createSignatureTask(IToBeSignedData aData) {
		SignatureTask task = super.createSignatureTask(aData);
		try {
			// remember to set the expected data encoding algorithm (hash) for the signature
			this.setHashAlgorithmName(aData.getDigest().getAlgorithmName());
		} catch (Exception e) {
			// report the failure through the task's conversation instead of throwing
			task.conversation.completeExceptionally(e);
		}
		return task;
	}

	/**
	 * Call the remote signer and return the {@link IConversation} for the
	 * transaction handling. Failures complete the conversation exceptionally.
	 *
	 * @return An asynchronous handle to the signature call.
	 */
	protected IConversation<?> gearsCallSignerCreate() {
		// The conversation is published for its lifetime because its handle goes into the redirect
		// URI and must still resolve when the flow resumes.
		ConversationStubConversationAdapter adapter = new ConversationStubConversationAdapter();
		ConversationRegistry.publishForLifetime(adapter.getConversation());
		try {
			RequestSignerCreate signRequest = gearsCreateRequestSignerCreate(adapter.getConversation());

			// The stub is kept so that basicDispose can cancel a remote signer that is still
			// pending.
			setSignerStub(getDevice().getGearsStub().createSigner(signRequest));

			// bind the local conversation to the remotely created signer
			adapter.handle(getSignerStub());
		} catch (Exception exception) {
			String msg = Msg
					.getString("GearsSigner.unexpectedSignatureCreationError");
			SecurityApplicationException ex = new SecurityApplicationException(msg,
					exception);
			adapter.getConversation().completeExceptionally(ex);
		}
		return adapter.getConversation();
	}

	/**
	 * Create the remote signer request, including the batch of digests as
	 * documents.
	 */
	protected RequestSignerCreate gearsCreateRequestSignerCreate(IConversation conversation) {
		RequestSignerCreate request = new RequestSignerCreate();
		request.setLabel(getRemoteLabel());
		request.setArgs(getRemoteArgs());
		request.setOptions(getRemoteOptions());
		request.setConfiguration(getRemoteConfiguration());
		request.setVariables(getRemoteVariables());
		// Sends one document per to-be-signed item. See gearsCreateRequestSignerCreateDocuments.
		request.setDocuments(gearsCreateRequestSignerCreateDocuments());
		
		// prepare the flow state for later redirect back to us
		// path tells to which endpoint, and query parameters contain
		// the target state (here the handle of the requested signer conversation)
		URI redirectUri = RequestContext.get().getUriBuilderContext().path(
				"api/v1/flow/conversation/resume")
				.queryParam("state", conversation.getHandle())
				.queryParam("outcome", "ok")
				.build();

		FlowOptions.setRedirectUri(request, redirectUri);

		return request;
	}

	/**
	 * Explicitly configured format and conformance level always win; only missing ones are
	 * derived. If the signature format is neither CAdES nor PAdES, the format is left unset.
	 * Example: PAdES with a timestamp but no validation data gives format "CMS/PAdES-B" and level
	 * "T".
	 */
	protected IArgs gearsCreateRequestSignerCreateArgs() {

		IArgs result = (remoteArgs == null) ? Args.create() : remoteArgs.copy();

		// signature format: CAdES* or PAdES*
		if (!ArgTools.isDefined(result, ARG_DOCUMENT_SIGNER_ARGS_FORMAT)) {
			SignatureFormat adesFamily = getSignatureFormat();
			if (adesFamily == SignatureFormat.CAdES) {
				ArgTools.putPath(result, ARG_DOCUMENT_SIGNER_ARGS_FORMAT, "CAdES-B");
			} else if (adesFamily == SignatureFormat.PAdES) {
				// "PAdES" could mean "PAdES" or "CMS/PAdES", go with "CMS/PAdES-B"
				ArgTools.putPath(result, ARG_DOCUMENT_SIGNER_ARGS_FORMAT,
						"CMS/PAdES-B");
			}
		}

		// signature / validation data mode: B, T or LT
		if (!ArgTools.isDefined(result, ARG_DOCUMENT_SIGNER_ARGS_CONFORMANCELEVEL)) {
			String conformanceLevel = null;
			if (this.getSignatureOptions().isAddTimestamp()) {
				// if there's no validation data to add, use T instead of LT
				if (this.getSignatureOptions().getValidationDataOptions().isAddValidationData()) {
					conformanceLevel = "LT";
				} else {
					conformanceLevel = "T";
				}
			} else {
				// no timestamp requested
				conformanceLevel = "B";
			}
			
			ArgTools.putPath(result, ARG_DOCUMENT_SIGNER_ARGS_CONFORMANCELEVEL,
					conformanceLevel);
		}

		return result;
	}

	/**
	 * Documents are named "digest-0", "digest-1", … in the order the to-be-signed data is
	 * returned. Each one carries the encoded digest, not the document itself.
	 */
	protected List<TransportDocument> gearsCreateRequestSignerCreateDocuments() {
		List<TransportDocument> documents = new ArrayList<>();

		int index = 0;
		for (IToBeSignedData dataToBeSigned : tasksGetToBeSignedData()) {
			String name = "digest-" + index;
			TransportDocument document = TransportDocument.builder()
					.contentType(DIGEST_INFO_CONTENT_TYPE)
					.content(new ByteArrayLocator(dataToBeSigned
							.getEncodedDigest(), name)).name(name).build();

			documents.add(document);
			index++;
		}

		return documents;
	}

	/**
	 * Validation data is attached only when a document's "validationData" property is an IArgs or
	 * a map (as JSON gives it); otherwise it is null. A single unreadable signature aborts the whole list.
	 */
	protected ISignatureDataList gearsToSignatureDataList(ResultSigner result)
			throws SecurityApplicationException {

		List<ISignatureData> signatures = new ArrayList<>();

		for (TransportDocument document : result.getSignatures()) {
			try {
				byte[] encodedSignature = LocatorTools.getBytes(document
						.getLocator());
				ArgsValidationData data = null;
				Object validationDataValue = document.getProperty("validationData");
				if (validationDataValue instanceof IArgs || validationDataValue instanceof Map) {
					data = new ArgsValidationData(ArgTools.toArgs(validationDataValue));
				}
				ExtendedSignatureData extendedSignatureData = (ExtendedSignatureData) ExtendedSignatureData.create(encodedSignature,
					null, (IExtendedValidationData) (Object) data);
				signatures.add(extendedSignatureData);
			} catch (IOException exception) {
				String msg = Msg.getString("Gears.invalidSignatureData");
				throw new SecurityApplicationException(msg, exception);
			}
		}

		return SignatureDataList.create(signatures);
	}

	@Override
	public GearsDevice getDevice() {
		// The only constructor takes a GearsDevice, and this cast relies on that.
		return (GearsDevice) super.getDevice();
	}

	public String getEncryptionAlgorithmName() {
		// always return simply "RSA" independent of the actual hash algorithm
		return "RSA";
	}

	/**
	 * Any name not listed in SUPPORTED_DIGEST_ALGORITHMS is reported as null, meaning the default.
	 * The match is exact and case-sensitive, so "sha-256" is rejected. The warning is logged on
	 * every call.
	 */
	public String getPreferredHashAlgorithmName() {
		// an unsupported name falls back to the default, but tell the user
		if (preferredHashAlgorithmName != null
				&& !SUPPORTED_DIGEST_ALGORITHMS
						.contains(preferredHashAlgorithmName)) {
			Log.warn("Hash algorithm name {} unsupported, using default",
					preferredHashAlgorithmName);
			return null;
		}
		return preferredHashAlgorithmName;
	}

	/**
	 * Calculate the request args to send, i.e. the configured remote args
	 * completed with the derived format and conformance level.
	 *
	 * @return The request args to send.
	 */
	public IArgs getRemoteArgs() {
		// Derived anew from the stored remote args on every call, so the format and conformance
		// level reflect the current signature options.
		return gearsCreateRequestSignerCreateArgs();
	}

	/**
	 * The signer configuration (like for example "presentableProperties" or
	 * "extractions") to pass on to the remote API.
	 */
	public Object getRemoteConfiguration() {
		return remoteConfiguration;
	}

	/**
	 * The label identifying the remote profile to use (optional).
	 */
	public String getRemoteLabel() {
		return remoteLabel;
	}

	/**
	 * Get the configured remoteOptions.
	 *
	 * @return The remote options.
	 */
	public IArgs getRemoteOptions() {
		return remoteOptions;
	}

	/**
	 * Get the configured remoteVariables.
	 *
	 * @return The remote variables.
	 */
	public IArgs getRemoteVariables() {
		return remoteVariables;
	}

	protected ConversationStub getSignerStub() {
		return this.signerStub;
	}

	/**
	 * The digest algorithm names supported by the remote signer device. May be
	 * null if unknown.
	 *
	 * @return The list of digest algorithm names.
	 */
	public Collection<String> getSupportedHashAlgorithmNames() {
		return supportedHashAlgorithmNames;
	}

	public boolean isBasic() {
		return false;
	}

	public void setPreferredHashAlgorithmName(String preferredHashAlgorithmName) {
		this.preferredHashAlgorithmName = preferredHashAlgorithmName;
	}

	/**
	 * Set the remoteArgs, completed by
	 * {@link #gearsCreateRequestSignerCreateArgs()} before sending.
	 *
	 * @param requestArgs
	 *                the requestArgs to set.
	 */
	public void setRemoteArgs(IArgs requestArgs) {
		this.remoteArgs = requestArgs;
	}

	/**
	 * Sets the requested signer configuration, typically "presentableProperties"
	 * or "extractions". May contain any JSON-supported collection.
	 * 
	 * @param requestConfiguration
	 *            The configuration to request. May be null.
	 */
	public void setRemoteConfiguration(Object requestConfiguration) {
		this.remoteConfiguration = requestConfiguration;
	}

	/**
	 * Setter.
	 *
	 * @param requestLabel
	 *                the label to set.
	 */
	public void setRemoteLabel(String requestLabel) {
		this.remoteLabel = requestLabel;
	}

	/**
	 * Set the remoteOptions.
	 *
	 * @param requestOptions
	 *                the requestOptions to set.
	 */
	public void setRemoteOptions(IArgs requestOptions) {
		this.remoteOptions = requestOptions;
	}

	/**
	 * Setter.
	 *
	 * @param requestVariables
	 *                the variables to set.
	 */
	public void setRemoteVariables(IArgs requestVariables) {
		this.remoteVariables = requestVariables;
	}

	protected void setSignerStub(ConversationStub signerStub) {
		this.signerStub = signerStub;
	}

	/**
	 * See {@link #getSupportedHashAlgorithmNames()}.
	 *
	 * @param supportedHashAlgorithmNames
	 *                The list of names to set.
	 */
	public void setSupportedHashAlgorithmNames(List<String> supportedHashAlgorithmNames) {
		this.supportedHashAlgorithmNames = supportedHashAlgorithmNames;
	}

	/**
	 * Submit a job to the executor service.
	 */
	protected Future<?> submit(Runnable runnable) {
		return ExecutorEnvironment.get().getService().submit(runnable);
	}
}
