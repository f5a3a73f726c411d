/*
 * Abstract base for Starcos systems, holding EF_PWDD as the full path :3F00:0015 rather than the
 * bare id 0015.
 */
package de.obvara.security.smartcard.os.starcos;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

public abstract class StarcosCardOperatingSystem extends
		CommonCardOperatingSystem {

	static final public CardFilePath EF_PWDD = new CardFilePath(":3F00:0015");

}
