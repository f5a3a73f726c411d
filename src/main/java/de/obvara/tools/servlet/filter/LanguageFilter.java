package de.obvara.tools.servlet.filter;

import de.obvara.tools.nls.INlsContext;
import de.obvara.tools.nls.NlsContext;
import de.obvara.tools.servlet.common.ServletTools;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.Locale;

/**
 * Selects the language of a call for the NLS context while the call runs: the query parameter
 * "lang" (a language tag like "de" or "en-US") if given, else the locale the client prefers
 * (Accept-Language).
 */
public class LanguageFilter implements Filter {

	/** The name of the request parameter selecting the language. */
	public static final String PARAM_LANG = "lang"; //$NON-NLS-1$

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		Locale locale = selectLocale(request);
		INlsContext nlsContext = NlsContext.get();
		if (locale == null || nlsContext == null) {
			chain.doFilter(request, response);
			return;
		}
		nlsContext.pushLocale(locale);
		try {
			chain.doFilter(request, response);
		} finally {
			nlsContext.popLocale();
		}
	}

	/**
	 * The locale for <code>request</code>, or null to keep the current one.
	 */
	protected Locale selectLocale(ServletRequest request) {
		String lang = request instanceof HttpServletRequest
				? ServletTools.getQueryParameter((HttpServletRequest) request, PARAM_LANG)
				: null;
		if (lang != null && !lang.trim().isEmpty()) {
			Locale locale = Locale.forLanguageTag(lang.trim().replace('_', '-'));
			if (!locale.getLanguage().isEmpty()) {
				return locale;
			}
		}
		return request.getLocale();
	}
}
