package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.signature.common.SignatureTask;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.observation.api.Observation;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the remote signers (signing services): all items of a batch are collected and signed
 * in one call to the service in {@link #basicSignAuthorized()}, which completes the tasks with
 * {@link #tasksComplete(Collection)}. Before that, the licence is charged once per item.
 * <p>
 * Each item can be checked when it is queued ({@link #basicSignTaskCheck}). The signer publishes
 * its progress as observations and offers the expanded processing message for reply stages.
 */
public abstract class CommonBatchSigner extends CommonSigner {

	public static final String ARG_PROCESSING_MESSAGE = "processingMessage";

	public static final String DEFAULT_PROCESSING_MESSAGE = "Signature is being processed...";

	private java.security.spec.AlgorithmParameterSpec algorithmParameterSpec;

	private int approximatedContainerSize = -1;

	private final java.util.Map<String, Object> observationProperties = new java.util.LinkedHashMap<>();

	private String processingMessage;

	protected CommonBatchSigner(CommonDevice device) {
		super(device);
		setBatchSupport(true);
	}

	/**
	 * Sign all collected tasks in one go; the signatures are handed to the tasks with
	 * {@link #tasksComplete(Collection)}. Runs after authorization.
	 */
	protected abstract IConversation<?> basicSignAuthorized();

	@Override
	protected IConversation<?> basicSignCommitAuthorized() {
		List<SignatureTask> tasks = getTasks();
		if (tasks == null || tasks.isEmpty()) {
			return Conversation.completed(null);
		}
		try {
			// the licence is charged for every item of the batch, before the service is called
			for (int i = 0; i < tasks.size(); i++) {
				withdraw();
			}
		} catch (LicenseException e) {
			String msg = PACKAGE.Messages.getString("CommonSigner.ExLicense");
			return Conversation.failed(new SecurityApplicationException(msg, e));
		}
		return basicSignAuthorized();
	}

	/**
	 * Check an item when it is queued; a failed conversation fails the item's task. By default
	 * every item is accepted.
	 */
	protected IConversation<Void> basicSignTaskCheck(
			de.obvara.security.signature.common.IToBeSignedData data) {
		return Conversation.completed(null);
	}

	/**
	 * Create the task for <code>data</code> and run {@link #basicSignTaskCheck} on it.
	 */
	protected de.obvara.security.signature.common.SignatureTask createSignatureTask(
			de.obvara.security.signature.common.IToBeSignedData data) {
		de.obvara.security.signature.common.SignatureTask task = new de.obvara.security.signature.common.SignatureTask();
		SignatureTask base = super.createSignatureTask(data);
		task.index = base.index;
		task.toBeSignedData = base.toBeSignedData;
		task.conversation = base.conversation;
		IConversation<Void> check;
		try {
			check = basicSignTaskCheck(data);
		} catch (RuntimeException e) {
			check = Conversation.failed(e);
		}
		if (check != null) {
			check.exceptionally(ex -> {
				tasksCompleteExceptionally(task, ex);
				return null;
			});
		}
		return task;
	}

	@Override
	protected SignatureTask createSignatureTask(IToBeSignedData data) {
		return createSignatureTask(CommonSingleSigner.toCommon(data));
	}

	/**
	 * Expand <code>template</code>; it may refer to "signer", "device", "certificate",
	 * "signatureLabel" and "itemCount". null stays null.
	 */
	public String expand(String template) {
		if (template == null) {
			return null;
		}
		IArgs args = Args.create();
		args.put("signer", this);
		args.put("device", getDevice());
		args.put("certificate", getCertificate());
		args.put("signatureLabel", getSignatureLabel());
		args.put("itemCount", getSignatureEvidence() == null ? 0
				: getSignatureEvidence().getItemCount());
		return TemplateEvaluator.evaluateString(template, args);
	}

	/**
	 * The size set by {@link #setApproximatedContainerSize(int)}, -1 if none is set.
	 */
	@Override
	public int getApproximatedContainerSize() {
		return approximatedContainerSize;
	}

	/**
	 * The parameters of the signature algorithm (for example PSS), null for none.
	 */
	@Override
	public java.security.spec.AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return algorithmParameterSpec;
	}

	/**
	 * The digests of all queued items, in order.
	 */
	private List<IDigest> getDigestsToBeSigned() {
		List<IDigest> result = new ArrayList<>();
		List<SignatureTask> tasks = getTasks();
		if (tasks != null) {
			for (SignatureTask task : tasks) {
				result.add(task.toBeSignedData.getDigest());
			}
		}
		return result;
	}

	public String getProcessingMessage() {
		return processingMessage;
	}

	/**
	 * The processing message, expanded; a default text if none is set.
	 */
	protected String getProcessingMessageExpanded() {
		String template = getProcessingMessage();
		if (StringTools.isEmpty(template)) {
			return DEFAULT_PROCESSING_MESSAGE;
		}
		return expand(template);
	}

	@Override
	public void initFromArgs(IArgs args) throws ObjectCreationException {
		setProcessingMessage(ArgTools.getString(args, ARG_PROCESSING_MESSAGE,
				getProcessingMessage()));
		super.initFromArgs(args);
	}

	/**
	 * Publish an observation <code>key</code> (looked up as message of the signer class) in the
	 * group <code>group</code>.
	 */
	public void publish(String key, String group) {
		Observation.Builder builder = Observation.builder().source(group)
				.message(MessageTools.getMessage(getClass(), key))
				.put("event", key).put("signer", getLabel())
				.put("device", getDevice() == null ? null : getDevice().getId());
		synchronized (observationProperties) {
			observationProperties.forEach(builder::put);
		}
		builder.build().publish();
	}

	/**
	 * Publish that step <code>name</code> of <code>stateGroup</code> reached
	 * <code>state</code>; fits {@link de.obvara.security.app.common.ObservationPublisher}.
	 */
	public void publish(String state, String stateGroup, String name) {
		Observation.builder().source(stateGroup).put("state", state)
				.put("step", name).put("signer", getLabel())
				.put("device", getDevice() == null ? null : getDevice().getId())
				.build().publish();
	}

	/**
	 * Add a property (for example a service process id) to the observations this signer
	 * publishes from now on; a null value removes it.
	 */
	protected void publishPropertyPut(String key, Object value) {
		synchronized (observationProperties) {
			if (value == null) {
				observationProperties.remove(key);
			} else {
				observationProperties.put(key, value);
			}
		}
	}

	public void setAlgorithmParameterSpec(
			java.security.spec.AlgorithmParameterSpec algorithmParameterSpec) {
		this.algorithmParameterSpec = algorithmParameterSpec;
	}

	public void setApproximatedContainerSize(int approximatedContainerSize) {
		this.approximatedContainerSize = approximatedContainerSize;
	}

	public void setProcessingMessage(String processingMessage) {
		this.processingMessage = processingMessage;
	}

	/**
	 * Complete the queued tasks with <code>signatures</code>, in order; the counts must match.
	 */
	protected void tasksComplete(
			Collection<? extends ISignatureData> signatures)
			throws SecurityApplicationException {
		List<ISignatureData> list = new ArrayList<>(signatures);
		tasksComplete(list);
	}

	/**
	 * Complete one task.
	 */
	protected void tasksComplete(
			de.obvara.security.signature.common.SignatureTask task,
			de.obvara.security.signature.common.ISignatureData signature) {
		tasksComplete(task, (ISignatureData) signature);
	}

	/**
	 * The number of queued tasks, 0 outside batch mode.
	 */
	protected int tasksSize() {
		List<SignatureTask> tasks = getTasks();
		return tasks == null ? 0 : tasks.size();
	}
}
