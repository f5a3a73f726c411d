/*
 * Turns strings into a HashSet of COSName constants; duplicates collapse, and no arguments yields
 * an empty set.
 */
package de.obvara.stage.pdfalive.util.cos;

import de.obvara.pdf.cos.COSName;

import java.util.HashSet;
import java.util.Set;

public class COSNames {

	public static Set<COSName> toSet(String... names) {
		Set<COSName> result = new HashSet<COSName>();
		for (String name : names) {
			result.add(COSName.constant(name));
		}
		return result;
	}
	
	private COSNames() {		
	}
	
}
