package de.obvara.tools.jackson;

import com.fasterxml.jackson.databind.util.StdConverter;

import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A Jackson converter writing {@link IArgs} as plain Java (deep): args whose entries all have a
 * name become a map, other args a list of their values.
 * <p>
 * Use with <code>@JsonSerialize(converter = ArgsToJavaConverter.class)</code>, usually together
 * with <code>@JsonInclude(NON_EMPTY)</code>.
 */
public class ArgsToJavaConverter extends StdConverter<IArgs, Object> {

	/**
	 * The plain Java form of <code>value</code>: args converted as described above, other values
	 * as they are.
	 */
	static public Object toJava(Object value) {
		if (!(value instanceof IArgs)) {
			return value;
		}
		IArgs args = (IArgs) value;
		boolean named = true;
		for (IArgs.IBinding binding : args) {
			if (binding.getName() == null) {
				named = false;
				break;
			}
		}
		if (named) {
			Map<String, Object> result = new LinkedHashMap<>();
			for (IArgs.IBinding binding : args) {
				result.put(binding.getName(), toJava(binding.getValue()));
			}
			return result;
		}
		List<Object> result = new ArrayList<>();
		for (IArgs.IBinding binding : args) {
			result.add(toJava(binding.getValue()));
		}
		return result;
	}

	/**
	 * Empty args give null, so that <code>@JsonInclude(NON_EMPTY)</code> leaves them out (Jackson
	 * cannot tell an empty value of the output type Object).
	 */
	@Override
	public Object convert(IArgs value) {
		return value == null || value.size() == 0 ? null : toJava(value);
	}
}
