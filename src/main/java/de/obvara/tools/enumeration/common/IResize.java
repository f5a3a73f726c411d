package de.obvara.tools.enumeration.common;

/**
 * A resize policy along one axis: whether an object may grow to, shrink to, or fill the space it
 * is given, or never changes its size.
 */
public interface IResize {

	public boolean isFill();

	public boolean isGrow();

	public boolean isNever();

	public boolean isShrink();
}
