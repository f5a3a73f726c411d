/*
 * Lets any locator serve as a binary multipart part. The locator is read only inside writeTo,
 * afresh on each call, and its name becomes the part's file name.
 */
package de.obvara.tools.http.httpcomponents;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.AbstractContentBody;

/**
 * A multipart body part that streams the content of a locator, named as the locator.
 */
public class LocatorBody extends AbstractContentBody {

	private final ILocator locator;

	public LocatorBody(ILocator locator) {
		super(ContentType.APPLICATION_OCTET_STREAM);
		this.locator = locator;
	}

	@Override
	public long getContentLength() {
		try {
			return locator.getLength();
		} catch (IOException e) {
			// -1 reports an unknown length, so a locator that cannot tell its size does not make
			// this getter throw.
			return -1;
		}
	}

	@Override
	public String getFilename() {
		return locator.getName();
	}

	@Override
	public String getTransferEncoding() {
		return "binary";
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		// try-with-resources closes the locator's stream even if the copy fails; the output stream
		// is left open for the caller.
		try (InputStream in = locator.getInputStream()) {
			in.transferTo(out);
		}
	}

}
