/*
 * Wraps a java.io.File: streams, length, listing, deletion, renaming and URI go straight to the
 * file system, and writing first creates missing parent directories. Change detection keeps the
 * modification time and length captured by synch, which the constructor calls, and isOutOfSynch
 * compares them with the current values. Child and parent locators are new FileLocators that take
 * over the charset but not the read-only flag. Rename replaces the wrapped File, so all later
 * calls refer to the new name.
 */
package de.obvara.tools.locator;

import de.obvara.tools.file.FileTools;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.randomaccess.RandomAccessFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A locator for a file or directory in the file system.
 */
public class FileLocator extends CommonLocator {

	/**
	 * Not final because rename points it at the new file.
	 */
	private File file;

	/**
	 * -1 only until the constructor's synch; a missing file then records 0, which is what
	 * lastModified returns for it.
	 */
	private long synchModified = -1;

	private long synchLength = -1;

	/**
	 * Only stored and reported; isOutOfSynch checks the file on every call regardless.
	 */
	private boolean synchSynchronous;

	public FileLocator(File file) {
		this.file = file;
		// Captures the starting state so isOutOfSynch stays false until the file changes.
		synch();
	}

	public FileLocator(String path) {
		this(new File(path));
	}

	/**
	 * Deletes the file, a directory with everything in it.
	 */
	@Override
	public void delete() throws IOException {
		checkWritable();
		if (file.exists()) {
			FileTools.deleteRecursivly(file);
			// A deletion that leaves the file in place is turned into an IOException here.
			if (file.exists()) {
				throw new IOException("can't delete '" + file.getPath() + "'");
			}
		}
	}

	public boolean exists() {
		return file.exists();
	}

	@Override
	public ILocator getChild(String name) {
		// The child need not exist; only the charset is passed on, so a child of a read-only
		// locator is writable.
		FileLocator child = new FileLocator(new File(file, name));
		child.setCharset(getCharset());
		return child;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String getFullName() {
		return file.getAbsolutePath();
	}

	public InputStream getInputStream() throws IOException {
		if (file.isDirectory()) {
			// A directory is rejected up front with FileNotFoundException naming the path.
			throw new FileNotFoundException("'" + file.getPath() + "' is a directory");
		}
		return new FileInputStream(file);
	}

	@Override
	public long getLength() throws IOException {
		// Replaces the base class's read-everything count with the file system's length, -1 for a
		// missing file.
		return file.exists() ? file.length() : -1;
	}

	public String getName() {
		return file.getName();
	}

	/**
	 * Writes the file anew; missing parent directories are created.
	 */
	public OutputStream getOutputStream() throws IOException {
		checkWritable();
		// The absolute form is needed because a bare relative name such as "a.txt" has no parent
		// in its File object; its absolute form does.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			FileTools.mkdirs(parent);
		}
		// FileOutputStream truncates an existing file, so writing always starts empty.
		return new FileOutputStream(file);
	}

	@Override
	public ILocator getParent() {
		// Absolute for the same reason as in getOutputStream; the result is null only at a file
		// system root.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent == null) {
			return null;
		}
		FileLocator result = new FileLocator(parent);
		result.setCharset(getCharset());
		return result;
	}

	@Override
	public String getPath() {
		return file.getPath();
	}

	@Override
	public IRandomAccess getRandomAccess() throws IOException {
		// In read-only mode a missing file fails at once; in writable mode the parent directories
		// are made first so the file can be created.
		if (isReadOnly() && !file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		if (!isReadOnly()) {
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null) {
				FileTools.mkdirs(parent);
			}
		}
		return new RandomAccessFile(file, isReadOnly());
	}

	@Override
	public boolean isDirectory() {
		return file.isDirectory();
	}

	/**
	 * <code>true</code> if time stamp or length of the file differ from
	 * those seen at the last {@link #synch()}.
	 */
	@Override
	public boolean isOutOfSynch() {
		// For a file deleted after synch both values differ (0 and -1), so it is out of synch; a
		// file that never existed stays in synch.
		return file.lastModified() != synchModified || currentLength() != synchLength;
	}

	public boolean isSynchSynchronous() {
		return synchSynchronous;
	}

	private long currentLength() {
		return file.exists() ? file.length() : -1;
	}

	@Override
	public ILocator[] listLocators(ILocatorNameFilter filter) throws IOException {
		// File.list returns null for a non-directory or an I/O error; sorting gives a stable name
		// order.
		String[] names = file.list();
		if (names == null) {
			return new ILocator[0];
		}
		Arrays.sort(names);
		List<ILocator> result = new ArrayList<>();
		for (String name : names) {
			// The filter receives this locator as the parent along with each child name.
			if (filter == null || filter.accept(this, name)) {
				result.add(getChild(name));
			}
		}
		return result.toArray(new ILocator[result.size()]);
	}

	/**
	 * Renames the file within its directory.
	 */
	@Override
	public void rename(String newName) throws IOException {
		checkWritable();
		// The new name stays in the same directory, e.g. "/tmp/a.txt" renamed to "b.txt" becomes
		// "/tmp/b.txt".
		File target = new File(file.getAbsoluteFile().getParentFile(), newName);
		// For a missing file nothing is renamed on disk; only the locator moves to the new name.
		if (file.exists() && !file.renameTo(target)) {
			throw new IOException("can't rename '" + file.getPath() + "' to '" + newName + "'");
		}
		file = target;
	}

	/**
	 * Whether changes are checked at once when asked (here they always are).
	 */
	public void setSynchSynchronous(boolean synchSynchronous) {
		this.synchSynchronous = synchSynchronous;
	}

	@Override
	public void synch() {
		synchModified = file.lastModified();
		synchLength = currentLength();
	}

	@Override
	public URI toURI() {
		// The absolute form makes this a complete file URI whatever the working directory is.
		return file.getAbsoluteFile().toURI();
	}

}
