package de.obvara.tools.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Helpers for files and file names.
 */
public class FileTools {

	/**
	 * Characters that may not stand in a file path.
	 */
	private static final String ILLEGAL_CHARS = "*?\"<>|";

	/**
	 * A new empty file in the temp directory whose name ends like
	 * <code>name</code>.
	 */
	public static File createTempFile(String name) throws IOException {
		File dir = TempTools.getTempDir();
		mkdirs(dir);
		String baseName = name == null ? "" : trimPath(PathTools.getBaseName(name));
		String extension = name == null ? "" : PathTools.getExtension(name);
		String prefix = baseName.isEmpty() ? "tmp" : baseName.replace('/', '_').replace('\\', '_');
		String suffix = extension.isEmpty() ? ".tmp" : "." + extension;
		return Files.createTempFile(dir.toPath(), prefix + "-", suffix).toFile();
	}

	/**
	 * Delete a file, a directory with all it contains. <code>true</code> if
	 * it is gone.
	 */
	public static boolean delete(File file) {
		return deleteRecursivly(file);
	}

	/**
	 * Delete a file, a directory with all it contains. <code>true</code> if
	 * it is gone.
	 */
	public static boolean deleteRecursivly(File file) {
		if (file == null) {
			return true;
		}
		if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursivly(child);
				}
			}
		}
		return file.delete() || !file.exists();
	}

	/**
	 * The name without its last extension.
	 */
	public static String getBaseName(String path) {
		return PathTools.getBaseName(path);
	}

	/**
	 * The last extension of the name, without dot; "" if none.
	 */
	public static String getExtension(String path) {
		return PathTools.getExtension(path);
	}

	/**
	 * The directory part of <code>path</code> (without the name), or
	 * <code>defaultValue</code> if it has none.
	 */
	public static String getPathName(String path, String defaultValue) {
		if (path == null) {
			return defaultValue;
		}
		int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		if (index < 0) {
			return defaultValue;
		}
		return path.substring(0, index);
	}

	/**
	 * Create the directory with its parents; an {@link IOException} if it
	 * is not a directory afterwards.
	 */
	public static void mkdirs(File dir) throws IOException {
		if (dir.isDirectory()) {
			return;
		}
		if (!dir.mkdirs() && !dir.isDirectory()) {
			throw new IOException("can't create directory '" + dir.getPath() + "'");
		}
	}

	/**
	 * <code>name</code> with its extension replaced (or added):
	 * "a.pdf", "p7s" gives "a.p7s".
	 */
	public static String replaceExtension(String name, String extension) {
		String baseName = name;
		int dot = name.lastIndexOf('.');
		int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		if (dot > separator + 1) {
			baseName = name.substring(0, dot);
		}
		if (extension == null || extension.isEmpty()) {
			return baseName;
		}
		return baseName + "." + extension;
	}

	public static byte[] toBytes(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * <code>path</code> without surrounding white space, quotes and control
	 * characters, and with each character that may not stand in a path
	 * (*?"&lt;&gt;|) replaced by "_". Separators are kept.
	 */
	public static String trimPath(String path) {
		if (path == null) {
			return null;
		}
		String tempPath = path.trim();
		if (tempPath.length() >= 2 && tempPath.startsWith("\"") && tempPath.endsWith("\"")) {
			tempPath = tempPath.substring(1, tempPath.length() - 1).trim();
		}
		StringBuilder sb = new StringBuilder(tempPath.length());
		for (char c : tempPath.toCharArray()) {
			if (c < 0x20 || c == 0x7f) {
				continue;
			}
			sb.append(ILLEGAL_CHARS.indexOf(c) >= 0 ? '_' : c);
		}
		return sb.toString();
	}

	/**
	 * Write <code>bytes</code> to the file, replacing its content.
	 */
	public static void write(File file, byte[] bytes) throws IOException {
		Files.write(file.toPath(), bytes);
	}

	private FileTools() {
	}

}
