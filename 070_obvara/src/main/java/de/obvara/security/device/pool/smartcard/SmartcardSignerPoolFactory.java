/*
 * Creates smartcard signer pools for the generic factory mechanism, giving each new pool a freshly
 * generated id. Reporters added or removed here are passed to the shared SmartcardPoolMonitor, so
 * they apply to every pool that monitor tracks and not to a single instance.
 */
package de.obvara.security.device.pool.smartcard;

import de.obvara.security.device.pool.signature.ISignerPool;
import de.obvara.security.device.pool.signature.SignerPoolTools;
import de.obvara.tools.factory.common.CommonFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.IReporterSupport;

/**
 * Instances of this factory encapsulate the creation of a {@link ISignerPool}
 * backed by smartcards.
 * <p>
 * 
 * @see ISignerPool
 */
public class SmartcardSignerPoolFactory extends CommonFactory implements
		IReporterSupport {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public void addReporter(IReporter reporter) {
		SmartcardPoolMonitor.get().addReporter(reporter);
	}

	public Object createInstance(final IArgs args) {
		// Each call builds a separate pool; the args are not used.
		final SmartcardSignerPool pool = new SmartcardSignerPool();
		pool.setId(SignerPoolTools.createSignerPoolId(null));
		return pool;
	}

	public String getDescription() {
		return Msg.getString("SmartcardSignerPoolFactory.description");
	}

	public String getLabel() {
		return Msg.getString("SmartcardSignerPoolFactory.label");
	}

	public Class getResultType() {
		return ISignerPool.class;
	}

	public void removeReporter(IReporter reporter) {
		SmartcardPoolMonitor.get().removeReporter(reporter);
	}

}
