package de.obvara.tools.functor;

/**
 * The declaration of one argument: name, type, an optional default (a functor computing it) and
 * optional declarations of nested arguments.
 */
public class ArgumentDeclaration extends DeclarationElement implements IDeclarationSupport {

	private final IDeclarationBlock declarationBlock;

	private IFunctor<?> defaultFunctor;

	private Class<?> type;

	/**
	 * @param type
	 *            The type of the argument; null means {@link Object}.
	 */
	public ArgumentDeclaration(Object declarationContext, String name, Class<?> type) {
		super(declarationContext, name);
		setType(type);
		this.declarationBlock = new DeclarationBlock(declarationContext);
	}

	@Override
	public IDeclarationBlock getDeclarationBlock() {
		return declarationBlock;
	}

	/**
	 * The functor computing the default value, may be null.
	 */
	public IFunctor<?> getDefaultFunctor() {
		return defaultFunctor;
	}

	public Class<?> getType() {
		return type;
	}

	public void setDefaultFunctor(IFunctor<?> defaultFunctor) {
		this.defaultFunctor = defaultFunctor;
	}

	public void setType(Class<?> type) {
		this.type = type == null ? Object.class : type;
	}
}
