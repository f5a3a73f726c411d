package de.obvara.tools.component;

/**
 * An object that needs a call after it was created and configured.
 */
public interface IInitializeable {

	public void initializeAfterCreation();

}
