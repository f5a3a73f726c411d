/*
 * Checks a CscDevice by getting its CSC client and calling healthCheck, and reports success or
 * failure to the concurrent monitor base.
 */
package de.obvara.security.device.csc.device;

import de.obvara.security.device.csc.client.CscClient;
import de.obvara.security.device.health.ConcurrentHealthMonitor;
import de.obvara.tools.functor.IArgs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CscHealthMonitor extends ConcurrentHealthMonitor<CscDevice> {

	private final static Logger log = LoggerFactory.getLogger(CscHealthMonitor.class);

	/**
	 * Any exception counts as a failure, including one thrown while building the client, and it is
	 * logged only at trace.
	 */
	protected void monitor() {
		try {
			CscClient client = getTarget().getCscClient();
			client.healthCheck();
			success();
			log.trace("CSC health check successful");
		} catch (Exception ex) {
			log.trace("CSC health check failed", ex);
			fail(ex);
		}
	}

	@Override
	public void setArgs(IArgs args) {
		super.setArgs(args);
	}

}
