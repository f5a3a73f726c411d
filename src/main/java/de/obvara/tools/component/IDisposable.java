package de.obvara.tools.component;

/**
 * An object that holds resources to be released by {@link #dispose()}.
 */
public interface IDisposable {

	public void dispose();

}
