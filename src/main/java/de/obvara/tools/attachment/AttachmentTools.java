package de.obvara.tools.attachment;

import de.obvara.tools.locator.ILocator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The registry of attachments (for example detached signatures) created
 * while processing, by name.
 */
public class AttachmentTools {

	private static final Map<String, ILocator> ATTACHMENTS = new LinkedHashMap<>();

	/**
	 * Register <code>locator</code> as the attachment <code>name</code>,
	 * replacing an earlier one of that name.
	 */
	public static void addAttachment(String name, ILocator locator) {
		synchronized (ATTACHMENTS) {
			ATTACHMENTS.put(name, locator);
		}
	}

	private AttachmentTools() {
	}

}
