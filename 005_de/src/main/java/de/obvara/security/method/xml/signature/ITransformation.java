package de.obvara.security.method.xml.signature;

/**
 * Transformations supported in XMLSignature.
 * 
 */
public interface ITransformation {

	/**
	 * Return the algorithm id for a specific transformation.
	 * 
	 * @return URI transformation algorithm id
	 */
	public String getAlgorithm();

}
