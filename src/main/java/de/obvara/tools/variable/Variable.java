package de.obvara.tools.variable;

import jakarta.annotation.PostConstruct;

/**
 * The declaration of a variable: its name, the namespace it belongs to and its (default) value,
 * which may hold expressions such as "${variables.global.name}".
 * <p>
 * A variable adds itself to its {@link VariableNamespace} when it is initialized (as bean) or by
 * {@link #register()}; the namespace must be registered first.
 */
public class Variable {

	private String name;

	private String namespace;

	private String value;

	public Variable() {
		super();
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Adds this variable to its namespace.
	 * 
	 * @throws IllegalStateException
	 *             if the namespace is not registered.
	 */
	@PostConstruct
	public void register() {
		VariableNamespace ns = VariableNamespace.lookup(namespace);
		if (ns == null) {
			throw new IllegalStateException("variable '" + name + "': namespace '" + namespace //$NON-NLS-1$ //$NON-NLS-2$
					+ "' not registered"); //$NON-NLS-1$
		}
		ns.addVariable(this);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return namespace + "." + name + "=" + value; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
