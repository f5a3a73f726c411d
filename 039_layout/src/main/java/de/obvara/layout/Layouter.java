package de.obvara.layout;

import java.util.List;

/**
 * This abstract class will serve as a base class for other Layouters.
 */
public abstract class Layouter {

	/**
	 * Returns the elements that were not placed normally. LinearLayouter returns null on fit, an
	 * empty list when forced, and a list holding the element when it is rejected.
	 */
	public abstract List<ILayoutComponent> add(ILayoutComponent element, boolean force);

	/**
	 * Closes off the container for a later reset
	 */
	public abstract List<ILayoutComponent> close();

	/**
	 * @return The ILayoutContainer representing this layouter
	 */
	public abstract ILayoutContainer getLayoutContainer();

	/**
	 * Removes the last element of this layouter's container
	 */
	public abstract void removeLast();

	/**
	 * Resets the layouter and its container. Subclasses should be able to react
	 * to this call.
	 */
	protected void reset() {
	}

}
