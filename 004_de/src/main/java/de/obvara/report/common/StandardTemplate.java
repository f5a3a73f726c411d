/*
 * Wraps the locator that holds a template's source text; report creators read the template through
 * getLocator.
 */
package de.obvara.report.common;

import de.obvara.report.api.ITemplate;
import de.obvara.tools.locator.ILocator;

/**
 * A {@link ILocator} based report template.
 */
public class StandardTemplate implements ITemplate {

	private final ILocator locator;

	public StandardTemplate(ILocator locator) {
		this.locator = locator;
	}

	@Override
	public ILocator getLocator() {
		return locator;
	}

}
