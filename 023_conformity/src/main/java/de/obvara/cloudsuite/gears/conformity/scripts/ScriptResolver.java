package de.obvara.cloudsuite.gears.conformity.scripts;

import de.obvara.cloudsuite.gears.conformity.IScriptRegistry;
import de.obvara.tools.locator.ILocator;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ScriptResolver {

	@Autowired
	private List<IScriptRegistry> delegate;

	/**
	 * Delegate loading of the script to all registries and return the first found instance.
	 */
	public ILocator lookupScript(String name) {
		// Registries are tried in the order Spring injected them. The first non-null hit wins, and
		// null means none knows the name.
		for (IScriptRegistry registry : delegate) {
			ILocator script = registry.lookupScript(name);
			if (script != null) {
				return script;
			}
		}
		return null;
	}
}
