package de.obvara.stage.pdfalive.util.cos;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocumentElement;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Utility methods for checking if two COS objects are equal, disregarding any
 * filters that might have been applied.
 */
public class COSEquivalence {

	/**
	 * Keeps a register of compared pairs, so one instance serves one comparison only.
	 */
	private static class IgnoreCompressionStrategy {
		/**
		 * These entries describe how the stream data is encoded and stored. They are dropped
		 * before comparing stream dictionaries, so only the other entries and the decoded bytes
		 * count.
		 */
		private static final Collection<COSName> STREAM_KEYS = COSNames.toSet(
				"DL", "DecodeParms", "F", "FDecodeParms", "FFilter", "Filter",
				"Length");

		private PairRegister visitedPairs = new PairRegister();

		public IgnoreCompressionStrategy() {
		}

		/**
		 * Check if two objects are equivalent regardless of applied filters.
		 * 
		 * Or in other words, if their decoded versions are equal.
		 */
		public boolean equivalent(COSObject obj1, COSObject obj2) {
			// first check identity
			if (obj1 == obj2) {
				return true;
			}
			// then null
			if (obj1 == null || obj2 == null) {
				return false;
			}
			// also check type
			if (obj1.getClass() != obj2.getClass()) {
				return false;
			}

			// Arrays, dictionaries and streams are compared structurally. All other types fall
			// back to equals.
			if (obj1 instanceof COSArray) {
				return equivalentArrays((COSArray) obj1, (COSArray) obj2);
			}
			if (obj1 instanceof COSDictionary) {
				return equivalentDictionaries((COSDictionary) obj1,
						(COSDictionary) obj2);
			}
			if (obj1 instanceof COSStream) {
				return equivalentStreams((COSStream) obj1, (COSStream) obj2);
			}
			return obj1.equals(obj2);
		}

		private boolean equivalentArrays(COSArray a1, COSArray a2) {
			// A pair of indirect objects already being compared counts as equal here. This stops
			// endless recursion on reference cycles, and the first comparison of the pair decides
			// the outcome.
			if (visitedPairs.check(a1, a2)) {
				return true;
			}
			if (a1.size() != a2.size()) {
				return false;
			}

			// Raw elements are dereferenced so that a reference and the object it points to
			// compare alike.
			Iterator<COSDocumentElement> it1 = a1.basicIterator();
			Iterator<COSDocumentElement> it2 = a2.basicIterator();
			while (it1.hasNext() && it2.hasNext()) {
				COSObject e1 = it1.next().dereference();
				COSObject e2 = it2.next().dereference();
				if (!equivalent(e1, e2)) {
					return false;
				}
			}

			return true;
		}

		private boolean equivalentDictionaries(COSDictionary d1,
				COSDictionary d2) {
			if (visitedPairs.check(d1, d2)) {
				return true;
			}
			if (d1.size() != d2.size()) {
				return false;
			}

			// One pass over d1's keys; the sizes were checked to be equal above.
			Iterator<COSName> it1 = d1.keySet().iterator();
			while (it1.hasNext()) {
				COSName key = it1.next();
				COSObject v1 = d1.get(key);
				COSObject v2 = d2.get(key);
				if (!equivalent(v1, v2)) {
					return false;
				}
			}

			return true;
		}

		private boolean equivalentStreams(COSStream s1, COSStream s2) {
			if (visitedPairs.check(s1, s2)) {
				return true;
			}

			// Works on shallow copies, so the streams' own dictionaries keep their filter and
			// length entries.
			COSDictionary d1 = stripStreamEntries(s1.getDict());
			COSDictionary d2 = stripStreamEntries(s2.getDict());

			// The dictionaries are checked first, so the bytes are decoded only when the other
			// entries match.
			return equivalentDictionaries(d1, d2)
					&& Arrays.equals(s1.getDecodedBytes(), s2.getDecodedBytes());
		}

		private COSDictionary stripStreamEntries(COSDictionary dict) {
			COSDictionary result = (COSDictionary) dict.copyShallow();
			for (COSName key : STREAM_KEYS) {
				result.remove(key);
			}
			return result;
		}

	}

	private static class PairRegister {

		/**
		 * Keyed by reference, so equal but distinct objects are tracked as separate pairs.
		 */
		private Map<COSObject, Set<COSObject>> map = new IdentityHashMap<COSObject, Set<COSObject>>();

		public PairRegister() {
		}

		private void add(COSObject c1, COSObject c2) {
			Set<COSObject> set = map.get(c1);
			if (set == null) {
				set = newSet();
				map.put(c1, set);
			}
			set.add(c2);
		}

		/**
		 * Add the tuple (c1, c2). Return true if (c1, c2) or (c2, c1) has been
		 * added before, otherwise false.
		 * 
		 * Only objects that are indirect are registered. That is, if either c1
		 * or c2 are direct objects, they will not be registered and false will
		 * be returned.
		 * 
		 * Basically just record the fact that these two objects were compared.
		 * Don't look at their similarity.
		 */
		public boolean check(COSObject c1, COSObject c2) {
			// Direct objects are never registered, so they are always compared in full.
			if (!c1.isIndirect() || !c2.isIndirect()) {
				return false;
			}

			// Both orders are looked up, so (a, b) and (b, a) count as the same pair.
			if (contains(c1, c2) || contains(c2, c1)) {
				return true;
			}
			add(c1, c2);
			return false;
		}

		private boolean contains(COSObject c1, COSObject c2) {
			Set<COSObject> set = map.get(c1);
			return set != null && set.contains(c2);
		}

		private <E> Set<E> newSet() {
			return Collections.newSetFromMap(new IdentityHashMap<E, Boolean>());
		}

	}

	/**
	 * A fresh strategy per call, so pairs from an earlier call never cut this one short.
	 */
	public static boolean equalIgnoringFilters(COSObject obj1, COSObject obj2) {
		return new IgnoreCompressionStrategy().equivalent(obj1, obj2);
	}
}
