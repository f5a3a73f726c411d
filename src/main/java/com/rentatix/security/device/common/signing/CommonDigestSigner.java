package com.rentatix.security.device.common.signing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.license.LicenseException;

/**
 * A processor that signs a digest (arg "digest", byte[]) with a signer; the signature value is the
 * result. Starting sets up the signer ({@link #startSigner()}); running withdraws a signature from the
 * licence ({@link #withdrawSign()}, which fails without one) and signs. Stopping disposes the signer.
 */
public abstract class CommonDigestSigner extends CommonProcessor<byte[]> {

	static public final String ARG_DIGEST = "digest"; //$NON-NLS-1$

	static public final String ARG_BATCH_SIGNATURE = "batchSignature"; //$NON-NLS-1$

	static public final String ARG_INCLUDE_CERTIFICATE_PATH = "includeCertificatePath"; //$NON-NLS-1$

	static public final String ARG_AUTHENTICATION_PROMPT = "authenticationPrompt"; //$NON-NLS-1$

	static public final String ARG_ATTRIBUTE_CERTIFICATES = "attributeCertificates"; //$NON-NLS-1$

	private ISigner signer;

	private List<IX509AttributeCertificate> attributeCertificates = Collections.emptyList();

	protected CommonDigestSigner(IFactory factory) {
		super(factory);
	}

	public ISigner basicGetSigner() {
		return signer;
	}

	@Override
	protected void basicRun() throws Exception {
		byte[] digest = ArgTools.getByteArray(getArgs(), ARG_DIGEST, null);
		if (digest == null) {
			throw new IllegalArgumentException("no digest to sign"); //$NON-NLS-1$
		}
		withdrawSign();
		// the digest is the encoded DigestInfo; the signer's conversation is awaited
		setResult(basicGetSigner().sign(ToBeSignedData.create(digest)).get().getEncodedSignature());
		ok();
	}

	protected void basicSetSigner(ISigner signer) {
		this.signer = signer;
	}

	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		startSigner();
	}

	@Override
	protected void basicStop() throws Exception {
		if (signer != null) {
			signer.dispose();
			signer = null;
		}
		super.basicStop();
	}

	/**
	 * Hook: checks the algorithms of the signature; the base does nothing.
	 */
	protected void checkForWeakAlgorithm() {
	}

	/**
	 * The attribute certificates the args offer for the signer (arg "attributeCertificates").
	 */
	protected Collection<IX509AttributeCertificate> getAllAttributeCertificatesForSigner() {
		List<IX509AttributeCertificate> result = new ArrayList<IX509AttributeCertificate>();
		Object value = getArgs().get(ARG_ATTRIBUTE_CERTIFICATES);
		if (value instanceof Collection) {
			for (Object item : (Collection<?>) value) {
				if (item instanceof IX509AttributeCertificate) {
					result.add((IX509AttributeCertificate) item);
				}
			}
		} else if (value instanceof IX509AttributeCertificate) {
			result.add((IX509AttributeCertificate) value);
		}
		return result;
	}

	/**
	 * The attribute certificates that go with the signature.
	 */
	public List<IX509AttributeCertificate> getAttributeCertificates() {
		return attributeCertificates;
	}

	/**
	 * The prompt shown when the signer asks for the PIN (arg "authenticationPrompt"), or null.
	 */
	protected String getAuthenticationPrompt() {
		return ArgTools.getString(getArgs(), ARG_AUTHENTICATION_PROMPT, null);
	}

	/**
	 * The state of the licence for signing.
	 */
	public abstract EnumLicenseState getLicenseState();

	/**
	 * The signer's certificate (the first of its path).
	 */
	public IX509Certificate getSignerCertificate() {
		if (signer == null || signer.getCertificatePath() == null || signer.getCertificatePath().length == 0) {
			return null;
		}
		return signer.getCertificatePath()[0];
	}

	/**
	 * Takes the attribute certificates for the signer.
	 */
	protected void initializeAttributeCertificates() {
		attributeCertificates = new ArrayList<IX509AttributeCertificate>(getAllAttributeCertificatesForSigner());
	}

	/**
	 * True when several digests are signed in a row (arg "batchSignature").
	 */
	protected boolean isBatchSignature() {
		return ArgTools.getBool(getArgs(), ARG_BATCH_SIGNATURE, false);
	}

	/**
	 * True when the signature carries the certificate path (arg "includeCertificatePath", default
	 * true).
	 */
	protected boolean isIncludeCertificatePath() {
		return ArgTools.getBool(getArgs(), ARG_INCLUDE_CERTIFICATE_PATH, true);
	}

	/**
	 * Hook run once the signer is set and before it authenticates; the base does nothing.
	 */
	protected void preprocess() throws Exception {
	}

	/**
	 * Sets up the signer ({@link #basicSetSigner(ISigner)}); the base checks that the licence allows
	 * signing.
	 */
	protected void startSigner() throws Exception {
		EnumLicenseState state = getLicenseState();
		if (state == null || !state.isAuthorized()) {
			throw new LicenseException("no licence to sign (" + state + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Withdraws one signature from the licence; fails when the licence allows none.
	 */
	protected abstract void withdrawSign() throws LicenseException;
}
