package de.obvara.cloudsuite.gears.core.service.common.api;

/**
 * Something that carries request options (see {@link FlowOptions}).
 */
public interface IOptionSupport {

	/**
	 * The option at <code>name</code> (a dotted path), <code>null</code> if it is not set.
	 */
	public Object getOption(String name);

}
