/*
 * Encrypts the processor's document into a target locator chosen much as on the decryption side.
 * getLocator uses the "locator" argument when given. Otherwise it builds a target named from the
 * full source name plus the subclass's default extension, written beside the source unless
 * createTransient is true. basicRun resolves the target, delegates to the subclass's encrypt and
 * keeps the returned data as the result. Unlike decryption, no renaming or read-only step follows.
 */
package de.obvara.security.processor.encryption;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.BasicLocatorFactory;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;

import java.io.File;
import java.io.IOException;

/**
 * Base class for encryption devices.
 * 
 */
public abstract class CommonDocumentEncryptor extends CommonDocumentProcessor
		implements
			IDocumentEncryptor {

	/**
	 * Appends "." and the extension to the source's getName value, for example "a.doc" with "enc"
	 * gives sibling "a.doc.enc". A source without a parent gets the transient form.
	 */
	protected static ILocator createPersistentLocator(ILocator baseLocator,
			String extension) {
		ILocator parent = baseLocator.getParent();
		if (parent == null) {
			return createTransientLocator(baseLocator, extension);
		}
		String baseName = baseLocator.getName();
		return parent.getChild(baseName + "." + extension); //$NON-NLS-1$
	}

	/**
	 * Same name and extension as the persistent form, held in an in-memory ByteArrayLocator.
	 */
	protected static ILocator createTransientLocator(ILocator baseLocator,
			String extension) {
		String baseName = baseLocator.getName();
		ILocator targetLocator = new ByteArrayLocator(null, baseName,
				extension);
		return targetLocator;
	}

	public static ILocator getLocator(IArgs args, final IDocument document,
			String extension) {
		ILocator locator = ArgTools.getLocator(args, ARG_LOCATOR, null,
				new ILocatorFactory() {

					@Override
					public ILocator createLocator(String location)
							throws IOException {
						// Only the absolute-path test uses the trimmed text; both relative
						// branches receive the location as given.
						File tempFile = new File(location.trim());
						if (tempFile.isAbsolute()) {
							return new FileLocator(tempFile);
						}
						if (document.getLocator().getParent() != null) {
							return document.getLocator().getParent().getChild(
									location);
						}
						return BasicLocatorFactory.get().createLocator(location);
					}
				});
		// With no locator argument, createTransient decides between in-memory and sibling output.
		if (locator == null) {
			if (isTransient(args)) {
				locator = createTransientLocator(document.getLocator(),
						extension);
			} else {
				locator = createPersistentLocator(document.getLocator(),
						extension);
			}
		}
		return locator;
	}

	/**
	 * Defaults to false, so encrypted output is written beside the source unless createTransient
	 * is true.
	 */
	public static boolean isTransient(IArgs args) {
		return ArgTools.getBoolStrict(args, ARG_CREATETRANSIENT, false);
	}

	/**
	 * Null until encrypt has returned inside basicRun.
	 */
	private IEncryptedData encryptedData;

	public CommonDocumentEncryptor(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	@Override
	protected Object basicGetResult() {
		return getEncryptedData();
	}

	@Override
	protected void basicRun() throws Exception {
		// The subclass extension is used only when the target is derived rather than given.
		ILocator targetLocator = getLocator(getArgs(), getDocument(),
				getDefaultExtension());
		encryptedData = encrypt(getDocument(), targetLocator);
		ok();
	}

	/**
	 * Run the encryption.
	 * 
	 * @throws Exception
	 */
	protected abstract IEncryptedData encrypt(IDocument document,
			ILocator targetLocator) throws Exception;

	/**
	 * Extension appended to derived target names, without a leading dot.
	 */
	protected abstract String getDefaultExtension();

	/**
	 * @return The encrypted data
	 */
	public IEncryptedData getEncryptedData() {
		return encryptedData;
	}
}
