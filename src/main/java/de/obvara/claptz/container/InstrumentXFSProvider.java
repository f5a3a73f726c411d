package de.obvara.claptz.container;

import de.obvara.tools.infoset.DocumentTools;
import de.obvara.tools.infoset.IElement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the instruments installed in the file system: each folder in the instruments directory
 * (system property {@value #PROPERTY_DIR}; none if unset) that holds an "instrument.xml" is an
 * instrument. Its classes come from its folder "classes" and the jars in its folder "lib", loaded
 * by a class loader of its own below the container's.
 */
public class InstrumentXFSProvider implements IInstrumentProvider {

	public static final String PROPERTY_DIR = "claptz.instruments";

	public static final String DESCRIPTOR = "instrument.xml";

	private final File directory;

	public InstrumentXFSProvider() {
		this(System.getProperty(PROPERTY_DIR) == null ? null : new File(System.getProperty(PROPERTY_DIR)));
	}

	public InstrumentXFSProvider(File directory) {
		this.directory = directory;
	}

	protected ClassLoader createClassLoader(File folder) throws IOException {
		List<URL> urls = new ArrayList<>();
		File classes = new File(folder, "classes");
		if (classes.isDirectory()) {
			urls.add(classes.toURI().toURL());
		}
		File[] jars = new File(folder, "lib").listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars != null) {
			Arrays.sort(jars);
			for (File jar : jars) {
				urls.add(jar.toURI().toURL());
			}
		}
		ClassLoader parent = Thread.currentThread().getContextClassLoader();
		if (parent == null) {
			parent = InstrumentXFSProvider.class.getClassLoader();
		}
		return urls.isEmpty() ? parent : new URLClassLoader(urls.toArray(new URL[0]), parent);
	}

	@Override
	public List<Instrument> findInstruments() throws IOException {
		List<Instrument> result = new ArrayList<>();
		if (directory == null || !directory.isDirectory()) {
			return result;
		}
		File[] folders = directory.listFiles(File::isDirectory);
		if (folders == null) {
			return result;
		}
		Arrays.sort(folders);
		for (File folder : folders) {
			File descriptor = new File(folder, DESCRIPTOR);
			if (!descriptor.isFile()) {
				continue;
			}
			IElement root;
			try (InputStream in = Files.newInputStream(descriptor.toPath())) {
				root = DocumentTools.parse(in).getRootElement();
			}
			String id = root.attributeValue("id", folder.getName());
			result.add(new Instrument(id, createClassLoader(folder), root, descriptor.getPath()));
		}
		return result;
	}

	public File getDirectory() {
		return directory;
	}

}
