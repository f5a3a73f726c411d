package de.obvara.document.aspect;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An aspect that is delivered as bytes (for example an image) rather than as JSON.
 */
public interface IStreamingAspect extends IAspect {

	public void write(OutputStream os) throws IOException;

}
