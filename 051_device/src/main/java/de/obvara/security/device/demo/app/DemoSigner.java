/*
 * Abstract base for demo signers that own one fixed principal and sign with that principal's key
 * and certificate pair. Authentication runs first, and only when it completes does the subclass
 * receive the private key through init(PrivateKey) to prepare its own signing engine. The
 * certificate path is set in init() to the principal's single certificate.
 */
package de.obvara.security.device.demo.app;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSingleSigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.demo.device.DemoDevice;
import de.obvara.security.device.demo.device.DemoPrincipal;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.tools.conversation.IConversation;

import java.security.PrivateKey;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public abstract class DemoSigner extends CommonSingleSigner {

	/**
	 * Fixed, unmodifiable list of digest names reported as supported; every instance shares it.
	 */
	public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Collections
			.unmodifiableList(
					Arrays.asList("MD5", "SHA-1", "SHA-256", "SHA-384", "SHA-512", "RIPEMD160", "RIPEMD256"));

	private final DemoPrincipal principal;

	protected DemoSigner(DemoDevice device, DemoPrincipal principal) {
		super(device);
		this.principal = principal;
	}

	@Override
	protected IConversation<Void> basicAuthenticate() {
		// thenAccept runs only after the inherited authentication completes, so the subclass
		// engine is never initialised for an unauthenticated signer; a
		// SecurityApplicationException from init(key) therefore surfaces through the returned
		// conversation.
		return super.basicAuthenticate().thenAccept(ignore -> {
			PrivateKey key = getEntity().getPrivateKey();
			init(key);
		});
	}

	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return null;
	}

	@Override
	public DemoDevice getDevice() {
		return (DemoDevice) super.getDevice();
	}

	/**
	 * Walks principal, then identity, then entity; both init() and basicAuthenticate() rely on it
	 * for the certificate and private key.
	 */
	protected KeyCertificatePair getEntity() {
		return getPrincipal().getIdentity().getEntity();
	}

	public String getLabel() {
		return "Demo signer";
	}

	@Override
	public DemoPrincipal getPrincipal() {
		return this.principal;
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	@Override
	public void init() {
		super.init();
		IX509PublicKeyCertificate certificate = getEntity().getCertificate();
		// The path holds just the end certificate with no issuers, so its length is always one.
		IX509PublicKeyCertificate[] certificatePath = new IX509PublicKeyCertificate[] { certificate };
		setCertificatePath(certificatePath);
	}

	abstract protected void init(PrivateKey privateKey)
			throws SecurityApplicationException;

	public boolean isBasic() {
		return true;
	}

}
