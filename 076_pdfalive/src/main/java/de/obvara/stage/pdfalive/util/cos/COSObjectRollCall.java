package de.obvara.stage.pdfalive.util.cos;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSDocumentElement;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSObject;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Keeps track of which COS objects have already been called off, using
 * reference identity instead of content equality.
 * 
 * Note: This class is NOT thread-safe!
 */
public class COSObjectRollCall {

	private boolean rememberDirectObjects;

	/**
	 * The elements called off so far. If direct objects are remembered as
	 * well, this may consume a good amount of memory.
	 */
	private Set<COSDocumentElement> present = newIdentitySet();

	/**
	 * Tracks the presence of only indirect objects, direct ones will be ignored
	 * and <code>callOff(...)</code> will return true for them.
	 */
	public COSObjectRollCall() {
		this(false);
	}

	/**
	 * @param rememberDirectObjects
	 *            whether direct objects are tracked as well
	 */
	public COSObjectRollCall(boolean rememberDirectObjects) {
		this.rememberDirectObjects = rememberDirectObjects;
	}

	public boolean callOff(COSBasedObject object) {
		return callOff(object.cosGetObject());
	}

	/**
	 * Indirect objects are called off via their {@link COSIndirectObject}.
	 * 
	 * @param object
	 *            the object to check off
	 * @return true iff the object was <b>not</b> present before; always true
	 *         for direct objects if they are not remembered
	 */
	public boolean callOff(COSObject object) {
		// Indirect objects are recorded through their COSIndirectObject, so this method and
		// callOff(COSIndirectObject) share one entry per object.
		if (object.isIndirect()) {
			return callOff(object.getIndirectObject());
		}
		// When direct objects are not remembered, true is returned without recording anything, so
		// isPresent stays false for them.
		return !rememberDirectObjects || present.add(object);
	}

	/**
	 * @param object
	 *            the object to check off
	 * @return true iff the object was <b>not</b> present before
	 */
	public boolean callOff(COSIndirectObject object) {
		return present.add(object);
	}

	public boolean isPresent(COSBasedObject object) {
		COSObject cosObject = object.cosGetObject();
		if (cosObject.isIndirect()) {
			return isPresent(cosObject.getIndirectObject());
		}
		return isPresent(cosObject);
	}

	/**
	 * @param object
	 *            the object to check
	 * @return true iff the object has been called off
	 */
	public boolean isPresent(COSDocumentElement object) {
		// Identity lookup: an equal but distinct object does not count as present.
		return present.contains(object);
	}

	private <T> Set<T> newIdentitySet() {
		// Identity-based set, so content-equal but distinct objects are counted separately.
		return Collections.newSetFromMap(new IdentityHashMap<T, Boolean>());
	}

}
