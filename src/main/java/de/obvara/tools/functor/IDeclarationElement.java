package de.obvara.tools.functor;

/**
 * One element of an {@link IDeclarationBlock}.
 */
public interface IDeclarationElement {

	public String getName();
}
