/*
 * Supplies a new `ExtendedDecorator` for every request, ignoring the arguments, and reports
 * `ISignatureDecorator` as its result type, so it is matched by the interface rather than the
 * concrete class.
 */
package de.obvara.security.document.type.pdf.signature;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class ExtendedDecoratorFactory extends
		CommonInstantiatingFactory<ExtendedDecorator> {

	public static final String ID = ExtendedDecoratorFactory.class.getName();

	@Override
	protected ExtendedDecorator basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new ExtendedDecorator();
	}

	public Class getResultType() {
		return ISignatureDecorator.class;
	}
}
