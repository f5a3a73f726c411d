package com.rentatix.claptz.application.ui;

/**
 * Places a component in a tile of the host window, named by a path of compass letters: each letter
 * (N, S, W, E, C) picks a part of the remaining area.
 */
public class TileLayoutInfo implements ILayoutInfo {

	private final String tile;

	public TileLayoutInfo(String tile) {
		for (char c : tile.toCharArray()) {
			if ("NSWEC".indexOf(c) < 0) { //$NON-NLS-1$
				throw new IllegalArgumentException("not a tile path: " + tile); //$NON-NLS-1$
			}
		}
		this.tile = tile;
	}

	public String getPlacement() {
		return tile;
	}

	@Override
	public String toString() {
		return tile;
	}
}
