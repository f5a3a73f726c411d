package de.obvara.document.common;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.ILocator;

/**
 * The base of a document type's "save" functor: the document is the receiver (or the argument
 * "document"), the target the argument "locator" (default: the document's locator).
 */
abstract public class CommonSaveFunctor implements IFunctor<Object> {

	static public final String ARG_LOCATOR = "locator";

	static public final String ARG_DOCUMENT = "document";

	/**
	 * Save document to locator.
	 */
	abstract protected Object basicSave(IDocument document, ILocator locator, IArgs args) throws FunctorException;

	public Object perform(IFunctorCall call) throws FunctorException {
		IArgs args = call.getArgs();
		Object receiver = call.getReceiver();
		if (!(receiver instanceof IDocument) && args != null) {
			receiver = args.get(ARG_DOCUMENT);
		}
		if (!(receiver instanceof IDocument)) {
			throw new FunctorExecutionException(new IllegalArgumentException("no document to save"));
		}
		IDocument document = (IDocument) receiver;
		Object target = args == null ? null : args.get(ARG_LOCATOR);
		ILocator locator = target instanceof ILocator ? (ILocator) target : document.getLocator();
		return basicSave(document, locator, args);
	}
}
