/*
 * Chooses a renderer from the "type" argument and passes the same template, args and model on to
 * it. "text/plain" selects text and "application/pdf" selects PDF. A missing type also selects
 * PDF, and any other value falls back to HTML. Each call builds a fresh creator that shares this
 * class's template engine.
 */
package de.obvara.report.thymeleaf;

import de.obvara.report.api.IReport;
import de.obvara.report.api.IReportCreator;
import de.obvara.report.api.IReportModel;
import de.obvara.report.api.ITemplate;
import de.obvara.report.api.ReportCreatorException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import org.thymeleaf.TemplateEngine;

/**
 * @see IReportCreator
 */
public class ThymeleafDispatchReportCreator implements IReportCreator {

	private final TemplateEngine templateEngine;

	public ThymeleafDispatchReportCreator(TemplateEngine templateEngine) {
		this.templateEngine = templateEngine;
	}

	@Override
	public IReport createReport(ITemplate template, IArgs args, IReportModel model)
			throws ReportCreatorException {
		IReportCreator reportRenderer;
		// Matching ignores case, so "Application/PDF" still selects the PDF creator.
		String contentType = ArgTools.getString(args, "type", "application/pdf")
				.toLowerCase();
		switch (contentType.toLowerCase()) {
		case "text/plain":
			reportRenderer = new ThymeleafTextReportCreator(getTemplateEngine());
			break;
		case "application/pdf":
			reportRenderer = new ThymeleafPDFReportCreator(getTemplateEngine());
			break;
		default:
			reportRenderer = new ThymeleafHTMLReportCreator(getTemplateEngine());
			break;
		}
		return reportRenderer.createReport(template, args, model);
	}

	public TemplateEngine getTemplateEngine() {
		return templateEngine;
	}

}
