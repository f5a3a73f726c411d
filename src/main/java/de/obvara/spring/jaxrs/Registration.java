package de.obvara.spring.jaxrs;

/**
 * A Spring bean naming a JAX-RS component (a filter, a feature, a resource, ...) to be registered
 * with the JAX-RS application by the {@link JaxrsConfigurationFeature}.
 * <p>
 * The component is an instance or, if no instance is set, a class.
 */
public class Registration {

	private Class<?> componentClass;

	private Object instance;

	public Registration() {
		super();
	}

	public Registration(Object instance) {
		super();
		this.instance = instance;
	}

	public Class<?> getComponentClass() {
		return componentClass;
	}

	public Object getInstance() {
		return instance;
	}

	public void setComponentClass(Class<?> componentClass) {
		this.componentClass = componentClass;
	}

	public void setInstance(Object instance) {
		this.instance = instance;
	}

	@Override
	public String toString() {
		return "Registration[" + (instance != null ? instance : componentClass) + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
