package de.obvara.tools.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class MessageBundleTest {

	@Test
	void missingTextGivesKeyAndArguments() {
		IMessageBundle bundle = de.obvara.stage.signlive.toolbox.PACKAGE.Messages;
		assertEquals("Toolbox.noText", bundle.getString("Toolbox.noText"));
		assertEquals("Toolbox.noText [card, 3]", bundle.getString("Toolbox.noText", "card", 3));
		assertNull(MessageBundleTools.getMessageBundle(MessageBundleTest.class).getPattern("any"));
	}

	@Test
	void patternIsFormattedWithArguments() {
		assertEquals("PIN 1 of card A", MessageBundle.format("PIN {0} of card {1}", 1, "A"));
		assertEquals("no '{0}' arguments", MessageBundle.format("no '{0}' arguments"));
	}

	/**
	 * A bundle asked with a literal key: a bundle field or PACKAGE.Messages, then getString or
	 * getMessage with the key as first argument.
	 */
	static private final Pattern CALL = Pattern.compile(
			"(?<![\\w.])((?:\\w+\\.)*(?:Msg|Messages|MESSAGES|BUNDLE))\\s*\\.\\s*(?:getString|getMessage)\\s*\\(\\s*\"([^\"\\\\]+)\"\\s*[,)]");

	/**
	 * Every literal key the built sources ask of a bundle has a text in its package's
	 * messages.properties. Only literals given as the key are read: a key the code hides (decoded
	 * at run time, as with Secret.parse) is no literal and stays as it is. A field whose bundle the
	 * file does not name (inherited from another class) is left out.
	 */
	@Test
	void everyLiteralKeyHasText() throws IOException {
		String pom = Files.readString(Path.of("pom.xml"));
		String compiler = pom.substring(pom.indexOf("<artifactId>maven-compiler-plugin"));
		compiler = compiler.substring(0, compiler.indexOf("</configuration>"));
		Set<String> excluded = values(compiler, "exclude");
		Set<String> missing = new TreeSet<>();
		for (String include : values(compiler, "include")) {
			Path root = Path.of(include.substring(0, include.indexOf("/**")));
			if (!Files.isDirectory(root)) {
				continue;
			}
			try (Stream<Path> files = Files.walk(root)) {
				for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
					if (!excluded.contains(file.toString())) {
						missing.addAll(missingKeys(file));
					}
				}
			}
		}
		assertTrue(missing.isEmpty(), missing.size() + " keys without text: " + missing);
	}

	private static Set<String> values(String xml, String tag) {
		return Pattern.compile("<" + tag + ">([^<]+)</" + tag + ">").matcher(xml).results().map(m -> m.group(1))
				.collect(Collectors.toCollection(TreeSet::new));
	}

	private static List<String> missingKeys(Path file) throws IOException {
		String text = stripComments(Files.readString(file));
		Matcher own = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE).matcher(text);
		String pkg = own.find() ? own.group(1) : "";
		return CALL.matcher(text).results().filter(m -> {
			String bundle = bundleOf(m.group(1), text, pkg);
			return bundle != null && new MessageBundle(bundle + ".messages", MessageBundleTest.class.getClassLoader())
					.getPattern(m.group(2)) == null;
		}).map(m -> bundleOf(m.group(1), text, pkg) + ": " + m.group(2)).distinct().toList();
	}

	/**
	 * The package whose bundle <code>receiver</code> is, or null where the file does not say.
	 */
	private static String bundleOf(String receiver, String text, String pkg) {
		receiver = receiver.replaceFirst("^this\\.", "");
		if (!receiver.endsWith("PACKAGE.Messages")) {
			Matcher init = Pattern.compile("\\b" + Pattern.quote(receiver) + "\\s*=\\s*([^;]+);").matcher(text);
			if (!init.find()) {
				return receiver.equals("Messages") ? classPackage("Messages", text, null) : null;
			}
			receiver = init.group(1).replaceAll("\\s+", "");
			Matcher of = Pattern.compile("getMessageBundle\\(([\\w.]+)\\.class\\)").matcher(receiver);
			if (of.find()) {
				return classPackage(of.group(1), text, pkg);
			}
			if (receiver.contains("getClass()")) {
				return pkg;
			}
			if (!receiver.endsWith("PACKAGE.Messages")) {
				return null;
			}
		}
		String holder = receiver.substring(0, receiver.length() - ".Messages".length());
		if (holder.equals("PACKAGE") && text.contains("class PACKAGE")) {
			return bundleOf("Messages", text, pkg);
		}
		return Character.isUpperCase(holder.charAt(0)) && holder.contains(".") ? null
				: classPackage(holder, text, pkg);
	}

	/**
	 * The package of class <code>name</code> as the file names it: qualified, imported or its own.
	 */
	private static String classPackage(String name, String text, String pkg) {
		if (name.contains(".")) {
			return name.substring(0, name.lastIndexOf('.'));
		}
		Matcher imported = Pattern.compile("import\\s+([\\w.]+)\\." + name + "\\s*;").matcher(text);
		return imported.find() ? imported.group(1) : pkg;
	}

	/**
	 * The text with its comments blanked, its string and character literals kept.
	 */
	private static String stripComments(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' || c == '\'') {
				int end = i + 1;
				while (end < text.length() && text.charAt(end) != c && text.charAt(end) != '\n') {
					end += text.charAt(end) == '\\' ? 2 : 1;
				}
				out.append(text, i, Math.min(end + 1, text.length()));
				i = end;
			} else if (text.startsWith("//", i) || text.startsWith("/*", i)) {
				int end = text.startsWith("//", i) ? text.indexOf('\n', i) : text.indexOf("*/", i + 2) + 1;
				end = end <= 0 ? text.length() - 1 : end;
				out.append(text.substring(i, end + 1).replaceAll("[^\\n]", " "));
				i = end;
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

}
