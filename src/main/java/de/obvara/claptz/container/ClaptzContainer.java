package de.obvara.claptz.container;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IAttribute;
import de.obvara.tools.infoset.IElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The plug-in container: on {@link #start()} it collects the instruments of its instrument
 * providers, sets up the extension points (the built-in ones for the factory outlet and the
 * document outlet, plus those the instruments declare) and installs every extension through the
 * handler of its point. {@link #stop()} uninstalls them in reverse order. An extension whose
 * point is unknown, or whose installation fails, is logged and skipped.
 */
public class ClaptzContainer {

	private static final Logger Log = LoggerFactory.getLogger(ClaptzContainer.class);

	public static final String XE_EXTENSION = "extension";

	public static final String XE_EXTENSION_POINT = "extensionPoint";

	public static final String XA_IF = "if";

	/**
	 * An extension of an instrument.
	 */
	protected static class Extension implements IExtension {

		private final Instrument instrument;

		private final IElement element;

		protected Extension(Instrument instrument, IElement element) {
			this.instrument = instrument;
			this.element = element;
		}

		@Override
		public IElement getElement() {
			return element;
		}

		@Override
		public String getInstrumentId() {
			return instrument.getId();
		}

		@Override
		public String getPoint() {
			return element.attributeValue("point", null);
		}

		@Override
		public ClassLoader getProvider() {
			return instrument.getClassLoader();
		}

		@Override
		public String toString() {
			return "extension " + getPoint() + " of " + instrument.getId();
		}
	}

	private final List<IInstrumentProvider> instrumentProviders = new ArrayList<>();

	private final Set<String> defines = new LinkedHashSet<>();

	private final Map<String, IExtensionPointHandler> extensionPoints = new LinkedHashMap<>();

	private final List<Instrument> instruments = new ArrayList<>();

	private final List<IExtension> installed = new ArrayList<>();

	private boolean started;

	public ClaptzContainer() {
		super();
	}

	public void addInstrumentProvider(IInstrumentProvider provider) {
		instrumentProviders.add(provider);
	}

	/**
	 * Declares the extension points of <code>instrument</code>.
	 */
	protected void declareExtensionPoints(Instrument instrument) {
		for (IElement element : getElements(instrument.getDescriptor(), XE_EXTENSION_POINT)) {
			String id = element.attributeValue("id", null);
			if (id == null) {
				Log.warn("{} extension point without id in {}", this, instrument);
				continue;
			}
			try {
				IExtensionPointHandler handler = ElementTools.createObject(element, IExtensionPointHandler.class,
						instrument.getClassLoader());
				registerExtensionPoint(id, handler);
			} catch (Exception | LinkageError e) {
				Log.error("{} extension point {} of {} not installed", this, id, instrument, e);
			}
		}
	}

	public Set<String> getDefines() {
		return Collections.unmodifiableSet(defines);
	}

	/**
	 * The children named <code>name</code> of <code>parent</code> whose condition holds.
	 */
	protected List<IElement> getElements(IElement parent, String name) {
		List<IElement> result = new ArrayList<>();
		for (Iterator<IElement> it = parent.elementIterator(name); it.hasNext();) {
			IElement element = it.next();
			if (isEnabled(element)) {
				result.add(element);
			}
		}
		return result;
	}

	public IExtensionPointHandler getExtensionPoint(String id) {
		return extensionPoints.get(id);
	}

	public List<Instrument> getInstruments() {
		return Collections.unmodifiableList(instruments);
	}

	/**
	 * Runs after all extensions are installed.
	 */
	protected void hookStartAfter() throws Exception {
	}

	/**
	 * Runs first in {@link #start()}; registers the built-in extension points.
	 */
	protected void hookStartBefore() throws Exception {
		registerExtensionPoint(OutletExtensionPointHandler.ID, new OutletExtensionPointHandler());
		registerExtensionPoint(DocumentOutletExtensionPointHandler.ID, new DocumentOutletExtensionPointHandler());
	}

	protected void install(Instrument instrument) {
		for (IElement element : getElements(instrument.getDescriptor(), XE_EXTENSION)) {
			IExtension extension = new Extension(instrument, withoutDisabled(element));
			IExtensionPointHandler handler = extensionPoints.get(extension.getPoint());
			if (handler == null) {
				Log.warn("{} unknown extension point {} in {}", this, extension.getPoint(), instrument);
				continue;
			}
			try {
				handler.install(extension);
				installed.add(extension);
			} catch (RuntimeException | LinkageError e) {
				Log.error("{} {} not installed", this, extension, e);
			}
		}
	}

	/**
	 * An element counts if it has no condition "if", or if its define is set ("x") or not set
	 * ("!x").
	 */
	protected boolean isEnabled(IElement element) {
		String condition = element.attributeValue(XA_IF, null);
		if (condition == null || condition.trim().isEmpty()) {
			return true;
		}
		condition = condition.trim();
		if (condition.startsWith("!")) {
			return !defines.contains(condition.substring(1).trim());
		}
		return defines.contains(condition);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Sets a define for the conditions of the descriptors (before {@link #start()}).
	 */
	public void ppDefine(String define) {
		defines.add(define);
	}

	public void registerExtensionPoint(String id, IExtensionPointHandler handler) {
		extensionPoints.put(id, handler);
	}

	/**
	 * Starts the container; a second start does nothing.
	 *
	 * @throws IllegalStateException
	 *             if the container cannot start
	 */
	public synchronized void start() {
		if (started) {
			return;
		}
		try {
			hookStartBefore();
			for (IInstrumentProvider provider : instrumentProviders) {
				for (Instrument instrument : provider.findInstruments()) {
					if (isEnabled(instrument.getDescriptor())) {
						Log.info("{} found {}", this, instrument);
						instruments.add(instrument);
					}
				}
			}
			for (Instrument instrument : instruments) {
				declareExtensionPoints(instrument);
			}
			for (Instrument instrument : instruments) {
				install(instrument);
			}
			started = true;
			hookStartAfter();
		} catch (Exception e) {
			throw new IllegalStateException("claptz container start failed", e);
		}
	}

	/**
	 * Uninstalls the extensions in reverse order of installation.
	 */
	public synchronized void stop() {
		for (int i = installed.size() - 1; i >= 0; i--) {
			IExtension extension = installed.get(i);
			try {
				extensionPoints.get(extension.getPoint()).uninstall(extension);
			} catch (RuntimeException e) {
				Log.warn("{} {} not uninstalled", this, extension, e);
			}
		}
		installed.clear();
		instruments.clear();
		started = false;
	}

	@Override
	public String toString() {
		return "claptz container";
	}

	/**
	 * The extension element as the handlers see it: a copy without the elements (at any depth)
	 * whose condition does not hold.
	 */
	protected IElement withoutDisabled(IElement extension) {
		IElement copy = ElementFactory.get().createElement(extension.getName());
		fill(copy, extension);
		return copy;
	}

	protected void fill(IElement target, IElement source) {
		for (Iterator<IAttribute> it = source.attributeIterator(); it.hasNext();) {
			IAttribute attribute = it.next();
			if (!XA_IF.equals(attribute.getName())) {
				target.setAttributeValue(attribute.getName(),
						attribute.getValue() == null ? null : String.valueOf(attribute.getValue()));
			}
		}
		if (source.getText() != null && !source.getText().trim().isEmpty()) {
			target.setText(source.getText());
		}
		for (Iterator<IElement> it = source.elementIterator(); it.hasNext();) {
			IElement child = it.next();
			if (isEnabled(child)) {
				fill(target.newElement(child.getName()), child);
			}
		}
	}

}
