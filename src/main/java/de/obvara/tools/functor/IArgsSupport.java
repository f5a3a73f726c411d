package de.obvara.tools.functor;

/**
 * An object that holds an {@link IArgs}.
 */
public interface IArgsSupport {

	public IArgs getArgs();

	public void setArgs(IArgs args);
}
