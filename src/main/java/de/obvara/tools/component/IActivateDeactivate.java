package de.obvara.tools.component;

/**
 * A component that can be made the active one of its kind and deactivated again.
 */
public interface IActivateDeactivate {

	public void activate();

	public void deactivate();

}
