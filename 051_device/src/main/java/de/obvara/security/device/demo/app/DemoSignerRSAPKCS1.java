/*
 * RSA signer that produces a signature by running the encoded digest through an RSA Cipher in
 * encrypt mode with the private key. The cipher comes from RsaTools for the Bouncy Castle provider
 * in init(PrivateKey), after authentication. It is used once per digest in basicSignSingle and
 * cleared on deauthentication or disposal.
 */
package de.obvara.security.device.demo.app;

import de.obvara.security.algorithm.rsa.RsaTools;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.demo.device.DemoDevice;
import de.obvara.security.device.demo.device.DemoPrincipal;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;

import java.security.PrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class DemoSignerRSAPKCS1 extends DemoSignerRSA {

	/**
	 * Null before init(PrivateKey) and after deauthenticate or dispose; signing depends on it
	 * being set.
	 */
	private Cipher rsaCipher;

	public DemoSignerRSAPKCS1(DemoDevice device, DemoPrincipal principal) {
		super(device, principal);
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		this.rsaCipher = null;
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		this.rsaCipher = null;
	}

	protected IConversation<ISignatureData> basicSignSingle(
			IToBeSignedData data) {
		try {
			// Uses getEncodedDigest rather than the raw digest bytes. doFinal returns the JCA
			// cipher to its initialised state, so repeated calls each sign one digest.
			byte[] pkcs1 = this.rsaCipher.doFinal(data.getEncodedDigest());
			return Conversation.completed(SignatureData.create(pkcs1));
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			return Conversation.failed(new SecurityApplicationException(e));
		}
	}

	@Override
	protected void init(PrivateKey privateKey)
			throws SecurityApplicationException {
		try {
			this.rsaCipher = RsaTools.lookupRSACipher("BC");
			this.rsaCipher.init(Cipher.ENCRYPT_MODE, privateKey);
		} catch (Exception e) {
			// Every failure to look up or initialise the cipher is reported as a
			// SecurityApplicationException.
			throw new SecurityApplicationException("wrong algorithm", e);
		}
	}

}
