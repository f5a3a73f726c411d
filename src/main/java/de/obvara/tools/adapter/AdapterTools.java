package de.obvara.tools.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds an adapter of a requested type for an object.
 */
public class AdapterTools {

	private static final List<GenericAdapterFactory> Factories = new ArrayList<GenericAdapterFactory>();

	/**
	 * An adapter of type clazz for object: the object itself if it is one, else what the object
	 * hands out as {@link IAdapterSupport}, else what the latest registered
	 * {@link GenericAdapterFactory} for it supplies, else defaultValue.
	 */
	static public <T> T getAdapter(Object object, Class<T> clazz, T defaultValue) {
		if (object == null) {
			return defaultValue;
		}
		if (clazz.isInstance(object)) {
			return clazz.cast(object);
		}
		if (object instanceof IAdapterSupport) {
			T result = ((IAdapterSupport) object).getAdapter(clazz);
			if (result != null) {
				return result;
			}
		}
		synchronized (Factories) {
			for (int i = Factories.size() - 1; i >= 0; i--) {
				T result = Factories.get(i).getAdapter(object, clazz);
				if (result != null) {
					return result;
				}
			}
		}
		return defaultValue;
	}

	static void registerAdapterFactory(GenericAdapterFactory factory) {
		synchronized (Factories) {
			Factories.add(factory);
		}
	}

	private AdapterTools() {
	}

}
