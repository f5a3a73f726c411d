package de.obvara.tools.action;

/**
 * Actions by id.
 */
public interface IActionRegistry {

	/**
	 * The action registered with <code>id</code>, or null.
	 */
	public IAction lookupAction(String id);

	/**
	 * Register <code>action</code> under its id, replacing an action with the same id.
	 */
	public void registerAction(IAction action);
}
