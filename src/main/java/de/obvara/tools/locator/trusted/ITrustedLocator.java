package de.obvara.tools.locator.trusted;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * A locator whose content can be checked against a trusted state.
 */
public interface ITrustedLocator extends ILocator {

	/**
	 * Check that the content is still the trusted one; an
	 * {@link IOException} if it was changed.
	 */
	public void checkpoint() throws IOException;

}
