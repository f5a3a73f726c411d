package de.obvara.tools.functor;

/**
 * Applies the argument declarations of an {@link IDeclarationBlock} to an {@link IArgs}: missing
 * arguments get their declared defaults, nested declarations are applied to nested args.
 */
public class ArgumentDeclarator {

	public ArgumentDeclarator() {
		super();
	}

	/**
	 * Applies <code>block</code> to <code>args</code> (in place). An argument already defined
	 * keeps its value. An absent argument with a default functor gets the functor's result
	 * (performed with <code>args</code>). Nested declarations fill the nested args, which are
	 * created if they are absent and something is declared for them.
	 */
	public void apply(IDeclarationBlock block, IArgs args) throws DeclarationException {
		if (block == null || args == null) {
			return;
		}
		for (IDeclarationElement element : block.getDeclarationElements()) {
			if (!(element instanceof ArgumentDeclaration)) {
				continue;
			}
			ArgumentDeclaration declaration = (ArgumentDeclaration) element;
			String name = declaration.getName();
			if (name == null || name.length() == 0) {
				continue;
			}
			if (!args.isDefined(name) && declaration.getDefaultFunctor() != null) {
				try {
					args.put(name, declaration.getDefaultFunctor().perform(new FunctorCall(null, args)));
				} catch (FunctorException e) {
					throw new DeclarationException("default of argument '" + name + "' failed", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			if (declaration.getDeclarationBlock().size() > 0) {
				Object value = args.get(name);
				IArgs nested;
				if (value == null) {
					nested = Args.create();
				} else {
					try {
						nested = ArgTools.toArgs(value);
					} catch (IllegalArgumentException e) {
						throw new DeclarationException("argument '" + name + "' is no argument list", e); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				apply(declaration.getDeclarationBlock(), nested);
				if (value != null || nested.size() > 0) {
					args.put(name, nested);
				}
			}
		}
	}
}
