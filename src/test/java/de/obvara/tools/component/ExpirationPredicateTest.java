package de.obvara.tools.component;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

class ExpirationPredicateTest {

	@Test
	void usageAndCombination() {
		// ExpireUsage(2) reports not expired on the first two checks and expired on the third.
		ExpirationPredicate usage = new ExpireUsage(2);
		assertFalse(usage.isExpired());
		assertFalse(usage.isExpired());
		assertTrue(usage.isExpired());
		ExpirationPredicate never = new ExpireTimeout(60000);
		// A null operand makes createAnd return the other predicate itself.
		assertSame(never, ExpirationPredicate.createAnd(null, never));
		// A negative timeout is expired at once. And needs both operands expired, while Or needs
		// only one.
		assertFalse(ExpirationPredicate.createAnd(new ExpireTimeout(-1), never).isExpired());
		assertTrue(ExpirationPredicate.createOr(new ExpireTimeout(-1), never).isExpired());
	}

	@Test
	void createFromArgs() {
		ExpirationPredicate fallback = new ExpireTimeout(60000);
		assertSame(fallback, ExpirationPredicate.create(Args.create(), fallback));
		IArgs args = Args.create();
		// Usage 0 is expired at the first check. Args without expiry keys make create return the
		// fallback as is.
		args.put("usage", 0);
		assertTrue(ExpirationPredicate.create(args, fallback).isExpired());
	}

}
