/*
 * Serializes an object graph into a JSON request body for the media type "application/json".
 * basicEncode first passes the input through wrap, so a lone value is put under the name
 * "_wrapped"; it then walks the graph with createEntity, which picks a writer by runtime type and
 * recurses into args, maps, arrays, collections and iterators. Each writer takes a member name
 * that is null when the value is the root or an array element, and non-null inside an object.
 * Files, locators and byte arrays are read fully into memory and written as Base64 strings; any
 * other leaf is turned into a string through the converter registry.
 */
package de.obvara.tools.http.content;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.locator.LocatorTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.json.Json;
import javax.json.stream.JsonGenerator;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;

public class HttpEntityApplicationJsonEncoder extends HttpEntityEncoder {

	/**
	 * @see HttpEntityEncoder#basicEncode(Object)
	 */
	@Override
	protected HttpEntity basicEncode(Object obj) throws IOException {
		// A single value such as a String would otherwise be written as a bare top-level scalar.
		// Wrapping gives the body the "_wrapped" shape that HttpEntityDecoder.decode unwraps again
		// when it is the map's only key.
		obj = wrap(obj);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		JsonGenerator generator = Json.createGenerator(bos);
		createEntity(generator, null, obj);
		// Closing the generator ends the JSON document and flushes its buffer into bos. Without
		// it, toByteArray could return a truncated body. Closing a ByteArrayOutputStream has no
		// effect, so its bytes are still readable afterwards.
		generator.close();

		// The same string as getContentType, which is also the key this encoder is registered
		// under.
		return new ByteArrayEntity(bos.toByteArray(), ContentType
				.create("application/json"));
	}

	/**
	 * The order of the checks decides the output. Integer and Long are tested before Number, so
	 * they stay integral, while other numbers go through doubleValue. A null value fails every
	 * instanceof test and reaches the null branch. Anything unmatched, such as a File or a byte[],
	 * ends in createEntityMapped.
	 */
	protected void createEntity(JsonGenerator generator, String name, Object value)
			throws IOException {
		if (value instanceof IArgs) {
			createEntityArgs(generator, name, (IArgs) value);
		} else if (value instanceof Map<?, ?>) {
			createEntityMap(generator, name, (Map<?, ?>) value);
		} else if (value instanceof Object[]) {
			createEntityArray(generator, name, (Object[]) value);
		} else if (value instanceof Collection<?>) {
			createEntityCollection(generator, name, (Collection<?>) value);
		} else if (value instanceof Iterator<?>) {
			createEntityIterator(generator, name, (Iterator<?>) value);
		} else if (value instanceof Boolean) {
			createEntityBoolean(generator, name, (Boolean) value);
		} else if (value instanceof String) {
			createEntityString(generator, name, (String) value);
		} else if (value instanceof Integer) {
			createEntityInteger(generator, name, (Integer) value);
		} else if (value instanceof Long) {
			createEntityLong(generator, name, (Long) value);
		} else if (value instanceof Number) {
			createEntityNumber(generator, name, (Number) value);
		} else if (value == null) {
			createEntityNull(generator, name);
		} else {
			createEntityMapped(generator, name, value);
		}
	}

	protected void createEntityArgs(JsonGenerator generator, String name, IArgs args)
			throws IOException {
		// javax.json only accepts a named start or write inside an object and an unnamed one at
		// the root or in an array. So every writer picks the overload from whether name is null.
		if (name == null) {
			generator.writeStartObject();
		} else {
			generator.writeStartObject(name);
		}
		int i = 0;
		for (Iterator<?> it = args.bindings(); it.hasNext();) {
			IArgs.IBinding entry = (IArgs.IBinding) it.next();
			String key = entry.getName();
			// Bindings without a name get their position as key. i counts every binding, so the
			// bindings (a, unnamed, b) produce the keys "a", "1", "b".
			if (key == null) {
				key = "" + i;
			}
			i++;
			createEntity(generator, key, entry.getValue());
		}
		generator.writeEnd();
	}

	protected void createEntityArray(JsonGenerator generator, String name,
			Object[] array) throws IOException {
		if (name == null) {
			generator.writeStartArray();
		} else {
			generator.writeStartArray(name);
		}
		// Elements are written without a name because JSON array members have none.
		for (int i = 0; i < array.length; i++) {
			createEntity(generator, null, array[i]);
		}
		generator.writeEnd();
	}

