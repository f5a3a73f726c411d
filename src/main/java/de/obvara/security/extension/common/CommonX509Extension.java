/*
 * Shared base that stores the critical flag for extension classes; the flag is false until
 * setCritical is called and may change afterwards.
 */
package de.obvara.security.extension.common;

import de.obvara.security.extension.IX509Extension;

/**
 * Base of the extensions: holds the critical flag.
 */
public abstract class CommonX509Extension implements IX509Extension {

	private boolean critical;

	protected CommonX509Extension() {
		super();
	}

	@Override
	public boolean isCritical() {
		return critical;
	}

	public void setCritical(boolean critical) {
		this.critical = critical;
	}
}
