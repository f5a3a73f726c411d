package de.obvara.tools.zones;

/**
 * A context that a thread enters and leaves again. While entered it is the thread's current zone
 * ({@link Zone#getCurrent()}); its {@link ZoneSpec} hooks set up and tear down what the zone
 * stands for.
 */
public interface IZone {

	/**
	 * Makes this zone current on this thread and runs its enter hook. Every enter needs its own
	 * {@link #leave()}; enters nest.
	 */
	public void enter();

	/**
	 * A new zone below this one, with the hooks of <code>spec</code>.
	 */
	public IZone fork(ZoneSpec spec);

	public String getName();

	/**
	 * The zone this one was forked from, <code>null</code> for the root.
	 */
	public IZone getParent();

	/**
	 * Runs the leave hook of the latest enter of this zone on this thread and makes the zone
	 * current again that was current before it.
	 */
	public void leave();

}
