/*
 * Maps repository paths onto files below one root directory, keeping each item's name, encryption
 * flag and properties in a JSON side file named after it plus ".meta". Paths pass through
 * normalize, which rejects "." and ".." segments, before toFile resolves them; importDocument
 * copies content into a new randomly named folder, and metadata is reread from the side file on
 * each call.
 */
package de.obvara.cloudsuite.gears.repository.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.cloudsuite.gears.core.service.common.jackson.ArgsSerializer;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * A repository in a directory of the file system. Each item is a file (document) or directory
 * (folder) below the root; its metadata and properties are kept in a file "&lt;item&gt;.meta"
 * (JSON) beside it.
 */
public class FileRepository implements IRepository {

	private static final String META_SUFFIX = ".meta";

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final File root;

	public FileRepository(File root) {
		this.root = root;
		root.mkdirs();
	}

	protected void delete(RepositoryItem item) throws IOException {
		File file = toFile(item.getPath());
		if (file.isDirectory()) {
			// Reverse path order lists each child before its parent, so every directory is already
			// empty when it is deleted.
			try (Stream<java.nio.file.Path> walk = Files.walk(file.toPath())) {
				for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
					Files.deleteIfExists(path);
				}
			}
		} else {
			Files.deleteIfExists(file.toPath());
		}
		// The side file lies beside the item, not inside it, so the folder's walk does not remove
		// it.
		Files.deleteIfExists(metaFile(item.getPath()).toPath());
	}

	protected ILocator getFile(RepositoryItem item) {
		return new FileLocator(toFile(item.getPath()));
	}

	@Override
	public RepositoryFolder getRoot() {
		return new RepositoryFolder(this, "");
	}

	public File getRootDirectory() {
		return root;
	}

	/**
	 * The name is reduced to its last segment; the document goes into a new folder
	 * "import-&lt;random&gt;".
	 */
	@Override
	public RepositoryDocument importDocument(String name, ILocator content, IArgs properties) throws IOException {
		// For example "C:\docs\a.pdf" becomes "a.pdf"; a null or empty name becomes "document".
		String simpleName = name == null || name.isEmpty() ? "document" : name.replace('\\', '/');
		simpleName = simpleName.substring(simpleName.lastIndexOf('/') + 1);
		// A name ending in a slash, or "." or "..", names no file and falls back to "document" as
		// well.
		if (simpleName.isEmpty() || simpleName.equals(".") || simpleName.equals("..")) {
			simpleName = "document";
		}
		// A fresh folder per import keeps documents with the same name apart.
		String folder = "import-" + UUID.randomUUID();
		String path = folder + "/" + simpleName;
		File file = toFile(path);
		file.getParentFile().mkdirs();
		try (InputStream in = content.getInputStream()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		RepositoryDocument document = new RepositoryDocument(this, path);
		RepositoryItem.Metadata metadata = new RepositoryItem.Metadata();
		// The metadata keeps the name as given, directories included; an empty name stays empty.
		metadata.setName(name == null ? simpleName : name);
		writeMeta(document, metadata, properties);
		return document;
	}

	@Override
	public RepositoryItem lookupItem(String path) throws IOException {
		// So "/a/b/" and "a/b" yield items with the same path.
		String normalized = normalize(path);
		File file = toFile(normalized);
		if (!file.exists()) {
			return null;
		}
		if (file.isDirectory()) {
			return new RepositoryFolder(this, normalized);
		}
		return new RepositoryDocument(this, normalized);
	}

	protected File metaFile(String path) {
		// The empty root path would resolve to the root itself, so the root's side file is ".meta"
		// inside it.
		return path.isEmpty() ? new File(root, META_SUFFIX) : toFile(path + META_SUFFIX);
	}

	/**
	 * Strips leading and trailing "/" and rejects "." and ".." segments.
	 */
	protected String normalize(String path) {
		if (path == null) {
			return "";
		}
		String result = path.replace('\\', '/');
		while (result.startsWith("/")) {
			result = result.substring(1);
		}
		while (result.endsWith("/")) {
			result = result.substring(0, result.length() - 1);
		}
		// The empty path splits into one empty segment, so the root passes.
		for (String segment : result.split("/")) {
			if (segment.equals(".") || segment.equals("..")) {
				throw new IllegalArgumentException("invalid repository path '" + path + "'");
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	protected Map<String, Object> readMeta(RepositoryItem item) {
		File file = metaFile(item.getPath());
		if (!file.exists()) {
			return new LinkedHashMap<>();
		}
		try {
			return MAPPER.readValue(file, Map.class);
		} catch (IOException e) {
			// readMeta declares no IOException, so an unreadable side file surfaces as
			// IllegalStateException.
			throw new IllegalStateException("cannot read metadata of " + item.getPath(), e);
		}
	}

	protected RepositoryItem.Metadata readMetadata(RepositoryItem item) {
		Map<String, Object> meta = readMeta(item);
		RepositoryItem.Metadata result = new RepositoryItem.Metadata();
		Object name = meta.get("name");
		// Without a stored name the last segment is used, for example "import-x/a.pdf" gives
		// "a.pdf".
		if (name == null) {
			String path = item.getPath();
			name = path.substring(path.lastIndexOf('/') + 1);
		}
		result.setName(String.valueOf(name));
		// Only a stored Boolean true counts; a missing entry or the string "true" gives false.
		result.setEncrypted(Boolean.TRUE.equals(meta.get("encrypted")));
		return result;
	}

	protected IArgs readProperties(RepositoryItem item) {
		Object properties = readMeta(item).get("properties");
		// Missing properties give empty args, never null.
		return properties == null ? Args.create() : ArgTools.toArgs(properties);
	}

	protected File toFile(String path) {
		String normalized = normalize(path);
		return normalized.isEmpty() ? root : new File(root, normalized);
	}

	protected void writeMeta(RepositoryItem item, RepositoryItem.Metadata metadata, IArgs properties) throws IOException {
		Map<String, Object> meta = new LinkedHashMap<>();
		meta.put("name", metadata.getName());
		meta.put("encrypted", metadata.isEncrypted());
		// Null properties leave the key out, and readProperties then returns empty args.
		if (properties != null) {
			meta.put("properties", ArgsSerializer.toJava(properties));
		}
		MAPPER.writeValue(metaFile(item.getPath()), meta);
	}

	protected void writeMetadata(RepositoryItem item, RepositoryItem.Metadata metadata) throws IOException {
		// The stored properties are read first because writeMeta replaces the whole side file.
		writeMeta(item, metadata, readProperties(item));
	}

}
