package de.obvara.security.app.signature;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.digest.IDigest;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Base of the signers that sign one digest at a time with a key at hand (software key, smart
 * card). Each item of a batch is signed on its own through
 * {@link #basicSignSingle(de.obvara.security.signature.common.IToBeSignedData)}, after the
 * licence withdrawal and restriction check of {@link CommonSigner}.
 */
public abstract class CommonSingleSigner extends CommonSigner {

	/**
	 * The container size reserved when no explicit size is set: room for the signature, the
	 * certificate path and signed attributes.
	 */
	public static final int DEFAULT_CONTAINER_SIZE = 16384;

	private AlgorithmParameterSpec algorithmParameterSpec;

	private int approximatedContainerSize = -1;

	protected CommonSingleSigner(CommonDevice device) {
		super(device);
	}

	@Override
	protected IConversation<ISignatureData> basicSign(IToBeSignedData data) {
		return basicSignSingle(toCommon(data)).thenApply(sig -> sig);
	}

	/**
	 * Sign the digest of <code>data</code>; failures should fail the returned conversation.
	 */
	protected abstract IConversation<de.obvara.security.signature.common.ISignatureData> basicSignSingle(
			de.obvara.security.signature.common.IToBeSignedData data);

	/**
	 * The size set by {@link #setApproximatedContainerSize(int)}, else
	 * {@link #DEFAULT_CONTAINER_SIZE}.
	 */
	@Override
	public int getApproximatedContainerSize() {
		return approximatedContainerSize < 0 ? DEFAULT_CONTAINER_SIZE
				: approximatedContainerSize;
	}

	public void setApproximatedContainerSize(int approximatedContainerSize) {
		this.approximatedContainerSize = approximatedContainerSize;
	}

	/**
	 * The title of a PIN request: the signer's label.
	 */
	protected String getAuthenticationTitle() {
		return getLabel();
	}

	/**
	 * The parameters of the signature algorithm (for example PSS parameters), null for none.
	 */
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return algorithmParameterSpec;
	}

	public void setAlgorithmParameterSpec(
			AlgorithmParameterSpec algorithmParameterSpec) {
		this.algorithmParameterSpec = algorithmParameterSpec;
	}

	/**
	 * View <code>data</code> as the signature.common type the subclasses take.
	 */
	static protected de.obvara.security.signature.common.IToBeSignedData toCommon(
			IToBeSignedData data) {
		if (data == null
				|| data instanceof de.obvara.security.signature.common.IToBeSignedData) {
			return (de.obvara.security.signature.common.IToBeSignedData) data;
		}
		return new de.obvara.security.signature.common.IToBeSignedData() {
			@Override
			public IDigest getDigest() {
				return data.getDigest();
			}

			@Override
			public byte[] getEncodedDigest() {
				return data.getEncodedDigest();
			}
		};
	}
}
