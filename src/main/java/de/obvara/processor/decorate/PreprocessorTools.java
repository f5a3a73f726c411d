package de.obvara.processor.decorate;

import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the preprocessors named in the argument "preprocessors" (one instance spec or a list)
 * on a base processor, in order. Each gets the arguments plus "baseProcessor"; the first one
 * that fails ends the run with its failure.
 */
public class PreprocessorTools {

	public static final String ARG_PREPROCESSORS = "preprocessors";

	protected static List<Object> getSpecs(IArgs args) {
		List<Object> result = new ArrayList<>();
		Object value = args == null ? null : ArgTools.getObject(args, ARG_PREPROCESSORS, null);
		if (value instanceof List) {
			result.addAll((List<?>) value);
		} else if (value instanceof IArgs && !InstanceSpec.isInstanceSpec((IArgs) value)) {
			result.addAll(ArgTools.toList((IArgs) value));
		} else if (value != null) {
			result.add(value);
		}
		return result;
	}

	public static void preprocess(Object baseProcessor, IArgs args) throws Exception {
		for (Object spec : getSpecs(args)) {
			InstanceSpec<Object> instanceSpec = InstanceSpec.toInstanceSpec(spec, Object.class);
			if (instanceSpec == null) {
				continue;
			}
			IArgs preprocessorArgs = args.copy();
			if (instanceSpec.getArgs() != null) {
				ArgTools.putAll(preprocessorArgs, instanceSpec.getArgs());
			}
			preprocessorArgs.put(CommonPreprocessorFactory.ARG_BASE_PROCESSOR, baseProcessor);
			Object preprocessor = InstanceSpec
					.createFromFactory(Object.class, instanceSpec.getFactory(), preprocessorArgs).createInstance();
			if (preprocessor instanceof CommonPreprocessor) {
				((CommonPreprocessor) preprocessor).setBaseProcessor(baseProcessor);
			}
			FunctorTools.asResult(preprocessor);
		}
	}

	private PreprocessorTools() {
	}

}
