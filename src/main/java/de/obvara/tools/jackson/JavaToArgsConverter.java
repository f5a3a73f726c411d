package de.obvara.tools.jackson;

import com.fasterxml.jackson.databind.util.StdConverter;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * A Jackson converter reading {@link IArgs} from plain Java as Jackson reads JSON (deep): maps
 * become args of named entries, lists args of positional entries.
 * <p>
 * Use with <code>@JsonDeserialize(converter = JavaToArgsConverter.class)</code>.
 */
public class JavaToArgsConverter extends StdConverter<Object, IArgs> {

	/**
	 * @throws IllegalArgumentException
	 *             if <code>value</code> is neither a map nor a list (nor a JSON text of one)
	 */
	@Override
	public IArgs convert(Object value) {
		return ArgTools.toArgs(value);
	}
}
