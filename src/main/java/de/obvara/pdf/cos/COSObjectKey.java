/*
 * Identifies an indirect object by object and generation number. It works as a hash key because
 * equals and hashCode both use the two numbers.
 */
package de.obvara.pdf.cos;

/**
 * Object number and generation of an indirect object.
 */
public class COSObjectKey {

	private final int objectNumber;

	private final int generationNumber;

	public COSObjectKey(int objectNumber, int generationNumber) {
		this.objectNumber = objectNumber;
		this.generationNumber = generationNumber;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof COSObjectKey && ((COSObjectKey) obj).objectNumber == objectNumber
				&& ((COSObjectKey) obj).generationNumber == generationNumber;
	}

	public int getGenerationNumber() {
		return generationNumber;
	}

	public int getObjectNumber() {
		return objectNumber;
	}

	@Override
	public int hashCode() {
		// Key 12 0 hashes to 372, and so does key 11 31; equals still tells them apart.
		return objectNumber * 31 + generationNumber;
	}

	@Override
	public String toString() {
		return objectNumber + " " + generationNumber;
	}
}
