package de.obvara.tools.adapter;

/**
 * Supplies one adapter object of one adapter type for all objects of one class (and its
 * subclasses). {@link #register()} makes it known to {@link AdapterTools}.
 */
public class GenericAdapterFactory {

	private final Class<?> adaptableType;

	private final Object adapter;

	private final Class<?> adapterType;

	public GenericAdapterFactory(Class<?> adaptableType, Class<?> adapterType, Object adapter) {
		this.adaptableType = adaptableType;
		this.adapterType = adapterType;
		this.adapter = adapter;
	}

	/**
	 * The adapter of type clazz for object, or null if this factory does not supply it.
	 */
	public <T> T getAdapter(Object object, Class<T> clazz) {
		if (adaptableType.isInstance(object) && clazz.isAssignableFrom(adapterType)) {
			return clazz.cast(adapter);
		}
		return null;
	}

	public void register() {
		AdapterTools.registerAdapterFactory(this);
	}

}
