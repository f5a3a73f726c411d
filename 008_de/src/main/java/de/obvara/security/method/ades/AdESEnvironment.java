/*
 * Keeps a globally reachable instance, replaced by each newly constructed one, and once the
 * container runs install, registers the two signature policy qualifier factories with the shared
 * outlet.
 */
package de.obvara.security.method.ades;

import de.obvara.security.signature.policy.common.SPURIQualifierFactory;
import de.obvara.security.signature.policy.common.SPUserNoticeQualifierFactory;
import de.obvara.tools.factory.IOutlet;
import de.obvara.tools.factory.Outlet;

import javax.annotation.PostConstruct;

public class AdESEnvironment {
	static private AdESEnvironment Active = new AdESEnvironment();

	public AdESEnvironment() {
		Active = this;
	}

	@PostConstruct
	public void install() {
		IOutlet outlet = Outlet.get();
		outlet.registerFactory(new SPURIQualifierFactory());
		outlet.registerFactory(new SPUserNoticeQualifierFactory());
	}

	static public AdESEnvironment get() {
		return Active;
	}

}
