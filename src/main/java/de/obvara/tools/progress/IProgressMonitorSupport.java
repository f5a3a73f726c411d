package de.obvara.tools.progress;

/**
 * An object whose work can be followed by an {@link IProgressMonitor}.
 */
public interface IProgressMonitorSupport {

	public IProgressMonitor getProgressMonitor();

	public void setProgressMonitor(IProgressMonitor progressMonitor);
}
