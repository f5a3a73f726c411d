package de.obvara.layout;

/**
 * Visitor of a tree of layout components. ILayoutComponent.accept calls the method that fits the
 * component.
 */
public interface ILayoutVisitor {

	public Object visitFromLayoutComponent(ILayoutComponent component);

	public Object visitFromLayoutContainer(ILayoutContainer container);

}
