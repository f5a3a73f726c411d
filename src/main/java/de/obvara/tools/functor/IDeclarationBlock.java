package de.obvara.tools.functor;

/**
 * An ordered list of declarations (for example the arguments of a factory or code exit).
 */
public interface IDeclarationBlock {

	public void addDeclarationElement(IDeclarationElement element);

	/**
	 * The object the declarations belong to.
	 */
	public Object getDeclarationContext();

	/**
	 * The elements in order (a copy).
	 */
	public IDeclarationElement[] getDeclarationElements();

	/**
	 * Moves <code>element</code> one place towards the end.
	 */
	public void moveDown(IDeclarationElement element);

	/**
	 * Moves <code>element</code> one place towards the start.
	 */
	public void moveUp(IDeclarationElement element);

	public void removeDeclarationElement(IDeclarationElement element);

	public int size();
}
