package de.obvara.tools.codeexit;

import de.obvara.tools.functor.DeclarationBlock;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.IDeclarationSupport;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * A piece of code to run at a point of a program: its type names the handler (see
 * {@link CodeExitHandlerRegistry}), its source is what the handler runs.
 */
public class CodeExit implements IFunctor<Object>, IDeclarationSupport {

	private final IDeclarationBlock declarationBlock = new DeclarationBlock(this);

	private String source;

	private String type;

	public CodeExit() {
		super();
	}

	/**
	 * The arguments this code exit declares.
	 */
	public IDeclarationBlock getDeclarationBlock() {
		return declarationBlock;
	}

	public String getSource() {
		return source;
	}

	public String getType() {
		return type;
	}

	public boolean isDefinedSource() {
		return source != null && !source.isEmpty();
	}

	public boolean isDefinedType() {
		return type != null && !type.isEmpty();
	}

	/**
	 * Run this code exit with the handler registered for its type.
	 */
	public Object perform(IFunctorCall call) throws FunctorException {
		CommonCodeExitHandler handler = CodeExitHandlerRegistry.get().lookupCodeExitHandler(type);
		if (handler == null) {
			throw new FunctorExecutionException(
					new IllegalStateException("no code exit handler for type '" + type + "'")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return handler.perform(this, call);
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "CodeExit " + type + ":" + source; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
