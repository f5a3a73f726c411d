package de.obvara.tools.json;

import de.obvara.tools.functor.IArgs;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes maps, lists, arrays, {@link IArgs} and scalars as JSON text. Numbers and booleans are
 * written as such, null as null, every other object as the JSON string of its
 * <code>toString()</code>.
 */
public class JsonWriter {

	/**
	 * The JSON text of <code>value</code>.
	 * 
	 * @param indent
	 *            Spaces per nesting level for members written on their own line
	 * @param lineDepth
	 *            The nesting depth up to which members go on their own lines; deeper members
	 *            (and all members if 0) are written inline
	 */
	static public String toString(Object value, int indent, int lineDepth) {
		StringBuilder result = new StringBuilder();
		new JsonWriter(result, indent, lineDepth).write(value, 0);
		return result.toString();
	}

	final private int indent;

	final private int lineDepth;

	final private StringBuilder out;

	protected JsonWriter(StringBuilder out, int indent, int lineDepth) {
		super();
		this.out = out;
		this.indent = indent;
		this.lineDepth = lineDepth;
	}

	protected void newLine(int depth) {
		out.append('\n');
		for (int i = 0; i < depth * indent; i++) {
			out.append(' ');
		}
	}

	protected void separate(boolean first, int depth) {
		if (!first) {
			out.append(',');
		}
		if (depth < lineDepth) {
			newLine(depth + 1);
		}
	}

	protected void write(Object value, int depth) {
		if (value == null) {
			out.append("null"); //$NON-NLS-1$
		} else if (value instanceof Number || value instanceof Boolean) {
			writeNumberOrBoolean(value);
		} else if (value instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				separate(first, depth);
				writeMember(String.valueOf(entry.getKey()), entry.getValue(), depth);
				first = false;
			}
			end(first, depth, '}');
		} else if (value instanceof IArgs) {
			out.append('{');
			boolean first = true;
			for (Iterator<IArgs.IBinding> it = ((IArgs) value).bindings(); it.hasNext();) {
				IArgs.IBinding binding = it.next();
				separate(first, depth);
				writeMember(binding.getName(), binding.getValue(), depth);
				first = false;
			}
			end(first, depth, '}');
		} else if (value instanceof Collection) {
			out.append('[');
			boolean first = true;
			for (Object item : (Collection<?>) value) {
				separate(first, depth);
				write(item, depth + 1);
				first = false;
			}
			end(first, depth, ']');
		} else if (value.getClass().isArray() && !(value instanceof char[])) {
			out.append('[');
			boolean first = true;
			for (int i = 0; i < Array.getLength(value); i++) {
				separate(first, depth);
				write(Array.get(value, i), depth + 1);
				first = false;
			}
			end(first, depth, ']');
		} else {
			writeString(value instanceof char[] ? new String((char[]) value) : value.toString());
		}
	}

	protected void end(boolean empty, int depth, char close) {
		if (!empty && depth < lineDepth) {
			newLine(depth);
		}
		out.append(close);
	}

	protected void writeMember(String name, Object value, int depth) {
		writeString(String.valueOf(name));
		out.append(':');
		write(value, depth + 1);
	}

	protected void writeNumberOrBoolean(Object value) {
		if (value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite())
				|| value instanceof Float && (((Float) value).isNaN() || ((Float) value).isInfinite())) {
			writeString(value.toString());
		} else {
			out.append(value);
		}
	}

	protected void writeString(String value) {
		out.append('"');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '"':
				out.append("\\\""); //$NON-NLS-1$
				break;
			case '\\':
				out.append("\\\\"); //$NON-NLS-1$
				break;
			case '\n':
				out.append("\\n"); //$NON-NLS-1$
				break;
			case '\r':
				out.append("\\r"); //$NON-NLS-1$
				break;
			case '\t':
				out.append("\\t"); //$NON-NLS-1$
				break;
			default:
				if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c)); //$NON-NLS-1$
				} else {
					out.append(c);
				}
			}
		}
		out.append('"');
	}
}
