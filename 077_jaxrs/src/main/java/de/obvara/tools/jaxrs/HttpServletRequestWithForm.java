package de.obvara.tools.jaxrs;

import de.obvara.tools.collection.ListTools;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.ws.rs.core.MultivaluedMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link HttpServletRequest} with a form parameter set.
 * <p>
 * Used in non servlet context (e.g., jaxrs) to emulate a servlet request.
 * 
 */
public class HttpServletRequestWithForm extends HttpServletRequestWrapper {

	private final MultivaluedMap<String, String> form;

	private final boolean hideQuery;

	/**
	 * Request wrapper returning the params in form for parameter methods.
	 * <p>
	 * This creates a request hiding the containers query parameters.
	 */
	public HttpServletRequestWithForm(HttpServletRequest request,
			MultivaluedMap<String, String> form) {
		this(request, form, true);
	}

	/**
	 * Request wrapper returning the params in form (taken from real servlet
	 * request if not found in form and the query is not hidden) for parameter
	 * methods.
	 * 
	 * @param hideQuery
	 *            if {@code false} the result contains all parameters from the
	 *            request and those from the form. If {@code true} just those
	 *            from the form.
	 */
	public HttpServletRequestWithForm(HttpServletRequest request,
			MultivaluedMap<String, String> form, boolean hideQuery) {
		super(request);
		this.form = form;
		this.hideQuery = hideQuery;
	}

	/**
	 * If a variable is not found in input, it is requested from request unless
	 * the query is hidden
	 */
	@Override
	public String getParameter(String name) {
		// Form values win. The wrapped request is consulted only when the query is not hidden and
		// the form has no value for this name.
		String result = form.getFirst(name);
		return isHideQuery() || result != null ? result : super
				.getParameter(name);
	}

	/** combines both input and request */
	@Override
	public Map<String, String[]> getParameterMap() {
		// Form entries are put after the request's entries. A name present in both therefore keeps
		// only the form's values; the two sets are not merged.
		Map<String, String[]> params = isHideQuery() ? new HashMap<>()
				: new HashMap<>(super.getParameterMap());
		form.entrySet().stream()
				.forEach(entry -> params.put(entry.getKey(),
						toArray(entry.getValue())));
		return params;
	}

	/** combines both input and request */
	@Override
	public Enumeration<String> getParameterNames() {
		// A name present in both the form and the request appears twice in the enumeration,
		// because nothing removes duplicates.
		List<String> params = isHideQuery() ? new ArrayList<>()
				: ListTools.toList(super.getParameterNames());
		params.addAll(form.keySet());
		return Collections.enumeration(params);
	}

	/**
	 * The values from the form, falling back to the request unless the query
	 * is hidden.
	 */
	@Override
	public String[] getParameterValues(String name) {
		List<String> result = form.getOrDefault(name, null);
		// With the query hidden, a name missing from the form yields an empty array rather than
		// null. Otherwise the wrapped request decides the result.
		return isHideQuery() || result != null ? result == null ? new String[0]
				: toArray(result)
				: super.getParameterValues(name);
	}

	public boolean isHideQuery() {
		return hideQuery;
	}

	/** Convert {@code values} to array */
	protected String[] toArray(List<String> values) {
		return values.toArray(new String[values.size()]);
	}

}
