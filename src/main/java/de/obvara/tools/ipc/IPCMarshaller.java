package de.obvara.tools.ipc;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns call arguments into a form that can be passed to another process, and results back.
 * Arrays, lists and maps are marshalled element by element; other objects for which a converter
 * to {@link IPCObject} is registered (for example devices) are replaced by their IPC form;
 * everything else is passed as is. Unmarshalling passes IPC objects on as they are: the caller
 * resolves handles itself.
 */
public class IPCMarshaller {

	public IPCMarshaller() {
		super();
	}

	public Object marshall(Object obj) throws IOException {
		if (obj == null || obj instanceof IPCObject || obj instanceof String
				|| obj instanceof Number || obj instanceof Boolean || obj instanceof Character
				|| obj instanceof byte[] || obj instanceof Enum) {
			return obj;
		}
		if (obj.getClass().isArray()) {
			int length = Array.getLength(obj);
			Object[] result = new Object[length];
			for (int i = 0; i < length; i++) {
				result[i] = marshall(Array.get(obj, i));
			}
			return result;
		}
		if (obj instanceof Collection) {
			List<Object> result = new ArrayList<>();
			for (Object element : (Collection<?>) obj) {
				result.add(marshall(element));
			}
			return result;
		}
		if (obj instanceof Map) {
			Map<Object, Object> result = new LinkedHashMap<>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
				result.put(marshall(entry.getKey()), marshall(entry.getValue()));
			}
			return result;
		}
		try {
			Object converted = ConverterRegistry.get().convert(obj, IPCObject.class);
			if (converted != null) {
				return converted;
			}
		} catch (ConversionException e) {
			// no IPC form
			if (!(obj instanceof Serializable)) {
				throw new IOException("cannot marshall " + obj.getClass().getName(), e);
			}
		}
		return obj;
	}

	public Object unmarshall(Object obj) throws IOException {
		return obj;
	}
}
