package de.obvara.security.processor.timestamp;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.security.document.validation.ISignedDocument;
import de.obvara.security.document.validation.SignedDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

abstract public class CommonDocumentTimestampCreator extends
		CommonDocumentProcessor implements IDocumentTimestampCreator {

	private static final String DEFAULT_LOCATOR_EXTENSION = "ts";

	final static private IMessageBundle Msg = de.obvara.security.processor.timestamp.PACKAGE.Messages;

	public CommonDocumentTimestampCreator(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	/**
	 * This method needs to be implemented by the concrete timestamp generator
	 * implementation.
	 * 
	 * @return The timestamp container
	 * @throws DocumentTimestampException
	 */
	abstract protected ISignatureContainer basicCreateTimestamp()
			throws DocumentTimestampException;

	@Override
	protected void basicRun() throws Exception {

		// Both checks run before basicCreateTimestamp, so a rejected run never creates a
		// timestamp.
		if (getDocument().isChanged()) {
			throw new DocumentTimestampException(
					Msg.getString("CommonDocumentTimestampCreator.ExUnsavedChanges")); //$NON-NLS-1$
		}

		if (!isAuthorized()) {
			throw new LicenseException(
					Msg.getString("CommonDocumentTimestampCreator.ExLicense"));//$NON-NLS-1$
		}

		ISignatureContainer timestamp = null;
		timestamp = basicCreateTimestamp();
		// The result is set before attaching. If no signed document is found, the timestamp is
		// still the result but is not added to any container.
		setResult(timestamp);

		ISignedDocument signedDoc = SignedDocument
				.lookupSignedDocument(getDocument());
		if (signedDoc != null) {
			signedDoc.addSignatureContainer(timestamp);
		}

		ok();
	}

	protected ILocator createDestinationDefaultLocator() {
		return getDocument().getLocator();
	}

	/**
	 * Apply multiple naming rules to create a usable destination locator
	 * 
	 * @return A valid destination locator
	 * @throws DocumentTimestampException
	 */
	protected ILocator createDestinationLocator()
			throws DocumentTimestampException {
		ILocator tempLocator = getLocator();
		// An explicit ARG_LOCATOR takes precedence over the default destination.
		ILocator destination = (tempLocator != null) ? tempLocator
				: createDestinationDefaultLocator();
		if (destination.isDirectory()) {
			// The name comes from the document's locator, not from the destination. With an
			// attachment, "a.pdf" becomes "a.pdf.ts" under the default extension.
			String defaultName = getDocument().getLocator().getName();
			if (isCreateAttachment()) {
				defaultName = defaultName + "." + getLocatorExtension();
			}
			destination = destination.getChild(defaultName);
		}
		// For base name "doc" and extension "pdf", this tries "doc.1.pdf", "doc.2.pdf" and so on
		// until the name is free. Without a parent, the existing destination is kept as is.
		if (destination.exists() && !isAppend() && !isOverwrite()) {
			int counter = 1;
			ILocator parentLocator = destination.getParent();
			if (parentLocator != null) {
				String basename = LocatorTools.getBaseName(destination);
				String extension = LocatorTools.getExtension(destination);
				while (destination.exists()) {
					destination = parentLocator.getChild(basename + "."
							+ counter++ + "." + extension);
				}
			}
		}
		// The read-only check applies to the final destination, after naming and uniquing.
		if (destination.isReadOnly()) {
			String msg = Msg.getString(
					"CommonDocumentTimestampCreator.ExFileReadOnly", //$NON-NLS-1$ 
					destination.getPath());
			throw new DocumentTimestampException(msg);
		}
		return destination;
	}

	protected ILocator getLocator() {
		return ArgTools.getLocator(getArgs(), ARG_LOCATOR, null,
				LocatorFactory.get());
	}

	protected String getLocatorExtension() {
		String extension = ArgTools.getString(getArgs(), ARG_LOCATOREXTENSION,
				null);
		// An empty extension argument counts as absent and falls back to the default.
		if (!StringTools.isEmpty(extension)) {
			return extension;
		} else {
			return getLocatorExtensionDefault();
		}
	}

	protected String getLocatorExtensionDefault() {
		return DEFAULT_LOCATOR_EXTENSION;
	}

	protected Object getTimestampDevice() throws ObjectCreationException {
		// The device argument wins. The service name is a String fallback, and the result is null
		// when neither is given.
		Object value = getArgs().get(IDocumentTimestampCreator.ARG_TIMESTAMPDEVICE);
		if (value == null) {
			value = ArgTools.getString(getArgs(),
					ARG_TIMESTAMPSERVICENAME, null);
		}
		return value;
	}

	public String getTimestampServiceName() {
		return ArgTools.getString(getArgs(),
				ARG_TIMESTAMPSERVICENAME, null);
	}

	/**
	 * Define if the timestamp signature container should be appended to the
	 * source document.
	 * 
	 * @return <code>true</code> if the timestamp should be appended to the
	 *         document.
	 */
	abstract protected boolean isAppend();

	/**
	 * Check if the license allows creating timestamps.
	 * 
	 * @return <code>true</code> if a professional license is authorized.
	 */
	protected boolean isAuthorized() {
		return LicenseEnvironment.get().isAuthorizedProfessional();
	}

	/**
	 * Should the document be transformed into a container with plain document
	 * and timestamp
	 * 
	 * @return if the document should be transformed into a container
	 */
	abstract protected boolean isCreateAttachment();

	/**
	 * Define if an existing destination may be overwritten.
	 * 
	 * @return <code>true</code> if an existing destination is overwritten
	 *         instead of creating a unique name
	 */
	abstract protected boolean isOverwrite();

}
