package de.obvara.pdf.crypt;

/**
 * The standard security handler, revision 3.
 */
public class StandardSecurityHandlerR3 extends StandardSecurityHandler {

	public StandardSecurityHandlerR3() {
		super();
	}

	public int getRevision() {
		return 3;
	}
}
