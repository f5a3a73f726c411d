/*
 * An ID entry that hands out its private key through a resolver, set by XML unmarshalling or by
 * code.
 */
package de.obvara.security.virtualkeystore;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * An entry in a IVirtualKeyStore that contains an IX509IDCertificate.
 * 
 */
public class VirtualKeyStoreIDEntry extends CommonVirtualKeyStoreEntry
		implements IVirtualKeyStoreIDEntry {

	private IPrivateKeyResolver privateKeyResolver;

	public VirtualKeyStoreIDEntry() {
		super();
	}

	public VirtualKeyStoreIDEntry(boolean trusted) {
		super(trusted);
	}

	public PrivateKey getPrivateKey(String password) throws IOException,
			GeneralSecurityException {
		// With no resolver the entry yields a null key, not an exception.
		if (privateKeyResolver == null) {
			return null;
		}
		return privateKeyResolver.getPrivateKey(password);
	}

	public IPrivateKeyResolver getPrivateKeyResolver() {
		return privateKeyResolver;
	}

	/**
	 * JAXB calls this setter, with the element adapter picking the resolver class from "type"; the
	 * argument must not be null, because setParent is called on it.
	 */
	@XmlElement(name = "privateKeyResolver")
	@XmlJavaTypeAdapter(VirtualKeyStoreElementAdapter.class)
	public void setPrivateKeyResolver(IPrivateKeyResolver privateKeyResolver) {
		this.privateKeyResolver = privateKeyResolver;
		privateKeyResolver.setParent(this);
	}

}
