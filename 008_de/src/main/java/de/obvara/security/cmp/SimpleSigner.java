/*
 * Signs with a software RSA private key, on top of the default software device. basicSignSingle
 * takes the encoded digest from the to-be-signed data, applies the private key through a cipher in
 * encrypt mode and returns the result as a completed conversation. Failures become a failed
 * conversation instead of an exception.
 */
package de.obvara.security.cmp;

import de.obvara.security.algorithm.rsa.RsaTools;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSingleSigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.software.device.SoftwareDeviceProvider;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.Collection;

import javax.crypto.Cipher;

public class SimpleSigner extends CommonSingleSigner {

	private PrivateKey privateKey;

	public SimpleSigner(PrivateKey privateKey) throws ObjectCreationException {
		// The constructor throws ObjectCreationException if the default software device cannot be
		// obtained, and the cast requires that device to be a CommonDevice.
		super((CommonDevice) DeviceTools.getDefaultDevice(SoftwareDeviceProvider.class));
		this.privateKey = privateKey;
	}

	@Override
	protected IConversation<ISignatureData> basicSignSingle(IToBeSignedData data) {
		try {
			// Only the encoded digest is processed, so the caller must have hashed the data
			// beforehand.
			return Conversation.completed(SignatureData.create(basicSign(data.getEncodedDigest())));
		} catch (SecurityApplicationException e) {
			return Conversation.failed(e);
		}
	}

	protected byte[] basicSign(byte[] message) throws SecurityApplicationException {
		try {
			// The cipher comes from the provider named "BC", and ENCRYPT_MODE with a private key
			// performs the RSA private-key operation over the message bytes.
			Cipher cipher = RsaTools.lookupRSACipher("BC");
			cipher.init(Cipher.ENCRYPT_MODE, getPrivateKey());
			return cipher.doFinal(message);
		} catch (GeneralSecurityException e) {
			// Wrapped so that basicSignSingle can report it as a failed conversation.
			throw new SecurityApplicationException(e);
		}
	}

	@Override
	public int getApproximatedContainerSize() {
		return 16384;
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return "RSA";
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	/**
	 * Arrays.asList gives a fixed-size list, and getSupportedHashAlgorithmNames returns this
	 * shared instance itself.
	 */
	public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays.asList(
			"MD5", "SHA1", "SHA256", "SHA384", "SHA512", "RIPEMD160", "RIPEMD256");

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	@Override
	public boolean isBasic() {
		return true;
	}
}
