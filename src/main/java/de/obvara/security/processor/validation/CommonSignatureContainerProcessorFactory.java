/*
 * Builds a signature container processor from an argument set. createInstance finds the container,
 * passes it with the args to the subclass hook basicCreateProcessor, then stores the same args on
 * the processor so that its perform merges later call arguments into them. The container is the
 * "signatureContainer" argument when that holds an ISignatureContainer; otherwise the document
 * named by "document" (or the current one) is adapted to an ISignatureContainerFactory, which
 * creates it. A missing container at any step makes creation fail instead of yielding a processor
 * without one.
 */
package de.obvara.security.processor.validation;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * The base of the factories of {@link CommonSignatureContainerProcessor}s. The container is the
 * argument "signatureContainer", else the one the document (argument "document" or the current
 * document) creates through its {@link ISignatureContainerFactory}.
 */
public abstract class CommonSignatureContainerProcessorFactory<P extends CommonSignatureContainerProcessor<?>>
		extends CommonFactory<P> {

	public static final String ARG_DOCUMENT = "document"; //$NON-NLS-1$

	public static final String ARG_SIGNATURECONTAINER = "signatureContainer"; //$NON-NLS-1$

	protected abstract P basicCreateProcessor(ISignatureContainer signatureContainer, IArgs args)
			throws ObjectCreationException;

	@Override
	public P createInstance(IArgs args) throws ObjectCreationException {
		// Null args become an empty set, so the lookups and setArgs below need no null checks, and
		// the subclass hook sees the same instance the processor keeps.
		IArgs tempArgs = args == null ? Args.create() : args;
		ISignatureContainer signatureContainer = getSignatureContainer(tempArgs);
		if (signatureContainer == null) {
			throw new ObjectCreationException("no signature container"); //$NON-NLS-1$
		}
		P processor = basicCreateProcessor(signatureContainer, tempArgs);
		// This runs after the hook, so any args the subclass set on the processor while creating
		// it are replaced by these.
		processor.setArgs(tempArgs);
		return processor;
	}

	@Override
	public Class<?> getResultType() {
		return CommonSignatureContainerProcessor.class;
	}

	protected ISignatureContainer getSignatureContainer(IArgs args) throws ObjectCreationException {
		// A value of another type under this name is ignored, and the document route is tried
		// instead.
		Object value = args.get(ARG_SIGNATURECONTAINER);
		if (value instanceof ISignatureContainer) {
			return (ISignatureContainer) value;
		}
		try {
			IDocument document = DocumentTools.getDocumentOrCurrent(args, ARG_DOCUMENT);
			if (document == null) {
				return null;
			}
			ISignatureContainerFactory factory = AdapterTools.getAdapter(document, ISignatureContainerFactory.class,
					null);
			// A document without the adapter and a factory that returns null both end as null,
			// which createInstance turns into an error; an IOException from creating the container
			// is wrapped.
			return factory == null ? null : factory.createSignatureContainer(document, args);
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
	}

}
