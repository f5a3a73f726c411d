package de.obvara.security.validation.node;

import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates state nodes by the node factories registered for state types. The factory of the most
 * specific registered type (class or interface) of a state is used; signature entry and
 * timestamp states get their common nodes, any other state a {@link CommonStateNode}.
 */
public class StateNodeTools {

	static private final Map<Class<?>, IStateNodeFactory> FACTORIES = new LinkedHashMap<>();

	static public IStateNode createNode(IValidationState state) {
		return createNode(state, null);
	}

	/**
	 * @param name
	 *            the node name, null for the node's default name
	 */
	static public IStateNode createNode(IValidationState state, String name) {
		if (state == null) {
			return null;
		}
		IStateNodeFactory factory = lookupFactory(state.getClass());
		if (factory != null) {
			try {
				return name == null ? factory.createNode(state) : factory.createNode(state, name);
			} catch (ObjectCreationException e) {
				throw new IllegalStateException(e);
			}
		}
		if (state instanceof IVSSignatureEntry) {
			return new SNSignatureEntry(name, state);
		}
		if (state instanceof IVSTimestamp) {
			return new SNTimestamp(name, state);
		}
		return new CommonStateNode(name, state);
	}

	/**
	 * The factory registered for type or its nearest super type, or null.
	 */
	static public synchronized IStateNodeFactory lookupFactory(Class<?> type) {
		List<Class<?>> level = new ArrayList<>();
		level.add(type);
		while (!level.isEmpty()) {
			List<Class<?>> next = new ArrayList<>();
			for (Class<?> current : level) {
				IStateNodeFactory factory = FACTORIES.get(current);
				if (factory != null) {
					return factory;
				}
				if (current.getSuperclass() != null) {
					next.add(current.getSuperclass());
				}
				for (Class<?> anInterface : current.getInterfaces()) {
					next.add(anInterface);
				}
			}
			level = next;
		}
		return null;
	}

	/**
	 * Registers factory for states of type (and its sub types).
	 */
	static public synchronized void register(Class<? extends IValidationState> type, IStateNodeFactory factory) {
		FACTORIES.put(type, factory);
	}

	private StateNodeTools() {
	}

}
