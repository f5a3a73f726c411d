package de.obvara.security.processor.signature;

import de.obvara.tools.locator.ILocator;

/**
 * A navigation strategy where the target is the source itself.
 * <p>
 * All targets created are created in the same folder and with the exact same
 * name as their corresponding source.
 */
public class SameDocumentLocatorStrategy extends SignatureLocatorCreationStrategy {

	/**
	 * Create a new child on target
	 * 
	 * @param target
	 *            target to create child on
	 * @param source
	 *            source the target is based on
	 * @return The new target child
	 * 
	 */
	@Override
	protected ILocator createChild(ILocator target, ILocator source) {
		// The child keeps the source's exact name.
		String tempName = source.getName();
		return target.getChild(tempName);
	}

	@Override
	protected ILocator createTarget(ILocator source) {
		// The target is the source locator itself, so output goes to the source's own location.
		return source;
	}

}
