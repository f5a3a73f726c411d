/*
 * Single shared holder of encryption settings and of two cached factory lookups: document
 * encryptor factories and recipient provider factories. getDocumentEncryptorFactories filters the
 * cached list by document type on each call. A factory with no supported types matches every type.
 * The preferences node is created on first access and its "DEFAULT" view is seeded with auto-save
 * off. preferencesRestore and preferencesStore do nothing.
 */
package de.obvara.security.processor.encryption;

import de.obvara.document.model.IDocumentType;
import de.obvara.security.device.processor.IRecipientProvider;
import de.obvara.tools.component.SingletonClass;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.List;

@SingletonClass
public class EncryptionEnvironment implements IPreferencesSupport,
		IPreferencesSyncher {

	/**
	 * Same node name as the decryption environment, so both read and write the same auto-save
	 * setting.
	 */
	private static final String PREFERENCES_NAME = "de.obvara.prefs.security.crypt"; //$NON-NLS-1$

	public static final boolean DEFAULT_AUTO_SAVE_DOCUMENTS = false;

	public static final String PREF_AUTO_SAVE_DOCUMENTS = "auto_save_document"; //$NON-NLS-1$

	/**
	 * Created eagerly when the class loads; the private constructor leaves this as the only
	 * instance.
	 */
	private static final EncryptionEnvironment ACTIVE = new EncryptionEnvironment();

	public static EncryptionEnvironment get() {
		return ACTIVE;
	}

	private IFactory[] documentEncryptorFactories;

	private IFactory[] encryptorFactories;

	private IPreferences preferences;

	private EncryptionEnvironment() {
		super();
	}

	protected IPreferences createPreferences() {
		String name = getPreferencesName();
		IPreferences root = PreferencesFactory.get().getRoot();
		IPreferences result = root.node(name);
		IPreferences defaultPreferences = result
				.restrict("DEFAULT");
		preferencesInit(defaultPreferences);
		return result;
	}

	/**
	 * Returns a new, possibly empty array on each call, in lookup order.
	 */
	public IFactory[] getDocumentEncryptorFactories(IDocumentType docType) {
		if (documentEncryptorFactories == null) {
			documentEncryptorFactories = Outlet.get().lookupFactories(
					IDocumentEncryptor.class);
		}
		List<IDocumentEncryptorFactory> myEncryptorFactories = new ArrayList<IDocumentEncryptorFactory>();
		for (int i = 0; i < documentEncryptorFactories.length; i++) {
			// The cast throws ClassCastException for a registered factory that does not implement
			// IDocumentEncryptorFactory.
			IDocumentEncryptorFactory encryptorFactory = (IDocumentEncryptorFactory) documentEncryptorFactories[i];
			if (supportsDocType(encryptorFactory, docType)) {
				myEncryptorFactories.add(encryptorFactory);
			}
		}
		return myEncryptorFactories
				.toArray(new IFactory[myEncryptorFactories.size()]);
	}

	public IFactory[] getEncryptorFactories() {
		// Cached after the first lookup, so factories registered later are not seen.
		if (encryptorFactories == null) {
			encryptorFactories = Outlet.get().lookupFactories(
					IRecipientProvider.class);
		}
		return encryptorFactories;
	}

	public final IPreferences getPreferences() {
		// Created on first access, which also seeds the defaults.
		if (null == preferences) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return PREFERENCES_NAME;
	}

	public boolean isAutoSaveDocument() {
		return getPreferences().getBoolean(PREF_AUTO_SAVE_DOCUMENTS,
				DEFAULT_AUTO_SAVE_DOCUMENTS);
	}

	protected void preferencesInit(IPreferences preferences) {
		preferences.put(PREF_AUTO_SAVE_DOCUMENTS, DEFAULT_AUTO_SAVE_DOCUMENTS);
	}

	public void preferencesRestore() {
	}

	public void preferencesStore() {
	}

	public void setAutoSaveDocument(boolean autoSave) {
		getPreferences().put(PREF_AUTO_SAVE_DOCUMENTS, autoSave);
	}

	protected boolean supportsDocType(
			IDocumentEncryptorFactory encryptorFactory, IDocumentType docType) {
		IDocumentType[] supportedDocTypes = encryptorFactory
				.getSupportedDocumentTypes();
		// A null list means the factory accepts every type, but an empty array matches none.
		if (supportedDocTypes == null) {
			// this seems to be optional
			return true;
		}
		for (IDocumentType supportedDocType : supportedDocTypes) {
			// Types are matched by id equality rather than by object identity.
			if (supportedDocType.getId().equals(docType.getId())) {
				return true;
			}
		}
		return false;
	}
}
