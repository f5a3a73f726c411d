package de.obvara.widget.model;

/**
 * A visitor of containers of widget definitions.
 */
public interface IWidgetDefinitionContainerVisitor {

	public Object visitWidgetDefinitionContainer(CommonWidgetDefinitionContainer container);
}
