package de.obvara.widget.json;

import com.fasterxml.jackson.databind.module.SimpleModule;

import de.obvara.widget.model.WidgetDefinition;

/**
 * The Jackson module of the widget model: widget definitions are read and written as their
 * configuration objects.
 */
public class WidgetModule extends SimpleModule {

	private static final long serialVersionUID = 1L;

	public WidgetModule() {
		super("WidgetModule"); //$NON-NLS-1$
		addDeserializer(WidgetDefinition.class, new WidgetDefinitionDeserializer(this));
		addSerializer(WidgetDefinition.class, new WidgetDefinitionSerializer());
	}
}
