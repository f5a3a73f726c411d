package de.obvara.spring.converter;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.util.Map;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts a map (for example a bound property map) deeply to {@link IArgs}: nested maps become
 * args, lists args of positional entries.
 */
@SuppressWarnings("rawtypes")
public class MapToArgsConverter implements Converter<Map, IArgs> {

	@Override
	public IArgs convert(Map source) {
		return ArgTools.toArgs(source);
	}
}
