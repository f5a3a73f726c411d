package de.obvara.security.report.etsi.builder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.etsi.uri._019102.v1_2.ValidationObjectType;

/**
 * The validation objects of one report, each registered under the object it describes (a
 * certificate, a timestamp state, a document locator, ...), so that every object is described
 * once and referenced from everywhere else. Ids are assigned in creation order ("VO-1", ...).
 */
public class ValidationObjectContext {

	private final Map<Object, List<ValidationObjectType>> validationObjects = new LinkedHashMap<>();

	private int lastId;

	/**
	 * A new id for a validation object.
	 */
	public synchronized String createId() {
		lastId++;
		return "VO-" + lastId; //$NON-NLS-1$
	}

	/**
	 * The validation object registered under key; created by supplier and registered if there is
	 * none. Null if the supplier creates none.
	 */
	public ValidationObjectType getOrCreateValidationObject(Object key, Supplier<ValidationObjectType> supplier) {
		ValidationObjectType result = lookupValidationObject(key);
		if (result != null) {
			return result;
		}
		result = supplier.get();
		if (result == null) {
			return null;
		}
		if (result.getId() == null) {
			result.setId(createId());
		}
		synchronized (this) {
			validationObjects.computeIfAbsent(key, k -> new ArrayList<>()).add(result);
		}
		return result;
	}

	/**
	 * All validation objects by key, in registration order.
	 */
	public synchronized Map<Object, List<ValidationObjectType>> getValidationObjects() {
		return validationObjects;
	}

	/**
	 * The (first) validation object registered under key, or null.
	 */
	public synchronized ValidationObjectType lookupValidationObject(Object key) {
		List<ValidationObjectType> list = validationObjects.get(key);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

}
