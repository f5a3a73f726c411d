package de.obvara.cloudsuite.tools.spring;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts a configuration map whose entries are argument lists (as Spring binds "x[0].a=..." or
 * "x.0.a=...") into a list of args: the entries in the order of their keys (numeric keys by
 * number), each value converted to args.
 */
@SuppressWarnings("rawtypes")
public class MapToListOfArguments implements Converter<Map, List> {

	protected static int compareKeys(Object a, Object b) {
		String sa = String.valueOf(a);
		String sb = String.valueOf(b);
		if (sa.matches("\\d+") && sb.matches("\\d+")) {
			return Long.compare(Long.parseLong(sa), Long.parseLong(sb));
		}
		return sa.compareTo(sb);
	}

	@Override
	public List convert(Map source) {
		List<IArgs> result = new ArrayList<>();
		List<Map.Entry> entries = new ArrayList<>(((Map<?, ?>) source).entrySet());
		entries.sort(Comparator.comparing(Map.Entry::getKey, MapToListOfArguments::compareKeys));
		for (Map.Entry entry : entries) {
			Object value = entry.getValue();
			if (value instanceof Collection) {
				for (Object each : (Collection<?>) value) {
					result.add(ArgTools.toArgs(each));
				}
			} else {
				result.add(ArgTools.toArgs(value));
			}
		}
		return result;
	}

}
