/*
 * Jackson module whose serializer writes a state node tree as nested JSON objects, each with name,
 * state, icon and message strings and a children array. The state string follows the same order as
 * the node's icon and message choice: null or undefined, then valid, then invalid, else unknown.
 */
package de.obvara.security.validation.serialization;

import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.node.IStateNode;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.util.List;

/**
 * Jackson module writing validation state nodes as JSON: name, state ("valid", "invalid",
 * "unknown" or "undefined"), icon, message and children.
 */
public class ValidationNodeModule extends SimpleModule {

	private static final long serialVersionUID = 1L;

	/**
	 * The serializer of {@link IStateNode}s.
	 */
	static public class StateNodeSerializer extends StdSerializer<IStateNode> {

		private static final long serialVersionUID = 1L;

		public StateNodeSerializer() {
			super(IStateNode.class);
		}

		@Override
		public void serialize(IStateNode node, JsonGenerator generator, SerializerProvider provider)
				throws IOException {
			generator.writeStartObject();
			generator.writeStringField("name", node.getName()); //$NON-NLS-1$
			// Derived from the state, not from the icon name, so subclasses with other icons still
			// give the same four values.
			generator.writeStringField("state", toStateName(node.getState())); //$NON-NLS-1$
			generator.writeStringField("icon", node.getIconName()); //$NON-NLS-1$
			generator.writeStringField("message", node.getPrimaryMessage()); //$NON-NLS-1$
			generator.writeArrayFieldStart("children"); //$NON-NLS-1$
			List<IStateNode> children = node.getChildren();
			// A null children list still writes an empty array, and null children are skipped.
			if (children != null) {
				for (IStateNode child : children) {
					if (child != null) {
						// Calls itself directly, so every child is written by this serializer and
						// nested depth first inside the parent's array.
						serialize(child, generator, provider);
					}
				}
			}
			generator.writeEndArray();
			generator.writeEndObject();
		}

	}

	static public String toStateName(IValidationState state) {
		if (state == null || state.isUndefined()) {
			return "undefined"; //$NON-NLS-1$
		}
		if (state.isValid()) {
			return "valid"; //$NON-NLS-1$
		}
		if (state.isInvalid()) {
			return "invalid"; //$NON-NLS-1$
		}
		return "unknown"; //$NON-NLS-1$
	}

	public ValidationNodeModule() {
		super("ValidationNodeModule"); //$NON-NLS-1$
		addSerializer(IStateNode.class, new StateNodeSerializer());
	}

}
