/*
 * Keeps a preferences tree on disk, with each node a directory under its parent's that holds its
 * values in a properties file. Child nodes are created lazily and cached, values load on first
 * access, and each put that changes a value rewrites the file. flush writes again and reports
 * failures as BackingStoreException.
 */
package de.obvara.tools.preferences.common;

import de.obvara.tools.logging.LogTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;

/**
 * A preferences tree stored in a directory: each node is a sub directory (named like the node)
 * holding its values in the file "preferences.properties". Values are read on first access and
 * written on every change.
 */
public class DirectoryPreferences extends AbstractPreferences {

	static public final String FILE_NAME = "preferences.properties"; //$NON-NLS-1$

	private static final Logger Log = LogTools.getLogger(DirectoryPreferences.class);

	/**
	 * The cache makes repeated lookups of one name return the same node, so it shares one loaded
	 * value set.
	 */
	final private Map<String, DirectoryPreferences> children = new LinkedHashMap<>();

	final private File directory;

	final private DirectoryPreferences parent;

	/**
	 * Stays null until the first read, and save skips writing while it is null.
	 */
	private Properties values;

	public DirectoryPreferences(File directory) {
		this(null, directory);
	}

	protected DirectoryPreferences(DirectoryPreferences parent, File directory) {
		super();
		this.parent = parent;
		this.directory = directory;
	}

	@Override
	synchronized protected AbstractPreferences child(String name) {
		return children.computeIfAbsent(name, n -> new DirectoryPreferences(this, new File(directory, n)));
	}

	@Override
	synchronized public void flush() throws BackingStoreException {
		try {
			save();
		} catch (IOException e) {
			throw new BackingStoreException(e);
		}
	}

	synchronized public String get(String key, String defaultValue) {
		return getValues().getProperty(key, defaultValue);
	}

	public File getDirectory() {
		return directory;
	}

	@Override
	protected AbstractPreferences getRootNode() {
		// Walks the parent links so that a path starting with "/" resolves from the node built by
		// the public constructor.
		return parent == null ? this : parent.getRootNode();
	}

	protected Properties getValues() {
		if (values == null) {
			Properties loaded = new Properties();
			File file = new File(directory, FILE_NAME);
			if (file.isFile()) {
				try (InputStream is = new FileInputStream(file)) {
					loaded.load(is);
				} catch (IOException e) {
					Log.log(Level.WARNING, "can't read preferences " + file, e); //$NON-NLS-1$
					// The empty set is returned but not cached, so the next access tries the file
					// again.
					return loaded;
				}
			}
			values = loaded;
		}
		return values;
	}

	synchronized public String[] keys() {
		return getValues().stringPropertyNames().toArray(new String[0]);
	}

	synchronized public void put(String key, Object value) {
		// Removing an absent key or putting the same text returns before saving, so unchanged
		// values cause no file write.
		if (value == null) {
			if (getValues().remove(key) == null) {
				return;
			}
		} else {
			String text = String.valueOf(value);
			if (text.equals(getValues().put(key, text))) {
				return;
			}
		}
		try {
			save();
		} catch (IOException e) {
			Log.log(Level.WARNING, "can't write preferences in " + directory, e); //$NON-NLS-1$
		}
	}

	protected void save() throws IOException {
		if (values == null) {
			return;
		}
		// Directories are made only on save, so nodes that were only navigated leave nothing on
		// disk.
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IOException("can't create " + directory); //$NON-NLS-1$
		}
		try (OutputStream os = new FileOutputStream(new File(directory, FILE_NAME))) {
			values.store(os, null);
		}
	}
}
