/*
 * Creates document signers by format. When the args name a signature format, it asks
 * SignatureEnvironment for signer factories (those for the document's type if a document is found,
 * else all of them) and hands the args to the first factory that supports the format. With no
 * format, or no matching factory, creation falls to the dispatching superclass.
 */
package de.obvara.security.processor.signature;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.document.common.DocumentDispatchingFactory;
import de.obvara.security.signature.etsi.service.SignatureCreationService;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * Factory for {@link IDocumentSigner} instances.
 */
public class DocumentSignerFactory extends DocumentDispatchingFactory implements
		IDocumentSignerFactory {

	public static final String ID = DocumentSignerFactory.class.getName();

	public static final String METHOD_SIGNER = "Signer";

	public DocumentSignerFactory() {
		super();
	}

	@Override
	public Object createInstance(final IArgs args)
			throws ObjectCreationException {
		// The null default means a missing format skips the environment lookup entirely.
		String format = SignatureCreationService.getFormat(args, null);
		if (format != null) {
			IDocumentSignerFactory[] factories = null;
			try {
				IDocument document = DocumentTools.getDocumentOrCurrent(args,
						"document");
				if (document == null) {
					factories = SignatureEnvironment.get()
							.getDocumentSignerFactories();
				} else {
					factories = SignatureEnvironment.get()
							.getDocumentSignerFactories(document.getType());
				}
			} catch (IOException e) {
				// An IOException from the document lookup or the environment surfaces as an
				// ObjectCreationException.
				throw new ObjectCreationException(e);
			}
			for (IDocumentSignerFactory factory : factories) {
				// The first match wins, so the order the environment returns decides between
				// factories supporting the same format.
				if (factory.supports(format)) {
					return factory.createInstance(args);
				}
			}			
		}
		// Reached when no format is given or no listed factory supports it.
		return super.createInstance(args);
	}

	@Override
	protected String getMethodName() {
		return METHOD_SIGNER;
	}

	@Override
	public Class getResultType() {
		return IDocumentSigner.class;
	}

	public boolean supports(IDocumentType docType) {
		return false;
	}

	public boolean supports(String format) {
		return false;
	}

}
