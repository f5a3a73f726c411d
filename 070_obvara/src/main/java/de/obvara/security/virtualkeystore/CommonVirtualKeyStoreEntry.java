/*
 * Key store entry holding an alias, a trust flag, string properties and a resolver that supplies
 * its certificate. Entry and resolver are linked both ways: setting a resolver makes this entry
 * its parent, and file paths pass from resolver to entry and then to the owning key store, if
 * there is one. Alias, resolver, properties and trust flag come from XML through the annotated
 * setters.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.IX509Certificate;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "entry")
public abstract class CommonVirtualKeyStoreEntry implements IVirtualKeyStoreEntry {
	private String alias;

	private ICertificateResolver certificateResolver;

	private boolean trusted;

	private IVirtualKeyStore parent;

	private Map<String, String> properties = new HashMap<String, String>();

	public CommonVirtualKeyStoreEntry() {
		super();
	}

	/**
	 * Lets subclasses fix the trust flag when they are constructed.
	 */
	protected CommonVirtualKeyStoreEntry(boolean trusted) {
		super();
		this.trusted = trusted;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * Null when no resolver is set; otherwise the resolver loads its certificate or returns the
	 * cached one.
	 */
	public IX509Certificate getCertificate() throws IOException,
			GeneralSecurityException {
		if (certificateResolver == null) {
			return null;
		}
		return certificateResolver.getCertificate();
	}

	public ICertificateResolver getCertificateResolver() {
		return certificateResolver;
	}

	public IVirtualKeyStore getParent() {
		return parent;
	}

	public String getPath() {
		if (certificateResolver != null) {
			return certificateResolver.getPath();
		}
		return null;
	}

	/**
	 * Returns a copy, so changes to the result leave the entry untouched.
	 */
	public Map<String, String> getProperties() {
		return new HashMap<String, String>(properties);
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public boolean isTrusted() {
		return trusted;
	}

	/**
	 * Without an owning key store the path is used as given, so a relative path resolves against
	 * the working directory.
	 */
	public File resolveFile(String path) {
		if (getParent() == null) {
			return new File(path);
		}
		return getParent().resolveFile(path);
	}

	@XmlElement(name = "alias")
	public void setAlias(String alias) {
		this.alias = alias;
	}

	@XmlElement(name = "certificateResolver")
	@XmlJavaTypeAdapter(VirtualKeyStoreElementAdapter.class)
	public void setCertificateResolver(ICertificateResolver certificateResolver) {
		// The resolver must be non-null, because it is told that this entry is its parent and its
		// path resolution then goes through resolveFile.
		this.certificateResolver = certificateResolver;
		certificateResolver.setParent(this);
	}

	@XmlTransient
	public void setParent(IVirtualKeyStore parent) {
		this.parent = parent;
	}

	@XmlElement(name = "properties")
	@XmlJavaTypeAdapter(MapElementAdapter.class)
	public void setProperties(Map<String, String> properties) {
		// Keeps the given map itself, not a copy.
		this.properties = properties;
	}

	public void setProperty(String key, String value) {
		// A null value removes the key, so this method never stores null.
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}

	@XmlElement(name = "trusted")
	public void setTrusted(boolean trusted) {
		this.trusted = trusted;
	}

}
