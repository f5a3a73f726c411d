/*
 * Renders a template to HTML with Thymeleaf and wraps the output as a report. The template text is
 * read from its locator and processed in HTML mode. The context is built from the model's
 * variables and the requested locale. The output goes into a string locator that keeps the
 * template's name and carries the requested charset. ThymeleafPDFReportCreator uses this class as
 * its first step.
 */
package de.obvara.report.thymeleaf;

import de.obvara.report.api.IReport;
import de.obvara.report.api.IReportCreator;
import de.obvara.report.api.IReportModel;
import de.obvara.report.api.ITemplate;
import de.obvara.report.api.ReportCreatorException;
import de.obvara.report.common.StandardReport;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.locator.StringLocator;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.TemplateSpec;
import org.thymeleaf.context.Context;
import org.thymeleaf.templatemode.TemplateMode;

/**
 * @see IReportCreator
 */
public class ThymeleafHTMLReportCreator implements IReportCreator {

	private final TemplateEngine templateEngine;

	public ThymeleafHTMLReportCreator(TemplateEngine templateEngine) {
		this.templateEngine = templateEngine;
	}

	@Override
	public IReport createReport(ITemplate template, IArgs args,
			IReportModel model) throws ReportCreatorException {
		// When the args don't set them, locale and charset default to the JVM default locale and
		// UTF-8.
		String locale = ArgTools.getString(args, "locale", Locale.getDefault()
				.toString());
		String charset = ArgTools.getString(args, "charset",
				StandardCharsets.UTF_8.toString());
		try {
			// Locale.forLanguageTag expects hyphens, so a value such as "de_DE" is turned into
			// "de-DE" before parsing.
			Context context = new Context(Locale.forLanguageTag(locale.replace('_', '-')), model
					.getVariables());
			String templateString = LocatorTools.getString(template.getLocator());
			TemplateSpec templateSpec = new TemplateSpec(templateString,
					TemplateMode.HTML);
			String resultString = getTemplateEngine().process(templateSpec,
					context);
			StringLocator result = new StringLocator(resultString, template
					.getLocator().getName());
			// Rendering works on strings, so the charset is only recorded on the result locator
			// for later encoding.
			result.setCharset(charset);
			return new StandardReport(result);
		} catch (Exception e) {
			// Any failure, including errors reading the template, is converted to a
			// ReportCreatorException drawn from the exception's cause chain.
			throw ExceptionTools.createTypedFromChain(e,
					ReportCreatorException.class);
		}
	}

	public TemplateEngine getTemplateEngine() {
		return templateEngine;
	}

}
