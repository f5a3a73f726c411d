package de.obvara.security.device.keystore.authentication;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.authentication.AuthenticatorException;
import de.obvara.security.app.authentication.CommonAuthenticator;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.crypto.Secret;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.security.privatekey.PrivateKeyTools;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.prompter.IPrompter;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * An Authenticator implementation that uses the {@link PrivateKey} associated with a certificate (looked up via
 * {@link PrivateKeyTools}) to create RSA signatures with a {@link Cipher}.
 * <p>
 * If the private key is password protected, the authentication pin is used if present; otherwise the password is
 * requested from the password provider, which is set up with title and message if it is an {@link IPrompter}.
 */
public class KeyStoreAuthenticator extends CommonAuthenticator {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public static final String RSA_PKCS1_NONE = "RSA/NONE/PKCS1PADDING"; //$NON-NLS-1$

	private static final String RSA_PKCS1_ECB = "RSA/ECB/PKCS1PADDING"; //$NON-NLS-1$

	/**
	 * Lookup an RSA PKCS#1 Cipher object using the argument provider. RSA/NONE/PKCS1PADDING is tried first,
	 * RSA/ECB/PKCS1PADDING is used as a fallback.
	 * 
	 * @param provider
	 *            the provider name to be used to get a Cipher
	 * @return an appropriate {@link Cipher}
	 * @throws NoSuchAlgorithmException
	 */
	static public Cipher lookupRSACipher(String provider) throws NoSuchAlgorithmException {
		Cipher algo = null;
		try {
			try {
				algo = Cipher.getInstance(RSA_PKCS1_NONE, provider);
			} catch (NoSuchAlgorithmException ex) {
				algo = Cipher.getInstance(RSA_PKCS1_ECB, provider);
			}
		} catch (NoSuchProviderException ex) {
			throw new IllegalStateException(ex);
		} catch (NoSuchPaddingException ex) {
			throw new NoSuchAlgorithmException(ex);
		}
		return algo;
	}

	private IX509PublicKeyCertificate certificate;
	private String label;
	private Cipher rsaCipher;

	/**
	 * The certificate path is just this certificate; no chain is built.
	 */
	public KeyStoreAuthenticator(CommonDevice device, IX509PublicKeyCertificate certificate) {
		super(device);
		this.certificate = certificate;
		setCertificatePath(new IX509PublicKeyCertificate[] { this.certificate });
	}

	/**
	 * Create an authenticator for the <code>certificate</code>. The
	 * {@link KeystoreDevice} singleton is used an authentication provider.
	 * 
	 * @param certificate
	 *            the certificate that has been associated with a
	 *            {@link PrivateKey}
	 */
	public KeyStoreAuthenticator(IX509PublicKeyCertificate certificate) {
		this((CommonDevice) KeystoreDevice.get(), certificate);
	}

	@Override
	protected IConversation<Void> basicAuthenticate() {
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
		PrivateKey privateKey = null;
		try {
			// An authentication pin takes precedence; the password provider is asked only when no
			// pin is set.
			if (PrivateKeyTools.isPrivateKeyPasswordProtected(getCertificate())) {
				Secret pwd = getAuthenticationPin();
				if (pwd == null) {
					if (getPasswordProvider() == null) {
						throw new KeyStoreAuthenticatorException(Msg.getString("KeyStoreAuthenticator.ErrorPasswordMissing"));
					}
					// Title and message are set right before the request and the message is
					// cleared right after, so a shared prompter does not keep this certificate's
					// text.
					if (getPasswordProvider() instanceof IPrompter) {
						// the customized title string
						String title = Msg.getString("KeyStoreAuthenticator.passwordProvider.title");
						((IPrompter) getPasswordProvider()).setTitle(title);
						String message = getAuthenticationPromptExpanded();
						((IPrompter) getPasswordProvider()).setMessage(message);
					}
					pwd = getPasswordProvider().getPassword();
					if (getPasswordProvider() instanceof IPrompter) {
						// reset the prompt message
						((IPrompter) getPasswordProvider()).setMessage(null);
					}
					// A null password from the provider means the user cancelled.
					if (pwd == null) {
						throw new KeyStoreAuthenticatorException(Msg.getString("KeyStoreAuthenticator.ErrorCanceled"));
					}
				}
				privateKey = PrivateKeyTools.getPrivateKey(getCertificate(), new ConstantPasswordProvider(
						pwd));
			} else {
				// An unprotected key is still fetched through a provider, with a null password.
				privateKey = PrivateKeyTools.getPrivateKey(getCertificate(),
						new ConstantPasswordProvider((Secret) null));
			}
			if (privateKey == null) {
				throw new KeyStoreAuthenticatorException("didn't receive the private key - check keystore and provided password");
			}
		} catch (UnrecoverableKeyException e) {
			// A wrong password is raised as a known exception, unlike I/O and algorithm failures.
			throw new KeyStoreAuthenticatorKnownException(Msg.getString("KeyStoreAuthenticator.ErrorWrongPassword"));
		} catch (IOException e) {
			throw new KeyStoreAuthenticatorException(Msg.getString("KeyStoreAuthenticator.ErrorIOException", e.getLocalizedMessage()), e);
		}
		try {
			// Always uses the "BC" provider. The cipher is initialized in ENCRYPT_MODE with the
			// private key, which basicSign relies on to produce signatures.
			rsaCipher = lookupRSACipher("BC");
			rsaCipher.init(Cipher.ENCRYPT_MODE, privateKey);
		} catch (InvalidKeyException e) {
			throw new KeyStoreAuthenticatorException(Msg.getString("KeyStoreAuthenticator.ErrorWrongAlgorithm"), e);
		} catch (NoSuchAlgorithmException e) {
			throw new KeyStoreAuthenticatorException(Msg.getString("KeyStoreAuthenticator.ErrorWrongAlgorithm"), e);
		}
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		this.rsaCipher = null;
		this.certificate = null;
	}

	@Override
	protected byte[] basicSign(byte[] dataToSign) throws AuthenticatorException {
		byte[] signatureBytes;
		try {
			signatureBytes = this.rsaCipher.doFinal(dataToSign);
		} catch (IllegalBlockSizeException e) {
			String message = Msg.getString("KeyStoreAuthenticator.ExUnexpected");
			throw new KeyStoreAuthenticatorException(message, e);
		} catch (BadPaddingException e) {
			String message = Msg.getString("KeyStoreAuthenticator.ExUnexpected");
			throw new KeyStoreAuthenticatorException(message, e);
		}
		return signatureBytes;
	}

	@Override
	protected String getAuthenticationPromptDefault() {
		String message = Msg.getString(
                "KeyStoreAuthenticator.passwordProvider.message", CertificateTools.getSubjectLabel(certificate)); //$NON-NLS-1$
		return message;
	}

	/**
	 * @return Returns the certificate.
	 */
	protected IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	/**
	 * @return Returns the label.
	 */
	@Override
	public String getLabel() {
		// Computed once and cached, so later changes to the certificate are not reflected.
		if (label == null) {
			IX509PublicKeyCertificate x509Certificate = certificate;
			label = Msg.getString(
					"KeyStoreAuthenticator.label",
					CertificateTools.getSubjectLabel(x509Certificate));
		}
		return label;
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
