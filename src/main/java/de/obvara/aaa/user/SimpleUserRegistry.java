package de.obvara.aaa.user;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one {@link SimpleUser} per id, created on first lookup, so the attributes of a user
 * live as long as the registry.
 */
public class SimpleUserRegistry {

	private final Map<String, IUser> users = new HashMap<>();

	public synchronized IUser lookupUser(String id) {
		return users.computeIfAbsent(id, SimpleUser::new);
	}

}
