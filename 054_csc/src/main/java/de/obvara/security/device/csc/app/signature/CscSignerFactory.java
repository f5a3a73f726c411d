/*
 * Builds a CSC signer from configuration arguments. It resolves the authorization manager from an
 * argument, falling back to the device default, and obtains the service client from the device. It
 * then picks the method, signHash by default and matched case-insensitively, and builds either a
 * signHash signer with a credential selector or a signDoc signer that needs an explicit signature
 * algorithm and qualifier. Invalid or missing arguments raise IllegalArgumentException, and a
 * client failure raises ObjectCreationException.
 */
package de.obvara.security.device.csc.app.signature;

import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.app.signature.CommonSignerFactory;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.csc.auth.AnyCredentialSelector;
import de.obvara.security.device.csc.auth.AuthorizationManager;
import de.obvara.security.device.csc.auth.CredentialCertificateSelector;
import de.obvara.security.device.csc.auth.CredentialId;
import de.obvara.security.device.csc.client.CredentialSelector;
import de.obvara.security.device.csc.client.CscClient;
import de.obvara.security.device.csc.client.CscException;
import de.obvara.security.device.csc.device.CscDevice;
import de.obvara.security.device.csc.util.MoreArgTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory for the creation of client side signers based on CSC.
 * <p>
 * The factories allows to choose between the {@code signatures/signHash} and
 * {@code signatures/signDoc} methods:
 * 
 * <pre>
 * &lt;signer method="signHash" .../&gt;
 * &lt;signer method="signDoc" .../&gt;
 * </pre>
 * 
 * The {@code authorizationManager} parameter may be provided to implement
 * service level access authorization; otherwise the device's default
 * authorization manager is used.
 * 
 * @see CscSignHashSigner
 * @see CscSignDocSigner
 */
public class CscSignerFactory extends CommonSignerFactory<CscDevice, CommonSigner> {
	/**
	 * Argument names read by basicCreateApp and getCredentialSelector; only some apply to each
	 * method.
	 */
	public static final String ARG_AUTHORIZATION_MANAGER = "authorizationManager";
	public static final String ARG_CREDENTIAL_ID = "credentialId";
	public static final String ARG_CREDENTIAL_SELECTOR = "credentialSelector";
	public static final String ARG_CERTIFICATE_FILTER = "certificateFilter";
	public static final String ARG_METHOD = "method";
	public static final String ARG_SIGNATURE_ALGORITHM = "signatureAlgorithm";
	public static final String ARG_SIGNATURE_QUALIFIER = "signatureQualifier";
	public static final String ARG_USER_ID = "userId";

	/**
	 * Used when no method argument is given; comparison ignores case, so "SIGNDOC" also selects
	 * signDoc.
	 */
	private static final String DEFAULT_METHOD = "signHash";

	public CscSignerFactory() {
		super();
	}

	@Override
	public Class<CommonSigner> getResultType() {
		return CommonSigner.class;
	}

	@Override
	protected CommonSigner basicCreateApp(IArgs args) throws ObjectCreationException {
		CscDevice device = getDevice(args);

		// An instance given as an argument takes precedence over the device's default manager.
		AuthorizationManager authorizationManager = MoreArgTools.createInstance(args, ARG_AUTHORIZATION_MANAGER,
				AuthorizationManager.class);
		if (authorizationManager == null) {
			authorizationManager = device.getAuthorizationManager();
			if (authorizationManager == null) {
				throw new IllegalArgumentException(String
						.format("Missing required argument %s; device has no default authorization manager", ARG_AUTHORIZATION_MANAGER));
			}
		}

		CscClient cscClient;
		try {
			// A client creation failure is wrapped so callers see a single object creation error
			// type.
			cscClient = device.getCscClient();
		} catch (CscException exception) {
			throw new ObjectCreationException("Failed to create service client", exception);
		}

		String method = ArgTools.getString(args, ARG_METHOD, DEFAULT_METHOD);
		if ("signHash".equalsIgnoreCase(method)) {
			// Optional; a null user id is passed on to the signer as is.
			String userId = ArgTools.getString(args, ARG_USER_ID, null);
			CredentialSelector credentialSelector = getCredentialSelector(args);

			return new CscSignHashSigner(device, cscClient, authorizationManager, userId, credentialSelector);

		} else if ("signDoc".equalsIgnoreCase(method)) {

			// signDoc looks up no credential, so the algorithm cannot be derived and must be
			// named. An unknown name fails the same way as a missing one.
			String signatureAlgorithmName = ArgTools.getString(args, ARG_SIGNATURE_ALGORITHM, null);
			if (signatureAlgorithmName == null) {
				throw new IllegalArgumentException(
						String.format("Missing required argument %s for signatures/signDoc", ARG_SIGNATURE_ALGORITHM));
			}
			SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.lookupAlgorithm(signatureAlgorithmName);
			if (signatureAlgorithm == null) {
				throw new IllegalArgumentException("Unknown signature algorithm: " + signatureAlgorithmName);
			}

			// Required because signDoc authorization identifies the credential by this qualifier.
			String signatureQualifier = ArgTools.getString(args, ARG_SIGNATURE_QUALIFIER, null);
			if (signatureQualifier == null) {
				throw new IllegalArgumentException(
						String.format("Missing required argument %s for signatures/signDoc", ARG_SIGNATURE_QUALIFIER));
			}

			return new CscSignDocSigner(device, cscClient, authorizationManager, signatureQualifier,
					signatureAlgorithm);
		} else {
			// Reached for any method value other than signHash or signDoc.
			throw new IllegalArgumentException("Unknown method: " + method);
		}
	}

	/**
	 * Precedence, first match wins: credentialId, then certificateFilter, then a
	 * credentialSelector instance, then any credential. For example, when both credentialId and
	 * certificateFilter are given, the filter is ignored.
	 */
	private CredentialSelector getCredentialSelector(IArgs args) throws ObjectCreationException {
		String credentialId = ArgTools.getString(args, ARG_CREDENTIAL_ID, null);
		if (credentialId != null) {
			return new CredentialId(credentialId);
		}

		// The filter argument is taken as a raw object and converted by CertificateFilterTools.
		Object certificateFilterArg = ArgTools.getObject(args, ARG_CERTIFICATE_FILTER, null);
		if (certificateFilterArg != null) {
			IX509CertificateFilter certificateFilter = CertificateFilterTools.createCertificateFilter(certificateFilterArg);
			return new CredentialCertificateSelector(certificateFilter);
		}
		CredentialSelector selector = MoreArgTools.createInstance(args, ARG_CREDENTIAL_SELECTOR,
				CredentialSelector.class);
		if (selector != null) {
			return selector;
		}

		// With no selection arguments at all, any credential qualifies.
		return new AnyCredentialSelector();
	}

	@Override
	protected String getArgNamePassword() {
		// Every call throws UnsupportedOperationException.
		throw new UnsupportedOperationException("Why do we need this?");
	}
}
