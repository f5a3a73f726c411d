package de.obvara.tools.objectsession;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the state of objects before they change, so the changes can be rolled back and then
 * forward again. The state of an object is the values of its instance fields; the content of
 * fields holding collections or maps is copied too, and restored into the same collection or map.
 * Only the first change of an object in a session takes its state.
 */
public class ObjectSession {

	/** state of one object: value by field */
	static private class State {

		private final Map<Field, Object> values = new LinkedHashMap<>();

		/** the instance each field held, whose content may be copied in values */
		private final Map<Field, Object> originals = new LinkedHashMap<>();

		static State capture(Object object) throws IllegalAccessException {
			State state = new State();
			for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c
					.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					field.setAccessible(true);
					Object value = field.get(object);
					state.originals.put(field, value);
					if (value instanceof Map) {
						value = new LinkedHashMap<>((Map<?, ?>) value);
					} else if (value instanceof Collection) {
						value = new ArrayList<>((Collection<?>) value);
					}
					state.values.put(field, value);
				}
			}
			return state;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		void restore(Object object) throws IllegalAccessException {
			for (Map.Entry<Field, Object> entry : values.entrySet()) {
				Field field = entry.getKey();
				Object saved = entry.getValue();
				Object current = field.get(object);
				if (current instanceof Map && saved instanceof Map) {
					((Map) current).clear();
					((Map) current).putAll((Map) saved);
				} else if (current instanceof Collection && saved instanceof Collection) {
					((Collection) current).clear();
					((Collection) current).addAll((Collection) saved);
				} else if (!Modifier.isFinal(field.getModifiers())) {
					Object original = originals.get(field);
					if (original instanceof Map && !((Map) original).equals(saved)) {
						((Map) original).clear();
						((Map) original).putAll((Map) saved);
					} else if (original instanceof Collection
							&& !new ArrayList<>((Collection) original).equals(saved)) {
						((Collection) original).clear();
						((Collection) original).addAll((Collection) saved);
					}
					field.set(object, original);
				}
			}
		}
	}

	/** state before the first change, by object */
	private final Map<Object, State> before = new IdentityHashMap<>();

	/** state at rollback, by object, for roll forward */
	private final Map<Object, State> after = new IdentityHashMap<>();

	private final List<Object> changed = new ArrayList<>();

	protected ObjectSession() {
		super();
	}

	/**
	 * Records object's state; to be called before object changes.
	 */
	public synchronized void change(Object object) throws ObjectSessionException {
		if (object == null || before.containsKey(object)) {
			return;
		}
		try {
			before.put(object, State.capture(object));
			changed.add(object);
		} catch (IllegalAccessException | RuntimeException e) {
			throw new ObjectSessionException("cannot record state of " + object.getClass(), e);
		}
	}

	/**
	 * Restores the recorded objects to the state before their first change (newest first),
	 * keeping their current state for {@link #rollforward()}.
	 */
	public synchronized void rollback() throws ObjectSessionException {
		try {
			after.clear();
			for (int i = changed.size() - 1; i >= 0; i--) {
				Object object = changed.get(i);
				after.put(object, State.capture(object));
				before.get(object).restore(object);
			}
		} catch (IllegalAccessException | RuntimeException e) {
			throw new ObjectSessionException("cannot roll back", e);
		}
	}

	/**
	 * Restores the state the objects had at the last {@link #rollback()}.
	 */
	public synchronized void rollforward() throws ObjectSessionException {
		try {
			for (Object object : changed) {
				State state = after.get(object);
				if (state != null) {
					state.restore(object);
				}
			}
			after.clear();
		} catch (IllegalAccessException | RuntimeException e) {
			throw new ObjectSessionException("cannot roll forward", e);
		}
	}
}
