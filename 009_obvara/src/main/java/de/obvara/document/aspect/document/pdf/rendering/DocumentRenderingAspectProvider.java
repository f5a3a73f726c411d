/*
 * Renders one page of a PDF to image bytes for a rendering aspect. getAspect first works out the
 * page index, the timeout and the rendering parameters. It then runs createImage on a shared
 * cached thread pool. If the wait times out, the task is cancelled and createImage runs again in
 * the calling thread in fast mode, which draws a "Rendering timeout" message instead of the page.
 */
package de.obvara.document.aspect.document.pdf.rendering;

import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.document.pdf.common.PDFAspectProvider;
import de.obvara.document.aspect.type.rendering.DocumentRenderingAspect;
import de.obvara.document.aspect.type.rendering.DocumentRenderingAspectType;
import de.obvara.document.aspect.type.rendering.RenderingParameters;
import de.obvara.document.aspect.type.rendering.RenderingTools;
import de.obvara.document.model.IDocument;
import de.obvara.document.type.pdf.PDFDocument;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import jakarta.ws.rs.InternalServerErrorException;

import java.awt.image.BufferedImage;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class DocumentRenderingAspectProvider extends PDFAspectProvider {

	private static final Logger Log = LoggerFactory
			.getLogger(DocumentRenderingAspectProvider.class);

	/**
	 * The pool is static, so all instances share one pool whose threads come from the "rendering"
	 * thread factory.
	 */
	private static final ExecutorService executor = Executors
			.newCachedThreadPool(ThreadTools.newThreadFactory("rendering"));

	private static final int MAX_TIMEOUT = 60;

	private static final String PDF_RENDERER_NAME = "pdfRendererPdfium";

	@Autowired
	private ApplicationContext applicationContext;

	private int timeout = 20;

	public DocumentRenderingAspectProvider(
			@Autowired DocumentRenderingAspectType type) {
		super(type);
	}

	protected byte[] createImage(IDocument document, int index,
			RenderingParameters renderParams, boolean fast) {
		IRenderer renderer = null;
		try {
			if (fast) {
				renderer = new MessageRenderer("Rendering timeout",
						(PDFDocument) document, index, renderParams);
			} else {
				// The renderer is a Spring bean fetched by name, with document, index and
				// parameters passed as its arguments.
				renderer = (IRenderer) applicationContext.getBean(
						PDF_RENDERER_NAME, document, index,
						renderParams);
			}
		} catch (Exception ex) {
			// If the renderer cannot be created, its exception message is drawn as the image; if
			// even that fails with the requested parameters, default parameters are used.
			try {
				// render the error message instead of the page
				renderer = new MessageRenderer(ex.getMessage(),
						renderParams);
			} catch (Exception ignore) {
				// fall back to default rendering parameters
				renderer = new MessageRenderer(ex.getMessage(),
						new RenderingParameters());
			}
		}
		try {
			// A renderer that cannot produce an image yields null, which getAspect stores as the
			// aspect bytes.
			if (!renderer.canCreateImage()) {
				return null;
			}
			BufferedImage image = renderer.createImage();
			return RenderingTools.writeImage(image, renderParams);
		} catch (Exception ex) {
			throw new InternalServerErrorException("error rendering PDF document", ex);			
		}
	}

	@Override
	public IAspect getAspect(IDocument document, IArgs args) {
		DocumentRenderingAspect aspect = new DocumentRenderingAspect(getType(),
				document);
		// The page index defaults to 1 when no pageIndex is given.
		final int index = ArgTools.getIntStrict(args, "pageIndex", 1); //$NON-NLS-1$		
		int currentTimeout = getTimeout();
		Object requestedTimeout = ArgTools.getObject(args, "timeout", null);
		// Only a numeric timeout is used, and it is capped at 60 seconds. A requested 90 gives 60.
		// The default 20 applies when the timeout is absent or is a string. Any result of zero or
		// below becomes 60.
		if (requestedTimeout instanceof Number) {
			// overwrite
			currentTimeout = Math.min(((Number) requestedTimeout).intValue(), MAX_TIMEOUT);
		}
		if (currentTimeout <= 0) {
			// correct
			currentTimeout = MAX_TIMEOUT;
		}
		Object oRenderingParameters = ArgTools.getObject(args, "renderingParameters", null);
		// A renderingParameters entry of any other type is ignored, and fresh default parameters
		// are used instead.
		final RenderingParameters renderingParameters = (oRenderingParameters instanceof RenderingParameters) 
				? (RenderingParameters) oRenderingParameters
				: new RenderingParameters();
		
		// in the rendering pool draw the given page and image with the given
		// parameters
		final Future<byte[]> submit = executor.submit(() -> {
			return createImage(document, index, renderingParameters, false);
		});
		// when timeout kicks in, cancel rendering and try again with
		// fast: true
		byte[] bs = null;
		try {
			bs = submit.get(currentTimeout, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			Log.debug("rendering timeout");
			// cancel(true) interrupts the worker; the message image is then rendered in this
			// thread with no time limit.
			submit.cancel(true);
			bs = createImage(document, index, renderingParameters, true);
		} catch (Exception e) {
			// Other failures, such as an exception thrown inside createImage or an interrupted
			// wait, are rewrapped by ExceptionTools.
			throw ExceptionTools.wrap(e);
		}
		aspect.setBytes(bs);
		aspect.setFormat(renderingParameters.getFormat());
		return aspect;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
