package de.obvara.tools.file;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Accepts a path that matches an include pattern (any path if there is
 * none) and no exclude pattern. Patterns are globs: "*" within a segment,
 * "**" across segments, "?" one character; "\" counts as "/".
 */
public class PathFilter implements IPathFilter {

	static Pattern toRegex(String glob) {
		StringBuilder sb = new StringBuilder();
		String tempGlob = glob.trim().replace('\\', '/');
		for (int i = 0; i < tempGlob.length(); i++) {
			char c = tempGlob.charAt(i);
			if (c == '*') {
				if (i + 1 < tempGlob.length() && tempGlob.charAt(i + 1) == '*') {
					i++;
					if (i + 1 < tempGlob.length() && tempGlob.charAt(i + 1) == '/') {
						// "**/" also matches no directory at all
						i++;
						sb.append("(?:.*/)?");
					} else {
						sb.append(".*");
					}
				} else {
					sb.append("[^/]*");
				}
			} else if (c == '?') {
				sb.append("[^/]");
			} else {
				sb.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(sb.toString());
	}

	private final List<Pattern> includes = new ArrayList<>();

	private final List<Pattern> excludes = new ArrayList<>();

	public PathFilter() {
	}

	public boolean accept(String path) {
		String tempPath = path == null ? "" : path.replace('\\', '/');
		if (!includes.isEmpty() && !matches(includes, tempPath)) {
			return false;
		}
		return !matches(excludes, tempPath);
	}

	public void addExclude(String pattern) {
		excludes.add(toRegex(pattern));
	}

	public void addInclude(String pattern) {
		includes.add(toRegex(pattern));
	}

	protected boolean matches(List<Pattern> patterns, String path) {
		for (Pattern pattern : patterns) {
			if (pattern.matcher(path).matches()) {
				return true;
			}
		}
		return false;
	}

}
