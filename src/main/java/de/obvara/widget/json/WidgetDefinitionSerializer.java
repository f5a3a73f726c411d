/*
 * Writes a widget definition to JSON in two steps. The definition first serializes itself into a
 * fresh element tree, and that tree is then converted to plain Java values that the generator
 * writes.
 */
package de.obvara.widget.json;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.obvara.tools.infoset.CommonElement;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.widget.model.WidgetDefinition;

/**
 * Writes a widget definition as the JSON object its configuration reads back (see
 * {@link WidgetDefinitionDeserializer}).
 */
public class WidgetDefinitionSerializer extends StdSerializer<WidgetDefinition> {

	private static final long serialVersionUID = 1L;

	public WidgetDefinitionSerializer() {
		super(WidgetDefinition.class);
	}

	@Override
	public void serialize(WidgetDefinition value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		CommonElement element = new CommonElement("widget"); //$NON-NLS-1$
		try {
			// ElementSerializationException cannot leave serialize, so it is wrapped in an
			// IOException that names the widget id.
			value.serialize(element);
		} catch (ElementSerializationException e) {
			throw new IOException("cannot write widget " + value.getId(), e); //$NON-NLS-1$
		}
		// The converted value is written with writeObject, so the generator's codec turns it into
		// JSON.
		gen.writeObject(ElementTools.toJavaDeep(element));
	}
}
