package de.obvara.security.processor.signature;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ImmortalSigner;
import de.obvara.security.app.signature.SignerTools;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Implementation of a {@link IDocumentSignerSession} processor which is
 * intended to be started once and then create signed documents on demand.
 * <p>
 * This can be done using the {@link #createDocumentSigner(IDocument)} call and
 * a subsequent start of the created processor or by the much more convenient
 * {@link #sign(IDocument)} call that will do it on behalf of the caller.
 * <p>
 * The "holy" {@link ISigner} instance for the session is created once from the
 * {@link IProcessorSpec} and will be re-used within every created
 * {@link IDocumentSigner}.
 * <p>
 * Rather than supplying a specific {@link ISigner} within the {@link IArgs} it
 * will be required to delegate the creation of the ISigner to
 * {@link DocumentSignerSession}. The arguments of the DocumentSignerSession for
 * creation of an ISigner are given by the {@link #getDocumentSignerArgs()}.
 */
public class DocumentSignerSession extends CommonProcessor implements
		IDocumentSignerSession {

	/**
	 * Wrapped signer shared by every document signer of this session; null before start or when no
	 * digest signer is configured.
	 */
	private ImmortalSigner signer;

	public DocumentSignerSession(final IFactory factory) {
		super(factory);
	}

	/**
	 * Create the session's digest signer from the document signer args. It is
	 * wrapped so that the created {@link IDocumentSigner} instances can not
	 * dispose it; it is disposed in {@link #basicStop()}.
	 */
	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		ISigner digestSigner = SignerTools.getSigner(
				getDocumentSignerArgs(), IDocumentSigner.ARG_DIGESTSIGNER);
		setBasicDigestSigner(digestSigner);
	}

	@Override
	protected void basicStop() throws Exception {
		// The wrapper keeps document signers from disposing the shared signer, so the session
		// disposes the wrapped one itself here.
		super.basicStop();
		if (getSigner() != null) {
			((ImmortalSigner) getSigner()).disposeReally();
		}
	}

	protected IDocumentSigner createDocumentSigner(final IDocument document)
			throws DocumentSignerException {
		// Copy so that the per-document entries below do not leak into the session args or into
		// the next document.
		IArgs args = getDocumentSignerArgs().copy();
		args.put("document", document);
		// Overrides any digest signer entry from the args with the session's shared signer, so
		// every document reuses one signer.
		args.put(IDocumentSigner.ARG_DIGESTSIGNER, getSigner());
		IDocumentSignerFactory factory = getDocumentSignerFactory();
		// Without an explicit factory, the document itself dispatches the "Signer" method.
		if (factory == null) {
			try {
				return (IDocumentSigner) document.invoke(
						DocumentSignerFactory.METHOD_SIGNER, args);
			} catch (Exception e) {
				throw (DocumentSignerException) ExceptionTools.unwrapTyped(e,
						DocumentSignerException.class);
			}
		}
		try {
			return (IDocumentSigner) factory.createInstance(args);
		} catch (ObjectCreationException e) {
			throw new DocumentSignerException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Return the args to use for the creation of the signer instance from the
	 * {@link IDocumentSignerSession} {@link IProcessorSpec}.
	 * 
	 * @return The args to use for the creation of the signer instance from the
	 *         {@link IDocumentSignerSession} {@link IProcessorSpec}.
	 */
	protected IArgs getDocumentSignerArgs() {
		InstanceSpec spec = InstanceSpec.get(getArgs(),
				IDocumentSigner.ARG_DOCUMENTSIGNER, Object.class, null);
		// Falls back to the session's own args when the documentSigner spec is absent or has no
		// args, so signer settings may be given directly.
		if ((spec == null) || (spec.getArgs().size() == 0)) {
			return getArgs();
		}
		return spec.getArgs();
	}

	protected IDocumentSignerFactory getDocumentSignerFactory()
			throws DocumentSignerException {
		try {
			InstanceSpec spec = InstanceSpec.get(getArgs(),
					IDocumentSigner.ARG_DOCUMENTSIGNER, Object.class,
					InstanceSpec.EMPTY_SPEC);
			return (IDocumentSignerFactory) spec.getRealFactory();
		} catch (ObjectCreationException e) {
			throw new DocumentSignerException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public ISigner getSigner() {
		return signer;
	}

	/**
	 * Null leaves the session without a signer, and basicStop then skips disposal.
	 */
	protected void setBasicDigestSigner(final ISigner basicDigestSigner) {
		if (basicDigestSigner == null) {
			this.signer = null;
		} else {
			this.signer = new ImmortalSigner(basicDigestSigner);
		}
	}

	public ISignatureContainer sign(final IDocument document)
			throws DocumentSignerException {
		IDocumentSigner documentSigner = createDocumentSigner(document);
		documentSigner.start();
		try {
			// Reading the result is where a failure of the document signer surfaces, as a
			// FunctorException.
			setResult(documentSigner.getResult());
			return (ISignatureContainer) documentSigner.getResult();
		} catch (FunctorException e) {
			DocumentSignerException dse = (DocumentSignerException) ExceptionTools
					.getFromChain(e, DocumentSignerException.class);
			if (dse != null) {
				// Only failures caused by a SecurityApplicationException also mark the session as
				// failed; others are rethrown without that.
				if (dse.getCause() instanceof SecurityApplicationException) {
					fail(dse);
				}
				throw dse;
			}
			// Failures with no DocumentSignerException in the chain are wrapped in one.
			throw new DocumentSignerException(e.getMessage(), e);
		}
	}
}
