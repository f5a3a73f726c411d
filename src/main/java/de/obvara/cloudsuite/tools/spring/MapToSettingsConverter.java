package de.obvara.cloudsuite.tools.spring;

import java.util.Map;
import java.util.Properties;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts a (nested) configuration map into settings: properties whose keys are the dotted
 * paths of the leaves ("a: {b: 1}" gives "a.b=1").
 */
@SuppressWarnings("rawtypes")
public class MapToSettingsConverter implements Converter<Map, Properties> {

	protected static void flatten(String prefix, Map<?, ?> map, Properties result) {
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			String key = prefix.isEmpty() ? String.valueOf(entry.getKey()) : prefix + "." + entry.getKey();
			Object value = entry.getValue();
			if (value instanceof Map) {
				flatten(key, (Map<?, ?>) value, result);
			} else if (value != null) {
				result.setProperty(key, String.valueOf(value));
			}
		}
	}

	@Override
	public Properties convert(Map source) {
		Properties result = new Properties();
		flatten("", source, result);
		return result;
	}

}
