package de.obvara.security.processor.signature;

import de.obvara.document.model.IDocumentType;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.device.processor.ISignerFactory;
import de.obvara.tools.collection.ArrayTools;
import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IBaseFunctor;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.servicelocator.ServiceLocator;
import de.obvara.tools.tag.TagDeprecated;
import de.obvara.tools.tag.TagVisible;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.util.ArrayList;
import java.util.List;

/**
 * Provider for the signature environment.
 * <p>
 * It offers the visible, non deprecated {@link ISignerFactory} and
 * {@link IDocumentSignerFactory} instances.
 * <p>
 * All user customizable settings are supported and stored as
 * {@link IPreferences}.
 */
@SingletonProvider
public class SignatureEnvironment implements IPreferencesSupport, IPreferencesSyncher {

	/** The preferences key for 'Auto Save Documents' */
	public static final String PREF_AUTO_SAVE_DOCUMENTS = "auto_save_document"; //$NON-NLS-1$

	/** The preferences key for 'State Icon Size' */
	public static final String PREF_STATE_ICON_SIZE = "state_icon_size"; //$NON-NLS-1$

	/** The preferences key for 'Verification Policy Name' */
	public static final String PREF_POLICY = "policy"; //$NON-NLS-1$

	/** Default setting for 'Auto Save Documents' */
	public static final boolean DEFAULT_AUTO_SAVE_DOCUMENTS = false;

	/** Default icon size */
	public static final String DEFAULT_STATE_ICON_SIZE = EnumIconSize.XLARGE
			.getId();

	/**
	 * Returns the single instance registered with the service locator. Callers share that instance
	 * instead of constructing their own.
	 */
	public static SignatureEnvironment get() {
		return ServiceLocator.get().get(SignatureEnvironment.class);
	}

	private boolean autoSaveDocument;

	private EnumIconSize stateIconSize;

	private IPreferences preferences;

	private volatile ISignerFactory[] digestSignerFactories;

	private volatile IDocumentSignerFactory[] documentSignerFactories;

	/**
	 * Create an instance.
	 * 
	 */
	public SignatureEnvironment() {
		super();
	}

	/**
	 * 
	 * @return The {@link IPreferences} instance in use
	 */
	protected IPreferences createPreferences() {
		// Defaults go into the view of the node restricted to "DEFAULT". The unrestricted node is
		// what gets returned and used for reads and writes.
		String name = getPreferencesName();
		IPreferences root = PreferencesFactory.get().getRoot();
		IPreferences result = root.node(name);
		IPreferences defaultPreferences = result.restrict("DEFAULT"); //$NON-NLS-1$
		preferencesInit(defaultPreferences);
		return result;
	}

	public ISignerFactory[] getDigestSignerFactories() {
		// The list is computed on the first call and cached. Factories registered after that call
		// are never picked up.
		if (digestSignerFactories == null) {
			IFactory[] factories = Outlet.get().lookupFactories(ISigner.class);
			IFactory[] applicableFactories = ArrayTools.select(
					factories,
					new IBaseFunctor<Boolean>() {
						@Override
						public Boolean perform(Object... args)
								throws FunctorException {
							// Keeps only ISignerFactory instances that are visible at the "basic"
							// level and not deprecated. The instanceof test lets the cast in the
							// copy loop below succeed.
							IFactory fac = (IFactory) args[0];
							return ((fac instanceof ISignerFactory)
									&& TagVisible.isVisibleAt(fac, "basic") //$NON-NLS-1$
									&& !TagDeprecated.isDeprecated(fac));
						}
					}, IFactory.class);
			// select returns IFactory[], so the result is copied into a typed array.
			ISignerFactory[] result = new ISignerFactory[applicableFactories.length];
			for (int i = 0; i < applicableFactories.length; i++) {
				result[i] = (ISignerFactory) applicableFactories[i];
			}
			digestSignerFactories = result;
		}
		return digestSignerFactories;
	}

	public IDocumentSignerFactory[] getDocumentSignerFactories() {
		// Cached on the first call, like getDigestSignerFactories, with the same visibility and
		// deprecation filter.
		if (documentSignerFactories == null) {
			IFactory[] factories = Outlet.get().lookupFactories(
					IDocumentSigner.class);
			IFactory[] applicableFactories = ArrayTools.select(
					factories,
					new IBaseFunctor<Boolean>() {
						@Override
						public Boolean perform(Object... args)
								throws FunctorException {
							IFactory fac = (IFactory) args[0];
							return ((fac instanceof IDocumentSignerFactory)
									&& TagVisible.isVisibleAt(fac, "basic") //$NON-NLS-1$
									&& !TagDeprecated.isDeprecated(fac));
						}
					}, IFactory.class);
			IDocumentSignerFactory[] result = new IDocumentSignerFactory[applicableFactories.length];
			for (int i = 0; i < applicableFactories.length; i++) {
				result[i] = (IDocumentSignerFactory) applicableFactories[i];
			}
			documentSignerFactories = result;
		}
		return documentSignerFactories;
	}

