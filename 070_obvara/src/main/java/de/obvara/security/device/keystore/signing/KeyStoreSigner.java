/*
 * Signs data by running a caller-built DigestInfo through an RSA PKCS#1 cipher that holds a
 * certificate's private key. basicAuthenticate first completes the superclass step and then calls
 * basicAuthenticateKey, which fetches the private key and initializes rsaCipher. The key fetch may
 * ask for a password first. basicSignSingle hands the encoded digest to basicSign, which uses that
 * cipher, so authentication must finish before any signing. basicDispose drops the cipher and the
 * certificate, and getCertificate then returns null.
 */
package de.obvara.security.device.keystore.signing;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSingleSigner;
import de.obvara.security.app.signature.SignerException;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.IConversation;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.security.privatekey.PrivateKeyProviderTools;
import de.obvara.security.privatekey.PrivateKeyTools;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.prompter.IPrompter;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.util.Arrays;
import java.util.Collection;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * A signer using the private key belonging to a certificate.
 * <p>
 * The data to be signed is expected to be the complete ASN.1 DigestInfo
 * structure; it is padded (PKCS#1) and encrypted with the private key.
 * </p>
 */
public class KeyStoreSigner extends CommonSingleSigner {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private static final String RSA_PKCS1_ECB = "RSA/ECB/PKCS1PADDING";

	public static final String RSA_PKCS1_NONE = "RSA/NONE/PKCS1PADDING";

	/**
	 * Returned as-is by getSupportedHashAlgorithmNames; Arrays.asList yields a fixed-size list
	 * shared by every instance.
	 */
	public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays
			.asList(new String[] { "MD5", "SHA1", "SHA256", "SHA512", "RIPEMD160" });

	/**
	 * Lookup a suitable {@link Cipher} instance for "RSA/NONE/PKCS1PADDING",
	 * falling back to "RSA/ECB/PKCS1PADDING", from the given provider.
	 * 
	 * @param provider
	 * @return The suitable {@link Cipher} instance.
	 */
	public static Cipher lookupRSACipher(String provider) throws NoSuchAlgorithmException {
		// NONE is tried first, and ECB is used only if the provider lacks it. An unknown provider
		// becomes an unchecked IllegalStateException. A missing padding is rethrown as
		// NoSuchAlgorithmException, so callers catch a single checked type.
		Cipher cipher;
		try {
			try {
				cipher = Cipher.getInstance(RSA_PKCS1_NONE, provider);
			} catch (NoSuchAlgorithmException e) {
				cipher = Cipher.getInstance(RSA_PKCS1_ECB, provider);
			}
		} catch (NoSuchProviderException e) {
			throw new IllegalStateException(e);
		} catch (NoSuchPaddingException e) {
			throw new NoSuchAlgorithmException(e);
		}
		return cipher;
	}

	// the signing certificate
	private IX509PublicKeyCertificate certificate;

	// the initalized RSA cipher
	private Cipher rsaCipher;

	// the label of the signer
	private String label;

	/**
	 * @param certificate
	 *            The certificate of the subject.
	 */
	public KeyStoreSigner(CommonDevice device, IX509PublicKeyCertificate certificate) {
		super(device);
		this.certificate = certificate;
		// The path holds only the subject's own certificate; no issuer certificates are added
		// here.
		setCertificatePath(new IX509PublicKeyCertificate[] { this.certificate });
	}

	/**
	 * @param certificate
	 *            The certificate of the subject.
	 */

	public KeyStoreSigner(IX509PublicKeyCertificate certificate) {
		// Uses the shared keystore device instance, cast to CommonDevice for the main constructor.
		this((CommonDevice) KeystoreDevice.get(), certificate);
	}

	@Override
	protected IConversation<Void> basicAuthenticate() {
		// The key is fetched only after the superclass authentication succeeds. A
		// SecurityApplicationException is returned as a failed conversation instead of escaping
		// the lambda.
		return super.basicAuthenticate().thenCompose(ignore -> {
			try {
				basicAuthenticateKey();
				return Conversation.completed(null);
			} catch (SecurityApplicationException e) {
				return Conversation.failed(e);
			}
		});
	}

	/**
	 * Get the private key and activate the cipher.
	 */
	protected void basicAuthenticateKey() throws SecurityApplicationException {

		// Stays null when no key provider exists for the certificate; the null check below then
		// raises the "didn't receive the private key" error.
		PrivateKey key = null;
		// get private key and activate cipher
		final IPrivateKeyProvider keyProvider = PrivateKeyProviderTools.getKeyProvider(certificate);
		
		try {
			if (keyProvider != null) {
				// The authentication PIN is used first. The password provider is asked only when
				// the PIN is null. A null answer from the provider counts as cancellation, and
				// having no provider counts as a missing password.
				if (PrivateKeyTools.isPrivateKeyPasswordProtected(getCertificate())) {
					// password-protection suspected - determine password
					Secret password = getAuthenticationPin();

					// if we' got a password-provider, use it
					if (password == null) {
						if (getPasswordProvider() != null) {
							if (getPasswordProvider() instanceof IPrompter) {
								String title = Msg.getString("KeyStoreSigner.passwordProvider.title");
								((IPrompter) getPasswordProvider()).setTitle(title);
								String message = getAuthenticationPromptExpanded();
								((IPrompter) getPasswordProvider()).setMessage(message);
							}
							password = getPasswordProvider().getPassword();
							// The message is reset after asking so that a later prompt from the
							// same provider does not show this certificate's text.
							if (getPasswordProvider() instanceof IPrompter) {
								((IPrompter) getPasswordProvider()).setMessage(null);
							}
							if (password == null) {
								throw new KeyStoreSignerException(Msg.getString("KeyStoreSigner.ErrorCanceled"));
							}
						} else {
							throw new KeyStoreSignerException(Msg.getString("KeyStoreSigner.ErrorPasswordMissing"));
						}
					}
					key = keyProvider.getPrivateKey(getCertificate(),
							new ConstantPasswordProvider(password));
				} else {
					// An unprotected key is requested with a provider that supplies a null secret.
					key = keyProvider.getPrivateKey(getCertificate(),
							new ConstantPasswordProvider((Secret) null));
				}
			}
			if (key == null) {
				throw new KeyStoreSignerException("didn't receive the private key - check keystore and provided password");
			}
		} catch (UnrecoverableKeyException e) {
			// An unrecoverable key is reported as a wrong password, using the known-reason
			// subclass.
			throw new KeyStoreSignerKnownException(Msg.getString("KeyStoreSigner.ErrorWrongPassword"));
		} catch (IOException e) {
			throw new KeyStoreSignerException(Msg.getString("KeyStoreSigner.ErrorIOException", e.getLocalizedMessage()), e);
		}
		try {
			// The cipher comes from the same JCE provider that returned the key. Encrypt mode with
			// a private key applies the PKCS#1 private-key operation to the input.
			rsaCipher = lookupRSACipher(keyProvider.getProviderName());
			rsaCipher.init(Cipher.ENCRYPT_MODE, key);
		} catch (InvalidKeyException e) {
			throw new KeyStoreSignerException(Msg.getString("KeyStoreSigner.ErrorWrongAlgorithm"), e);
		} catch (NoSuchAlgorithmException e) {
			throw new KeyStoreSignerException(Msg.getString("KeyStoreSigner.ErrorWrongAlgorithm"), e);
		}
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		// Cleared after the superclass disposal; any later sign call then has no cipher to use.
		rsaCipher = null;
		certificate = null;
	}

	@Override
	protected IConversation<ISignatureData> basicSignSingle(IToBeSignedData data) {
		try {
			// getEncodedDigest must already be the complete DigestInfo encoding. Its signature
			// bytes are wrapped in SignatureData, and a SignerException becomes a failed
			// conversation.
			return Conversation.completed(SignatureData.create(basicSign(data.getEncodedDigest())));
		} catch (SignerException e) {
			return Conversation.failed(e);
		}
	}

	protected byte[] basicSign(byte[] digest) throws SignerException {
		// we assume that digest contains the fully build DigestInfo structure
		try {
			// PKCS#1 limits the input to the modulus length minus 11 bytes. For example, a
			// 2048-bit key allows 256 - 11 = 245 bytes, and a SHA-512 DigestInfo of 19 + 64 = 83
			// bytes fits.
			return rsaCipher.doFinal(digest);
		} catch (IllegalBlockSizeException e) {
			// should not occur
			String message = Msg.getString("KeyStoreSigner.ExUnexpected");
			throw new KeyStoreSignerException(message, e);
		} catch (BadPaddingException e) {
			// should not occur
			String message = Msg.getString("KeyStoreSigner.ExUnexpected");
			throw new KeyStoreSignerException(message, e);
		}
	}

	/**
	 * 0x4000 is 16384 bytes, returned whatever the key size or the data.
	 */
	@Override
	public int getApproximatedContainerSize() {
		// fixed estimate of the container size
		return 0x4000;
	}

	@Override
	protected String getAuthenticationPromptDefault() {
		// Names the certificate subject so the user knows which key the password unlocks.
		return Msg.getString("KeyStoreSigner.passwordProvider.message", CertificateTools.getSubjectLabel(certificate));
	}

	@Override
	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	/*
	 * @see
	 * de.obvara.security.app.signature.CommonSigner#getEncryptionAlgorithmName
	 * ()
	 */
	@Override
	public String getEncryptionAlgorithmName() {
		return "RSA";
	}

	/**
	 * @return Returns the label.
	 */
	@Override
	public String getLabel() {
		// Built on first use and cached afterwards, so later calls return the same string even
		// after disposal.
		if (label == null) {
			label = Msg.getString("KeyStoreSigner.label", CertificateTools.getSubjectLabel(certificate));
		}
		return label;
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	@Override
	public boolean isBasic() {
		return true;
	}

	@Override
	public String toString() {
		// Printing the signer builds and caches the label if it does not exist yet.
		return getLabel();
	}
}
