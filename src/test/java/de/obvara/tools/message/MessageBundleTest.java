package de.obvara.tools.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class MessageBundleTest {

	@Test
	void missingTextGivesKeyAndArguments() {
		IMessageBundle bundle = de.obvara.stage.signlive.toolbox.PACKAGE.Messages;
		assertEquals("Toolbox.noText", bundle.getString("Toolbox.noText"));
		assertEquals("Toolbox.noText [card, 3]", bundle.getString("Toolbox.noText", "card", 3));
		assertNull(MessageBundleTools.getMessageBundle(MessageBundleTest.class).getPattern("any"));
	}

	@Test
	void patternIsFormattedWithArguments() {
		assertEquals("PIN 1 of card A", MessageBundle.format("PIN {0} of card {1}", 1, "A"));
		assertEquals("no '{0}' arguments", MessageBundle.format("no '{0}' arguments"));
	}

}
