/*
 * Signs batches of precomputed digests through a remote signing service. Authentication makes sure
 * the shared AuthenticationContext is logged in, starts a background refresher for it, and picks
 * one principal whose certificate becomes the certificate path. Deauthentication undoes all three.
 * Signing runs as two chained conversations. authorizeSignature builds Signature Activation Data
 * by binding a fresh EC key to the access token at the identity provider, then signs the key id
 * and all hash values with that key. createSignature sends that data to the signing service and
 * completes the pending tasks with the returned signatures.
 */
package de.obvara.security.device.pronext.app.signature;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.EncodingAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonBatchSigner;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.common.CertificateIdentityPrincipalFilter;
import de.obvara.security.device.common.PrincipalEqualityPrincipalFilter;
import de.obvara.security.device.pronext.client.dto.SadTbs;
import de.obvara.security.device.pronext.client.dto.SignatureActivationData;
import de.obvara.security.device.pronext.client.dto.TokenAugmentationRequest;
import de.obvara.security.device.pronext.device.AuthenticationContext;
import de.obvara.security.device.pronext.device.AuthenticationContextRefresher;
import de.obvara.security.device.pronext.device.ProNEXTCertificateProvider;
import de.obvara.security.device.pronext.device.ProNEXTDevice;
import de.obvara.security.device.pronext.device.ProNEXTDevicePreferences;
import de.obvara.security.device.pronext.device.ProNEXTPrincipal;
import de.obvara.security.device.pronext.device.ProNEXTPrincipalStore;
import de.obvara.security.encoding.PSSEncoding;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.security.signature.common.SignatureTask;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A common batch signer implementation.
 * 
 * <p>
 * To use a specific signer, the {@link #getSignerIdentifier()} must be set. The signerIdentifier should either be an
 * explicit {@link IPrincipal} or a filter expression that is evaluated using the
 * {@link ProNEXTPrincipalStore}.
 * </p>
 * 
 */
public class ProNEXTSigner extends CommonBatchSigner {

	/**
	 * Digest names returned by getSupportedHashAlgorithmNames.
	 */
	final static public Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays.asList("SHA-256",
				"SHA-384", "SHA-512");

	private static final Logger Log = LoggerFactory.getLogger(ProNEXTSigner.class);

	private AuthenticationContext authenticationContext;

	private AuthenticationContextRefresher authenticationContextRefresher;

	/**
	 * Chosen by selectPrincipal during authentication and reset to null on deauthentication.
	 * authorizeSignature reads its key id, so signing needs a prior successful authentication.
	 */
	private ProNEXTPrincipal principal;

	/**
	 * Either an IPrincipal, matched by equality, or any other value handed to
	 * CertificateProviderTools.lookupCertificates as a lookup expression. It is only consulted
	 * when no explicit principal filter is set.
	 */
	private Object signerIdentifier;

	/**
	 * Explicit filter for selectPrincipal. When null, createDefaultPrincipalFilter derives one
	 * from signerIdentifier on every selection.
	 */
	private IPrincipalFilter principalFilter;

	private boolean includeCertificateChain;

	private boolean signerSelectionInteractive;

	private boolean signerSelectionUnique;

	/**
	 * Passed unchanged to a new AuthenticationContextRefresher each time refresh starts, so a
	 * change takes effect on the next authentication.
	 */
	private long refreshInterval;

	/**
	 * Its encoding algorithm decides whether a PSS parameter spec is built for the current hash
	 * algorithm.
	 */
	private SignatureAlgorithm signatureAlgorithm;

	public ProNEXTSigner(final ProNEXTDevice device) {
		super(device);
	}

	/**
	 * 
	 * @return {@link Conversation} resulting in the created {@link SignatureActivationData}.
	 */
	private IConversation<SignatureActivationData> authorizeSignature(List<SignatureTask> tasks) {
		Log.debug("Authenticating signature of {} documents...", tasks.size());
		// Any failure, whether in key generation, token augmentation or DER encoding, is returned
		// as a failed conversation carrying a SecurityApplicationException instead of being
		// thrown.
		try {
			// extract digest values from signature tasks
			List<IDigest> digests = new ArrayList<>();
			for (SignatureTask task : tasks) {
				digests.add(task.toBeSignedData.getDigest());
			}

			// If authentication has not selected a principal, this call fails and the catch below
			// reports it as a failed conversation.
			String keyId = getPrincipal().getKeyId();
			Log.trace("Key ID: {}", keyId);

			Log.debug("Generating SAD key pair...");
			// A new key pair is made per batch. Its public key goes into the token augmentation
			// and its private key signs the SAD bundle, tying the bundle to this token.
			KeyPair sadKeyPair = generateSadKeyPair();
			Log.debug("SAD key pair generated, augmenting access token...");

			// augment authentication token with identity provider
			TokenAugmentationRequest augmentationRequest = new TokenAugmentationRequest(
					getAuthenticationContext().getToken(), sadKeyPair.getPublic().getEncoded());
			// The identity provider returns the token with the SAD public key bound to it.
			// Progress events go to this signer's publish.
			var augmentedToken = getDevice().getIdpClient().augmentToken(augmentationRequest, this::publish);
			Log.debug("Token augmented, signing token...");

			// sign sad bundle (augmented token, key-id, digest-algorithm, hash-values)
			var hashAlgorithmName = digests.get(0).getAlgorithmName();
			// The hash algorithm comes from the first task's digest and is used for every hash
			// value; tasks is non-empty here because basicSignAuthorized returns early otherwise.
			// For PSS the parameter spec is rebuilt from this name, replacing any spec set through
			// setHashAlgorithmName.
			if (getSignatureAlgorithm().getEncodingAlgorithm().equals(EncodingAlgorithm.ALG_PSS)) {
				setAlgorithmParameterSpec(PSSEncoding.createPSSParameterSpec(hashAlgorithmName));
			}

			var digestAlgorithmIdentifier = DigestAlgorithm.lookupAlgorithm(hashAlgorithmName);
			var hashValues = digests.stream().map(d -> d.getBytes()).collect(Collectors.toList());
			// The digest algorithm goes into the bundle as an AlgorithmIdentifier holding its OID
			// and an explicit NULL parameter. The hash values keep task order.
			SadTbs sadTbs = new SadTbs(augmentedToken, keyId,
					new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestAlgorithmIdentifier.getOid()), DERNull.INSTANCE), hashValues);
			// The DER encoding of the whole bundle is signed with the per-batch private key; see
			// signSad.
			var signature = signSad(sadTbs.toASN1Primitive().getEncoded("DER"), sadKeyPair.getPrivate());
			Log.debug("Token signed, creating SAD...");

			// create signature activation data
			SignatureActivationData sad = new SignatureActivationData(sadTbs, signature);

			Log.debug("Authentication complete, SAD created.", tasks.size());
			return Conversation.completed(sad);
		} catch (Exception e) {
			return Conversation.failed(new SecurityApplicationException(e));
		}
	}

	@Override
	protected IConversation<Void> basicAuthenticate() {
		// Runs after the inherited authentication succeeds. The context must be authenticated
		// before the refresher starts and before selectPrincipal, whose principal store is built
		// on that context.
		return super.basicAuthenticate().thenAccept(ignore -> {
			try {
				Log.debug("Ensure access is authenticated...");
				getAuthenticationContext().ensureAuthenticated();
				startAuthenticationContectRefresh();
				Log.debug("Ensured. Select signer principal...");
				principal = selectPrincipal();
				Log.debug("Principal selected.");

				// The principal's certificate alone is set as the starting path. When
				// includeCertificateChain is on, buildCertificatePath is called afterwards.
				setCertificatePath(new IX509PublicKeyCertificate[] { principal.getX509PublicKeyCertificate() });
				if (isIncludeCertificateChain()) {
					Log.debug("Building certificate chain.");
					buildCertificatePath();
				}
			} catch (SecurityApplicationException | ObjectCreationException e) {
				// The refresher started above is stopped so no refresh keeps running for a signer
				// whose authentication failed. The error is then rethrown wrapped.
				stopAuthenticationContectRefresh();
				throw new SecurityApplicationException(e);
			}
		});
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		// The refresher is stopped first, then the context is logged out, the principal cleared
		// and the certificate path reset.
		stopAuthenticationContectRefresh();
		getAuthenticationContext().deauthenticate();
		principal = null;
		setCertificatePath(null);
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		try {
			// Errors from deauthentication are swallowed so dispose still finishes.
			deauthenticate();
		} catch (SecurityApplicationException sae) {
			// ignore in dispose
		}
	}

	protected IConversation<?> basicSignAuthorized() {
		List<SignatureTask> tasks = getTasks();
		// A missing or empty task list completes at once, without contacting the identity provider
		// or the signing service.
		if (tasks == null || tasks.isEmpty()) {
			return Conversation.completed(null);
		}

		// The SAD produced by authorizeSignature is handed to createSignature, which performs the
		// remote signing.
		return authorizeSignature(tasks).thenCompose(activation -> {
			return createSignature((SignatureActivationData) activation);
		});
	}

	/**
	 * Returns a PSS spec for the current hash algorithm. It returns null when no hash algorithm is
	 * set or the encoding is not PSS. setHashAlgorithmName stores the result.
	 */
	protected AlgorithmParameterSpec createAlgorithmParameterSpec() {
		if (getHashAlgorithmName() == null) {
			return null;
		}
		if (getSignatureAlgorithm().getEncodingAlgorithm().equals(EncodingAlgorithm.ALG_PSS)) {
			return PSSEncoding.createPSSParameterSpec(getHashAlgorithmName());
		}
		return null;
	}

	/**
	 * Example: a signerIdentifier that is a principal yields an equality filter. The factory
	 * default AllCertificateFilter.UNIQUE is instead passed to the certificate lookup, and the
	 * first certificate found becomes an identity filter.
	 */
	protected IPrincipalFilter createDefaultPrincipalFilter(ProNEXTPrincipalStore principalStore)
			throws ObjectCreationException {
		Object sid = getSignerIdentifier();
		if (sid instanceof IPrincipal) {
			return new PrincipalEqualityPrincipalFilter((IPrincipal) sid);
		}
		ProNEXTCertificateProvider provider = new ProNEXTCertificateProvider(principalStore);
		// Interactive selection is rejected with an unchecked IllegalArgumentException.
		if (isSignerSelectionInteractive()) {
			throw new IllegalArgumentException("interactive signature selection not implemented"); //$NON-NLS-1$
		}
		Iterator<IX509Certificate> it = CertificateProviderTools.lookupCertificates((ICertificateProvider) provider, sid);
		if (it.hasNext()) {
			IX509Certificate certificate = it.next();
			return new CertificateIdentityPrincipalFilter(certificate);
		}
		// no matching certificate, accept nothing
		return new IPrincipalFilter() {
			// Rejecting every principal makes selectPrincipal end with its "No keys available."
			// error.
			@Override
			public boolean accept(IPrincipal principal) {
				return false;
			}
		};
	}

	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return ProNEXTCertificateProvider.getPrincipal(certificate);
	}

	private IConversation<Void> createSignature(SignatureActivationData sad) {
		Log.debug("Creating signature using SAD.");
		try {
			var signatures = getDevice().getSsaClient().remoteSign(sad, this::publish);
			Log.debug("Received signatures, completing signature tasks...");

			// Each result returned by the signing service is wrapped as signature data, and the
			// whole list is passed to tasksComplete in the order received.
			List<ISignatureData> signatureData = signatures.stream().map(SignatureData::create).collect(Collectors.toList());
			// fulfill signature tasks
			tasksComplete(signatureData);
			Log.debug("Signature tasks completed.");

			return Conversation.completed(null);
		} catch (Exception e) {
			// Unlike in authorizeSignature, the exception is passed on unwrapped.
			return Conversation.failed(e);
		}
	}

	protected KeyPair generateSadKeyPair() throws GeneralSecurityException {
		// The per-batch key uses the secp521r1 curve. A missing algorithm or curve surfaces as
		// GeneralSecurityException.
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC"); //$NON-NLS-1$
		keyPairGenerator.initialize(new ECGenParameterSpec("secp521r1")); //$NON-NLS-1$
		return keyPairGenerator.generateKeyPair();
	}

	public AuthenticationContext getAuthenticationContext() {
		return authenticationContext;
	}

	@Override
	public ProNEXTDevice getDevice() {
		// The device passed to the constructor is a ProNEXTDevice, which this cast relies on.
		return (ProNEXTDevice) super.getDevice();
	}

	public String getEncryptionAlgorithmName() {
		// Requires a signature algorithm to be set, as the factory does.
		return getSignatureAlgorithm().getEncryptionAlgorithm().getName();
	}

	public String getPreferredHashAlgorithmName() {
		// Comes from device preferences, not from this signer's settings or
		// SUPPORTED_DIGEST_ALGORITHMS.
		return ProNEXTDevicePreferences.get().getSignatureHashAlgorithm();
	}

	@Override
	public ProNEXTPrincipal getPrincipal() {
		return principal;
	}

	public IPrincipalFilter getPrincipalFilter() {
		return principalFilter;
	}

	public long getRefreshInterval() {
		return refreshInterval;
	}

	public SignatureAlgorithm getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public Object getSignerIdentifier() {
		return signerIdentifier;
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return ProNEXTSigner.SUPPORTED_DIGEST_ALGORITHMS;
	}

	public boolean isBasic() {
		return true;
	}

	public boolean isIncludeCertificateChain() {
		return includeCertificateChain;
	}

	public boolean isSignerSelectionInteractive() {
		return signerSelectionInteractive;
	}

	public boolean isSignerSelectionUnique() {
		return signerSelectionUnique;
	}

	protected ProNEXTPrincipal selectPrincipal() throws ObjectCreationException, SecurityApplicationException {
		// A new store is built for each selection, using the current context and publishing
		// progress through this signer.
		ProNEXTPrincipalStore principalStore = new ProNEXTPrincipalStore(getDevice(), getAuthenticationContext(), this::publish);
		IPrincipalFilter principalFilter = getPrincipalFilter();
		if (principalFilter == null) {
			principalFilter = createDefaultPrincipalFilter(principalStore);
		}
		Iterator<ProNEXTPrincipal> it = principalStore.lookupPrincipals(principalFilter);
		if (it.hasNext()) {
			ProNEXTPrincipal principal = it.next();
			// Only the first two matches are examined. With unique selection a second match is an
			// error; otherwise the first match wins.
			if (isSignerSelectionUnique() && it.hasNext()) {
				throw new SecurityApplicationException("Ambiguous signer certificate selection.");
			}
			return principal;
		}
		throw new SecurityApplicationException("No keys available.");
	}

	public void setAuthenticationContext(AuthenticationContext authenticationContext) {
		this.authenticationContext = authenticationContext;
	}

	@Override
	public void setHashAlgorithmName(String hashAlgorithmName) throws SecurityApplicationException {
		super.setHashAlgorithmName(hashAlgorithmName);
		// Keeps the PSS parameter spec in step with the hash algorithm. authorizeSignature later
		// replaces it with a spec built from the digests' own algorithm.
		setAlgorithmParameterSpec(createAlgorithmParameterSpec());
	}

	public void setIncludeCertificateChain(boolean includeCertificateChain) {
		this.includeCertificateChain = includeCertificateChain;
	}

	public void setPrincipalFilter(IPrincipalFilter principalFilter) {
		this.principalFilter = principalFilter;
	}

	public void setRefreshInterval(long refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public void setSignatureAlgorithm(SignatureAlgorithm signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public void setSignerIdentifier(Object signerIdentifier) {
		this.signerIdentifier = signerIdentifier;
	}

	public void setSignerSelectionInteractive(boolean signerSelectionInteractive) {
		this.signerSelectionInteractive = signerSelectionInteractive;
	}

	public void setSignerSelectionUnique(boolean signerSelectionUnique) {
		this.signerSelectionUnique = signerSelectionUnique;
	}

	protected byte[] signSad(byte[] sadTbs, PrivateKey privateKey) throws GeneralSecurityException {
		// The SAD signature always uses SHA-256 with ECDSA, whatever the document digest algorithm
		// or signatureAlgorithm.
		var signer = Signature.getInstance("SHA256withECDSA"); //$NON-NLS-1$
		signer.initSign(privateKey);
		signer.update(sadTbs);
		return signer.sign();
	}

	protected void startAuthenticationContectRefresh() {
		// Stopping first keeps at most one refresher per signer when authentication runs again.
		stopAuthenticationContectRefresh();
		authenticationContextRefresher = new AuthenticationContextRefresher(getAuthenticationContext());
		authenticationContextRefresher.setRefreshInterval(getRefreshInterval());
		authenticationContextRefresher.start();
	}

	protected void stopAuthenticationContectRefresh() {
		// Does nothing when no refresher is running. This lets both the failure path of
		// basicAuthenticate and basicDeauthenticate call it without checking.
		if (authenticationContextRefresher == null) {
			return;
		}
		authenticationContextRefresher.stop();
		authenticationContextRefresher = null;
	}
}
