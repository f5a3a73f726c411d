/*
 * Factory that picks a principal on the demo device and builds the matching signer. A principal
 * filter derived from the arguments takes precedence, with a "principalId" argument as the
 * fallback. The key algorithm then selects ECDSA, and for RSA keys the "rsaSignatureEncoding"
 * argument, or the factory default, selects PSS or PKCS#1.
 */
package de.obvara.security.device.demo.app;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.app.signature.CommonSignerFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.common.PrincipalFilterTools;
import de.obvara.security.device.demo.device.DemoDevice;
import de.obvara.security.device.demo.device.DemoPrincipal;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

public class DemoSignerFactory
		extends
		CommonSignerFactory<DemoDevice, DemoSigner> {

	public static final String ARG_RSASIGNATUREENCODING = "rsaSignatureEncoding";

	public static final String RSASIGNATUREENCODING_RSA = "RSA";

	public static final String RSASIGNATUREENCODING_RSASSAPSS = "RSASSA-PSS";

	/**
	 * Lazily defaulted to "RSA" by its getter; setting it to null restores that default on the
	 * next read.
	 */
	private String defaultRsaSignatureEncoding;

	@Override
	protected DemoSigner basicCreateApp(IArgs args)
			throws ObjectCreationException {
		try {
			DemoSigner app;
			DemoPrincipal principal = null;
			IPrincipalFilter filter = PrincipalFilterTools
					.createFilter(args);
			if (filter != null) {
				Iterator<IPrincipal> itPrincipals = getDevice(args)
						.listPrincipals(filter);
				// Only the first principal matching the filter is used; further matches are
				// ignored.
				if (itPrincipals.hasNext()) {
					principal = (DemoPrincipal) itPrincipals.next();
				}
			}
			// Also reached when no filter could be built or when the filter matched nothing.
			if (principal == null) {
				String principalId = ArgTools.getString(args,
						"principalId", null);
				principal = getDevice(args).getPrincipal(principalId);
			}
			IX509PublicKeyCertificate cert = principal.getX509PublicKeyCertificate();
			if (PpkTools.isSignatureAlgorithmECDSA(cert.getPublicKey()
					.getAlgorithm())) {
				app = new DemoSignerEC(
						getDevice(args),
						principal);
			} else {
				// Example: an argument value of "RSASSA-PSS" yields DemoSignerRSAPSS. When the
				// argument is absent, the default "RSA" yields DemoSignerRSAPKCS1. Any other
				// value, such as "PSS", hits the default branch.
				String rsaSignatureEncoding = ArgTools.getString(args,
						ARG_RSASIGNATUREENCODING, getDefaultRsaSignatureEncoding());
				switch (rsaSignatureEncoding) {
				case RSASIGNATUREENCODING_RSASSAPSS:
					app = new DemoSignerRSAPSS(
							getDevice(args),
							principal);
					break;
				case RSASIGNATUREENCODING_RSA:
					app = new DemoSignerRSAPKCS1(
							getDevice(args),
							principal);
					break;
				default:
					throw new IllegalArgumentException(
							"Unsupported encoding: " + rsaSignatureEncoding);
				}
			}
			return app;
		} catch (Exception e) {
			throw ExceptionTools.createTypedFromChain(e,
					ObjectCreationException.class);
		}
	}

	protected String getArgNamePassword() {
		return "signerPassword";
	}

	public String getDefaultRsaSignatureEncoding() {
		if (defaultRsaSignatureEncoding == null) {
			defaultRsaSignatureEncoding = RSASIGNATUREENCODING_RSA;
		}
		return defaultRsaSignatureEncoding;
	}

	public Class<DemoSigner> getResultType() {
		return DemoSigner.class;
	}

	public void setDefaultRsaSignatureEncoding(String defaultRsaSignatureEncoding) {
		this.defaultRsaSignatureEncoding = defaultRsaSignatureEncoding;
	}
}
