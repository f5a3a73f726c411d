/*
 * Builds DocumentSignerSession processors, passing itself to each session as its factory; the
 * creation args are not read here.
 */
package de.obvara.security.processor.signature;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Factory that creates a {@link DocumentSignerSession} from a processor
 * specification.
 * 
 */
public class DocumentSignerSessionFactory extends CommonProcessorFactory {

	public static final String ID = DocumentSignerSessionFactory.class
			.getName();

	public DocumentSignerSessionFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// The session is returned unstarted; its digest signer is only built in basicStart.
		DocumentSignerSession documentSignerSession = new DocumentSignerSession(
				this);
		return documentSignerSession;
	}
}
