package de.obvara.tools.variable;

import jakarta.annotation.PostConstruct;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A namespace of {@link Variable}s, identified by its id. Its values are kept in the preferences
 * node <code>preferencesName</code> of the scope <code>preferencesScope</code> (for example
 * "GLOBAL" or "USER"); the variables declared in the namespace give the defaults.
 * <p>
 * A namespace is registered when it is initialized (as bean) or by {@link #register()}.
 */
public class VariableNamespace {

	private static final Map<String, VariableNamespace> REGISTRY = new ConcurrentHashMap<>();

	/**
	 * The registered namespaces by id.
	 */
	static public Map<String, VariableNamespace> getNamespaces() {
		return Collections.unmodifiableMap(new TreeMap<>(REGISTRY));
	}

	/**
	 * The registered namespace <code>id</code>, null if there is none.
	 */
	static public VariableNamespace lookup(String id) {
		return id == null ? null : REGISTRY.get(id);
	}

	private String id;

	private String preferencesName;

	private String preferencesScope;

	private final Map<String, Variable> variables = new ConcurrentHashMap<>();

	public VariableNamespace() {
		super();
	}

	/**
	 * Adds <code>variable</code> (replacing one of the same name).
	 */
	public void addVariable(Variable variable) {
		variables.put(variable.getName(), variable);
	}

	public String getId() {
		return id;
	}

	public String getPreferencesName() {
		return preferencesName;
	}

	public String getPreferencesScope() {
		return preferencesScope;
	}

	/**
	 * The variable <code>name</code>, null if it is not declared.
	 */
	public Variable getVariable(String name) {
		return name == null ? null : variables.get(name);
	}

	/**
	 * The declared variables by name.
	 */
	public Map<String, Variable> getVariables() {
		return Collections.unmodifiableMap(new TreeMap<>(variables));
	}

	/**
	 * Registers this namespace under its id.
	 */
	@PostConstruct
	public void register() {
		if (id == null) {
			throw new IllegalStateException("variable namespace without id"); //$NON-NLS-1$
		}
		REGISTRY.put(id, this);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPreferencesName(String preferencesName) {
		this.preferencesName = preferencesName;
	}

	public void setPreferencesScope(String preferencesScope) {
		this.preferencesScope = preferencesScope;
	}

	@Override
	public String toString() {
		return "variables '" + id + "'"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Unregisters this namespace.
	 */
	public void unregister() {
		if (id != null) {
			REGISTRY.remove(id, this);
		}
	}
}
