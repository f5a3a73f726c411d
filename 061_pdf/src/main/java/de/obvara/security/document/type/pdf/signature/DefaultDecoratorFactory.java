/*
 * Creates DefaultDecorator instances, reading each of the four render flags from the arguments
 * with a default of true, so absent arguments render every certificate detail.
 */
package de.obvara.security.document.type.pdf.signature;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory for DefaultDecorator instances
 * 
 */
public class DefaultDecoratorFactory extends CommonInstantiatingFactory<DefaultDecorator> {

	public static final String ID = DefaultDecoratorFactory.class.getName();

	@Override
	protected DefaultDecorator basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		DefaultDecorator decorator = new DefaultDecorator();
		decorator.setRenderDate(ArgTools.getBoolStrict(args,
				DefaultDecorator.ARG_RENDER_DATE, true));
		decorator.setRenderIssuer(ArgTools.getBoolStrict(args,
				DefaultDecorator.ARG_RENDER_ISSUER, true));
		decorator.setRenderSigner(ArgTools.getBoolStrict(args,
				DefaultDecorator.ARG_RENDER_SIGNER, true));
		decorator.setRenderSignerName(ArgTools.getBoolStrict(args,
				DefaultDecorator.ARG_RENDER_SIGNERNAME, true));
		return decorator;
	}

	@Override
	public Class getResultType() {
		// Reports the interface ISignatureDecorator rather than DefaultDecorator, the same class
		// that PDFSecurityEnvironment passes when it looks up decorator factories.
		return ISignatureDecorator.class;
	}

}
