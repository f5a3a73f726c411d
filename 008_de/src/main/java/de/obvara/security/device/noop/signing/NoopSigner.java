/*
 * A signer that produces no real signature. It binds exactly one given certificate, and on each
 * signing request it records the encoded digest it was handed and returns the constructor's fill
 * bytes as the signature value. Authentication only resets the base class state and the recorded
 * digest, so getSignedData returns null until a signature is requested after the latest
 * authentication.
 */
package de.obvara.security.device.noop.signing;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSingleSigner;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.noop.device.NoopDevice;

import java.util.Collection;

/**
 * This signer does not really create a signature but lets the user "sign" any
 * arbitrary certificate.
 * 
 * It's intended for use when a certificate is given but you want to generate a
 * signed structure containing this certificate.
 * 
 */
public class NoopSigner extends CommonSingleSigner {

	/**
	 * Encoded digest from the most recent basicSignSingle call; basicAuthenticate sets it back to
	 * null.
	 */
	private byte[] signedData;

	/**
	 * Handed to SignatureData.create for every signing request, so these bytes make up every
	 * signature this signer returns.
	 */
	private final byte[] fillBuffer;

	public NoopSigner(NoopDevice device, IX509PublicKeyCertificate certificate,
			byte[] fillBuffer) {
		super(device);
		assert certificate != null;
		// The certificate path consists of this single certificate only.
		setCertificatePath(new IX509PublicKeyCertificate[] { certificate });
		this.fillBuffer = fillBuffer;
	}

	@Override
	protected IConversation<Void> basicAuthenticate() {
		try {
			// Deauthenticating first makes a repeated authenticate start from the base class's
			// reset state; a failure there is returned as a failed conversation instead of being
			// thrown.
			super.basicDeauthenticate();
		} catch (SecurityApplicationException e) {
			return Conversation.failed(e);
		}
		signedData = null;
		return Conversation.completed(null);
	}

	@Override
	protected IConversation<ISignatureData> basicSignSingle(IToBeSignedData data) {
		// The digest is only kept for later inspection through getSignedData and never influences
		// the returned signature.
		byte[] content = data.getEncodedDigest();
		this.signedData = content;
		return Conversation.completed(SignatureData.create(fillBuffer));
	}

	@Override
	public int getApproximatedContainerSize() {
		return 16384;
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return getCertificate().getPublicKey().getAlgorithm();
	}

	@Override
	public String getLabel() {
		return "NOOP signer";
	}

	public byte[] getSignedData() {
		return signedData;
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return null;
	}

	@Override
	public boolean isBasic() {
		return true;
	}

}
