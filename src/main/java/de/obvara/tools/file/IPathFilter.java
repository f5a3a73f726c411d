/*
 * Declares a single check that decides whether a path string is selected.
 */
package de.obvara.tools.file;

/**
 * Selects paths.
 */
public interface IPathFilter {

	public boolean accept(String path);

}
