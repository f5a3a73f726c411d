/*
 * Drives a CommonSecurityFunctorPool through its lifecycle using a minimal subclass. Functors are
 * lent only while the pool is started and not suspended. A functor is retired once it reaches its
 * maximum usage count or its maximum uptime. Remaining members are disposed when the pool stops.
 */
package de.obvara.security.device.pool.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.smartcard.model.ICardApplication;

import javax.management.NotificationBroadcasterSupport;

import org.junit.jupiter.api.Test;

/**
 * Pool members are handed out only by a started, not suspended pool, wear out after their
 * maximum number of uses, and are disposed when they leave the pool.
 */
class CommonSecurityFunctorPoolTest {

	/**
	 * Minimal pool: every card application becomes a plain Functor, and mbeanCreate returns null,
	 * so no MBean broadcaster is created.
	 */
	static class Pool extends CommonSecurityFunctorPool {
		@Override
		protected CommonSecurityFunctor createSecurityFunctor(ICardApplication application) {
			return new Functor(this);
		}

		@Override
		protected NotificationBroadcasterSupport mbeanCreate() {
			return null;
		}
	}

	static class Functor extends CommonSecurityFunctor {
		Functor(CommonSecurityFunctorPool pool) {
			super(pool);
		}

		@Override
		public String getLabel() {
			return "key"; //$NON-NLS-1$
		}
	}

	@Test
	void functorsAreLentAndWearOut() throws Exception {
		Pool pool = new Pool();
		Functor functor = new Functor(pool);
		// A limit of 2 uses means the second release retires the functor.
		functor.setMaxUsageCount(2);
		pool.securityFunctorAdd(functor);
		assertEquals(1, pool.getPoolSize());
		// Adding a functor does not start the pool, so acquire returns null before start().
		assertNull(pool.securityFunctorAcquire(0), "stopped pool lends nothing"); //$NON-NLS-1$

		pool.start();
		pool.suspend();
		assertNull(pool.securityFunctorAcquire(0));
		pool.resume();
		assertSame(functor, pool.securityFunctorAcquire(0));
		// While a functor is lent it is in use, so a second acquire gets null rather than the same
		// functor.
		assertNull(pool.securityFunctorAcquire(0), "a lent functor is not lent twice"); //$NON-NLS-1$
		pool.securityFunctorRelease(functor);
		assertSame(functor, pool.securityFunctorAcquire(0));
		pool.securityFunctorRelease(functor);

		// two uses reached: dropped and disposed
		assertFalse(functor.isValid());
		assertTrue(functor.isDisposed());
		assertEquals(0, pool.getPoolSize());
		assertEquals(0, pool.getPending());

		Functor aged = new Functor(pool);
		// A maximum uptime of 0 makes the functor expired at the next housekeeping pass, which
		// removes and disposes it.
		aged.setMaxUptime(0);
		pool.securityFunctorAdd(aged);
		pool.housekeeping();
		assertTrue(aged.isDisposed());
		assertEquals(0, pool.getPoolSize());

		Functor last = new Functor(pool);
		pool.securityFunctorAdd(last);
		// stop() also disposes members that were never lent.
		pool.stop();
		assertTrue(last.isDisposed());
		assertFalse(pool.isStarted());
	}
}
