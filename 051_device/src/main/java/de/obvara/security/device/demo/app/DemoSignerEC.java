/*
 * ECDSA signer that signs a digest computed elsewhere rather than the raw message. The Bouncy
 * Castle "NONEwithECDSA" engine is created and bound to the private key in init(PrivateKey), used
 * in basicSignSingle, and dropped again on deauthentication or disposal.
 */
package de.obvara.security.device.demo.app;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.demo.device.DemoDevice;
import de.obvara.security.device.demo.device.DemoPrincipal;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

public class DemoSignerEC extends DemoSigner {

	/**
	 * Null until init(PrivateKey) runs after authentication, and null again after deauthenticate
	 * or dispose; signing relies on it being set.
	 */
	private Signature signature;

	public DemoSignerEC(DemoDevice device, DemoPrincipal principal) {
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
			// Because NONEwithECDSA performs no hashing, the digest bytes are fed as-is. After
			// sign() the JCA object returns to its just-initialised state, so the same instance
			// can sign the next digest.
			this.signature.update(data.getDigest().getBytes());
			return Conversation.completed(SignatureData.create(this.signature.sign()));
		} catch (SignatureException e) {
			// Signing errors are returned as a failed conversation instead of being thrown.
			return Conversation.failed(new SecurityApplicationException(e));
		}
	}

	@Override
	protected void init(PrivateKey privateKey)
			throws SecurityApplicationException {
		try {
			this.signature = Signature.getInstance("NONEwithECDSA", "BC");
			this.signature.initSign(privateKey);
		} catch (GeneralSecurityException e) {
			throw new SecurityApplicationException("unexpected exception", e);
		}
	}

}
