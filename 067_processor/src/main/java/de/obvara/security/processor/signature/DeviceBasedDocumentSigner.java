/*
 * Document signer that hands the signing work to an ISigner held as the digest signer. Preparation
 * runs after the base preparation: it takes the digest signer from the digestSigner argument when
 * none has been set, requires one, runs its signPrepare conversation, and then loads attribute
 * certificates for the first certificate in its path. The hash algorithm choice, the authorization
 * check and the expression variables all consult this same digest signer, and basicStop disposes
 * it. Subclasses still supply basicSign, the locator strategy and the manipulation message.
 */
package de.obvara.security.processor.signature;

import de.obvara.document.model.IDocument;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.SignerTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.ILicenseStateSupport;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.util.Collection;
import java.util.function.Supplier;

public abstract class DeviceBasedDocumentSigner extends CommonDocumentSigner {

	private ISigner digestSigner;

	protected DeviceBasedDocumentSigner(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	@Override
	protected IConversation<Void> basicPrepare() {
		// A signer set through setDigestSigner takes precedence over the argument; when neither
		// yields one, the conversation fails with IllegalArgumentException.
		return super.basicPrepare().thenCompose(ignore -> {
			if (getDigestSigner() == null) {
				setDigestSigner(SignerTools.getSigner(getArgs(), "digestSigner")); //$NON-NLS-1$
			}
			if (getDigestSigner() == null) {
				throw new IllegalArgumentException("'digestSigner' required"); //$NON-NLS-1$
			}
			return basicPrepareDigestSigner();
		}).thenAccept(ignore -> {
			// A null or empty certificate path passes a null certificate to the attribute
			// certificate lookup.
			IX509PublicKeyCertificate[] certs = getDigestSigner()
					.getCertificatePath();
			IX509PublicKeyCertificate cert = null;
			if (certs != null && certs.length != 0) {
				cert = certs[0];
			}
			setAttributeCertificates(CertificateTools.getAttributeCertificates(
					cert, getArgs()));
		});
	}

	protected IConversation<Void> basicPrepareDigestSigner() {
		return getDigestSigner().signPrepare();
	}

	@Override
	protected void basicStop() throws Exception {
		// The digest signer is disposed after the base stop, including one supplied through
		// setDigestSigner, so this signer owns it once it is set.
		super.basicStop();
		if (getDigestSigner() != null) {
			getDigestSigner().dispose();
		}
	}

	/**
	 * Wraps any other exception in a DocumentSignerException that keeps its localized message and
	 * holds it as the cause; a DocumentSignerException is returned unchanged.
	 */
	protected Exception castException(Exception e) {
		if (e instanceof DocumentSignerException) {
			return e;
		}
		return new DocumentSignerException(e.getLocalizedMessage(), e);
	}

	@Override
	protected void createUnprefixedResolver(MapResolver resolver) {
		super.createUnprefixedResolver(resolver);
		// Both spellings are registered so that expressions can use either; because the values are
		// suppliers, digestSigner gives whichever signer is set at the moment the supplier is
		// called.
		resolver.put("documentSigner", (Supplier<IDocumentSigner>) () -> { //$NON-NLS-1$
			return this;
		});
		resolver.put("documentsigner", (Supplier<IDocumentSigner>) () -> { //$NON-NLS-1$
			return this;
		});
		resolver.put("digestSigner", (Supplier<ISigner>) this::getDigestSigner); //$NON-NLS-1$
		resolver.put("digestsigner", (Supplier<ISigner>) this::getDigestSigner); //$NON-NLS-1$
	}

	@Override
	protected Object evaluateFallback(String expression, IArgs pArgs)
			throws EvaluationException {
		try {
			// The untrusted-mode evaluator is tried first; a null result or an EvaluationException
			// falls back to the base evaluation.
			Object tmp = ExpressionEvaluator.get(Mode.UNTRUSTED).evaluate(
					expression, pArgs);
			if (tmp != null) {
				return tmp;
			}
		} catch (EvaluationException e) {
			// ignore...
		}
		return super.evaluateFallback(expression, pArgs);
	}

	public ISigner getDigestSigner() {
		return digestSigner;
	}

	@Override
	protected String getPreferredHashAlgorithmName() {
		// Requires a digest signer, so it is only valid after basicPrepare or setDigestSigner. A
		// device that names no preference leaves the signer's own default.
		String name = getDigestSigner().getPreferredHashAlgorithmName();
		return name == null ? super.getPreferredHashAlgorithmName() : name;
	}

	@Override
	protected Collection<String> getSupportedHashAlgorithmNames() {
		// Unlike the preferred name, this has no fallback: it needs a digest signer and uses the
		// device's list as returned.
		return getDigestSigner().getSupportedHashAlgorithmNames();
	}

	@Override
	protected boolean isAuthorized() {
		// Both the global license and, when the device reports a license state, the device's own
		// state must allow use.
		if (!super.isAuthorized()) {
			return false;
		}
		if (getDigestSigner() instanceof ILicenseStateSupport) {
			ILicenseStateSupport lss = (ILicenseStateSupport) getDigestSigner();
			if (lss.getLicenseState().isNotAuthorized()) {
				return false;
			}
		}
		return true;
	}

	public void setDigestSigner(ISigner digestSigner) {
		this.digestSigner = digestSigner;
	}

}
