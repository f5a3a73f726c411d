package de.obvara.spring.preferences;

import de.obvara.tools.preferences.common.AbstractPreferences;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.Environment;
import org.springframework.core.env.PropertySource;

/**
 * Read only preferences backed by the Spring properties.
 * <p>
 * The key <code>k</code> of the node "/n1/n2" is the property "n1.n2.k". The name mapping replaces
 * the first node name by a shorter property prefix: with "de.obvara.prefs.security.smartcard"
 * mapped to "smartcard", the key "reader" of the node "/de.obvara.prefs.security.smartcard" is the
 * property "smartcard.reader".
 * <p>
 * Changes are not taken ({@link #put(String, Object)} fails): register these preferences as a
 * scope that is not writable.
 */
public class SpringMappedPreferences extends AbstractPreferences implements EnvironmentAware {

	private final Map<String, String> nameMapping;

	private final SpringMappedPreferences parent;

	/** The property prefix of this node, "" for the root. */
	private final String prefix;

	private Environment environment;

	public SpringMappedPreferences() {
		super();
		this.parent = null;
		this.prefix = ""; //$NON-NLS-1$
		this.nameMapping = new LinkedHashMap<>();
	}

	protected SpringMappedPreferences(SpringMappedPreferences parent, String prefix) {
		super();
		this.parent = parent;
		this.prefix = prefix;
		this.nameMapping = parent.nameMapping;
	}

	@Override
	protected AbstractPreferences child(String name) {
		String segment = name;
		if (parent == null) {
			segment = nameMapping.getOrDefault(name, name);
		}
		return new SpringMappedPreferences(this, prefix.isEmpty() ? segment : prefix + "." + segment); //$NON-NLS-1$
	}

	@Override
	public String get(String key, String defaultValue) {
		Environment env = getEnvironment();
		if (env == null || key == null) {
			return defaultValue;
		}
		String value = env.getProperty(toPropertyName(key));
		return value == null ? defaultValue : value;
	}

	protected Environment getEnvironment() {
		return parent == null ? environment : parent.getEnvironment();
	}

	/**
	 * The map from preference node names to property prefixes (changeable).
	 */
	public Map<String, String> getNameMapping() {
		return nameMapping;
	}

	@Override
	protected AbstractPreferences getRootNode() {
		return parent == null ? this : parent.getRootNode();
	}

	/**
	 * The keys of this node: the last name part of the properties directly below the prefix.
	 */
	@Override
	public String[] keys() {
		Set<String> result = new LinkedHashSet<>();
		Environment env = getEnvironment();
		if (env instanceof ConfigurableEnvironment) {
			String start = prefix.isEmpty() ? "" : prefix + "."; //$NON-NLS-1$ //$NON-NLS-2$
			for (PropertySource<?> source : ((ConfigurableEnvironment) env).getPropertySources()) {
				if (source instanceof EnumerablePropertySource) {
					for (String name : ((EnumerablePropertySource<?>) source).getPropertyNames()) {
						if (name.startsWith(start) && name.length() > start.length()
								&& name.indexOf('.', start.length()) < 0) {
							result.add(name.substring(start.length()));
						}
					}
				}
			}
		}
		return result.toArray(new String[0]);
	}

	/**
	 * @throws UnsupportedOperationException
	 *             always: the Spring properties are read only
	 */
	@Override
	public void put(String key, Object value) {
		throw new UnsupportedOperationException("Spring properties are read only (" + toPropertyName(key) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

	protected String toPropertyName(String key) {
		return prefix.isEmpty() ? key : prefix + "." + key; //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return "SpringMappedPreferences[" + prefix + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
