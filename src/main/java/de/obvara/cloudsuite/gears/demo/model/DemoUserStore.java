package de.obvara.cloudsuite.gears.demo.model;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The demo users: one folder per user name below the root directory ("demo.dir", default
 * "${cloudsuite.data.dir}/demo"), each with its settings ("config/user.json") and documents.
 */
@Component
public class DemoUserStore {

	private final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private final Map<String, DemoUser> users = new LinkedHashMap<>();

	@Value("${demo.dir:${cloudsuite.data.dir}/demo}")
	private File rootDir;

	public DemoUserStore() {
		super();
	}

	public DemoUserStore(File rootDir) {
		this.rootDir = rootDir;
	}

	public File getRootDir() {
		return rootDir;
	}

	/**
	 * The user <code>name</code>, read from its folder (or new) on first use.
	 */
	public synchronized DemoUser getUser(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		return users.computeIfAbsent(name, n -> new DemoUser(this, n));
	}

	/**
	 * Reads the settings of <code>user</code> from <code>file</code>; a missing file leaves the
	 * defaults (no presets, no documents).
	 */
	protected void load(DemoUser user, File file) throws IOException {
		if (file.exists()) {
			mapper.readerForUpdating(user).readValue(file);
		}
		if (user.getDocuments() == null) {
			user.setDocuments(new LinkedHashMap<>());
		}
		if (user.getPresets() == null) {
			user.setPresets(new ArrayList<>());
		}
	}

	protected void save(DemoUser user, File file) throws IOException {
		mapper.writerWithDefaultPrettyPrinter().writeValue(file, user);
	}

	public void setRootDir(File rootDir) {
		this.rootDir = rootDir;
	}

}
