/*
 * RSASSA-PSS signer that signs a precomputed digest with Bouncy Castle's "RAWRSASSA-PSS" engine.
 * The engine is created and bound to the key in init(PrivateKey) after authentication. Before each
 * signature, the PSS parameters are rebuilt from the digest's own algorithm name, so one instance
 * serves any supported hash. The engine is released on deauthentication or disposal.
 */
package de.obvara.security.device.demo.app;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.demo.device.DemoDevice;
import de.obvara.security.device.demo.device.DemoPrincipal;
import de.obvara.security.encoding.PSSEncoding;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

public class DemoSignerRSAPSS extends DemoSignerRSA {

	/**
	 * Null before init(PrivateKey) and after deauthenticate or dispose.
	 */
	private Signature signature;

	public DemoSignerRSAPSS(DemoDevice device, DemoPrincipal principal) {
		super(device, principal);
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		this.signature = null;
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		this.signature = null;
	}

	protected IConversation<ISignatureData> basicSignSingle(
			IToBeSignedData data) {
		try {
			// Parameters are derived per call. A SHA-256 digest gets the spec PSSEncoding builds
			// for "SHA-256", and a following SHA-512 digest replaces it. The spec is stored on the
			// base first and then read back, so the base always reports the spec of the last
			// signature.
			setAlgorithmParameterSpec(PSSEncoding.createPSSParameterSpec(data
					.getDigest().getAlgorithmName()));
			// The parameters must be applied before update, because they govern how the supplied
			// digest is encoded.
			this.signature.setParameter(getAlgorithmParameterSpec());
			this.signature.update(data.getDigest().getBytes());
			return Conversation.completed(SignatureData.create(this.signature.sign()));
		} catch (InvalidAlgorithmParameterException | SignatureException e) {
			// Parameter or signing errors are returned as a failed conversation.
			return Conversation.failed(new SecurityApplicationException(e));
		}
	}

	@Override
	protected void init(PrivateKey privateKey)
			throws SecurityApplicationException {
		try {
			this.signature = Signature.getInstance("RAWRSASSA-PSS", "BC");
			this.signature.initSign(privateKey);
		} catch (GeneralSecurityException e) {
			throw new SecurityApplicationException("unexpected exception", e);
		}
	}

}
