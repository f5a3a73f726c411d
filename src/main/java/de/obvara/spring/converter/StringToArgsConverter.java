package de.obvara.spring.converter;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts a JSON text (an object or an array) to {@link IArgs}; an empty text gives empty args.
 */
public class StringToArgsConverter implements Converter<String, IArgs> {

	/**
	 * @throws IllegalArgumentException
	 *             if the text is no JSON object or array
	 */
	@Override
	public IArgs convert(String source) {
		return ArgTools.toArgs(source);
	}
}
