package de.obvara.layout;

import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A layout component made of other components; its bounds enclose its children.
 */
public interface ILayoutContainer extends ILayoutComponent {

	public void add(ILayoutComponent element);

	/**
	 * The children in insertion order, as a new array.
	 */
	public ILayoutComponent[] children();

	/**
	 * An aligner that moves this container within the bounding box.
	 */
	public Aligner createAligner(Rectangle2D boundingBox);

	/**
	 * The children in insertion order, as a new list.
	 */
	public List<ILayoutComponent> getChildren();

	/**
	 * true if the container was closed for further layout (a finished line).
	 */
	public boolean isFixed();

	public boolean remove(ILayoutComponent element);

	public int size();

	/**
	 * Recomputes the bounds without the children that may be trimmed (for example trailing white
	 * space).
	 */
	public void trim();

}