	protected void createEntityBoolean(JsonGenerator generator, String name,
			boolean value) throws IOException {
		if (name == null) {
			generator.write(value);
		} else {
			generator.write(name, value);
		}
	}

	protected void createEntityCollection(JsonGenerator generator, String name,
			Collection<?> collection) throws IOException {
		if (name == null) {
			generator.writeStartArray();
		} else {
			generator.writeStartArray(name);
		}
		for (Iterator<?> it = collection.iterator(); it.hasNext();) {
			Object value = it.next();
			createEntity(generator, null, value);
		}
		generator.writeEnd();
	}

	protected void createEntityInteger(JsonGenerator generator, String name,
			int value) throws IOException {
		if (name == null) {
			generator.write(value);
		} else {
			generator.write(name, value);
		}
	}

	protected void createEntityIterator(JsonGenerator generator, String name,
			Iterator<?> iterator) throws IOException {
		if (name == null) {
			generator.writeStartArray();
		} else {
			generator.writeStartArray(name);
		}
		// The iterator is drained here, so the same iterator cannot be encoded a second time.
		while (iterator.hasNext()) {
			Object value = iterator.next();
			createEntity(generator, null, value);
		}
		generator.writeEnd();

	}

	protected void createEntityLong(JsonGenerator generator, String name, long value)
			throws IOException {
		if (name == null) {
			generator.write(value);
		} else {
			generator.write(name, value);
		}
	}

	protected void createEntityMap(JsonGenerator generator, String name,
			Map<?, ?> map) throws IOException {
		if (name == null) {
			generator.writeStartObject();
		} else {
			generator.writeStartObject(name);
		}
		for (Iterator<?> it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
			// Keys become text through String.valueOf, so a null key becomes "null", and the keys
			// 1 and "1" both produce the member name "1".
			String key = String.valueOf(entry.getKey());
			createEntity(generator, key, entry.getValue());
		}
		generator.writeEnd();
	}

	protected void createEntityMapped(JsonGenerator generator, String name, Object value)
			throws IOException {
		String converted;
		// FileLocator is tested before ILocator, so it is read through its File rather than
		// through LocatorTools. Every binary source ends up as one Base64 JSON string held in
		// memory.
		if (value instanceof File) {
			byte[] raw = FileTools.toBytes((File) value);
			converted = new String(Base64.encode(raw));
		} else if (value instanceof FileLocator) {
			byte[] raw = FileTools.toBytes(((FileLocator) value).getFile());
			converted = new String(Base64.encode(raw));
		} else if (value instanceof ILocator) {
			byte[] raw = LocatorTools.getBytes((ILocator) value);
			converted = new String(Base64.encode(raw));
		} else if (value instanceof ILocatorSupport) {
			byte[] raw = LocatorTools.getBytes(((ILocatorSupport) value)
					.getLocator());
			converted = new String(Base64.encode(raw));
		} else if (value instanceof byte[]) {
			converted = new String(Base64.encode((byte[]) value));
		} else {
			// A failed conversion is rethrown as IOException, which aborts the whole encode.
			try {
				converted = (String) ConverterRegistry.get().convert(value,
						String.class);
			} catch (ConversionException ex) {
				throw new IOException(ex);
			}
		}
		createEntityString(generator, name, converted);
	}

	protected void createEntityNull(JsonGenerator generator, String name)
			throws IOException {
		if (name == null) {
			generator.writeNull();
		} else {
			generator.writeNull(name);
		}
	}

	protected void createEntityNumber(JsonGenerator generator, String name,
			Number value) throws IOException {
		if (name == null) {
			// Any Number other than Integer or Long is written as a double. A Short 7 goes out as
			// 7.0, and a BigDecimal keeps only the precision a double can hold.
			generator.write(value.doubleValue());
		} else {
			generator.write(name, value.doubleValue());
		}
	}

	protected void createEntityString(JsonGenerator generator, String name,
			String value) throws IOException {
		if (name == null) {
			generator.write(value);
		} else {
			generator.write(name, (String) value);
		}
	}

	/**
	 * @see IHttpEntityEncoder#getContentType()
	 */
	@Override
	public String getContentType() {
		// The key under which HttpEntityEncoder registers and looks up this encoder.
		return "application/json";
	}
}
