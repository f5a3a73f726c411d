package de.obvara.report.common;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.thymeleaf.context.ITemplateContext;
import org.thymeleaf.messageresolver.AbstractMessageResolver;

/**
 * Resolves the messages of report templates from resource bundles on the class path: the bundle
 * "Messages" of the origin's package when there is an origin, else the bundle "report/messages".
 * A message that is found nowhere is left to the next resolver.
 */
public class ResourceMessageResolver extends AbstractMessageResolver {

	public static final String BUNDLE_REPORT = "report/messages";

	public ResourceMessageResolver() {
		super();
		setName("resources");
	}

	@Override
	public String createAbsentMessageRepresentation(ITemplateContext context, Class<?> origin, String key,
			Object[] messageParameters) {
		return null;
	}

	protected String lookup(String baseName, Locale locale, ClassLoader loader, String key) {
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(baseName, locale, loader);
			return bundle.containsKey(key) ? bundle.getString(key) : null;
		} catch (MissingResourceException e) {
			return null;
		}
	}

	@Override
	public String resolveMessage(ITemplateContext context, Class<?> origin, String key, Object[] messageParameters) {
		Locale locale = context.getLocale() == null ? Locale.getDefault() : context.getLocale();
		String message = null;
		if (origin != null) {
			message = lookup(origin.getPackageName() + ".Messages", locale, origin.getClassLoader(), key);
		}
		if (message == null) {
			message = lookup(BUNDLE_REPORT, locale, ResourceMessageResolver.class.getClassLoader(), key);
		}
		if (message == null) {
			return null;
		}
		return messageParameters == null || messageParameters.length == 0 ? message
				: MessageFormat.format(message, messageParameters);
	}

}
