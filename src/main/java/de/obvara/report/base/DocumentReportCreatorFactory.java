package de.obvara.report.base;

import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorInvocationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The functor that creates the report of a document: its arguments are "model" (what the report
 * is about, for example the validation state of "document") and "renderer" (the instance spec of
 * an {@link IReportRenderer} factory with its arguments). The renderer is created with its own
 * arguments plus "model" and "document" and its document is the result.
 */
public class DocumentReportCreatorFactory extends CommonFactory<IFunctor<?>> {

	public static final String ID = DocumentReportCreatorFactory.class.getName();

	public static final String ARG_DOCUMENT = "document";

	public static final String ARG_MODEL = "model";

	public static final String ARG_RENDERER = "renderer";

	/**
	 * Creates the renderer named by the call's arguments and renders.
	 */
	public static class DocumentReportCreator implements IFunctor<Object> {

		@Override
		public Object perform(IFunctorCall call) throws FunctorException {
			IArgs args = call.getArgs();
			InstanceSpec<IReportRenderer> spec = InstanceSpec.get(args, ARG_RENDERER, IReportRenderer.class, null);
			if (spec == null) {
				throw new FunctorInvocationException("'" + ARG_RENDERER + "' required");
			}
			IArgs rendererArgs = spec.getArgs() == null ? Args.create() : spec.getArgs().copy();
			rendererArgs.put(ARG_MODEL, args.get(ARG_MODEL));
			rendererArgs.put(ARG_DOCUMENT, args.get(ARG_DOCUMENT));
			try {
				IReportRenderer renderer;
				if (spec.getFactory() != null) {
					renderer = InstanceSpec.createFromFactory(IReportRenderer.class, spec.getFactory(), rendererArgs)
							.createInstance();
				} else {
					renderer = spec.createInstance();
				}
				if (renderer == null) {
					throw new FunctorInvocationException("renderer '" + spec.getFactory() + "' not found");
				}
				return renderer.render();
			} catch (FunctorException e) {
				throw e;
			} catch (Exception e) {
				throw new FunctorExecutionException(e);
			}
		}
	}

	@Override
	public IFunctor<?> createInstance(IArgs args) throws ObjectCreationException {
		return new DocumentReportCreator();
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public Class<?> getResultType() {
		return IFunctor.class;
	}

}
