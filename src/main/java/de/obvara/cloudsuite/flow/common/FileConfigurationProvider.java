package de.obvara.cloudsuite.flow.common;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

/**
 * Provides the flow configurations stored as JSON files in a directory: the configuration
 * "id" of flows of type "x.y.FlowSignerConfiguration" is the file
 * "&lt;dir&gt;/FlowSignerConfiguration/&lt;id&gt;.json", else "&lt;dir&gt;/&lt;id&gt;.json". Ids
 * naming other directories are rejected.
 */
public class FileConfigurationProvider implements IConfigurationProvider {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final File directory;

	public FileConfigurationProvider(File directory) {
		this.directory = directory;
	}

	@Override
	public Object getConfiguration(String id, Class<? extends FlowConfiguration> type) {
		if (id == null || !id.matches("[A-Za-z0-9_.\\-]+") || id.startsWith(".")) {
			throw new IllegalArgumentException("invalid configuration id '" + id + "'");
		}
		File file = new File(new File(directory, type.getSimpleName()), id + ".json");
		if (!file.isFile()) {
			file = new File(directory, id + ".json");
		}
		if (!file.isFile()) {
			return null;
		}
		try {
			return MAPPER.readValue(file, Map.class);
		} catch (IOException e) {
			throw new UncheckedIOException("cannot read configuration '" + id + "'", e);
		}
	}

	public File getDirectory() {
		return directory;
	}

}
