package de.obvara.pdf.flyingsaucer.replace;

import org.w3c.dom.Element;
import org.xhtmlrenderer.extend.FSImage;
import org.xhtmlrenderer.extend.ReplacedElement;
import org.xhtmlrenderer.extend.ReplacedElementFactory;
import org.xhtmlrenderer.extend.UserAgentCallback;
import org.xhtmlrenderer.layout.LayoutContext;
import org.xhtmlrenderer.render.BlockBox;
import org.xhtmlrenderer.resource.ImageResource;
import org.xhtmlrenderer.simple.extend.FormSubmissionListener;

/**
 * Creates the replaced elements the PDF output device can paint: img elements, whose image the user
 * agent loads (as a JPodFSImage) and which are scaled to the CSS size. Other elements, and images
 * that cannot be loaded, are not replaced.
 */
public class JPodReplacedElementFactory implements ReplacedElementFactory {

	public JPodReplacedElementFactory() {
		super();
	}

	@Override
	public ReplacedElement createReplacedElement(LayoutContext c, BlockBox box, UserAgentCallback uac, int cssWidth,
			int cssHeight) {
		Element element = box.getElement();
		if (element == null || !"img".equalsIgnoreCase(element.getLocalName() == null ? element.getNodeName()
				: element.getLocalName())) {
			return null;
		}
		String src = element.getAttribute("src");
		if (src == null || src.isEmpty()) {
			return null;
		}
		ImageResource resource = uac.getImageResource(src);
		FSImage image = resource == null ? null : resource.getImage();
		if (image == null) {
			return null;
		}
		if (cssWidth != -1 || cssHeight != -1) {
			image.scale(cssWidth, cssHeight);
		}
		return new JPodImageElement(image);
	}

	@Override
	public void remove(Element e) {
		// nothing is cached per element
	}

	@Override
	public void reset() {
		// nothing is cached
	}

	@Override
	public void setFormSubmissionListener(FormSubmissionListener listener) {
		// forms are not interactive in PDF output
	}
}
