/*
 * Turns an object graph into a multipart/form-data entity by walking it recursively. basicEncode
 * creates one MultipartEntity and passes it with the wrapped object to createEntity, which
 * dispatches on the value's type. IArgs, Map, Object[], Collection and Iterator values are
 * expanded into their children. Each child is named by giving StringTools.pathAppend the parent
 * name, the separator "." and the child's key or zero-based index. Any other value becomes a
 * single part through createEntityPrimitiveBody. The one MultipartEntity is shared by the whole
 * recursion and receives its parts in traversal order.
 */
package de.obvara.tools.http.content;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.http.httpcomponents.ByteBody;
import de.obvara.tools.http.httpcomponents.LocatorBody;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * This Encoder encodes a Java object in a multipart/form-data body type.
 * <p>
 * A composite Java object is converted to a set of "form-data" parts in sequence
 * of occurence (Maps lose the related ordering, be aware).
 * <p>
 * The following types are processed differently:
 * <ul>
 * <li><code>File</code> and <code>FileLocator</code> are handled via
 * {@link org.apache.http.entity.mime.content.FileBody} for unchanged and
 * efficent streaming
 * <li><code>ILocator</code> and <code>LocatorSupport</code> are handled via
 * {@link LocatorBody} for unchanged and efficent streaming
 * <li><code>byte[]</code> are handled via {@link ByteBody} for unchanged and
 * efficent streaming
 * </ul>
 * 
 */
public class HttpEntityMultipartFormDataEncoder extends HttpEntityEncoder {

	public HttpEntityMultipartFormDataEncoder() {
		super();
	}

	@Override
	protected HttpEntity basicEncode(Object object) throws IOException {
		// The object returned by wrap, not the argument itself, is what gets traversed.
		object = wrap(object);
		MultipartEntity result = new MultipartEntity();
		// The recursion starts with a null name, so a plain top-level value is added as one part
		// whose name is null.
		createEntity(result, null, object);
		return result;
	}

	protected void createEntity(MultipartEntity result, String name,
			Object object) throws IOException {
		// The order of checks decides how an object that implements several of these types is
		// treated; for example, IArgs is tested before Map and Collection.
		if (object instanceof IArgs) {
			createEntityArgs(result, name, (IArgs) object);
		} else if (object instanceof Map) {
			createEntityMap(result, name, (Map) object);
		} else if (object instanceof Object[]) {
			createEntityArray(result, name, (Object[]) object);
		} else if (object instanceof Collection) {
			createEntityCollection(result, name, (Collection) object);
		} else if (object instanceof Iterator) {
			createEntityIterator(result, name, (Iterator) object);
		} else {
			result.addPart(name, createEntityPrimitiveBody(result, object));
		}
	}

	protected void createEntityArgs(MultipartEntity result, String name,
			IArgs args) throws IOException {
		int i = 0;
		for (Iterator iter = args.bindings(); iter.hasNext();) {
			IArgs.IBinding binding = (IArgs.IBinding) iter.next();
			String key = binding.getName();
			// A binding without a name falls back to its position. Because i counts every binding,
			// named or not, the bindings (a, unnamed, b) give the unnamed one the key "1".
			if (key == null) {
				key = "" + i;
			}
			i += 1;
			Object value = binding.getValue();
			createEntity(result, StringTools.pathAppend(name, ".", key), value);
		}
	}

	protected void createEntityArray(MultipartEntity result, String name,
			Object[] array) throws IOException {
		for (int i = 0; i < array.length; i++) {
			createEntity(result, StringTools.pathAppend(name, ".", String
					.valueOf(i)), array[i]);
		}
	}

	protected void createEntityCollection(MultipartEntity result, String name,
			Collection collection) throws IOException {
		int i = 0;
		// The index advances in the loop header, so the first element gets "0" and the next "1".
		for (Iterator iterator = collection.iterator(); iterator.hasNext(); i += 1) {
			Object object = iterator.next();
			createEntity(result, StringTools.pathAppend(name, ".", String
					.valueOf(i)), object);
		}
	}

	protected void createEntityIterator(MultipartEntity result, String name,
			Iterator iterator) throws IOException {
		int i = 0;
		// This call drains the iterator, so the same iterator cannot be encoded a second time.
		while (iterator.hasNext()) {
			Object object = iterator.next();
			createEntity(result, StringTools.pathAppend(name, ".", String
					.valueOf(i)), object);
			i += 1;
		}
	}

	protected void createEntityMap(MultipartEntity result, String name, Map map)
			throws IOException {
		for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			// String.valueOf turns a null key into "null". Parts follow the map's own iteration
			// order.
			String key = String.valueOf(entry.getKey());
			Object value = entry.getValue();
			createEntity(result, StringTools.pathAppend(name, ".", key), value);
		}
	}

	protected ContentBody createEntityPrimitiveBody(MultipartEntity result,
			Object object) throws IOException {
		// FileLocator is tested before ILocator, so it is sent as a FileBody through its File.
		// ILocator is tested before ILocatorSupport, so an object that is both is streamed as
		// itself.
		if (object instanceof File) {
			File file = (File) object;
			return new FileBody(file, "application/octet-stream");
		} else if (object instanceof FileLocator) {
			File file = ((FileLocator) object).getFile();
			return new FileBody(file, "application/octet-stream");
		} else if (object instanceof ILocator) {
			return new LocatorBody((ILocator) object);
		} else if (object instanceof ILocatorSupport) {
			return new LocatorBody(((ILocatorSupport) object).getLocator());
		} else if (object instanceof byte[]) {
			return new ByteBody((byte[]) object);
		} else {
			// A null value also ends up here, and serialize turns it into an empty text part.
			return createEntityStringBody(result, object);
		}
	}

	protected ContentBody createEntityStringBody(MultipartEntity result,
			Object object) throws IOException {
		// Every text part is labelled text/plain with the UTF-8 charset, whatever the converter
		// returns.
		String value = serialize(object);
		Charset charset = Charset.forName("UTF-8");
		return new StringBody(value, "text/plain", charset); //$NON-NLS-1$
	}

	@Override
	public String getContentType() {
		return "multipart/form-data";
	}

	/**
	 * Returns "" for null. Locators and byte arrays are returned as their bytes Base64-encoded
	 * into a String. Anything else goes through the ConverterRegistry to String.
	 */
	protected String serialize(Object object) throws IOException {
		String result;
		if (object == null) {
			return ""; //$NON-NLS-1$
		} else if (object instanceof ILocator) {
			result = new String(Base64.encode(LocatorTools
					.getBytes((ILocator) object)));
		} else if (object instanceof ILocatorSupport) {
			result = new String(Base64.encode(LocatorTools
					.getBytes(((ILocatorSupport) object).getLocator())));
		} else if (object instanceof byte[]) {
			result = new String(Base64.encode((byte[]) object));
		} else {
			try {
				result = (String) ConverterRegistry.get().convert(object,
						String.class);
			} catch (ConversionException e) {
				// A conversion failure is rethrown as an IOException, with the original exception
				// as its cause.
				throw new IOException(e);
			}
		}
		return result;

	}
}
