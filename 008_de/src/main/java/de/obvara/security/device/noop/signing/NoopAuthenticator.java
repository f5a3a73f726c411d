package de.obvara.security.device.noop.signing;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.authentication.CommonAuthenticator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.noop.device.NoopDevice;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;

/**
 * This signer does not really create a signature but lets the user "sign" any
 * arbitrary certificate.
 * 
 * It's intended for use when a certificate is given but you want to generate a
 * signed structure containing this certificate.
 * 
 */
public class NoopAuthenticator extends CommonAuthenticator {

	private byte[] signedData;

	/**
	 * The certificate path always holds exactly this one certificate.
	 */
	public NoopAuthenticator(NoopDevice device,
			IX509PublicKeyCertificate certificate) {
		super(device);
		setCertificatePath(new IX509PublicKeyCertificate[] { certificate });
	}

	@Override
	protected IConversation<Void> basicAuthenticate() {
		try {
			super.basicDeauthenticate();
		} catch (SecurityApplicationException e) {
			return Conversation.failed(e);
		}
		// Authenticating again discards content captured by an earlier sign.
		signedData = null;
		return Conversation.completed(null);
	}

	@Override
	protected byte[] basicSign(byte[] content) {
		// The caller's array is kept by reference, not copied, so later changes to it show up in
		// getSignedData.
		this.signedData = content;
		// return a byte[] of the same size as the expected signature
		return new byte[getKeyByteSize()];
	}

	@Override
	public String getLabel() {
		return "NOOP authenticator";
	}

	public byte[] getSignedData() {
		return signedData;
	}

}
