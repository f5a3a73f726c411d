/*
 * Builds a ProNEXTSigner from named arguments, filling each setting with a default when its
 * argument is absent. The signer is created before the authentication context because a context
 * built here publishes its events through the signer.
 */
package de.obvara.security.device.pronext.app.signature;

import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.common.PrincipalFilterTools;
import de.obvara.security.device.pronext.device.AuthenticationContext;
import de.obvara.security.device.pronext.device.ProNEXTDevice;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

public class ProNEXTSignerFactory extends CommonSecurityApplicationFactory<ProNEXTDevice, ProNEXTSigner> {

	public final static String ARG_AUTHENTICATION_CONTEXT = "authenticationContext"; //$NON-NLS-1$

	public final static String ARG_REFRESH_INTERVAL = "refreshInterval"; //$NON-NLS-1$

	public final static String ARG_SIGNER_SELECTION_UNIQUE = "signerSelectionUnique"; //$NON-NLS-1$

	public final static String ARG_SIGNER_SELECTION_INTERACTIVE = "signerSelectionInteractive"; //$NON-NLS-1$

	/**
	 * Nested arguments used to create an authentication context, only when none is passed under
	 * ARG_AUTHENTICATION_CONTEXT.
	 */
	public final static String ARG_AUTHENTICATION_DATA = "authenticationData"; //$NON-NLS-1$

	public final static String ARG_PRINCIPAL_FILTER = "principalFilter"; //$NON-NLS-1$

	public final static String ARG_SIGNATURE_ALGORITHM = "signatureAlgorithm"; //$NON-NLS-1$

	@Override
	protected ProNEXTSigner basicCreateApp(IArgs args) throws ObjectCreationException {
		ProNEXTDevice device = getDevice(args);
		ProNEXTSigner signer = new ProNEXTSigner(device);

		String alg = ArgTools.getString(args, ARG_SIGNATURE_ALGORITHM, null);
		// An absent or empty algorithm name selects RSASSA-PSS.
		if (StringTools.isEmpty(alg)) {
			signer.setSignatureAlgorithm(SignatureAlgorithm.ALG_RSASSA_PSS);
		} else {
			signer.setSignatureAlgorithm(SignatureAlgorithm.lookupAlgorithm(alg));
		}

		signer.setPrincipalFilter(getPrincipalFilter(args, ARG_PRINCIPAL_FILTER));
		// Without a signerIdentifier argument, AllCertificateFilter.UNIQUE is used as the lookup
		// expression. It only matters when no principal filter is set.
		signer.setSignerIdentifier(ArgTools.getObject(args, "signerIdentifier", AllCertificateFilter.UNIQUE)); //$NON-NLS-1$
		AuthenticationContext authenticationContext = (AuthenticationContext) ArgTools.getPath(args,
				ARG_AUTHENTICATION_CONTEXT);
		if (authenticationContext == null) {
			// A missing authenticationData argument falls back to an empty argument set.
			IArgs authenticationData = ArgTools.getArgs(args, ARG_AUTHENTICATION_DATA, Args.create());
			authenticationContext = device.createAuthenticationContext(authenticationData, signer::publish);
		}
		signer.setAuthenticationContext(authenticationContext);
		signer.setSignerSelectionInteractive(ArgTools.getBool(args, ARG_SIGNER_SELECTION_INTERACTIVE, false));
		signer.setSignerSelectionUnique(ArgTools.getBool(args, ARG_SIGNER_SELECTION_UNIQUE, false));
		// The refresh interval defaults to 300 and is passed unchanged to the refresher.
		signer.setRefreshInterval(ArgTools.getLong(args, ARG_REFRESH_INTERVAL, 300L));
		// The certificate chain is included by default. Unlike the other flags, it is read with
		// getBoolStrict.
		signer.setIncludeCertificateChain(ArgTools.getBoolStrict(args, "includeCertificateChain", true)); //$NON-NLS-1$
		return signer;
	}

	protected IPrincipalFilter getPrincipalFilter(IArgs args, String name) throws ObjectCreationException {
		Object obj = args.get(name);
		// Whatever PrincipalFilterTools makes of the raw value, which may be null, is stored on
		// the signer. If the result is null, the signer derives a filter from signerIdentifier.
		return PrincipalFilterTools.createFilter(obj);
	}
}
