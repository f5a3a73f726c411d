package de.obvara.tools.action;

import java.util.HashMap;
import java.util.Map;

/**
 * An {@link IActionRegistry} kept in memory, safe for use from several threads.
 */
public class StandardActionRegistry implements IActionRegistry {

	private final Map<String, IAction> actions = new HashMap<>();

	public StandardActionRegistry() {
		super();
	}

	@Override
	public synchronized IAction lookupAction(String id) {
		return actions.get(id);
	}

	/**
	 * @throws IllegalArgumentException if the action has no id
	 */
	@Override
	public synchronized void registerAction(IAction action) {
		if (action.getId() == null) {
			throw new IllegalArgumentException("action without id");
		}
		actions.put(action.getId(), action);
	}
}