	/**
	 * Builds a new array on each call. It is empty when no cached factory supports docType.
	 */
	public IDocumentSignerFactory[] getDocumentSignerFactories(
			IDocumentType docType) {
		List<IDocumentSignerFactory> supporters = new ArrayList<IDocumentSignerFactory>();
		for (IDocumentSignerFactory factory : getDocumentSignerFactories()) {
			if (factory.supports(docType)) {
				supporters.add(factory);
			}
		}
		return supporters.toArray(new IDocumentSignerFactory[supporters.size()]);
	}

	public CommonPKIProfile getPolicy() {
		// A missing or unknown id falls back to the profile's default item.
		String value = getPreferences().get(PREF_POLICY);
		return (CommonPKIProfile) CommonPKIProfile.META.getItemOrDefault(value);
	}

	/**
	 * Final so that the lazy creation in createPreferences cannot be bypassed.
	 */
	public final IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "de.obvara.prefs.security.digsig";
	}

	/**
	 * 
	 * @return the current icon size
	 */
	public EnumIconSize getStateIconSize() {
		return stateIconSize;
	}

	@PostConstruct
	public void installInstance() {
		// Until this runs, stateIconSize is null and autoSaveDocument is false.
		preferencesRestore();
	}

	/**
	 * Check if the document should be saved at all after signing/ counter
	 * signing.
	 * 
	 * @return <code>true</code> if the document should be saved after
	 *         signing/co signing
	 */
	public boolean isAutoSaveDocument() {
		return autoSaveDocument;
	}

	/**
	 * Perform the default setting on a preference node.
	 * 
	 * @param preferences
	 *            The preferences node to be setup with default settings
	 */
	protected void preferencesInit(IPreferences preferences) {
		preferences.put(PREF_AUTO_SAVE_DOCUMENTS, DEFAULT_AUTO_SAVE_DOCUMENTS);
		preferences.put(PREF_STATE_ICON_SIZE, DEFAULT_STATE_ICON_SIZE);
		// The policy has no field. getPolicy and setPolicy go straight to the preferences, so a
		// change takes effect immediately. The other two settings live in fields and are written
		// back only by preferencesStore.
		preferences.put(PREF_POLICY, CommonPKIProfile.QES_SigG.getId());
	}

	public void preferencesRestore() {
		IPreferences preferences = getPreferences();
		autoSaveDocument = preferences.getBoolean(PREF_AUTO_SAVE_DOCUMENTS,
				DEFAULT_AUTO_SAVE_DOCUMENTS);
		String id = preferences.get(PREF_STATE_ICON_SIZE,
				DEFAULT_STATE_ICON_SIZE);
		stateIconSize = (EnumIconSize) EnumIconSize.META.getItem(id);
		if (stateIconSize == null) {
			stateIconSize = EnumIconSize.META.getItem(DEFAULT_STATE_ICON_SIZE);
		}
	}

	/**
	 * stateIconSize must be non-null here, or getId throws a NullPointerException.
	 */
	public void preferencesStore() {
		IPreferences preferences = getPreferences();
		preferences.putBoolean(PREF_AUTO_SAVE_DOCUMENTS, autoSaveDocument);
		preferences.put(PREF_STATE_ICON_SIZE, stateIconSize.getId());
	}

	/**
	 * Decide if the document should be saved after signing/co signing.
	 * 
	 * @param autoSaveDocument
	 *            If <code>true</code> save the document if it has been signed.
	 */
	public void setAutoSaveDocument(boolean autoSaveDocument) {
		this.autoSaveDocument = autoSaveDocument;
	}

	public void setPolicy(CommonPKIProfile policy) {
		// policy must be non-null.
		getPreferences().put(PREF_POLICY, policy.getId());
	}

	/**
	 * Set the icon size in use
	 * 
	 * @param stateIconSize
	 *            the current icon size to set
	 */
	public void setStateIconSize(EnumIconSize stateIconSize) {
		this.stateIconSize = stateIconSize;
	}

	@PreDestroy
	public void uninstallInstance() {
		// Setter changes to the auto save flag and the icon size persist only when this runs, or
		// when preferencesStore is called explicitly.
		preferencesStore();
	}
}
