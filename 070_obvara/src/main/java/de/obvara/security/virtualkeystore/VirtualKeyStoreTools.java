/*
 * Static helpers for building virtual key stores and for reading certificates and key stores from
 * streams that a locator supplies. createVirtualKeyStore reads the XML form through JAXB, using a
 * context that is cached per package name in a static map shared by all callers. serialize writes
 * the XML form back through XMLSerializationTools. The file and key store helpers open the
 * locator's stream, parse it with the standard CertificateFactory or KeyStore, and close the
 * stream in a finally block, while the alias generators draw random numeric aliases until one is
 * not yet taken.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.serialize.xml.XMLSerializationTools;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.stream.XMLInputFactory;

/**
 * This class contains the supporting general utility methods for a
 * {@link IVirtualKeyStore}.
 * 
 */
public class VirtualKeyStoreTools {

	/**
	 * Keyed by package name rather than by class, so all classes of one package share a single
	 * JAXBContext.
	 */
	private static Map<Object,JAXBContext> jaxbContextMap = new HashMap<Object,JAXBContext>();

	private static Map<Object,Unmarshaller> unmarshallerMap = new HashMap<Object,Unmarshaller>();

	public static IVirtualKeyStore createVirtualKeyStore(InputStream stream)
			throws IOException {
		try {
			Unmarshaller unmarshaller = getUnmarshaller(VirtualKeyStore.class);
			// JAXB carries on unmarshalling when the handler returns true and stops when it
			// returns false. Only events whose message contains "unexpected element" are
			// tolerated, and every other validation event aborts the read.
			unmarshaller.setEventHandler(new ValidationEventHandler() {
				
				@Override
				public boolean handleEvent(ValidationEvent event) {
					// ignore unexpected elements
					if (event.getMessage().indexOf("unexpected element") >= 0) {
						return true;
					}
					return false;
				}
			});
			// no DTDs or external entities in key store files
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			// DTD processing and external entity resolution are switched off on the StAX factory
			// before the reader is created, so the stream cannot pull in a DTD or outside content.
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			inputFactory.setProperty(
					XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			return (IVirtualKeyStore) unmarshaller.unmarshal(inputFactory
					.createXMLStreamReader(stream));
		} catch (Exception e) {
			// Any failure, whether from JAXB or StAX, reaches callers as an IOException that
			// carries the original cause.
			throw new IOException(e);
		}
	}

	public static X509Certificate generateCertificateFromFile(
			ILocator locator, int certificateId) throws IOException,
			CertificateException {
		X509Certificate cert = null;
		InputStream input = null;
		try {
			input = locator.getInputStream();
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			Object[] certs = factory.generateCertificates(input).toArray();
			// Indexes start at zero. For a file with three certificates, certificateId 1 returns
			// the second one, while 3 or a negative id finds no match and returns null.
			for (int i = 0; i < certs.length; i++) {
				if (i == certificateId) {
					cert = (X509Certificate) certs[i];
					break;
				}
			}
		} finally {
			StreamTools.close(input);
		}
		return cert;
	}

	public static List generateCertificatesFromFile(ILocator locator)
			throws IOException, CertificateException {
		InputStream input = null;
		try {
			input = locator.getInputStream();
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			// Copies the parsed collection into a new ArrayList, so callers get a list they can
			// change.
			return new ArrayList(factory.generateCertificates(input));
		} finally {
			StreamTools.close(input);
		}
	}

	public static List generateCertificatesFromKeyStore(KeyStore store)
			throws KeyStoreException {
		List certs = new ArrayList();
		for (Enumeration aliases = store.aliases(); aliases.hasMoreElements();) {
			// Each alias adds one element. KeyStore.getCertificate returns null for an alias
			// without a certificate, so such an alias adds a null.
			certs.add((X509Certificate) store.getCertificate(aliases
					.nextElement().toString()));
		}
		return certs;
	}

	public static String generateKeyStoreAlias(KeyStore store)
			throws KeyStoreException {
		String helper = null;
		do {
			// The candidate is the current time scaled by a random fraction and truncated: 1000 ms
			// times 0.25 gives "250". The loop repeats until the store has no such alias, so the
			// result is unused at the time of the call.
			helper = String.valueOf((long) (System.currentTimeMillis() * Math
					.random()));
		} while (store.containsAlias(helper));
		return helper;
	}

	public static String generateKeyStoreAlias(VirtualKeyStore store) {
		String helper = null;
		do {
			// Uses the same scheme for a VirtualKeyStore, checked against its own containsAlias.
			helper = String.valueOf((long) (System.currentTimeMillis() * Math
					.random()));
		} while (store.containsAlias(helper));
		return helper;
	}

	public static KeyStore generateKeyStoreFromFile(ILocator locator,
			String password) throws IOException, GeneralSecurityException {
		return generateKeyStoreFromFile(locator, "JKS", password); //$NON-NLS-1$
	}

	public static KeyStore generateKeyStoreFromFile(ILocator locator,
			String format, String password) throws IOException,
			GeneralSecurityException {
		KeyStore keyStore = null;
		InputStream input = null;
		try {
			input = locator.getInputStream();
			keyStore = KeyStore.getInstance(format);
			// A null password reaches KeyStore.load as null rather than as an empty char array.
			keyStore.load(input, password == null ? null : password
					.toCharArray());
		} finally {
			StreamTools.close(input);
		}
		return keyStore;
	}

	public static int[] getCertificateIdsFromFile(ILocator locator)
			throws IOException, CertificateException {
		List certs = generateCertificatesFromFile(locator);
		if (certs == null) {
			return new int[0];
		}
		// Ids are simply positions, so three certificates give {0, 1, 2}, matching the
		// certificateId that generateCertificateFromFile expects.
		int[] result = new int[certs.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = i;
		}
		return result;
	}

	protected static JAXBContext getContext(Class clazz) throws JAXBException {
		String packageName = clazz.getPackage().getName();
		JAXBContext jaxbContext = (JAXBContext) jaxbContextMap
				.get(packageName);
		if (jaxbContext == null) {
			// newInstance with a package name looks up that package's JAXB bindings through the
			// class's own class loader. The result is stored so that later calls for the same
			// package reuse it.
			jaxbContext = JAXBContext
					.newInstance(packageName, clazz.getClassLoader());
			jaxbContextMap.put(packageName, jaxbContext);
		}
		return jaxbContext;
	}

	protected static Unmarshaller getUnmarshaller(Class clazz)
			throws JAXBException {
		// The context is reused, but each call creates a new Unmarshaller, so the event handler
		// set by createVirtualKeyStore stays local to that call.
		return getContext(clazz).createUnmarshaller();
	}

	/**
	 * Serialize the given virtual key store to an xml representation in byte[].
	 * 
	 * @param virtualKeyStore
	 * @return The serialized representation
	 * 
	 * @throws IOException
	 *             if serialization can not be done
	 */
	public static byte[] serialize(IVirtualKeyStore virtualKeyStore)
			throws IOException {
		return XMLSerializationTools.serialize(
				new VirtualKeyStoreSerializationFactory(), virtualKeyStore,
				false);
	}

	/**
	 * Serialize the given virtual key store to an output stream.
	 * 
	 * @param virtualKeyStore
	 * @param out
	 * @throws IOException
	 *             if serialization can not be done
	 */
	public static void serialize(IVirtualKeyStore virtualKeyStore,
			OutputStream out) throws IOException {
		// The whole store is serialized into memory first and then written in one call. out is
		// neither flushed nor closed here.
		out.write(serialize(virtualKeyStore));
	}
}
