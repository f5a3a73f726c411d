package de.obvara.tools.mail;

import de.obvara.tools.locator.ILocator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain mail: subject, text, recipients (to, cc, bcc as addresses) and file attachments. The
 * lists returned are the mail's own and may be changed.
 */
public class SimpleMail {

	/**
	 * A file attached to the mail, read from a locator.
	 */
	static public class Attachment {

		private final ILocator locator;

		public Attachment(ILocator locator) {
			super();
			this.locator = locator;
		}

		/**
		 * Copies the content into a new temporary file that bears the attachment's name (in a
		 * directory of its own) and is deleted on exit.
		 */
		public File asTempFile() throws IOException {
			File dir = Files.createTempDirectory("mail").toFile();
			dir.deleteOnExit();
			String name = getLocator().getTypedName();
			if (name == null || name.isEmpty()) {
				name = "attachment";
			}
			File file = new File(dir, new File(name).getName());
			file.deleteOnExit();
			try (InputStream in = getLocator().getInputStream()) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return file;
		}

		public ILocator getLocator() {
			return locator;
		}
	}

	private final List<Attachment> attachments = new ArrayList<>();

	private final List<String> bccRecipients = new ArrayList<>();

	private final List<String> ccRecipients = new ArrayList<>();

	private final List<String> recipients = new ArrayList<>();

	private String subject;

	private String text;

	public SimpleMail() {
		super();
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public List<String> getBccRecipients() {
		return bccRecipients;
	}

	public List<String> getCcRecipients() {
		return ccRecipients;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public String getSubject() {
		return subject;
	}

	public String getText() {
		return text;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setText(String text) {
		this.text = text;
	}
}
