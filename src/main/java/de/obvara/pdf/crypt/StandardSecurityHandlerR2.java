package de.obvara.pdf.crypt;

/**
 * The standard security handler, revision 2.
 */
public class StandardSecurityHandlerR2 extends StandardSecurityHandler {

	public StandardSecurityHandlerR2() {
		super();
	}

	public int getRevision() {
		return 2;
	}
}
