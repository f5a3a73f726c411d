/*
 * Decrypts the processor's document into a target locator, then fixes the target's extension and
 * marks it read-only. basicRun gets the target from getLocator, which uses the "locator" argument
 * if one is given. Without it, getLocator builds an in-memory or sibling locator from the
 * document's name. The subclass's decrypt writes the data. guessLocatorType then keeps a known
 * extension or guesses one from the content, and the target is renamed when the two differ. The
 * decrypted data is kept as the processor result.
 */
package de.obvara.security.processor.decryption;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.file.MagicFileNumberTest;
import de.obvara.tools.file.PathTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.BasicLocatorFactory;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.stream.StreamTools;

import java.io.File;
import java.io.IOException;

/**
 * Base class for decryption devices.
 * 
 */
public abstract class CommonDocumentDecryptor extends CommonDocumentProcessor
		implements
			IDocumentDecryptor {

	protected static final String SUFFIX_TXT = "txt";

	protected static final String SUFFIX_UNKNOWN = "unknown";

	/**
	 * Puts the target in the source's parent, named from the source base name split again into
	 * name and extension, with "unknown" as the default extension. A source without a parent falls
	 * back to the transient form.
	 */
	protected static ILocator createPersistentLocator(ILocator baseLocator) {
		ILocator parent = baseLocator.getParent();
		if (parent == null) {
			return createTransientLocator(baseLocator);
		}
		String baseName = LocatorTools.getBaseName(baseLocator);
		String targetName = PathTools.getBaseName(baseName);
		String targetExtension = PathTools.getExtension(baseName, null,
				SUFFIX_UNKNOWN);
		return parent.getChild(targetName + "." + targetExtension);
	}

	/**
	 * Same naming as the persistent form, but the target is an in-memory ByteArrayLocator created
	 * with a null first argument.
	 */
	protected static ILocator createTransientLocator(ILocator baseLocator) {
		String baseName = LocatorTools.getBaseName(baseLocator);
		String targetName = PathTools.getBaseName(baseName);
		String targetExtension = PathTools.getExtension(baseName, null,
				SUFFIX_UNKNOWN);
		ILocator targetLocator = new ByteArrayLocator(null, targetName,
				targetExtension);
		return targetLocator;
	}

	/**
	 * An absolute location becomes a FileLocator. A relative one is resolved as a child of the
	 * document's parent, or through the basic locator factory when the document has no parent.
	 */
	public static ILocator getLocator(IArgs args, final IDocument document) {
		ILocator locator = ArgTools.getLocator(args, ARG_LOCATOR, null,
				new ILocatorFactory() {

					@Override
					public ILocator createLocator(String location)
							throws IOException {
						File tempFile = new File(location);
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
		// No usable locator argument, so the target is derived from the document's own locator.
		if (locator == null) {
			if (isTransient(args)) {
				locator = createTransientLocator(document.getLocator());
			} else {
				locator = createPersistentLocator(document.getLocator());
			}
		}
		return locator;
	}

	/**
	 * Defaults to true here, so decrypted output stays in memory unless createTransient is set to
	 * false.
	 */
	public static boolean isTransient(IArgs args) {
		return ArgTools.getBoolStrict(args, ARG_CREATETRANSIENT, true);
	}

	/**
	 * Null until decrypt has returned inside basicRun.
	 */
	private IDecryptedData decryptedData;

	public CommonDocumentDecryptor(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	@Override
	protected Object basicGetResult() {
		return decryptedData;
	}

	@Override
	protected void basicRun() throws Exception {
		ILocator targetLocator = getLocator(getArgs(), getDocument());
		decryptedData = decrypt(getDocument(), targetLocator);
		// Must run after decrypt, because the guess reads the content already written to the
		// target.
		String targetLocatorType = guessLocatorType(targetLocator);
		String extension = LocatorTools.getExtension(targetLocator);
		// For example, a target still named with "unknown" whose content is recognised as text
		// gets "txt" and is renamed to basename plus ".txt".
		if (!extension.equals(targetLocatorType)) {
			// patch extension
			String basename = LocatorTools.getBaseName(targetLocator);
			targetLocator.rename(basename + "." + targetLocatorType);
		}
		// Set after the rename, so the rename is not blocked by the read-only state.
		targetLocator.setReadOnly();
		ok();
	}

	/**
	 * Run the decryption.
	 * 
	 * @throws Exception
	 * 
	 */
	protected abstract IDecryptedData decrypt(IDocument document,
			ILocator targetLocator) throws Exception;

	/**
	 * @return The decrypted data
	 */
	public IDecryptedData getDecryptedData() {
		return decryptedData;
	}

	/**
	 * Try to get a valid filetype abbreviation for the decrypted data.
	 * 
	 * @throws IOException
	 */
	protected String guessLocatorType(ILocator locator) throws IOException {
		// Any extension other than "unknown" is kept as is, without reading the content.
		if (!LocatorTools.getExtension(locator).equals(SUFFIX_UNKNOWN)) {
			// for whatever reason this got a name
			return LocatorTools.getExtension(locator);
		}
		String typeGuess = null;
		IRandomAccess ra = null;
		try {
			// The random access is closed in the finally block even when a guess throws.
			ra = locator.getRandomAccess();
			typeGuess = MagicFileNumberTest.guessFileSuffix(ra);
			if (typeGuess == null) {
				// The text test runs only when no magic-number suffix matched.
				if (MagicFileNumberTest.isText(ra)) {
					typeGuess = SUFFIX_TXT;
				}
			}
		} finally {
			StreamTools.close(ra);
		}

		// Falls back to the current extension, which here is "unknown", so basicRun then leaves
		// the name unchanged.
		if (typeGuess == null) {
			typeGuess = LocatorTools.getExtension(locator);
		}
		return typeGuess;
	}
}
