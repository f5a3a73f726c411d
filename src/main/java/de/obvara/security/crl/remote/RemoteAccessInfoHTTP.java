package de.obvara.security.crl.remote;

import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.tools.infoset.IElement;

/**
 * A CRL downloaded from an HTTP(S) URL; in crl.xml: &lt;url value="..."/&gt;.
 */
public class RemoteAccessInfoHTTP implements IRemoteAccessInfo {

	static public final String TYPE = "HTTP"; //$NON-NLS-1$

	private static final String ATTR_URL_VALUE = "value"; //$NON-NLS-1$

	private static final String ELEM_URL = "url"; //$NON-NLS-1$

	/**
	 * The info of a remote access element; null if it has no url.
	 */
	static public RemoteAccessInfoHTTP parse(IElement element) {
		String url = parseUrl(element);
		return url == null ? null : new RemoteAccessInfoHTTP(url);
	}

	static String parseUrl(IElement element) {
		IElement url = element.element(ELEM_URL);
		return url == null ? null : url.attributeValue(ATTR_URL_VALUE, null);
	}

	static void serializeUrl(IElement element, String url) {
		element.newElement(ELEM_URL).setAttributeValue(ATTR_URL_VALUE, url);
	}

	private String url;

	public RemoteAccessInfoHTTP() {
		super();
	}

	public RemoteAccessInfoHTTP(String url) {
		super();
		this.url = url;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	public String getUrl() {
		return url;
	}

	public void serialize(IElement element) {
		serializeUrl(element, getUrl());
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
