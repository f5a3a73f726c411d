package de.obvara.tools.ntp;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

import java.util.Date;

/**
 * A date environment whose time is the system clock corrected by a configured offset in
 * milliseconds (for example the difference to a time server). Configured from an element, it reads
 * the attribute <code>offset</code>.
 */
public class ConfigurableDateEnvironment extends DateEnvironment implements IElementConfigurable {

	private long offset;

	public ConfigurableDateEnvironment() {
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		String value = element.attributeValue("offset", null);
		if (value != null) {
			try {
				setOffset(Long.parseLong(value.trim()));
			} catch (NumberFormatException e) {
				throw new ConfigurationException("offset '" + value + "' is no number of milliseconds", e);
			}
		}
	}

	public synchronized long getOffset() {
		return offset;
	}

	@Override
	public Date now() {
		return new Date(System.currentTimeMillis() + getOffset());
	}

	public synchronized void setOffset(long offset) {
		this.offset = offset;
	}
}
