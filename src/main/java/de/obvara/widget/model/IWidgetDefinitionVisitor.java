package de.obvara.widget.model;

/**
 * A visitor of widget definitions.
 */
public interface IWidgetDefinitionVisitor {

	public Object visitWidgetDefinition(IWidgetDefinition definition);
}
