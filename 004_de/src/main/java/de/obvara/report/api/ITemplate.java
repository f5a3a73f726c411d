package de.obvara.report.api;

import de.obvara.tools.locator.ILocatorSupport;

/**
 * A symbolic representation of a report.
 * <p>
 * This can be any appropriate description (e.g. a template file, a string
 * constant). What a template means depends on concrete implementation context.
 */
public interface ITemplate extends ILocatorSupport {
}
