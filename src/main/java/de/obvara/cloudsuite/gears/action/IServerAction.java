package de.obvara.cloudsuite.gears.action;

import de.obvara.cloudsuite.flow.common.CommonFlow;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.functor.IArgs;

/**
 * An action a client triggers on a running flow (the "execute" operation of the interactive
 * services); its work is a conversation.
 */
public interface IServerAction {

	public IConversation<?> invoke(CommonFlow flow, IArgs args) throws Exception;

}
