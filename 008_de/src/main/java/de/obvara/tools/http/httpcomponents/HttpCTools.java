package de.obvara.tools.http.httpcomponents;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;

/**
 * A collection of utilities for processing Apache httpcomponent results efficently
 * 
 */
public class HttpCTools {

	/**
	 * Header names are compared ignoring case throughout this class, as HTTP requires. The headers
	 * array must not be null.
	 */
	public static boolean containsHeader(final Header[] headers,
			final String name) {
		for (int i = 0; i < headers.length; i++) {
			if (headers[i].getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	public static String getContentDisposition(Header[] headers) {
		Header h = getFirstHeader(headers, "content-disposition");
		return h == null ? null : h.getValue();
	}

	/**
	 * This is the first element's name of the first content-disposition header. For example,
	 * "attachment; filename=a.txt" yields "attachment".
	 */
	public static String getContentDispositionName(Header[] headers,
			String defaultValue) {
		return getHeaderElementName(headers, "content-disposition",
				defaultValue);
	}

	/**
	 * The content-disposition filename value if present.
	 * 
	 * @param headers
	 * @param defaultValue
	 *            (return value if the header element could not be found)
	 */
	public static String getContentDispositionParamFilename(Header[] headers,
			String defaultValue) {
		return getHeaderElementParam(headers,
				"content-disposition",
				"filename", defaultValue);
	}

	/**
	 * A missing header gives -1, and so does a value that is not an int, such as "abc" or a length
	 * above Integer.MAX_VALUE. A value of " 12 " gives 12.
	 */
	public static int getContentLengthName(Header[] headers) {
		String strLength = getHeaderElementName(headers,
				"content-length", null);
		if (strLength != null) {
			try {
				strLength = strLength.trim(); // value may be padded with whitespace
				return Integer.parseInt(strLength);
			} catch (NumberFormatException e) {
				return -1;
			}
		} else {
			return -1;
		}
	}

	public static String getContentType(final Header[] headers) {
		Header h = getFirstHeader(headers, "Content-Type");
		return h == null ? null : h.getValue();
	}

	public static String getContentTypeName(final Header[] headers,
			String defaultValue) {
		return getHeaderElementName(headers, "Content-Type",
				defaultValue);
	}

	/**
	 * The content-type charset value of the first content-type header element
	 * if present.
	 * 
	 * @param headers
	 * @param defaultValue
	 *            (return value if the header element could not be found)
	 */
	public static String getContentTypeParamCharset(final Header[] headers,
			String defaultValue) {
		// For example, "text/plain; charset=UTF-8" yields "UTF-8".
		return getHeaderElementParam(headers, "Content-Type",
				"charset", defaultValue);
	}

	public static Header getFirstHeader(final Header[] headers,
			final String name) {
		for (int i = 0; i < headers.length; i++) {
			Header header = headers[i];
			if (header.getName().equalsIgnoreCase(name)) {
				return header;
			}
		}
		return null;
	}

	/**
	 * Get the name of the first element of the header.
	 */
	public static String getHeaderElementName(final Header header,
			String defaultValue) {
		if (header == null) {
			return defaultValue;
		}
		HeaderElement[] values = header.getElements();
		if (values.length > 0) {
			return values[0].getName();
		} else {
			return defaultValue;
		}
	}

	public static String getHeaderElementName(final Header[] headers,
			final String headername, String defaultValue) {
		Header header = getFirstHeader(headers, headername);
		return getHeaderElementName(header, defaultValue);
	}

	/**
	 * A raw value is parsed by wrapping it in a header with an empty name; the name is never
	 * looked at.
	 */
	public static String getHeaderElementName(String headerValue,
			String defaultValue) {
		if (headerValue == null) {
			return defaultValue;
		} else {
			return getHeaderElementName(new BasicHeader("", headerValue),
					defaultValue);
		}
	}

	/**
	 * Get the value of the named parameter in the first element of the header
	 */
	public static String getHeaderElementParam(final Header header,
			final String paramname, String defaultValue) {
		if (header == null) {
			return defaultValue;
		}
		HeaderElement[] values = header.getElements();
		if (values.length > 0) {
			// Only the first element's parameters are searched. In "a, b; x=1" the parameter x is
			// not found, and the default is returned.
			NameValuePair pair = values[0].getParameterByName(paramname);
			if (pair != null) {
				return pair.getValue();
			}
		}
		return defaultValue;
	}

	/**
	 * Get the value of the named parameter in the first element of the first
	 * "headername" header
	 */
	public static String getHeaderElementParam(final Header[] headers,
			final String headername, final String paramname,
			String defaultValue) {
		Header header = getFirstHeader(headers, headername);
		return getHeaderElementParam(header, paramname, defaultValue);
	}

	public static String getHeaderElementParam(String headerValue,
			String paramname, String defaultValue) {
		if (headerValue == null) {
			return defaultValue;
		} else {
			return getHeaderElementParam(new BasicHeader("", headerValue),
					paramname, defaultValue);
		}
	}

	/**
	 * Matches are returned in array order. When nothing matches, the result is an empty array, not
	 * null.
	 */
	public static Header[] getHeaders(final Header[] headers, final String name) {
		List<Header> allHeaders = new ArrayList<Header>();
		for (int i = 0; i < headers.length; i++) {
			Header header = headers[i];
			if (header.getName().equalsIgnoreCase(name)) {
				allHeaders.add(header);
			}
		}
		return allHeaders.toArray(new Header[allHeaders.size()]);
	}

	public static Header getLastHeader(final Header[] headers,
			final String name) {
		// start at the end of the array and work backwards
		for (int i = headers.length - 1; i >= 0; i--) {
			Header header = headers[i];
			if (header.getName().equalsIgnoreCase(name)) {
				return header;
			}
		}
		return null;
	}

}
