package de.obvara.widget.json;

import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

/**
 * Base of the deserializers of the widget model; they belong to a {@link WidgetModule}.
 */
public abstract class CommonWidgetDeserializer<T> extends StdDeserializer<T> {

	private static final long serialVersionUID = 1L;

	private final transient WidgetModule module;

	protected CommonWidgetDeserializer(WidgetModule module, Class<T> type) {
		super(type);
		this.module = module;
	}

	public WidgetModule getModule() {
		return module;
	}
}
