/*
 * Describes an LDAP location for a CRL download as a single url. It reads and writes that url as a
 * child element named url whose value attribute holds the address, in both dom4j and infoset form.
 * RemoteAccessorLDAP casts its access info to this type and passes getUrl to its download.
 */
package de.obvara.security.crl.remote;

import de.obvara.security.crl.IRemoteAccessInfo;

import de.obvara.tools.infoset.IElement;

import org.dom4j.Element;

public class RemoteAccessInfoLDAP implements IRemoteAccessInfo {

    /**
     * Returned by getType for every instance, which tells this info apart from the HTTP kind.
     */
    static public final String TYPE = "LDAP"; //$NON-NLS-1$

    private static final String ELEM_URL = "url"; //$NON-NLS-1$

    private static final String ATTR_URL_VALUE = "value"; //$NON-NLS-1$

    private String url;

    public RemoteAccessInfoLDAP() {
        // need default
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

    public void setUrl(String url) {
        this.url = url;
    }

    static public RemoteAccessInfoLDAP parse(Element element) {
        RemoteAccessInfoLDAP info = new RemoteAccessInfoLDAP();
        // This form expects a url child with a value attribute, whereas the infoset parse below
        // returns null when either is absent.
        Element url = (Element) element.selectSingleNode(ELEM_URL);
        info.setUrl(url.selectSingleNode("@" + ATTR_URL_VALUE) //$NON-NLS-1$
                .getStringValue());
        return info;
    }

    public void serialize(Element element) {
        // Each call appends a new url child, so serializing twice into one element leaves two url
        // children.
        Element url = element.addElement(ELEM_URL);
        url.addAttribute(ATTR_URL_VALUE, getUrl());
    }

    /**
     * The info of a remote access element (infoset form); null if it has no url.
     */
    static public RemoteAccessInfoLDAP parse(IElement element) {
        IElement url = element.element(ELEM_URL);
        // For example, <url value="x"/> yields an info whose url is x; a missing child or
        // attribute gives null.
        String value = url == null ? null : url.attributeValue(ATTR_URL_VALUE, null);
        return value == null ? null : new RemoteAccessInfoLDAP(value);
    }

    public void serialize(IElement element) {
        element.newElement(ELEM_URL).setAttributeValue(ATTR_URL_VALUE, getUrl());
    }
}
