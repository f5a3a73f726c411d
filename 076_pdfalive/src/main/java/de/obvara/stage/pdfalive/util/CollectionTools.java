/*
 * Static helpers for collections that match elements by reference (==) instead of equals, plus a
 * varargs-to-HashSet builder; containsAllByIdentity uses newIdentitySet to get its identity
 * lookups.
 */
package de.obvara.stage.pdfalive.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;

public class CollectionTools {

	public static <T> boolean containsAllByIdentity(Collection<T> collection, Collection<? extends T> objects) {
		// Copying into an identity set makes each containsAll lookup compare with ==, so an equal
		// but distinct object counts as missing.
		Collection<T> set = newIdentitySet();
		set.addAll(collection);
		return set.containsAll(objects);
	}

	public static <T> boolean containsByIdentity(Collection<T> collection, T object) {
		for (T element : collection) {
			// reference comparison
			if (element == object) {
				return true;
			}
		}
		return false;
	}

	public static <T> Set<T> newIdentitySet() {
		return Collections.newSetFromMap(new IdentityHashMap<T, Boolean>());
	}

	@SafeVarargs
	public static <T> Set<T> toSet(T... elements) {
		Set<T> set = new HashSet<T>();
		Collections.addAll(set, elements);
		return set;
	}

	private CollectionTools() {
	}

}
