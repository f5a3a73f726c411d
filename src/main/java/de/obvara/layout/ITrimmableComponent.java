package de.obvara.layout;

/**
 * A layout component that may be left out of its container's bounds when the container is trimmed
 * (white space at a line's end, line start markers).
 */
public interface ITrimmableComponent extends ILayoutComponent {

	public boolean isTrimmable();

}
