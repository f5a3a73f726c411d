package de.obvara.security.device.signme.device;

import de.obvara.security.device.health.ConcurrentHealthMonitor;
import de.obvara.security.signme.common.PartnerAccess;

/**
 * A concurrent health monitor for a {@link SignMeDevice}.
 * 
 * 
 */
public class SignMeHealthMonitor extends ConcurrentHealthMonitor<SignMeDevice> {

	public SignMeHealthMonitor() {
		super();
	}

	@Override
	protected void monitor() {
		PartnerAccess partnerAccess = getTarget().getPartnerAccess();
		try {
			// try the connection if we are connected
			partnerAccess.getApiSession().getVersion();
			success();
		} catch (Exception e) {
			// Logout failures are ignored so a re-login is still attempted.
			try {
				getTarget().getPartnerAccess().logout();
			} catch (Exception e1) {
				// ignore logout error
			}
			// a more severe error, try re-start
			try {
				// try a proper re-login
				getTarget().getPartnerAccess().login();
				// Success needs a working probe after login, not the login alone.
				partnerAccess.getApiSession().getVersion();
				success();
			} catch (Exception e1) {
				// Reports the re-login or probe error; the first probe's exception is dropped.
				fail(e1);
			}
		}
	}

}
