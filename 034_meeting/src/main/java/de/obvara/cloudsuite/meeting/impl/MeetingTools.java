/*
 * Turns the loosely typed message channel option of a connecting participant into a channel. The
 * option can be a channel used as it is, a factory asked for a new channel, the string "none" for
 * a channel that carries nothing, or a Map or IArgs instance spec built by reflection. Any other
 * value, including null, raises IllegalArgumentException.
 */
package de.obvara.cloudsuite.meeting.impl;

import de.obvara.cloudsuite.meeting.core.ConnectOptionsParticipant;
import de.obvara.cloudsuite.meeting.core.IMessageChannel;
import de.obvara.cloudsuite.meeting.core.IMessageChannelFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Map;

final public class MeetingTools {

	public static IMessageChannel getMessageChannel(
			ConnectOptionsParticipant options) {
		Object tmpObject = options.getMessageChannel();
		if (tmpObject instanceof IMessageChannel) {
			return (IMessageChannel) tmpObject;
		}
		if (tmpObject instanceof IMessageChannelFactory) {
			return ((IMessageChannelFactory) tmpObject).createMessageChannel();
		}
		if (tmpObject instanceof String) {
			String option = (String) tmpObject;
			if ("none".equals(option)) {
				return new NullMessageChannel();
			}
			throw new IllegalArgumentException("messageChannel '" + tmpObject
					+ "' not a valid option");
		}
		// A Map is converted to IArgs so that it falls into the spec branch below.
		if (tmpObject instanceof Map) {
			tmpObject = ArgTools.toArgs(tmpObject);
		}
		if (tmpObject instanceof IArgs) {
			InstanceSpec<IMessageChannel> tempSpec = InstanceSpec
					.createFromArgs(IMessageChannel.class, tmpObject);
			try {
				return tempSpec.createInstance();
			} catch (ObjectCreationException e) {
				throw new IllegalArgumentException(
						"not a valid messageChannel definition", e);
			}
		}
		throw new IllegalArgumentException(
				"not a valid messageChannel definition");
	}

	private MeetingTools() {
	}
}
