package de.obvara.tools.http.httpcomponents;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ByteArrayBody;

/**
 * A multipart body part holding bytes, sent as application/octet-stream without a file name.
 */
public class ByteBody extends ByteArrayBody {

	public ByteBody(byte[] data) {
		super(data, ContentType.APPLICATION_OCTET_STREAM, null);
	}

}
