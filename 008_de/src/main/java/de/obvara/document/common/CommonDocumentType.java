/*
 * Creates document instances for one document type and keeps each live one in a map keyed by its
 * locator. createFromImpl and createFromLocator reuse a document already mapped to the locator.
 * Otherwise, like createNew, they call an abstract basicCreate hook, acquire the result, register
 * it and fire a CreatedEvent through the dispatcher. Registration subscribes to the document's
 * destroyed and attribute-changed events, so the map drops destroyed documents and re-keys
 * documents whose locator changes. configure sets the id, preferences name and integrate flag, and
 * preferences are built lazily on first access.
 */
package de.obvara.document.common;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.CreatedEvent;
import de.obvara.tools.event.DestroyedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.locator.StringLocator;
import de.obvara.tools.locator.TransientLocator;
import de.obvara.tools.objectmodel.ObjectModelTools;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.NullPreferences;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.result.ILiteralResult;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.tag.TagTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <code>CommonDocumentType</code> adds common functionality to IDocumentType
 * implementations.
 */
public abstract class CommonDocumentType<D extends IDocument<M>, M> implements
		IDocumentType<D, M>, IPresentationSupport, IElementConfigurable,
		IPreferencesSupport {

	/**
	 * Pairs a file extension with a display label; addExtension fills it with the extension
	 * trimmed and lower-cased.
	 */
	public static class Extension {

		private String extension;
		private String label;

		public Extension(String extension, String label) {
			super();
			this.extension = extension;
			this.label = label;
		}

		public String getExtension() {
			return extension;
		}

		public String getLabel() {
			return label;
		}

		public void setExtension(String extension) {
			this.extension = extension;
		}

		public void setLabel(String label) {
			this.label = label;
		}

	}

	/**
	 * Static, so one sequence is shared by every document type in the process; only createName
	 * advances it.
	 */
	private static int COUNTER = 0;

	/**
	 * Starts as the concrete class name and can be replaced by the "id" attribute in configure.
	 */
	private String id;

	/**
	 * Delivers this type's own events, such as CreatedEvent, and is also handed to invokeIntercept
	 * by invoke.
	 */
	private EventDispatcher dispatcher = new EventDispatcher(this);

	private String preferencesName;
	private IPreferences preferences;

	private String defaultExtension;
	private String defaultMimeType;

	private boolean integrate = false;

	/**
	 * A lookup map for the documents registered with this type, keyed by
	 * locator.
	 * 
	 */
	private Map<ILocator, D> documents = new HashMap<ILocator, D>();

	/**
	 * Added to every registered document so that a destroyed document is removed from the locator
	 * map.
	 */
	private INotificationListener listenDocumentDestroyed = new INotificationListener() {
		public void handleEvent(Event event) {
			onDocumentDestroyed(event);
		}
	};

	/**
	 * Added to every registered document so that a locator change re-keys the map entry.
	 */
	private INotificationListener listenDocumentChanged = new INotificationListener() {
		public void handleEvent(Event event) {
			onDocumentChanged(event);
		}

	};

	/**
	 * Kept in declaration order; addExtension does not check for duplicates.
	 */
	private final List<Extension> extensions = new ArrayList<Extension>();

	/**
	 * Create a new instance.
	 */
	public CommonDocumentType() {
		super();
		id = getClass().getName();
	}

	public void addExtension(String extension) {
		// Example: "PNG | Portable image" gives extension "png" and label "Portable image", while
		// "txt" alone uses "txt" as both extension and label.
		String[] parts = extension.split("\\|");
		String s = parts[0].trim().toLowerCase();
		String label = s;
		if (parts.length > 1) {
			label = parts[1].trim();
		}
		Extension ex = new Extension(s, label);
		extensions.add(ex);
		// Besides the local list, the extension is registered through DocumentTools.
		DocumentTools.registerExtension(ex);
	}

	/**
	 * Whether extension (lower case) was declared by {@link #addExtension(String)}.
	 */
	public boolean hasExtension(String extension) {
		// Uses exact equals, so a caller passing "PNG" gets false for a stored "png".
		return extensions.stream().anyMatch(ex -> ex.getExtension().equals(extension));
	}

	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.addNotificationListener(eventType, listener);
	}

	/**
	 * Actually create the instance of the document. Normally invoked by
	 * createFromImpl. If this method returns null and a locator is available,
	 * createFromImpl falls back to basicCreateFromLocator.
	 * 
	 * @param localLocator
	 *            An optional locator to identify this document.
	 * @param impl
	 *            The specific implementation for that document.
	 * 
	 * @return The created document.
	 * 
	 * @throws IOException
	 *             Create failed with IO errors.
	 */
	protected abstract D basicCreateFromImpl(ILocator localLocator, Object impl)
			throws IOException;

	/**
	 * Actually create the instance of the document from a locator.
	 * 
	 * @param locator
	 *            The information about the base url for that document.
	 * @param args
	 * 
	 * @return The created document.
	 * 
	 * @throws IOException
	 *             Create failed with IO errors.
	 */
	protected abstract D basicCreateFromLocator(ILocator locator, IArgs args)
			throws IOException;

	protected abstract D basicCreateNew(IArgs args) throws IOException;

	public void configure(IElement element) throws ConfigurationException {
		// A missing attribute keeps the current value; the id is trimmed but the preferences name
		// is not.
		setId(element.attributeValue("id", getId()).trim());
		setPreferencesName(element.attributeValue("preferences",
				getPreferencesName()));
		setIntegrate(ElementTools.getBool(element, "integrate", isIntegrate()));
	}

	/**
	 * Create a new document instance based on an implementation specific object
	 * (or an ILiteralResult wrapper to such an object).
	 * 
	 * @param locator
	 *            The optional locator information (typically null)
	 * @param impl
	 *            The impl identifying the specific document.
	 * 
	 * @return The created document instance.
	 * 
	 * @throws IOException
	 *             Create failed with IO errors.
	 */
	public D createFromImpl(ILocator locator, Object impl) throws IOException {
		Object o = null;
		// A literal result is unwrapped so the hooks receive the wrapped object itself.
		if (impl instanceof ILiteralResult) {
			o = ((ILiteralResult) impl).getValue();
		} else {
			o = impl;
		}
		// A locator carried by the object replaces the one passed in.
		if (o instanceof ILocatorSupport) {
			locator = ((ILocatorSupport) o).getLocator();
		}
		D document = null;
		if (locator != null) {
			document = lookupDocument(locator);
		}
		if (document == null) {
			document = basicCreateFromImpl(locator, o);
			// Fallback when the impl hook yields nothing; an IOException here is swallowed and
			// null returned, whereas one from basicCreateFromImpl propagates.
			if (document == null && locator != null) {
				try {
					document = basicCreateFromLocator(locator, Args.create());
				} catch (IOException ioe) {
					return null;
				}
			}
			if (document == null) {
				return null;
			}
			// Both new and cached documents are acquired once per successful call.
			document.acquire();
			// Throws IllegalArgumentException if the newly created document has no locator.
			registerDocument(document);
			// this triggers who is interested in the closing event so that
			// he can listen for the destroyed event....
			CreatedEvent created = new CreatedEvent(this);
			created.setInstance(document);
			triggerEvent(created);
		} else {
			document.acquire();
		}
		return document;
	}

	/**
	 * Create a new document instance based on locator information.
	 * <p>
	 * This method ensures that no two document instances will be created on the
	 * same locator.
	 * 
	 * @param locator
	 *            The Locator that describes how to access document resource.
	 * 
	 * @return The created document instance.
	 * 
	 * @throws IOException
	 *             Create failed with IO errors.
	 */
	public D createFromLocator(ILocator locator, IArgs args) throws IOException {
		// A cached document is returned without running the hook, and the tags in args are then
		// not applied.
		D document = lookupDocument(locator);
		if (document == null) {
			document = basicCreateFromLocator(locator, args);
			if (document == null) {
				return null;
			}
			addTags(document, args);
			document.acquire();
			registerDocument(document);
			CreatedEvent created = new CreatedEvent(this);
			created.setInstance(document);
			triggerEvent(created);
		} else {
			document.acquire();
		}
		return document;

	}

	/**
	 * Reads the nested "tags" args, flattens them deeply and adds each entry as a string tag. When
	 * conversion fails, String.valueOf is used, so a null value becomes "null".
	 */
	protected void addTags(IDocument document, IArgs args) throws IOException {
		IArgs tags = ArgTools.getArgs(args, "tags", null); //$NON-NLS-1$
		if (tags != null) {
			Set<Map.Entry<String, Object>> set = ArgTools.toMapDeepFlat(tags)
					.entrySet();
			for (Map.Entry<String, Object> entry : set) {
				String key = entry.getKey();
				String value;
				try {
					value = ConverterRegistry.get().convert(entry.getValue(),
							String.class);
				} catch (ConversionException e) {
					value = String.valueOf(entry.getValue());
				}
				TagTools.addTag(document, key, value);
			}
		}
	}

	public D createFromLocator(Object impl, IArgs args) throws IOException {
		// The locator is built from impl with the document locator factory, then the locator-based
		// path runs as usual.
		ILocator locator = LocatorTools.createLocator(impl,
				DocumentLocatorFactory.get(), null);
		return createFromLocator(locator, args);
	}

	/**
	 * Strings and byte arrays get a content-bearing locator, and any other object a
	 * TransientLocator with only name and type. Each call advances the shared counter through
	 * createName.
	 */
	protected ILocator createLocator(Object impl) {
		String name = createName(impl);
		String type = createType(impl);
		ILocator locator = null;
		if (impl instanceof String) {
			locator = new StringLocator((String) impl, name, type);
		} else if (impl instanceof byte[]) {
			locator = new ByteArrayLocator((byte[]) impl, name, type);
		} else {
			locator = new TransientLocator(name, type);
		}
		return locator;
	}

	/**
	 * The first name produced in the process is the bare base name; the third, for example,
	 * becomes "Base [3]". Numbering counts calls across all types, not per type.
	 */
	protected String createName(Object impl) {
		String name = getBaseName(impl);
		COUNTER++;
		if (COUNTER > 1) {
			name = name + " [" + COUNTER + "]"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return name;
	}

	public D createNew(IArgs args) throws IOException {
		// Replaced by empty args so the hook and addTags never see null.
		if (args == null) {
			args = Args.create();
		}
		// No lookup happens here; if the new document's locator equals an existing key,
		// registerDocument overwrites that map entry.
		D document = basicCreateNew(args);
		if (document == null) {
			return null;
		}
		addTags(document, args);
		document.acquire();
		registerDocument(document);
		CreatedEvent created = new CreatedEvent(this);
		created.setInstance(document);
		triggerEvent(created);
		return document;
	}

	/**
	 * An empty name yields NullPreferences.ACTIVE. Otherwise a node under the root is used, and
	 * the subclass may seed it through its "DEFAULT" view.
	 */
	protected IPreferences createPreferences() {
		String prefName = getPreferencesName();
		if (StringTools.isEmpty(prefName)) {
			return NullPreferences.ACTIVE;
		}
		IPreferences rootPrefs = PreferencesFactory.get().getRoot();
		// sanitize
		if (prefName.length() > 80) {
			// Keeps the last 80 characters, e.g. a 100-character name keeps characters 20 to 99.
			prefName = prefName.substring(prefName.length() - 80);
		}
		IPreferences dtPrefs = rootPrefs.node(prefName);
		preferencesInit(dtPrefs.restrict("DEFAULT"));
		return dtPrefs;
	}

	protected String createType(Object impl) {
		return getBaseType(impl);
	}

	protected abstract String getBaseName(Object impl);

	protected abstract String getBaseType(Object impl);

	protected abstract String getDefaultDefaultExtension();

	protected abstract String getDefaultDefaultMimeType();

	/**
	 * An explicitly set value wins, and null falls back to the subclass default.
	 */
	final public String getDefaultExtension() {
		if (defaultExtension == null) {
			return getDefaultDefaultExtension();
		}
		return defaultExtension;
	}

	final public String getDefaultMimeType() {
		if (defaultMimeType == null) {
			return getDefaultDefaultMimeType();
		}
		return defaultMimeType;
	}

	public String getDescription() {
		return getTip();
	}

	/**
	 * Returns a copy taken under the map lock, so later registrations do not change it.
	 */
	@SuppressWarnings("unchecked")
	public D[] getDocuments() {
		synchronized (documents) {
			return (D[]) documents.values().toArray(
					new IDocument[documents.size()]);
		}
	}

	public String getIconName() {
		return "icons/document"; //$NON-NLS-1$
	}

	public String getId() {
		return id;
	}

	/**
	 * Built once and cached; changing the preferences name afterwards does not rebuild it.
	 */
	public IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return preferencesName;
	}

	public String getTip() {
		return getLabel();
	}

	/**
	 * The "documentType" entry carrying this type's id goes into args.copy() rather than into
	 * args.
	 */
	public Object invoke(String functor, IArgs args) throws MethodException {
		IArgs copy = args.copy();
		copy.put("documentType", getId()); //$NON-NLS-1$
		return ObjectModelTools.invokeIntercept(this, dispatcher, functor, copy);
	}

	public boolean isIntegrate() {
		return integrate;
	}

	/**
	 * Matching depends on the locator's equals and hashCode.
	 */
	public D lookupDocument(ILocator locator) {
		synchronized (documents) {
			return documents.get(locator);
		}
	}

	/**
	 * The cast holds because this listener is registered only for AttributeChangedEvent.ID. The
	 * attribute is compared by identity, and any attribute other than the locator is ignored.
	 */
	protected void onDocumentChanged(Event event) {
		AttributeChangedEvent ev = (AttributeChangedEvent) event;
		if (ev.getAttribute() == CommonDocument.ATTR_LOCATOR) {
			@SuppressWarnings("unchecked")
			D d = (D) event.getSource();
			replaceLocator(d, (ILocator) ev.getOldValue(),
					(ILocator) ev.getNewValue());
		}
	}

	/**
	 * The event source is the destroyed document, which is unregistered together with its
	 * listeners.
	 */
	protected void onDocumentDestroyed(Event event) {
		@SuppressWarnings("unchecked")
		D d = (D) event.getSource();
		unregisterDocument(d);
	}

	/**
	 * Empty hook that subclasses override to seed the default preferences.
	 */
	protected void preferencesInit(IPreferences prefs) {
	}

	/**
	 * The locator is checked before locking, and the map entry and both listeners are set under
	 * the same lock.
	 */
	protected void registerDocument(D document) {
		if (document.getLocator() == null) {
			throw new IllegalArgumentException("document locator must not be null");
		}
		synchronized (documents) {
			documents.put(document.getLocator(), document);
			document.addNotificationListener(DestroyedEvent.ID,
					listenDocumentDestroyed);
			document.addNotificationListener(AttributeChangedEvent.ID,
					listenDocumentChanged);
		}
	}

	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(eventType, listener);
	}

	protected void replaceLocator(D source, ILocator oldLocator,
			ILocator newLocator) {
		// Removing before putting means that an equal old and new locator still leaves the
		// document mapped.
		synchronized (documents) {
			documents.remove(oldLocator);
			documents.put(newLocator, source);
		}
	}

	public void setDefaultExtension(String defaultExtension) {
		this.defaultExtension = defaultExtension;
	}

	public void setDefaultMimeType(String defaultMimeType) {
		this.defaultMimeType = defaultMimeType;
	}

	protected void setId(String id) {
		this.id = id;
	}

	public void setIntegrate(boolean b) {
		integrate = b;
	}

	protected void setPreferencesName(String preferencesName) {
		this.preferencesName = preferencesName;
	}

	@Override
	public String toString() {
		// Uses getLabel, which getTip and so getDescription also return.
		return getLabel();
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

	/**
	 * Removes by the current locator, which replaceLocator keeps in step with the map key.
	 */
	protected void unregisterDocument(D document) {
		synchronized (documents) {
			document.removeNotificationListener(DestroyedEvent.ID,
					listenDocumentDestroyed);
			document.removeNotificationListener(AttributeChangedEvent.ID,
					listenDocumentChanged);
			documents.remove(document.getLocator());
		}
	}
}
