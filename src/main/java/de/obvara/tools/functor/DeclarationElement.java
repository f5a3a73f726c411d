package de.obvara.tools.functor;

import java.util.regex.Pattern;

/**
 * The common base of declaration elements: a name within a declaration context.
 */
public abstract class DeclarationElement implements IDeclarationElement {

	private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_]+"); //$NON-NLS-1$

	/**
	 * True if <code>name</code> is a valid element name: only letters, digits and '_'.
	 */
	static public boolean validateName(String name) {
		return name != null && NAME.matcher(name).matches();
	}

	private final Object declarationContext;

	private String name;

	protected DeclarationElement(Object declarationContext, String name) {
		super();
		this.declarationContext = declarationContext;
		this.name = name;
	}

	public Object getDeclarationContext() {
		return declarationContext;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
