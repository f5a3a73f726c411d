/*
 * Runs as a processor that opens a keystore from its locator, loads it with the store password and
 * picks certificates through the selectors argument, or every certificate matching
 * AllCertificateFilter.UNIQUE when that argument is absent. The chosen list becomes the processor
 * result, and each certificate is handed in turn to the certificate viewer processor under the
 * argument name "certificate". Locator and password must be set before the run, as
 * KeystoreViewerFactory does. Object creation failures surface as IOException.
 */
package de.obvara.stage.security.certificate;

import com.rentatix.security.certificate.CertificateViewerFactory;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.model.ProcessorTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.util.List;

public class KeystoreViewer extends CommonProcessor<Object> {

	/**
	 * The locator for the keystore file.
	 */
	public static final String ARG_LOCATOR = "locator";

	/**
	 * The selectors for the certificates to select.
	 */
	public static final String ARG_SELECTORS = "selectors";

	/**
	 * The password to load and decrypt the keystore.
	 */
	public static final String ARG_STOREPASSWORD = "storePassword";

	/**
	 * Source of the keystore; basicRun passes it straight to KeyStoreFactory, so it must be set
	 * before the processor runs.
	 */
	private ILocator locator;

	private String[] aliases;

	/**
	 * Handed to keystore.load on each load; the setter stores the given array itself.
	 */
	private char[] storePassword;

	public KeystoreViewer(IFactory factory) {
		super(factory);
	}

	@SuppressWarnings("unchecked")
	protected void basicRun() throws Exception {
		try {
			IKeyStore keystore = KeyStoreFactory.get().create(locator);
			keystore.load(getStorePassword());
			// A null list means no selectors argument was given, which switches to the default of
			// all certificates from the provider.
			List<IX509Certificate> certificates = getCertificates(keystore);
			if (certificates == null) {
				keystore.load(getStorePassword());
				certificates = getDefaultCertificates(keystore);
			}
			setResult(certificates);
			// One viewer processor run per certificate, in list order; an empty list shows nothing
			// but still reaches ok().
			for (IX509Certificate certificate : certificates) {
				IArgs args = Args.create();
				args.put("certificate", certificate);
				ProcessorTools.perform(CertificateViewerFactory.ID, args);
			}
			ok();
		}
		catch (ObjectCreationException e) {
			// Creation failures from the keystore factory or the certificate lookup are rethrown
			// as IOException with the original as cause.
			throw new IOException(e);
		}
	}

	public String[] getAliases() {
		return aliases;
	}

	public char[] getStorePassword() {
		return storePassword;
	}

	public void setAliases(String[] aliases) {
		this.aliases = aliases;
	}

	public void setStorePassword(char[] storePassword) {
		this.storePassword = storePassword;
	}

	public ILocator getLocator() {
		return locator;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	@SuppressWarnings("unchecked")
	protected List<IX509Certificate> getCertificates(IKeyStore keystore)
			throws ObjectCreationException {
		// Returns null rather than an empty list so basicRun can tell "no selectors given" apart
		// from "selectors matched nothing"; only the first case falls back to all certificates.
		if (getArgs().get(ARG_SELECTORS) == null) {
			return null;
		}
		return (List<IX509Certificate>) CertificateProviderTools
				.getCertificates(getArgs(), ARG_SELECTORS, keystore
						.getCertificateProvider());
	}

	protected List<IX509Certificate> getDefaultCertificates(IKeyStore keystore)
			throws ObjectCreationException {
		return ListTools.toList(keystore.getCertificateProvider()
				.lookupCertificates(AllCertificateFilter.UNIQUE));
	}

}
