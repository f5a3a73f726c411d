/*
 * Static helpers that read XML signing options out of an IArgs map under fixed keys, each with a
 * default when the key is absent. createSignatureTarget builds an XMLSignatureTarget from a
 * reference description: the URI comes from "uri", and each entry of the "transforms" list goes
 * through createTransformation. That method passes algorithm, filter and expression to a shared
 * TransformationFactory and wraps an unknown algorithm in ObjectCreationException.
 */
package de.obvara.security.method.xml.signature;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;

public final class XMLSignerTools {
	private static final TransformationFactory transformationFactory = new TransformationFactory();

	public static final String TRANSFORM_ALGORITHM = "algorithm";

	public static final String TRANSFORM_EXPRESSION = "expression";

	public static final String TRANSFORM_FILTER = "filter";

	public static final String REFERENCE_TRANSFORMS = "transforms";

	public static final String REFERENCE_URI = "uri";

	public static ISignatureTarget createSignatureTarget(IArgs reference) throws ObjectCreationException {
		// A null reference or a missing "uri" leaves this null, which the target constructor turns
		// into "".
		String uri = null;
		if (reference != null) {
			uri = (String) reference.get(REFERENCE_URI);
		}
		XMLSignatureTarget target = new XMLSignatureTarget(uri);
		// A missing "transforms" entry defaults to an empty Args, so the loop runs zero times and
		// the target has no transforms.
		IArgs transforms = ArgTools.getArgs(reference, REFERENCE_TRANSFORMS, Args.create());
		for (int j = 0; j < transforms.size(); j++) {
			IArgs transform = ArgTools.toArgs(transforms.get(j));
			ITransformation t = createTransformation(transform);
			target.addTransformation(t);
		}
		return target;
	}

	public static ITransformation createTransformation(IArgs transform) throws ObjectCreationException {
		// Any of the three values may be null; the factory gets them as they are.
		String algorithm = ArgTools.getString(transform, TRANSFORM_ALGORITHM, null);
		String filter = ArgTools.getString(transform, TRANSFORM_FILTER, null);
		String expression = ArgTools.getString(transform, TRANSFORM_EXPRESSION, null);
		try {
			return transformationFactory.createTransformation(algorithm, filter, expression);
		} catch (NoSuchAlgorithmException e) {
			throw new ObjectCreationException(e.getLocalizedMessage(), e);
		}
	}

	public static String getBaseUri(IArgs args) {
		return ArgTools.getString(args, "baseUri", null);
	}

	public static Map<String, String> getNamespaces(IArgs args) {
		// Defaults to an empty map when "namespaces" is not set.
		return ArgTools.getMap(args, "namespaces", Collections.emptyMap());
	}

	public static String getParentNodeCreate(IArgs args) {
		return ArgTools.getString(args, "parentNodeCreate", null);
	}

	public static String getParentNodeLookup(IArgs args) {
		return ArgTools.getString(args, "parentNodeLookup", null);
	}

	public static String getSignatureElementId(IArgs args) {
		return ArgTools.getString(args, "signatureElementId", null);
	}

	public static boolean isETSI_119_132(IArgs args) {
		// Defaults to false when "etsi_119132" is absent.
		return ArgTools.getBoolStrict(args, "etsi_119132", false);
	}

	private XMLSignerTools() {
		super();
	}

}
