/*
 * Builds the locator where a signature is stored, naming it after the source: the name is the
 * source's name plus a configured extension, or the source's name with its extension replaced. The
 * static create method copies the append, overwrite, replaceExtension and locatorExtension
 * arguments into a new instance. Both createTarget and createChild get their name from
 * createDefaultName, so the extension settings shape every name produced. A locator is resolved as
 * a child of a target locator, or becomes an in-memory byte array locator when there is no target.
 */
package de.obvara.security.processor.signature;

import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.string.StringTools;

public class AttachmentLocatorStrategy extends SignatureLocatorCreationStrategy {

	/**
	 * When the arguments omit a key, the defaults are append true, overwrite false,
	 * replaceExtension false and a null extension, so create yields an appending strategy unless
	 * told otherwise.
	 */
	public static final AttachmentLocatorStrategy create(IArgs args) {
		AttachmentLocatorStrategy strategy = new AttachmentLocatorStrategy();
		strategy.setAppend(isAppend(args));
		strategy.setOverwrite(isOverwrite(args));
		strategy.setReplaceExtension(isReplaceExtension(args));
		strategy.setExtension(getLocatorExtension(args, null));
		return strategy;
	}

	/**
	 * An empty locatorExtension counts as absent, so both a missing value and an empty value
	 * return defaultValue.
	 */
	public static String getLocatorExtension(IArgs args, String defaultValue) {
		String extension = ArgTools.getString(args, "locatorExtension", null);
		if (!StringTools.isEmpty(extension)) {
			return extension;
		}
		return defaultValue;
	}

	public static boolean isAppend(IArgs args) {
		return ArgTools.getBoolStrict(args, "append", true);
	}

	public static boolean isOverwrite(IArgs args) {
		return ArgTools.getBoolStrict(args, "overwrite", false);
	}

	public static boolean isReplaceExtension(IArgs args) {
		return ArgTools.getBoolStrict(args, "replaceExtension", false);
	}

	private boolean replaceExtension = false;

	private String extension;

	private boolean append = false;

	private boolean overwrite = false;

	@Override
	protected ILocator createChild(ILocator target, ILocator source) {
		String tempName = createDefaultName(source);
		return createChild(target, tempName);
	}

	/**
	 * Without a target, the locator is held only in memory under tempName and has no parent.
	 */
	protected ILocator createChild(ILocator target, String tempName) {
		if (target == null) {
			return new ByteArrayLocator(null, tempName);
		}
		return target.getChild(tempName);
	}

	/**
	 * With the extension "p7s", a source named "contract.pdf" gives "contract.pdf.p7s", or the
	 * FileTools.replaceExtension result when replaceExtension is set; a null source gives
	 * "doc.p7s".
	 */
	protected String createDefaultName(ILocator source) {
		if (source == null) {
			return "doc." + getExtension();
		}
		String tempName = source.getName();
		if (isReplaceExtension()) {
			tempName = FileTools.replaceExtension(tempName, getExtension());
		} else {
			tempName = tempName + "." + getExtension();
		}
		return tempName;
	}

	@Override
	protected ILocator createTarget(ILocator source) {
		// The target is placed in the source's parent, next to the source; a null source or a null
		// parent leads to an in-memory locator.
		String tempName = createDefaultName(source);
		ILocator tempLocator = null;
		if (source != null) {
			tempLocator = source.getParent();
		}
		return createChild(tempLocator, tempName);
	}

	public String getExtension() {
		return extension;
	}

	public boolean isAppend() {
		return append;
	}

	@Override
	protected boolean isCreateUnique() {
		// A unique name is requested only when neither append nor overwrite is set, so either flag
		// takes precedence over uniqueness.
		return !isAppend() && !isOverwrite();
	}

	public boolean isOverwrite() {
		return overwrite;
	}

	public boolean isReplaceExtension() {
		return replaceExtension;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public void setReplaceExtension(boolean replaceExtension) {
		this.replaceExtension = replaceExtension;
	}
}
