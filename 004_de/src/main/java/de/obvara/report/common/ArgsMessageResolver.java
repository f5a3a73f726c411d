/*
 * Resolves Thymeleaf message keys from an IArgs object kept as a model variable under a fixed
 * name. setMessages must put the args into the report model before rendering, because
 * resolveMessage later reads them back from the template context. resolveMessage looks up the key
 * as a string and formats it with MessageFormat when parameters are given.
 */
package de.obvara.report.common;

import de.obvara.report.api.IReportModel;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.text.MessageFormat;

import org.thymeleaf.context.IContext;
import org.thymeleaf.context.ITemplateContext;
import org.thymeleaf.messageresolver.AbstractMessageResolver;

/**
 * Implement message resolving from a properties object {@link IArgs}.
 * 
 */
public class ArgsMessageResolver extends AbstractMessageResolver {

	private static final String ARG_NAME = "obvara.args";

	public static IArgs getMessages(IContext context) {
		return (IArgs) context.getVariable(ARG_NAME);
	}

	public static void setMessages(IReportModel context, IArgs args) {
		context.putVariable(ARG_NAME, args);
	}

	public ArgsMessageResolver() {
	}

	@Override
	public String createAbsentMessageRepresentation(ITemplateContext context,
			Class<?> origin, String key, Object[] messageParameters) {
		// For example, key "title" with locale de_DE yields "??title_de_DE??", and with no locale
		// it yields "??title_??".
		if (context.getLocale() != null) {
			return "??" + key + "_" + context.getLocale().toString() + "??";
		} else {
			return "??" + key + "_??";
		}
	}

	protected String formatMessage(String message, Object[] messageParameters) {
		// Messages without parameters skip MessageFormat, so their apostrophes and braces are not
		// read as format syntax.
		if ((message != null) && (messageParameters != null)
				&& (messageParameters.length > 0)) {
			return MessageFormat.format(message, messageParameters);
		} else {
			return message;
		}
	}

	@Override
	public String resolveMessage(ITemplateContext context, Class<?> origin,
			String key, Object[] messageParameters) {

		IArgs args = getMessages(context);
		// The lookup is given null as its fallback, and formatMessage returns a null message
		// unchanged.
		return formatMessage(ArgTools.getString(args, key, null),
				messageParameters);
	}

}
