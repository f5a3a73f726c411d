package de.obvara.tools.component;

/**
 * A component that can be switched on and off.
 */
public interface IEnablementSupport {

	public boolean isEnabled();

	public void setEnabled(boolean enabled);

}
