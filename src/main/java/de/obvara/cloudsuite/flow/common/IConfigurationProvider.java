package de.obvara.cloudsuite.flow.common;

/**
 * Provides the stored flow configurations by id.
 */
public interface IConfigurationProvider {

	/**
	 * The configuration <code>id</code> for flows of <code>type</code>: a configuration object, or
	 * its description as map or args; <code>null</code> if there is none.
	 */
	public Object getConfiguration(String id, Class<? extends FlowConfiguration> type);

}
