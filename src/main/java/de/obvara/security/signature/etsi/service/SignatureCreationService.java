package de.obvara.security.signature.etsi.service;

import de.obvara.security.signature.etsi.api.ConformanceLevel;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Reads the signature creation parameters (format and conformance level) from signing arguments.
 */
public class SignatureCreationService {

	public static final String ARG_CONFORMANCELEVEL = "conformanceLevel";

	public static final String ARG_FORMAT = "format";

	/**
	 * The conformance level from the argument "conformanceLevel" (a level or its text), or the
	 * default if not given.
	 */
	public static ConformanceLevel getConformanceLevel(IArgs args, ConformanceLevel defaultValue) {
		Object value = args == null ? null : args.get(ARG_CONFORMANCELEVEL);
		if (value == null || "".equals(value)) {
			return defaultValue;
		}
		return ConformanceLevel.create(value);
	}

	/**
	 * The format id from the argument "format" (e.g. "CAdES", "PAdES", "XAdES", or a format id of a
	 * builder factory), or the default if not given.
	 */
	public static String getFormat(IArgs args, String defaultValue) {
		Object value = args == null ? null : args.get(ARG_FORMAT);
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof IFactory) {
			return ((IFactory<?>) value).getId();
		}
		String format = value.toString().trim();
		return format.isEmpty() ? defaultValue : format;
	}

	private SignatureCreationService() {
	}
}
