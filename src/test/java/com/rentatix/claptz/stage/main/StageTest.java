/*
 * Checks Stage's command-line parsing. parseArgs reads name=value pairs from a start index, splits
 * each one at its first '=', and resolves dotted names as paths into nested args. Malformed
 * arguments and unknown modes are rejected.
 */
package com.rentatix.claptz.stage.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

class StageTest {

	@Test
	void commandLineArgsWithNestedNames() {
		// Index 2 skips the mode and the id, and a=b as a value shows that only the first '='
		// splits.
		IArgs args = Stage.parseArgs(new String[] { "wizard", "id", "cardTerminal=Reader 1", "signer.password=a=b" }, 2);
		assertEquals("Reader 1", args.get("cardTerminal"));
		assertEquals("a=b", ArgTools.getPath(args, "signer.password"));
		// An argument without '=' and an unknown mode both raise IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> Stage.parseArgs(new String[] { "novalue" }, 0));
		assertThrows(IllegalArgumentException.class, () -> Stage.run(new String[] { "unknown" }));
	}
}
