package de.obvara.pdf.crypt;

/**
 * The standard security handler, revision 4.
 */
public class StandardSecurityHandlerR4 extends StandardSecurityHandler {

	public StandardSecurityHandlerR4() {
		super();
	}

	public int getRevision() {
		return 4;
	}
}
