/*
 * Holds the encoded bytes of a rendered page together with their format name, from which it
 * derives the MIME content type; write copies the bytes to the stream unchanged.
 */
package de.obvara.document.aspect.type.rendering;

import de.obvara.document.aspect.CommonAspect;
import de.obvara.document.aspect.IAspectType;
import de.obvara.document.aspect.IStreamingAspect;
import de.obvara.document.model.IDocument;
import de.obvara.tools.content.IMimeTypeSupport;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The image of a page, encoded in its format ("png", "jpeg"...).
 */
public class DocumentRenderingAspect extends CommonAspect implements IStreamingAspect, IMimeTypeSupport {

	private byte[] bytes;

	private String format;

	public DocumentRenderingAspect(IAspectType type, IDocument document) {
		super(type, document);
	}

	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public String getContentType() {
		// A null format falls back to the PNG default. For example, null gives image/png and
		// "jpeg" gives image/jpeg; any other name is used as given, so "jpg" gives image/jpg.
		return "image/" + (format == null ? RenderingParameters.DEFAULT_FORMAT : format);
	}

	public String getFormat() {
		return format;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	@Override
	public void write(OutputStream os) throws IOException {
		// When no bytes are set, nothing is written.
		if (bytes != null) {
			os.write(bytes);
		}
	}

}
