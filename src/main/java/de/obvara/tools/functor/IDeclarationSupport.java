package de.obvara.tools.functor;

/**
 * An object that declares its arguments in an {@link IDeclarationBlock}.
 */
public interface IDeclarationSupport {

	public IDeclarationBlock getDeclarationBlock();
}
