package de.obvara.security.crl.remote;

import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.tools.infoset.IElement;

/**
 * A CRL read from an LDAP directory entry (ldap://host/dn?attribute); in crl.xml:
 * &lt;url value="..."/&gt;.
 */
public class RemoteAccessInfoLDAP implements IRemoteAccessInfo {

	static public final String TYPE = "LDAP"; //$NON-NLS-1$

	/**
	 * The info of a remote access element; null if it has no url.
	 */
	static public RemoteAccessInfoLDAP parse(IElement element) {
		String url = RemoteAccessInfoHTTP.parseUrl(element);
		return url == null ? null : new RemoteAccessInfoLDAP(url);
	}

	private String url;

	public RemoteAccessInfoLDAP() {
		super();
	}

	public RemoteAccessInfoLDAP(String url) {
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
		RemoteAccessInfoHTTP.serializeUrl(element, getUrl());
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
