/*
 * Checks how ConversationServiceTools ties conversations to the root conversation set in a zone. A
 * conversation created inside that zone, or inside a zone forked from it, finds the root, while
 * one created outside finds none. It also checks where the out-of-band flag is stored.
 */
package de.obvara.tools.conversation.service.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.zones.IZone;
import de.obvara.tools.zones.Zone;
import de.obvara.tools.zones.ZoneSpec;

import org.junit.jupiter.api.Test;

class ConversationServiceToolsTest {

	@Test
	void conversationsFindTheRootOfTheirZoneOrOfAZoneAbove() {
		IConversation<String> root = new Conversation<>("monitor");
		IZone flow = Zone.getRoot().fork(ZoneSpec.with("flow"));
		IZone step = flow.fork(ZoneSpec.with("step"));
		Conversation<String> outside = new Conversation<>("outside");
		// The root is set while flow is entered, so it belongs to flow; inStep is created in the
		// child zone step and still finds it.
		flow.enter();
		ConversationServiceTools.setRootConversation(root);
		Conversation<String> inFlow = new Conversation<>("in flow");
		flow.leave();
		step.enter();
		Conversation<String> inStep = new Conversation<>("in step");
		step.leave();
		assertSame(root, ConversationServiceTools.getRootConversation(inFlow));
		assertSame(root, ConversationServiceTools.getRootConversation(inStep));
		assertNull(ConversationServiceTools.getRootConversation(outside));

		// the out-of-band flag is kept on the root, or on the conversation itself without one
		ConversationServiceTools.setOobActive(inStep, true);
		assertTrue(ConversationServiceTools.isOobActive(root));
		// outside has no root, so its flag is kept on outside itself, while a fresh conversation
		// with neither reads false.
		ConversationServiceTools.setOobActive(outside, true);
		assertTrue(ConversationServiceTools.isOobActive(outside));
		assertFalse(ConversationServiceTools.isOobActive(new Conversation<>("other")));
	}

}
