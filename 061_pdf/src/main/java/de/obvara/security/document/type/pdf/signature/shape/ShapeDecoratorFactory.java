/*
 * Factory that ignores its args and returns a fresh ShapeDecorator on every call, while reporting
 * ISignatureDecorator as its result type.
 */
package de.obvara.security.document.type.pdf.signature.shape;

import de.obvara.security.document.type.pdf.signature.ISignatureDecorator;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class ShapeDecoratorFactory extends
		CommonInstantiatingFactory<ShapeDecorator> {

	/**
	 * The fully qualified class name serves as the factory identifier.
	 */
	public static final String ID = ShapeDecoratorFactory.class.getName();

	@Override
	protected ShapeDecorator basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new ShapeDecorator();
	}

	public Class getResultType() {
		return ISignatureDecorator.class;
	}

}
