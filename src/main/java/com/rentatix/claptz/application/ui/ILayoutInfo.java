package com.rentatix.claptz.application.ui;

/**
 * Where the host places a viewer's component in its window.
 */
public interface ILayoutInfo {

	/**
	 * The placement code, e.g. a tile path such as "WSW" (west, then south, then west).
	 */
	public String getPlacement();
}
