/*
 * Creates SmartcardSignerPool instances, each with a newly generated signer pool id, and declares
 * ISignerPool as the result type. Reporters go to the shared SmartcardPoolMonitor rather than to a
 * single pool.
 */
package de.obvara.security.device.pool.smartcard;

import de.obvara.security.device.pool.signature.ISignerPool;
import de.obvara.security.device.pool.signature.SignerPoolTools;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.IReporterSupport;

public class SmartcardSignerPoolFactory extends CommonInstantiatingFactory
		implements IReporterSupport {

	/**
	 * Affects the monitor that every started pool registers with, not only pools created by this
	 * factory.
	 */
	public void addReporter(IReporter reporter) {
		SmartcardPoolMonitor.get().addReporter(reporter);
	}

	@Override
	protected Object basicCreateInstance(IArgs args) {
		SmartcardSignerPool instance = new SmartcardSignerPool();
		instance.setId(SignerPoolTools.createSignerPoolId(null));
		return instance;
	}

	public Class getResultType() {
		return ISignerPool.class;
	}

	public void removeReporter(IReporter reporter) {
		SmartcardPoolMonitor.get().removeReporter(reporter);
	}
}
