/*
 * Per-user record that DemoUserStore persists as config/user.json inside the user's home directory
 * below the store root. It holds presets, settings, configurations and a map from document names
 * to DemoDoc entries, whose files live in the home's repo directory. The constructor loads the
 * record, then reconciles documents with files and saves only if entries were dropped. Every
 * document change runs purgeObsoleteDocuments and saves afterwards, and the document methods
 * synchronize on the instance.
 */
package de.obvara.cloudsuite.gears.demo.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import de.obvara.cloudsuite.gears.core.service.common.api.DtoConfigurations;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.file.PathTools;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class DemoUser {

	private static final String PATH_REPO = "repo";
	private static final String PATH_CONFIG = "config";

	public static final String FILENAME_USER = "user.json";

	/**
	 * Set only by the two-argument constructor; load, save and the directory helpers all go
	 * through it.
	 */
	private final DemoUserStore store;

	protected String name;

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	protected List<DemoPreset> presets;

	protected String selectedPreset;

	@Deprecated
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	protected Map<String, String> settings;

	protected Map<String, DemoDoc> documents;

	protected DtoConfigurations configurations;

	public DemoUser() {
		this.store = null;
	}

	public DemoUser(DemoUserStore store, String name) {
		this.store = store;
		this.name = name;
		// Load or purge failures are printed and swallowed, so the object is still returned with
		// whatever state load left.
		try {
			load();
			if (purgeObsoleteDocuments()) {
				save();
			}
		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	public synchronized void deleteAllDocuments() throws IOException {
		boolean wasEmpty = documents.isEmpty();
		documents.clear();
		// The non-short-circuit | makes the purge run even when entries were removed. With the map
		// cleared, the purge deletes every file left in repo.
		if (!wasEmpty | purgeObsoleteDocuments()) {
			save();
		}
	}

	public synchronized void deleteDocument(String name) throws IOException {
		// Removing the entry lets the purge delete that document's file, and | keeps the purge
		// from being skipped.
		if (documents.remove(name) != null | purgeObsoleteDocuments()) {
			save();
		}
	}

	public synchronized void deleteDocuments(Collection<String> names)
			throws IOException {
		boolean changed = documents.keySet().removeAll(names);
		changed |= purgeObsoleteDocuments();
		if (changed) {
			save();
		}
	}

	public DtoConfigurations getConfigurations() {
		return configurations;
	}

	public synchronized DemoDoc getDocument(String name)
			throws FileNotFoundException {
		DemoDoc document = documents.get(name);
		if (document == null) {
			throw new FileNotFoundException("document " + name + " not found");
		}
		return document;
	}

	public synchronized Map<String, DemoDoc> getDocuments() {
		// Returns the field itself, so changes made through it are neither synchronized nor saved
		// here.
		return documents;
	}

	@JsonIgnore
	private File getHomeDir() {
		return new File(getStore().getRootDir(), FileTools.trimPath(getName()));
	}

	@JsonIgnore
	public String getName() {
		return name;
	}

	public List<DemoPreset> getPresets() {
		return presets;
	}

	private File getRepoDir() {
		return new File(getHomeDir(), PATH_REPO);
	}

	public String getSelectedPreset() {
		return selectedPreset;
	}

	public Map<String, String> getSettings() {
		return settings;
	}

	@JsonIgnore
	public DemoUserStore getStore() {
		return store;
	}

	private File getUserFile() throws IOException {
		File configDir = new File(getHomeDir(), PATH_CONFIG);
		FileTools.mkdirs(configDir);
		return new File(configDir, FILENAME_USER);
	}

	public synchronized DemoDoc importDocument(String name, ILocator locator)
			throws IOException {
		File repoDir = getRepoDir();
		FileTools.mkdirs(repoDir);
		purgeObsoleteDocuments();
		// The entry name and the file name are made unique separately, against the map and against
		// the repo directory, so they may differ. If 'a.txt' is taken in the map but not on disk,
		// the entry becomes 'a-1.txt' while the file stays 'a.txt'.
		String uniqueName = makeUnique(name, n -> !documents.containsKey(n));
		String fileName = makeUnique(name,
				fn -> !new File(repoDir, fn).exists());
		File file = new File(repoDir, fileName);
		// Rejects names whose canonical file would not sit directly in the repo directory, such as
		// names containing path separators or '..'.
		File parent = file.getCanonicalFile().getParentFile();
		if (parent == null || !parent.equals(repoDir.getCanonicalFile())) {
			throw new IOException("invalid document name " + name);
		}
		LocatorTools.copy(locator, new FileLocator(file));
		DemoDoc document = new DemoDoc();
		document.setName(uniqueName);
		// The stored path is canonical so purgeObsoleteDocuments can match it against canonical
		// directory listings.
		document.setPath(file.getCanonicalPath());
		documents.put(uniqueName, document);
		save();
		return document;
	}

	private synchronized void load() throws IOException {
		File userFile = getUserFile();
		getStore().load(this, userFile);
	}

	/**
	 * Tries the name itself, then base-counter.extension counting up from 1, and returns the first
	 * candidate the predicate accepts: 'r.pdf', 'r-1.pdf', 'r-2.pdf'.
	 */
	private String makeUnique(String name, Predicate<String> unique) {
		if (unique.test(name)) {
			return name;
		}
		String baseName = PathTools.getBaseName(name);
		String extension = PathTools.getExtension(name);
		int counter = 1;
		while (true) {
			String uniqueName = String.format("%s-%d.%s", baseName, counter++,
					extension);
			if (unique.test(uniqueName)) {
				return uniqueName;
			}
		}
	}

	/**
	 * Remove documents for which no file exists. Remove files for which no
	 * document exists.
	 *
	 * @return true if any document entry was removed
	 * @throws IOException
	 */
	private synchronized boolean purgeObsoleteDocuments() throws IOException {
		Collection<File> existingFiles = new HashSet<>();

		// known files in repo folder (all files are documents)
		File repoDir = getRepoDir();
		if (repoDir.exists()) {
			File[] files = repoDir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isFile()) {
						existingFiles.add(file.getCanonicalFile());
					}
				}
			}
		}

		// remove documents entry for missing file
		boolean anythingChanged = false;
		for (Iterator<DemoDoc> iterator = documents.values()
				.iterator(); iterator.hasNext();) {
			DemoDoc document = iterator.next();
			File file = new File(document.getPath()).getCanonicalFile();
			// remove serves as the membership test and claims the file. A second entry pointing at
			// the same file is therefore dropped too, and whatever remains in the set has no
			// entry.
			boolean deleteEntry = !existingFiles.remove(file);
			if (deleteEntry) {
				iterator.remove();
				anythingChanged = true;
			}
		}

		// remove file for missing document entry
		for (File obsoleteFile : existingFiles) {
			FileTools.delete(obsoleteFile);
		}

		return anythingChanged;
	}

	public DemoPreset resolvePreset() {
		// Falls back to a new empty preset, named 'default' when no preset is selected; the
		// fallback is not added to the presets list.
		DemoPreset preset = getPresets().stream()
				.filter(each -> each.getId().equals(getSelectedPreset()))
				.findFirst().orElseGet(() -> {
					if (StringTools.isEmpty(getSelectedPreset())) {
						setSelectedPreset("default");
					}
					return new DemoPreset(getSelectedPreset(), new HashMap<>());
				});
		return preset;
	}

	public synchronized void save() throws IOException {
		File userFile = getUserFile();
		getStore().save(this, userFile);
	}

	/**
	 * The first configuration is kept as is, and later ones are merged into it rather than
	 * replacing it.
	 */
	public synchronized void setConfigurations(
			DtoConfigurations configurations) {
		if (this.configurations == null) {
			this.configurations = configurations;
		} else {
			this.configurations.merge(configurations);
		}
	}

	public synchronized void setDocuments(Map<String, DemoDoc> documents) {
		this.documents = documents;
	}

	public void setPresets(List<DemoPreset> presets) {
		this.presets = presets;
	}

	public void setSelectedPreset(String selectedPreset) {
		this.selectedPreset = selectedPreset;
	}

	public void setSettings(Map<String, String> settings) {
		this.settings = settings;
	}

}
