/*
 * Base for resolvers. Holds a path, written to XML as the path element, and the owning key store
 * entry, which is not written and is used to turn the path into a file.
 */
package de.obvara.security.virtualkeystore;

import java.io.File;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public abstract class CommonResolver implements IResolver {

	@XmlTransient
	private IVirtualKeyStoreEntry parent;

	@XmlElement(name = "path")
	private String path;

	protected CommonResolver() {
		super();
	}

	protected CommonResolver(String path) {
		super();
		this.path = path;
	}

	public IVirtualKeyStoreEntry getParent() {
		return parent;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Gives null without a path. With no parent, a relative path resolves against the working
	 * directory. Otherwise the entry resolves it.
	 */
	protected File getResolvedFile() {
		if (getPath() == null) {
			return null;
		}
		if (getParent() == null) {
			return new File(getPath());
		} else {
			return getParent().resolveFile(path);
		}
	}

	public void setParent(IVirtualKeyStoreEntry parent) {
		this.parent = parent;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
