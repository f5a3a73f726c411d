package de.obvara.report.common;

import de.obvara.document.model.IDocumentType;
import de.obvara.report.base.IReportRenderer;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The base of the factories of report renderers: the renderer is created for the argument
 * "model" (of {@link #getModelClass()}); the report is named after the document the model is
 * about ({@link #getReportBaseLocator(Object)}) and a suffix ({@link #getReportSuffix(Object)}).
 *
 * @param <R>
 *            the renderer type
 * @param <M>
 *            the model type
 */
public abstract class CommonReportRendererFactory<R extends IReportRenderer, M> extends CommonFactory<R> {

	public static final String ARG_MODEL = "model";

	protected abstract R basicCreateReportRenderer(M model, IArgs args) throws ObjectCreationException;

	@Override
	public R createInstance(IArgs args) throws ObjectCreationException {
		Object model = args == null ? null : args.get(ARG_MODEL);
		if (!getModelClass().isInstance(model)) {
			throw new ObjectCreationException("'" + ARG_MODEL + "' of type " + getModelClass().getName() + " required");
		}
		return basicCreateReportRenderer(getModelClass().cast(model), args);
	}

	/**
	 * The report name derived from the model, extension kept.
	 */
	protected String createReportName(M model, IArgs args) {
		return createReportName(model, false);
	}

	/**
	 * The name of the base document with the suffix appended ("a.pdf" gives "a.pdf.suffix", or
	 * "a.suffix" when <code>replaceExtension</code>); "report" plus suffix without a base
	 * document.
	 */
	protected String createReportName(M model, boolean replaceExtension) {
		ILocator base = getReportBaseLocator(model);
		String suffix = getReportSuffix(model);
		String name = base == null ? "report" : base.getName();
		if (replaceExtension) {
			int index = name.lastIndexOf('.');
			if (index > 0) {
				name = name.substring(0, index);
			}
		}
		return suffix == null || suffix.isEmpty() ? name : name + "." + suffix;
	}

	public abstract Class<M> getModelClass();

	public abstract IDocumentType getRenderedDocumentType();

	protected abstract ILocator getReportBaseLocator(M model);

	/**
	 * The name of the report for <code>model</code>.
	 */
	public String getReportName(M model, IArgs args) {
		return createReportName(model, args);
	}

	protected abstract String getReportSuffix(M model);

	@Override
	public Class<?> getResultType() {
		return IReportRenderer.class;
	}

}
