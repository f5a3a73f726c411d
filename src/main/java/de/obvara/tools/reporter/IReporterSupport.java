package de.obvara.tools.reporter;

/**
 * An object that tells the reporters added to it what it does.
 */
public interface IReporterSupport {

	public void addReporter(IReporter reporter);

	public void removeReporter(IReporter reporter);
}
