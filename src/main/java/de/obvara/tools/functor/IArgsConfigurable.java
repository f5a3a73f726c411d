package de.obvara.tools.functor;

/**
 * An object that can be configured from an {@link IArgs}.
 */
public interface IArgsConfigurable {

	public void configure(IArgs args) throws ArgsConfigurationException;
}
