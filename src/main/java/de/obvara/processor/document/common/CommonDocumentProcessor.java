package de.obvara.processor.document.common;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.standard.IDocumentProcessor;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.MethodException;

import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

/**
 * The base of the processors that work on one document.
 */
public abstract class CommonDocumentProcessor<R> extends CommonProcessor<R> implements IDocumentProcessor<R> {

	private final IDocument document;

	private Object context;

	public CommonDocumentProcessor(IFactory factory, IDocument document) {
		super(factory);
		this.document = document;
	}

	@Override
	public IDocument getDocument() {
		return document;
	}


	/**
	 * Last resort for names no resolver knows; by default the arguments' resolver (see
	 * {@link #evaluateLocal(String, IArgs)} of the base).
	 */
	protected Object evaluateFallback(String expression, IArgs args) throws EvaluationException {
		return super.evaluateLocal(expression, args);
	}

	@Override
	protected Object evaluateLocal(String expression, IArgs args) throws EvaluationException {
		return evaluateFallback(expression, args);
	}

	/**
	 * The context the processor was set into (e.g. the host's view), or <code>null</code>.
	 */
	public Object getContext() {
		return context;
	}

	/**
	 * The short name (file name) of the document, for messages.
	 */
	public String getShortName() {
		return document.getShortName();
	}

	/**
	 * Fail the processor with the cause of an asynchronous failure.
	 */
	protected void handleThrowable(Throwable e) {
		while ((e instanceof CompletionException || e instanceof ExecutionException) && e.getCause() != null) {
			e = e.getCause();
		}
		fail(e);
	}

	/**
	 * Save the document to destination, <code>null</code> saves it to its own locator.
	 */
	protected void saveDocument(ILocator destination) throws MethodException {
		IArgs args = Args.create();
		if (destination != null) {
			args.put("locator", destination);
		}
		document.invoke("save", args);
	}

	@Override
	public void setContext(Object context) throws ConfigurationException {
		this.context = context;
		super.setContext(context);
	}

}
