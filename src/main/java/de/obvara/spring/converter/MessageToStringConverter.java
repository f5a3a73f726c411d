package de.obvara.spring.converter;

import de.obvara.tools.message.IMessage;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts an {@link IMessage} to its text (in the current language).
 */
public class MessageToStringConverter implements Converter<IMessage, String> {

	@Override
	public String convert(IMessage source) {
		return source.getString();
	}
}
