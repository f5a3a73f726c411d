package de.obvara.os.linux_gtk.fontconfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Access to the system's Fontconfig: lists the fonts matching a pattern. The list is taken from the
 * Fontconfig tool {@code fc-list} (same library and configuration); without it the list is empty.
 */
public class Fontconfig {

	static private final String SEPARATOR = "\u001f"; //$NON-NLS-1$

	/**
	 * The fonts matching the pattern, each with the properties of the object set.
	 */
	static public FontSet fontList(Pattern pattern, ObjectSet objectSet) {
		FontSet result = new FontSet();
		List<String> names = objectSet.getNames();
		if (names.isEmpty()) {
			return result;
		}
		StringBuilder format = new StringBuilder();
		for (int i = 0; i < names.size(); i++) {
			if (i > 0) {
				format.append(SEPARATOR);
			}
			format.append("%{").append(names.get(i)).append('}'); //$NON-NLS-1$
		}
		format.append("\\n"); //$NON-NLS-1$
		List<String> command = new ArrayList<String>();
		command.add("fc-list"); //$NON-NLS-1$
		command.add("--format=" + format); //$NON-NLS-1$
		command.add(pattern.toFcString());
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(false).start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.isEmpty()) {
						continue;
					}
					String[] values = line.split(SEPARATOR, -1);
					Pattern font = new Pattern();
					for (int i = 0; i < names.size() && i < values.length; i++) {
						if (!values[i].isEmpty()) {
							font.add(names.get(i), values[i]);
						}
					}
					result.add(font);
				}
			}
			process.waitFor(30, TimeUnit.SECONDS);
		} catch (IOException e) {
			return result;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return result;
	}

	static public ObjectSet objectSetCreate() {
		return new ObjectSet();
	}

	static public Pattern patternCreate() {
		return new Pattern();
	}

	private Fontconfig() {
	}
}
