/*
 * Builds a destination locator from an optional target and a source, with subclasses supplying the
 * default target and the child inside a directory, and optionally forcing a unique name.
 */
package de.obvara.security.processor.signature;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

public abstract class SignatureLocatorCreationStrategy {

	abstract protected ILocator createChild(ILocator target, ILocator source);

	/**
	 * A null target is replaced first, so a directory returned by createTarget still gets a child
	 * created in it.
	 */
	public ILocator createLocator(ILocator target, ILocator source) {
		if (target == null) {
			target = createTarget(source);
		}
		if (target.isDirectory()) {
			target = createChild(target, source);
		}
		if (isCreateUnique()) {
			target = LocatorTools.makeUnique(target);
		}
		return target;
	}

	abstract protected ILocator createTarget(ILocator source);

	protected boolean isCreateUnique() {
		return false;
	}

}
