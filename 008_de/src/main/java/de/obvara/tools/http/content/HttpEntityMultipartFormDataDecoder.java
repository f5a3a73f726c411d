/*
 * Parses a "multipart/form-data" body with commons-fileupload into a map from field name to value.
 * Each form-field part is decoded again by the decoder chosen for that part's content type, while
 * file parts become FileItemLocator objects. Parts are held through a DiskFileItemFactory that is
 * created once and shared. It writes to the VM temp directory and uses the tracker inherited from
 * HttpEntityDecoder, which deletes each temp file once the object tracking it is
 * garbage-collected.
 */
package de.obvara.tools.http.content;

import de.obvara.tools.file.TempTools;
import de.obvara.tools.http.common.FileItemLocator;
import de.obvara.tools.http.common.HttpTools;
import de.obvara.tools.http.httpcomponents.HttpCTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHeader;

public class HttpEntityMultipartFormDataDecoder extends HttpEntityDecoder {

	private static final Logger Log = de.obvara.tools.http.rpc.PACKAGE.Log;

	private static DiskFileItemFactory factory;

	/**
	 * Read once, at class initialization, from the shared registry. A decoder registered for
	 * "application/octet-stream" after that point is not seen here.
	 */
	private static final IHttpEntityDecoder DEFAULT = lookupDecoder("application/octet-stream");

	public HttpEntityMultipartFormDataDecoder() {
		super();
	}

	/**
	 * @see HttpEntityDecoder#basicDecode(Header[], HttpEntity)
	 */
	@Override
	protected Object basicDecode(Header[] headers, final HttpEntity entity) throws IOException {
		final String contentType = HttpCTools.getContentType(headers);
		final String characterEncoding = HttpCTools.getContentTypeParamCharset(
				headers, "ISO_8859_1");

		final int contentLength = HttpCTools.getContentLengthName(headers);
		// A new ServletFileUpload is built for each call; only the item factory is shared.
		ServletFileUpload upload = new ServletFileUpload(getFileItemFactory());
		try {
			// This anonymous RequestContext adapts the HTTP headers and the entity to the
			// interface commons-fileupload parses. The entity's stream is handed over as is and
			// read once during parsing.
			List<?> items = upload.parseRequest(new RequestContext() {

				public String getCharacterEncoding() {
					return characterEncoding;
				}

				@Deprecated
				public int getContentLength() {
					return contentLength;
				}

				public String getContentType() {
					return contentType;
				}

				public InputStream getInputStream() throws IOException {
					return entity.getContent();
				}
			});
			Map map = new HashMap();
			for (Iterator<?> it = items.iterator(); it.hasNext();) {
				FileItem item = (FileItem) it.next();
				String name = item.getFieldName();
				Object value = map.get(name);
				Object newValue = unmarshall(item, "ISO_8859_1");
				// The first value for a name is stored bare; a second one turns the entry into a
				// list, and later ones are appended. The parts a=1, a=2, a=3, b=x give {a=[1, 2,
				// 3], b=x}.
				if (value instanceof List<?>) {
					((List<Object>) value).add(newValue);
				} else if (value != null) {
					List<Object> list = new ArrayList<Object>();
					list.add(value);
					list.add(newValue);
					map.put(name, list);
				} else {
					map.put(name, newValue);
				}
			}
			return map;

		} catch (FileUploadException e) {
			throw new IOException("upload error", e);
		}
	}

	/**
	 * @see IHttpEntityDecoder#getContentType()
	 */
	@Override
	public String getContentType() {
		return "multipart/form-data";
	}

	/**
	 * The factory is created on the first call and then kept in a static field, so every instance
	 * uses the same temp directory and tracker.
	 */
	protected synchronized FileItemFactory getFileItemFactory() {
		if (factory == null) {
			File tempDir = TempTools.getTempDirVM();
			factory = new DiskFileItemFactory(DiskFileItemFactory.DEFAULT_SIZE_THRESHOLD,
					tempDir);
			factory.setFileCleaningTracker(tracker);
		}
		return factory;
	}

	protected Object unmarshall(FileItem item, String charset) throws IOException {
		// Form fields carry inline values and are decoded by content type; file uploads are
		// returned as locators over the stored item.
		if (item.isFormField()) {
			String contentType = HttpCTools.getHeaderElementName(item
					.getContentType(), "text/plain");
			String formFieldEncoding = HttpCTools.getHeaderElementParam(
					item.getContentType(), "charset", "ISO_8859_1");
			// Selects a decoder for the part's content type, which defaults to "text/plain", and
			// passes DEFAULT as the fallback. A null result means nothing handles that type and
			// the whole parse fails.
			IHttpEntityDecoder decoder = HttpTools
					.selectDecoder(contentType, DEFAULT);
			if (decoder == null) {
				throw new IOException("unsupported content type '" + contentType
						+ "'");
			}
			InputStream is = item.getInputStream();
			int contentLength = (int) item.getSize();
			InputStreamEntity entity = new InputStreamEntity(is, contentLength);
			BasicHeader header;
			// The part gets its own Content-Type header so the nested decoder sees the part's type
			// instead of the outer multipart one.
			if (item.getContentType() == null) {
				header = new BasicHeader("Content-Type","text/plain");
			} else {
				header = new BasicHeader("Content-Type",item.getContentType());
			}
			return decoder.decode(new Header[] {header}, entity);
		} else {
			// The FileItem's data stays in memory or in the factory's temp file; the locator reads
			// from it.
			return new FileItemLocator(item);
		}
	}
}
