package de.obvara.claptz;

/**
 * Handles the extensions of one extension point: installs what they contribute when the
 * container starts and removes it when the container stops.
 */
public interface IExtensionPointHandler {

	public void install(IExtension extension);

	public void uninstall(IExtension extension);

	public void update(IExtension extension);

}
