/*
 * Factory that returns a new LegacySampleDecorator for each request and ignores the args. ID is
 * the factory's fully qualified class name, and getResultType reports ISignatureDecorator, not the
 * generic ExtendedDecorator.
 */
package de.obvara.security.document.type.pdf.signature.legacy;

import de.obvara.security.document.type.pdf.signature.ExtendedDecorator;
import de.obvara.security.document.type.pdf.signature.ISignatureDecorator;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class LegacySampleDecoratorFactory extends
		CommonInstantiatingFactory<ExtendedDecorator> {

	public static final String ID = LegacySampleDecoratorFactory.class
			.getName();

	@Override
	protected LegacySampleDecorator basicCreateInstance(IArgs args_)
			throws ObjectCreationException {
		return new LegacySampleDecorator();
	}

	public Class getResultType() {
		return ISignatureDecorator.class;
	}

}
