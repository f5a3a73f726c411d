package de.obvara.security.processor.validation;

import de.obvara.document.model.IDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * The base of processors working on one signature container of a document (validating it,
 * extending it with validation data, ...). Performing it runs {@link #process()} and answers the
 * result.
 *
 * @param <R>
 *            the result type
 */
public abstract class CommonSignatureContainerProcessor<R> implements IFunctor<R> {

	private final IFactory factory;

	private final ISignatureContainer signatureContainer;

	private IArgs args = Args.create();

	private IDocument document;

	private R result;

	protected CommonSignatureContainerProcessor(IFactory factory, ISignatureContainer signatureContainer) {
		this.factory = factory;
		this.signatureContainer = signatureContainer;
	}

	public IArgs getArgs() {
		return args;
	}

	/**
	 * The document the container belongs to.
	 */
	public IDocument getDocument() {
		return document;
	}

	public R getResult() {
		return result;
	}

	public ISignatureContainer getSignatureContainer() {
		return signatureContainer;
	}

	/**
	 * Runs {@link #process()} with the call's arguments added to this processor's.
	 */
	@Override
	public R perform(IFunctorCall call) throws FunctorException {
		if (call != null && call.getArgs() != null && call.getArgs() != args) {
			IArgs merged = args.copy();
			for (IArgs.IBinding binding : call.getArgs()) {
				if (binding.getName() != null) {
					merged.put(binding.getName(), binding.getValue());
				}
			}
			args = merged;
		}
		try {
			process();
		} catch (FunctorException e) {
			throw e;
		} catch (Exception e) {
			throw new FunctorExecutionException(e);
		}
		return getResult();
	}

	protected abstract void process() throws Exception;

	public void setArgs(IArgs args) {
		this.args = args == null ? Args.create() : args;
	}

	public void setDocument(IDocument document) {
		this.document = document;
	}

	protected void setResult(R result) {
		this.result = result;
	}

}
