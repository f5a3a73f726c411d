/*
 * Wraps the locator that holds a rendered report's output, which is what the creators return.
 */
package de.obvara.report.common;

import de.obvara.report.api.IReport;
import de.obvara.tools.locator.ILocator;

public class StandardReport implements IReport {

	private final ILocator locator;

	public StandardReport(ILocator locator) {
		this.locator = locator;
	}

	@Override
	public ILocator getLocator() {
		return locator;
	}

}
