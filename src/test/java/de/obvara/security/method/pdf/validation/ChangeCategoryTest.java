/*
 * Checks how ChangeCategory derives its level from its three constructor arguments.
 */
package de.obvara.security.method.pdf.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.security.method.pdf.validation.PDFSignatureContainerEntryValidator.ChangeCategory;

import org.junit.jupiter.api.Test;

class ChangeCategoryTest {

	@Test
	void crucialChangesAreForbiddenUnlessUndetermined() {
		assertEquals(3, new ChangeCategory(3, true, false).getLevel());
		// With the third argument true, levels 3 and 0 both become 99, while -1 stays -1; with the
		// second true and the third false, 3 stays 3.
		assertEquals(99, new ChangeCategory(3, false, true).getLevel());
		assertEquals(99, new ChangeCategory(0, false, true).getLevel());
		assertEquals(-1, new ChangeCategory(-1, false, true).getLevel());
	}
}
