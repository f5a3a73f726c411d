/*
 * Holds the timestamp settings and finds the factories that build document timestamp creators. The
 * instance is fetched through the service locator. After construction it reads the auto-save flag
 * from a preferences node, and before destruction it writes the flag back. The preferences node is
 * created on first access. The factory list is looked up once and cached, then filtered by
 * document type on each request.
 */
package de.obvara.security.processor.timestamp;

import de.obvara.document.model.IDocumentType;
import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.servicelocator.ServiceLocator;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.util.ArrayList;
import java.util.List;

/**
 * The environment used to init the timestamp service.
 * <p>
 * {@link TimestampEnvironment} exposes a singleton instance that can be used to
 * create document time stamp creator objects for the different supported
 * document types.
 */
@SingletonProvider
public class TimestampEnvironment implements IPreferencesSupport,
		IPreferencesSyncher {

	/**
	 * Used when the stored preferences have no value under the auto-save key.
	 */
	static public final boolean DEFAULT_AUTO_SAVE_DOCUMENTS = false;

	static public final String PREF_AUTO_SAVE_DOCUMENTS = "auto_save_document";

	/**
	 * Returns whatever the service locator holds under this class, cast to this type.
	 */
	static public TimestampEnvironment get() {
		return (TimestampEnvironment) ServiceLocator.get().get(
				TimestampEnvironment.class);
	}

	private IPreferences preferences;

	// cache
	private IDocumentTimestampCreatorFactory[] documentTimestampCreatorFactories;

	private boolean autoSaveDocument;

	/**
	 * Builds the node named by getPreferencesName under the root and passes its "DEFAULT"
	 * restriction to preferencesInit, so subclasses can seed defaults before any value is read.
	 */
	protected IPreferences createPreferences() {
		String name = getPreferencesName();
		IPreferences root = PreferencesFactory.get().getRoot();
		IPreferences result = root.node(name);
		IPreferences defaultPreferences = result.restrict("DEFAULT");
		preferencesInit(defaultPreferences);
		return result;
	}

	/**
	 * The lookup runs only while the cache is null. Factories found for IDocumentTimestampCreator
	 * that do not implement IDocumentTimestampCreatorFactory are skipped, and later callers get
	 * the same cached array instance.
	 */
	public IDocumentTimestampCreatorFactory[] getDocumentTimestampCreatorFactories() {
		if (documentTimestampCreatorFactories == null) {
			IFactory[] factories = Outlet.get().lookupFactories(
					IDocumentTimestampCreator.class);
			List<IDocumentTimestampCreatorFactory> temp = new ArrayList<IDocumentTimestampCreatorFactory>(
					factories.length);
			for (IFactory factory : factories) {
				if (factory instanceof IDocumentTimestampCreatorFactory) {
					temp.add(((IDocumentTimestampCreatorFactory) factory));
				}
			}
			documentTimestampCreatorFactories = temp
					.toArray(new IDocumentTimestampCreatorFactory[temp.size()]);
		}
		return documentTimestampCreatorFactories;
	}

	/**
	 * Builds a new array on each call from the cached factories; it is empty if none supports
	 * docType.
	 */
	public IDocumentTimestampCreatorFactory[] getDocumentTimestampCreatorFactories(
			IDocumentType docType) {
		List<IDocumentTimestampCreatorFactory> supporters = new ArrayList<IDocumentTimestampCreatorFactory>();
		for (IDocumentTimestampCreatorFactory factory : getDocumentTimestampCreatorFactories()) {
			if (factory.supports(docType)) {
				supporters.add(factory);
			}
		}
		return supporters
				.toArray(new IDocumentTimestampCreatorFactory[supporters.size()]);
	}

	/**
	 * Final, so subclasses change the node through createPreferences or getPreferencesName rather
	 * than this caching.
	 */
	public final IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "de.obvara.prefs.security.timestamp";
	}

	/**
	 * Loads the stored flag into the field right after construction.
	 */
	@PostConstruct
	public void installInstance() {
		preferencesRestore();
	}

	public boolean isAutoSaveDocument() {
		return autoSaveDocument;
	}

	protected void preferencesInit(IPreferences preferences) {
	}

	public void preferencesRestore() {
		IPreferences preferences = getPreferences();
		autoSaveDocument = preferences.getBoolean(PREF_AUTO_SAVE_DOCUMENTS,
				DEFAULT_AUTO_SAVE_DOCUMENTS);
	}

	/**
	 * Writes the in-memory field, so a value set with setAutoSaveDocument is stored only when this
	 * runs, for example at destruction.
	 */
	public void preferencesStore() {
		IPreferences preferences = getPreferences();
		preferences.putBoolean(PREF_AUTO_SAVE_DOCUMENTS, autoSaveDocument);
	}

	public void setAutoSaveDocument(boolean autoSaveDocument) {
		this.autoSaveDocument = autoSaveDocument;
	}

	/**
	 * Saves the current flag before the instance is discarded.
	 */
	@PreDestroy
	public void uninstallInstance() {
		preferencesStore();
	}

}
