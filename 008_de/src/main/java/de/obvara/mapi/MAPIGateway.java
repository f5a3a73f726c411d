/*
 * Sends a SimpleMail through Simple MAPI. Attachments become temp files described by
 * FileDescriptors, and To, Cc and Bcc names become RecipientDescriptors in one shared array. A
 * Message carries both to Mapi.sendMail, while the working directory is saved around the native
 * call.
 */
package de.obvara.mapi;

import de.obvara.os.win.platformsdk.Kernel;
import de.obvara.tools.mail.InteractiveMailGateway;
import de.obvara.tools.mail.MailException;
import de.obvara.tools.mail.SimpleMail;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MAPIGateway extends InteractiveMailGateway {

	static private String PREFIX_SMTP = "SMTP:";

	protected int addRecipientDescriptors(RecipientDescriptor[] rds,
			List<String> names, int recipientClass, int offset) {
		int myOffset = offset;
		for (String name : names) {
			rds[myOffset] = new RecipientDescriptor();
			rds[myOffset].setRecipientClass(recipientClass);
			rds[myOffset].setName(name);
			if (name != null && !name.toUpperCase().startsWith(PREFIX_SMTP)) {
				rds[myOffset].setAddress(PREFIX_SMTP + name);
			} else {
				rds[myOffset].setAddress(name);
			}
			myOffset++;
		}
		return myOffset;
	}

	@Override
	public boolean isPreferred() {
		return true;
	}

	@Override
	public synchronized void send(SimpleMail mail, boolean showDialog)
			throws MailException {
		List<SimpleMail.Attachment> attachments = mail.getAttachments();
		FileDescriptor[] fds = new FileDescriptor[attachments.size()];
		int idx = 0;
		for (SimpleMail.Attachment attachment : attachments) {
			File file;
			try {
				file = attachment.asTempFile();
			} catch (IOException e) {
				throw new MailException("can't create file attachments", e);
			}
			fds[idx] = new FileDescriptor();
			fds[idx].setFileName(attachment.getLocator().getTypedName());
			fds[idx].setPathName(file.getAbsolutePath());
			idx++;
		}
		// Sized to the sum of the three lists and filled in To, Cc, Bcc order, each call starting
		// where the previous one stopped.
		RecipientDescriptor[] rds = new RecipientDescriptor[mail
				.getRecipients().size() + mail.getCcRecipients().size()
				+ mail.getBccRecipients().size()];
		int offset = 0;
		offset = addRecipientDescriptors(rds, mail.getRecipients(),
				Mapi.MAPI_TO, offset);
		offset = addRecipientDescriptors(rds, mail.getCcRecipients(),
				Mapi.MAPI_CC, offset);
		offset = addRecipientDescriptors(rds, mail.getBccRecipients(),
				Mapi.MAPI_BCC, offset);
		Message message = new Message();
		String text = mail.getText();
		message.setSubject(mail.getSubject());
		message.setNoteText(text);
		message.setFileDescriptors(fds);
		message.setRecipientDescriptors(rds);
		// With a dialog the flags become 1 | 8 = 9.
		int flags = Mapi.MAPI_LOGON_UI;
		if (showDialog) {
			flags = flags | Mapi.MAPI_DIALOG;
		}
		// the mail client may change the working directory, restore it
		byte[] save = new byte[1024];
		Kernel.getCurrentDirectory(save);
		try {
			int code = Mapi.sendMail(message, flags);
			// Codes 0 and 1 both count as done; any other code raises MapiException.
			if (code != 0 && code != 1) {
				throw new MapiException(code);
			}
		} finally {
			Kernel.setCurrentDirectory(save);
		}
	}
}
