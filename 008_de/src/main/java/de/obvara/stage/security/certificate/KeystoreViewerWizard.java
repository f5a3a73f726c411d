/*
 * Sets up a keystore viewing wizard and adds three pages in order after the inherited start: a
 * file load page, a password page and a certificate page that allows a single selection only. On
 * commit the load page turns the chosen path into a locator and stores a keystore built from it as
 * the wizard's facade. Until that facade exists, the page named SelectX509 is deactivated. The
 * file dialog filters come from an extension set that leads with one entry covering every
 * supported type, followed by one entry per type.
 */
package de.obvara.stage.security.certificate;

import com.rentatix.application.wizard.LocatorLoadPage;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.security.certstore.certs.keystore.CommonKeystoreImporterFactory;
import com.rentatix.security.certstore.certs.keystore.KeystorePasswordPage;
import com.rentatix.security.certstore.certs.keystore.KeystoreWizard;
import com.rentatix.security.certstore.certs.keystore.SelectCertificatePage;
import com.rentatix.tools.deprecated.FileExtension;
import com.rentatix.tools.deprecated.FileExtensionSet;
import com.rentatix.tools.deprecated.IFileExtensionSet;

import de.obvara.security.certificate.provider.keystore.CommonKeyStore;
import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeystoreViewerWizard extends KeystoreWizard {
	private final static Logger Log = PACKAGE.Log;
	
	public KeystoreViewerWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName("icons/certificate_view");
		setWindowTitle(getString("KeystoreViewerWizard.Title"));
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		LocatorLoadPage loadPage = new LocatorLoadPage(
				"locator") {
			@Override
			protected boolean pageCommit() {
				// The path is converted only after the inherited commit succeeds; a conversion
				// failure is logged and leaves the locator null, which keeps the page from
				// committing.
				if (super.pageCommit()) {
					ILocator locator = null;
					try {
						locator = LocatorTools
								.createLocator(getCurrentPath(), LocatorFactory.get(),
										null);
					} catch (IOException e) {
						Log.log(Level.WARNING, e.getMessage(), e);
					}
					if (locator == null) {
						return false;
					}
					// Setting the facade here is what lets updatePageActivation stop deactivating
					// the certificate selection page.
					setFacade(
							KeyStoreFactory.get().create(locator));
					return true;
				} else {
					return false;
				}
			}
		};
		List<String> fileExtensions = new ArrayList<String>();
		List<String> fileExtensionNames = new ArrayList<String>();
		// Fills fileExtensions and fileExtensionNames from the extension set; they become the
		// page's filter extensions and filter names below.
		CommonKeystoreImporterFactory.fillFileFilter(
				getSupportedFileExtensions(), fileExtensions,
				fileExtensionNames);
		loadPage.setFilterExtensions((String[]) fileExtensions
				.toArray(new String[fileExtensions.size()]));
		loadPage.setFilterNames((String[]) fileExtensionNames
				.toArray(new String[fileExtensionNames.size()]));
		// The load page is told to use the argument name "locator".
		loadPage.setArgumentNameLocator("locator");
		loadPage.setCommitImmediately(true);
		addPage(loadPage);
		addPage(new KeystorePasswordPage());
		addPage(new SelectCertificatePage() {
			// Returning false limits the selection page to one certificate.
			protected boolean supportsMultipleSelection() {
				return false;
			}
		});
	}

	
	/**
	 * The first entry is the "all" template extended with the extension lists of seven types, so
	 * one filter shows every supported file; the per-type entries follow in the same type order.
	 */
	protected IFileExtensionSet getSupportedFileExtensions() {
		FileExtensionSet result = new FileExtensionSet();

		FileExtension allFileExtension = CommonKeystoreImporterFactory.getFileExtensionAllTemplate();
		allFileExtension.addAllExtensions(Arrays
				.asList(KeyStoreFacade.TYPES_JKS));
		allFileExtension.addAllExtensions(Arrays
				.asList(KeyStoreFacade.TYPES_X509));
		allFileExtension.addAllExtensions(Arrays
				.asList(KeyStoreFacade.TYPES_PEM));
		allFileExtension.addAllExtensions(Arrays
				.asList(KeyStoreFacade.TYPES_PKCS12));
		allFileExtension.addAllExtensions(Arrays
				.asList(KeyStoreFacade.TYPES_PKCS7));
		allFileExtension.addAllExtensions(Arrays
				.asList(CommonKeyStore.TYPES_ATZ));
		allFileExtension.addAllExtensions(Arrays
				.asList(CommonKeyStore.TYPES_CRY));
		result.addExtension(allFileExtension);
		result.addExtension(CommonKeystoreImporterFactory.getFileExtensionJKS());
		result.addExtension(CommonKeystoreImporterFactory.getFileExtensionCER());
		result.addExtension(CommonKeystoreImporterFactory.getFileExtensionPEM());
		result.addExtension(CommonKeystoreImporterFactory.getFileExtensionPKCS12());
		result.addExtension(CommonKeystoreImporterFactory
				.getFileExtensionPKCS7());
		result.addExtension(CommonKeystoreImporterFactory.getFileExtensionATZ());
		result.addExtension(CommonKeystoreImporterFactory.getFileExtensionCRY());
		return result;
	}

	@Override
	protected void updatePageActivation() {
		super.updatePageActivation();
		// Without a facade there is no keystore to list, so the selection page stays deactivated;
		// this runs after the inherited rules and only adds to them.
		if (getFacade() == null) {
			getDeactivated().add(getPage("SelectX509"));
		}
	}
	
}
