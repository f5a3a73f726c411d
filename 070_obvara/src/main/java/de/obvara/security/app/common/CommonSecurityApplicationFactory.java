/*
 * Base for factories of security applications: the id is the concrete subclass's class name, and
 * the result type is reported as ISecurityApplication.
 */
package de.obvara.security.app.common;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.tools.factory.IFactory;

/**
 * Common base class for factory implementations for the
 * ISecurityApplicationFactory.
 */
public abstract class CommonSecurityApplicationFactory<T extends ISecurityApplication> implements IFactory<T> {

	@Override
	public String getId() {
		return getClass().getName();
	}

	public Class<T> getResultType() {
		// The double cast through the raw Class type is what lets ISecurityApplication.class pass
		// as Class<T>.
		return (Class<T>) (Class) ISecurityApplication.class;
	}

}
