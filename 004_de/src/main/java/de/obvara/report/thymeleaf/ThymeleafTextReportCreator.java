/*
 * Renders a template to plain text. Templates whose locator name ends in "html", in any case, are
 * processed as Thymeleaf HTML and then reduced to text by the Jericho Renderer. All other
 * templates are processed in Thymeleaf TEXT mode. Locale, charset and error handling follow
 * ThymeleafHTMLReportCreator. The result is named after the template, with ".txt" appended.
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
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.locator.StringLocator;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import net.htmlparser.jericho.Renderer;
import net.htmlparser.jericho.Source;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.TemplateSpec;
import org.thymeleaf.context.Context;
import org.thymeleaf.templatemode.TemplateMode;

/**
 * @see IReportCreator
 */
public class ThymeleafTextReportCreator implements IReportCreator {

	private final TemplateEngine templateEngine;

	public ThymeleafTextReportCreator(TemplateEngine templateEngine) {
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
			// Underscores become hyphens so that forLanguageTag accepts values such as "de_DE".
			Context context = new Context(Locale.forLanguageTag(locale.replace('_', '-')), model
					.getVariables());
			String resultString;
			ILocator templateLocator = template.getLocator();
			// Only the ending counts, so "mail.HTML" and "page.xhtml" take the HTML path and
			// "mail.htm" does not.
			if (templateLocator.getName().toLowerCase().endsWith("html")) {
				resultString = processHtmlTemplate(templateLocator, context);
			} else {
				resultString = processTextTemplate(templateLocator, context);
			}
			StringLocator result = new StringLocator(resultString, template
					.getLocator().getName() + ".txt");
			result.setCharset(charset);
			return new StandardReport(result);
		} catch (Exception e) {
			// Any failure, from reading, rendering or the Jericho conversion, is converted to a
			// ReportCreatorException drawn from the cause chain.
			throw ExceptionTools.createTypedFromChain(e,
					ReportCreatorException.class);
		}
	}

	public TemplateEngine getTemplateEngine() {
		return templateEngine;
	}

	protected String processHtmlTemplate(ILocator templateLocator, Context context)
			throws Exception {
		String templateString = LocatorTools.getString(templateLocator);
		TemplateSpec templateSpec = new TemplateSpec(templateString,
				TemplateMode.HTML);
		String htmlString = getTemplateEngine().process(templateSpec,
				context);

		// The rendered HTML is wrapped in a locator only to get the input stream that Jericho's
		// Source reads.
		StringLocator htmlLocator = new StringLocator(htmlString,
				templateLocator.getName());
		Renderer renderer = new Renderer(new Source(htmlLocator
				.getInputStream()));
		// The text output leaves out image alternate text and link URLs, and it wraps lines at 120
		// characters.
		renderer.setIncludeAlternateText(false);
		renderer.setIncludeHyperlinkURLs(false);
		renderer.setMaxLineLength(120);
		return renderer.toString();
	}

	protected String processTextTemplate(ILocator templateLocator, Context context)
			throws Exception {
		String templateString = LocatorTools.getString(templateLocator);
		// TEXT mode processes the template without HTML parsing, so its output is used as is.
		TemplateSpec templateSpec = new TemplateSpec(templateString,
				TemplateMode.TEXT);
		return getTemplateEngine().process(templateSpec,
				context);
	}

}
