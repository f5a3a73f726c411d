package de.obvara.stage.signlive.toolbox;

/**
 * Holds only the product name constant and defines no behavior.
 */
public class SignLiveToolbox {

	/**
	 * The product name of the toolbox.
	 */
	public static final String PRODUCTNAME = "de.obvara.stage.signlive.toolbox";

}
