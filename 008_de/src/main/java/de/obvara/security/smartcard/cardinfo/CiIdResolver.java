/*
 * Keeps bound objects by their runtime class and id, and answers a lookup by reading that table at
 * call time, so an object bound after resolve was called is still found. Lookup uses exactly the
 * class passed to resolve, so an object bound under a subclass is not returned for its superclass.
 */
package de.obvara.security.smartcard.cardinfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.xml.bind.ValidationEventHandler;

import org.xml.sax.SAXException;

/**
 * A minimal ID resolver. Resolution is deferred via {@link Callable}, which
 * allows the handling of local forward references.
 * 
 */
public class CiIdResolver {
	/**
	 * Maps runtime class to a map of id to object. The same id can exist once per class, and a
	 * later bind with the same class and id replaces the earlier object.
	 */
	private Map<Class, Map<String, Object>> classIdObjectMap = new HashMap<Class, Map<String, Object>>();

	public CiIdResolver() {
		super();
	}

	/**
	 * A null object is ignored, so nothing is bound for it.
	 */
	public void bind(String id, Object object) throws SAXException {
		if (object == null) {
			return;
		}
		Map<String, Object> idObjectMap = classIdObjectMap.get(object.getClass());
		if (idObjectMap == null) {
			idObjectMap = new HashMap<String, Object>();
			classIdObjectMap.put(object.getClass(), idObjectMap);
		}
		idObjectMap.put(id, object);
	}

	public Callable<?> resolve(final String id, final Class clazz) throws SAXException {
		return new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				// An unknown class or id yields null.
				Map<String, Object> idObjectMap = classIdObjectMap.get(clazz);
				if (idObjectMap == null) {
					return null;
				}
				return idObjectMap.get(id);
			}
		};
	}

	/**
	 * Clearing here keeps the ids of one document from leaking into the next.
	 */
	public void startDocument(ValidationEventHandler eventHandler) throws SAXException {
		classIdObjectMap.clear();
	}
}
