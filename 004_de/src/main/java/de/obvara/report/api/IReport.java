package de.obvara.report.api;

import de.obvara.tools.locator.ILocatorSupport;

/**
 * A resulting report.
 * <p>
 * When something is reported depends on concrete implementation.
 */
public interface IReport extends ILocatorSupport {
}
