/*
 * Fetches a CRL from an LDAP directory. The url from RemoteAccessInfoLDAP is URL-decoded, stripped
 * of its query part and split into a server address and a base DN. A JNDI context is then opened
 * on the server, and the entry named by the DN is asked for every CRL and ARL attribute name
 * listed in X509Directory. The first binary value found is returned, with CRL names searched
 * before ARL names, otherwise null. URI and naming errors are rethrown as IOException with the
 * original as cause, and an opened context is closed on every path.
 */
package de.obvara.security.crl.remote;

import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.security.crl.IRemoteAccessor;
import de.obvara.security.ldap.LDAPAddress;
import de.obvara.security.ldap.X509Directory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class RemoteAccessorLDAP implements IRemoteAccessor {

	/**
	 * The JDK's LDAP provider factory, used as the initial context factory.
	 */
	static protected final String CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory"; //$NON-NLS-1$

	public RemoteAccessorLDAP() {
		super();
	}

	/**
	 * Downloads the CRL from the endpoint specified by info
	 * 
	 * @param info
	 * @return The CRL bytes or null
	 * @exception IOException
	 */
	@Override
	public byte[] download(IRemoteAccessInfo info) throws IOException {
		return download(((RemoteAccessInfoLDAP) info).getUrl());
	}

	protected byte[] download(String url0) throws IOException {
		// Decoding comes first, so percent-escapes in the DN become literal characters before
		// parsing. Everything from the first '?' onward is dropped, but a '?' in first position is
		// kept because only an index above 0 counts.
		String url = URLDecoder.decode(url0, "ISO-8859-1");
		if (url.indexOf('?') > 0) {
			url = url.substring(0, url.indexOf('?'));
		}
		LDAPAddress address = null;
		try {
			address = LDAPAddress.parse(url);
		} catch (URISyntaxException e1) {
			IOException e = new IOException();
			e.initCause(e1);
			throw e;
		}
		String dn = address.getBaseDN();
		// Clearing the base DN makes getUrl yield only the server address for the provider URL,
		// while dn separately names the entry to read.
		address.setBaseDN(null);
		String serverUrl = address.getUrl();
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, CONTEXT_FACTORY);
		env.put(Context.PROVIDER_URL, serverUrl);
		// Referrals are followed, and both connecting and reading time out after 5000 ms.
		env.put("java.naming.referral", "follow");
		env.put("com.sun.jndi.ldap.read.timeout", "5000"); //$NON-NLS-1$ //$NON-NLS-2$
		env.put("com.sun.jndi.ldap.connect.timeout", "5000"); //$NON-NLS-1$ //$NON-NLS-2$
		DirContext ctx = null;
		try {
			ctx = new InitialDirContext(env);
			int revocationListCount = X509Directory.ATTR_CERTIFICATE_REVOCATION_LIST_ALL.length;
			revocationListCount += X509Directory.ATTR_AUTHORITY_REVOCATION_LIST_ALL.length;
			// Joins both name lists with CRL names first, which sets the search order of the loop
			// below.
			String[] attrIds = new String[revocationListCount];
			System.arraycopy(
					X509Directory.ATTR_CERTIFICATE_REVOCATION_LIST_ALL, 0,
					attrIds, 0,
					X509Directory.ATTR_CERTIFICATE_REVOCATION_LIST_ALL.length);
			System.arraycopy(
					X509Directory.ATTR_AUTHORITY_REVOCATION_LIST_ALL,
					0,
					attrIds,
					X509Directory.ATTR_CERTIFICATE_REVOCATION_LIST_ALL.length,
					X509Directory.ATTR_AUTHORITY_REVOCATION_LIST_ALL.length);
			Attributes attrs = ctx.getAttributes(dn, attrIds);
			// A null attribute set leaves nothing to return.
			if (attrs == null) {
				return null;
			}
			Attribute entry = null;
			// return the first binary value of the first revocation list attribute present
			for (int i = 0; i < attrIds.length; i++) {
				// The interrupt flag is checked once per attribute name; an interrupt yields null.
				if (Thread.currentThread().isInterrupted()) {
					return null;
				}
				entry = attrs.get(attrIds[i]);
				if (entry != null) {
					for (NamingEnumeration e = entry.getAll(); e
							.hasMoreElements();) {
						Object element = e.nextElement();
						// Values that are not byte arrays, such as strings, are skipped.
						if (element instanceof byte[]) {
							return (byte[]) element;
						}
					}
				}
			}
			return null;
		} catch (NamingException e1) {
			IOException e = new IOException();
			e.initCause(e1);
			throw e;
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException e2) {
					// ignore
				}
			}
		}
	}
}
