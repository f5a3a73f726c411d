/*
 * Wraps an ASN.1 SEQUENCE OF GeneralSubtree. The getter turns each child holder, in order, into a
 * GeneralSubtree through its factory and collects them in a new list.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <pre>
 *                GeneralSubtrees ::= SEQUENCE OF
 *                GeneralSubtree
 * </pre>
 * 
 */
public class GeneralSubtrees extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<GeneralSubtrees> {
	}

	public static final GeneralSubtrees.Factory FACTORY = new GeneralSubtrees.Factory();

	/**
	 * 
	 * @return The general subtrees.
	 */
	public List<GeneralSubtree> getSubtrees() {
		List<GeneralSubtree> result = new ArrayList<GeneralSubtree>();
		// With no children the loop does not run, and the caller gets an empty list rather than
		// null.
		for (int i = 0; i < getValueHolder().size(); i++) {
			ASN1ValueHolder child = getValueHolder().getChild(i);
			result.add(GeneralSubtree.FACTORY.create(child));
		}
		return result;
	}
}
