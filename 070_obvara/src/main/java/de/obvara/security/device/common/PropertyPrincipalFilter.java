/*
 * Parses a filter string of the form "key=value;key" into property/value terms. A principal is
 * accepted only when every term's property matches. Each property is read by name through
 * IAccessSupport and compared as a string.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IAccessSupport;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PropertyPrincipalFilter implements IPrincipalFilter {

	class Term {
		public String property;

		public String value;

		public Term(String property, String value) {
			super();
			this.property = property;
			this.value = value;
		}
	}

	/**
	 * Returns null for empty input. For example, "admin; dept = IT ;=x" yields the terms
	 * admin→"true" and dept→"IT", while "=x" is dropped because its key is blank. Splitting on
	 * every "=" means "a=b=c" keeps only "b".
	 */
	public static PropertyPrincipalFilter parse(String filter) throws IOException {
		if (StringTools.isEmpty(filter)) {
			return null;
		}
		PropertyPrincipalFilter propertyFilter = new PropertyPrincipalFilter();
		String[] terms = filter.split(";");
		for (String term : terms) {
			String[] keyValue = term.split("=");
			String key = keyValue[0].trim();
			if (!StringTools.isEmpty(key)) {
				if (keyValue.length == 1) {
					propertyFilter.addTerm(key, "true");
				} else {
					propertyFilter.addTerm(key, keyValue[1].trim());
				}
			}
		}
		return propertyFilter;
	}

	private List<Term> terms = new ArrayList<Term>();

	/**
	 * Terms are combined with AND, so a filter with no terms accepts every principal. A principal
	 * that does not implement IAccessSupport fails the cast with a ClassCastException.
	 */
	public boolean accept(IPrincipal principal) {
		for (Term term : terms) {
			Object contactAttribute;
			try {
				contactAttribute = ((IAccessSupport) principal).getValue(term.property);
			} catch (FieldException e) {
				// assume non match!
				return false;
			}
			// A missing (null) attribute matches only a term whose value is null. parse never
			// creates such a term; only a direct addTerm call with null can.
			if (contactAttribute != null) {
				// exists
				if (!contactAttribute.toString().equals(term.value)) {
					return false;
				}
			} else {
				// does not exist
				if (term.value != null) {
					// but we expect something
					return false;
				}
			}
		}
		return true;
	}

	public void addTerm(String key, String value) {
		terms.add(new Term(key, value));
	}

}
