package de.obvara.tools.component;

/**
 * An object with a position among its kind; lower orders come first.
 */
public interface IOrdered {

	public int getOrder();

}
