/*
 * Checks VSDefault, VSModification and VSDigest. increaseState raises a state and never lowers it,
 * and a sub state counts only with severity error, while merge takes it regardless. Aspects sit
 * beside the state, one per class. VSDigest takes attributes and change level from its
 * modification state, with its own attributes in front. The first test bears out the ranking
 * undefined, valid, unknown, invalid, from best to worst.
 */
package de.obvara.security.standard.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.attribute.Attribute;

import org.junit.jupiter.api.Test;

/**
 * Aggregation rules of the validation states: a state only gets worse, sub states count only with
 * severity error, aspects are ratings beside the state.
 */
class CommonValidationStateTest {

	@Test
	void stateOnlyGetsWorseAndSubStatesCountWithSeverityError() {
		VSDefault state = new VSDefault(IValidationState.STATE_UNDEFINED);
		// Undefined ranks below valid, so the state becomes valid.
		state.increaseState(IValidationState.STATE_VALID);
		assertTrue(state.isValid());
		state.increaseState(IValidationState.STATE_INVALID);
		// Unknown ranks below invalid, so the state stays invalid.
		state.increaseState(IValidationState.STATE_UNKNOWN);
		assertTrue(state.isInvalid());

		VSDefault parent = new VSDefault(IValidationState.STATE_VALID);
		VSDefault warning = new VSDefault(IValidationState.STATE_INVALID);
		warning.setSeverity(IValidationState.SEVERITY_WARNING);
		parent.increaseState(warning);
		assertTrue(parent.isValid(), "a sub state of severity warning is ignored");
		// A sub state with the default severity counts, and unknown outranks valid.
		parent.increaseState(new VSDefault(IValidationState.STATE_UNKNOWN));
		assertTrue(parent.isUnknown());
		parent.merge(warning);
		assertTrue(parent.isInvalid(), "merge ignores the severity");

		VSDefault invalidated = new VSDefault(IValidationState.STATE_VALID);
		// invalidate sets the state to invalid and records the text as one message.
		invalidated.invalidate("broken");
		assertTrue(invalidated.isInvalid());
		assertEquals(1, invalidated.getMessageCount());
	}

	@Test
	void aspectsAndAttributes() {
		VSDefault state = new VSDefault(IValidationState.STATE_VALID);
		VSDefault rating = new VSDefault(IValidationState.STATE_INVALID);
		// Aspects are keyed by the class given to ValidationAspect.with; an invalid rating leaves
		// the state valid.
		state.addAspect(ValidationAspect.with(VSDefault.class, rating));
		assertTrue(state.isValid(), "an aspect is not merged into the state");
		assertSame(rating, state.getAspect(VSDefault.class));
		VSDefault other = new VSDefault(IValidationState.STATE_UNKNOWN);
		state.addAspect(ValidationAspect.with(VSDefault.class, other));
		assertEquals(1, state.getAspects().size(), "an aspect of the same type is replaced");

		Attribute key = new Attribute("permission");
		VSModification modification = new VSModification(IValidationState.STATE_VALID);
		modification.setAttribute(key, "fill");
		// 3, then 1: the level keeps the higher value, 3.
		modification.increaseChangeLevel(3);
		modification.increaseChangeLevel(1);
		VSDigest digest = new VSDigest();
		// Without a modification state the change level is -1.
		assertEquals(-1, digest.getChangeLevel());
		digest.setModificationState(modification);
		assertEquals(3, digest.getChangeLevel(), "the change level only rises");
		assertEquals("fill", digest.getAttribute(key), "attributes come from the modification check");
		digest.setAttribute(key, "own");
		assertEquals("own", digest.getAttribute(key));

		VSDigest copy = new VSDigest(digest);
		assertEquals("own", copy.getAttribute(key));
		assertEquals(3, copy.getChangeLevel());
		// Setting null drops the copy's own value, so the lookup falls back to the modification's
		// "fill".
		copy.setAttribute(key, null);
		assertEquals("fill", copy.getAttribute(key));
		assertEquals("own", digest.getAttribute(key), "the copy has its own attributes");
	}

	@Test
	void digestAlgorithmSpec() {
		VSDigest digest = new VSDigest();
		// The spec is null until an algorithm name is set.
		assertNull(digest.getAlgorithmSpec());
		digest.setAlgorithmName("SHA-256");
		assertEquals("SHA-256", digest.getAlgorithmSpec().getAlgorithm().getName());
		// Setting a name alone does not make the digest state valid.
		assertFalse(digest.isValid());
	}

}
