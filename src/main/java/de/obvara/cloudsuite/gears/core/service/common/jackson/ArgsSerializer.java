/*
 * Converts IArgs recursively into plain maps and lists, then hands the result to Jackson's default
 * serialization.
 */
package de.obvara.cloudsuite.gears.core.service.common.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import de.obvara.tools.functor.IArgs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes an {@link IArgs} as a JSON object; nested args become nested objects (args of unnamed
 * bindings only become arrays).
 */
public class ArgsSerializer extends JsonSerializer<IArgs> {

	/**
	 * Non-args values pass through unchanged; args become a list only when they are non-empty and
	 * every binding is unnamed, otherwise an ordered map.
	 */
	public static Object toJava(Object value) {
		if (!(value instanceof IArgs)) {
			return value;
		}
		IArgs args = (IArgs) value;
		// Empty args count as named, so they serialize as {} rather than [].
		boolean named = args.size() == 0;
		for (IArgs.IBinding binding : args) {
			if (binding.getName() != null) {
				named = true;
				break;
			}
		}
		if (!named) {
			List<Object> list = new ArrayList<>();
			for (IArgs.IBinding binding : args) {
				list.add(toJava(binding.getValue()));
			}
			return list;
		}
		Map<String, Object> map = new LinkedHashMap<>();
		int index = 0;
		for (IArgs.IBinding binding : args) {
			// In mixed args an unnamed binding takes its position as key: for bindings (a,
			// unnamed, b) the keys are "a", "1", "b".
			map.put(binding.getName() == null ? String.valueOf(index) : binding.getName(), toJava(binding.getValue()));
			index++;
		}
		return map;
	}

	@Override
	public void serialize(IArgs value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
		serializers.defaultSerializeValue(toJava(value), gen);
	}

}
