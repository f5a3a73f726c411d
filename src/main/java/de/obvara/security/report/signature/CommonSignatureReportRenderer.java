package de.obvara.security.report.signature;

import de.obvara.document.model.IDocument;
import de.obvara.report.base.IReportRenderer;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ILocator;

/**
 * The base of renderers of signature validation reports: renders the report of a document's
 * validation state ({@link IVSDocument}) to a locator under a report name, which may be a
 * template with "${...}" tags.
 */
public abstract class CommonSignatureReportRenderer implements IReportRenderer {

	private final IFactory factory;

	private ILocator locator;

	private IVSDocument model;

	private String reportName;

	protected CommonSignatureReportRenderer(IFactory factory) {
		this.factory = factory;
	}

	/**
	 * Where the report goes; null for an in-memory report.
	 */
	public ILocator getLocator() {
		return locator;
	}

	public IVSDocument getModel() {
		return model;
	}

	public String getReportName() {
		return reportName;
	}

	/**
	 * The report name with its template tags evaluated.
	 */
	public String getReportNameEvaluated() throws EvaluationException {
		if (reportName == null) {
			return null;
		}
		Object value = TemplateEvaluator.get().evaluate(reportName, Args.create());
		return value == null ? null : String.valueOf(value);
	}

	@Override
	public IDocument<?> render() throws Exception {
		return renderReport(getModel());
	}

	protected abstract IDocument renderReport(IVSDocument documentState) throws Exception;

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	public void setModel(IVSDocument model) {
		this.model = model;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

}
