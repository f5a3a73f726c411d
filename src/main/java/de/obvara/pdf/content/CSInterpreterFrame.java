package de.obvara.pdf.content;

import de.obvara.pdf.pd.PDResources;

/**
 * The context of one content stream being interpreted: its resources and the frame of the
 * stream that called it (forms, patterns). A stream without resources uses its caller's.
 */
public class CSInterpreterFrame {

	private final CSInterpreterFrame parent;

	private final PDResources resources;

	public CSInterpreterFrame(CSInterpreterFrame parent, PDResources resources) {
		this.parent = parent;
		this.resources = resources;
	}

	public CSInterpreterFrame getParent() {
		return parent;
	}

	/**
	 * The resources of this stream, else those of the nearest caller that has resources.
	 */
	public PDResources getResources() {
		if (resources == null && parent != null) {
			return parent.getResources();
		}
		return resources;
	}
}
