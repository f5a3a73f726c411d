/*
 * Builds a visible signature appearance by making a new CertificateText on every createAppearance
 * call, setting it as the shape and letting ShapeAppearanceCreator render it. The text is stamped
 * with the current time from TimeEnvironment in the system default zone, not a time passed in. The
 * four render flags start false and overwrite CertificateText's defaults of true, so unless a
 * setter is called the text has no lines.
 */
package de.obvara.pdf.signature.appearance;

import de.obvara.pdf.design.shape.ShapeAppearanceCreator;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.security.certificate.info.X509PublicKeyInfo;
import de.obvara.tools.date.TimeEnvironment;
import de.obvara.tools.functor.Args;

import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * The appearance of a visible signature field: the {@link CertificateText} of the signer's
 * certificate at the time the appearance is created, filling the field.
 */
public class CertificateAppearanceCreator extends ShapeAppearanceCreator {

	private final X509PublicKeyInfo keyInfo;

	private boolean renderDate;

	private boolean renderIssuer;

	private boolean renderSigner;

	private boolean renderSignerName;

	public CertificateAppearanceCreator(X509PublicKeyInfo keyInfo) {
		super();
		this.keyInfo = keyInfo;
	}

	@Override
	public PDAppearance createAppearance(PDAnnotation annotation, PDAppearance appearance) {
		Args args = Args.create();
		// Makes the text fill the whole field; both values go to the text's init unchanged.
		args.put("size", "100%x100%");
		args.put("align", "start;end");
		CertificateText text = new CertificateText(keyInfo,
				LocalDateTime.ofInstant(TimeEnvironment.get().now(), ZoneId.systemDefault()), args);
		text.setIncludeDate(renderDate);
		text.setIncludeKeyInfoIssuer(renderIssuer);
		text.setIncludeKeyInfoSubject(renderSigner);
		text.setIncludeSignerName(renderSignerName);
		// The shape must be set before the super call, which renders it; each call replaces the
		// previous shape.
		setShape(text);
		return super.createAppearance(annotation, appearance);
	}

	public void setRenderDate(boolean renderDate) {
		this.renderDate = renderDate;
	}

	public void setRenderIssuer(boolean renderIssuer) {
		this.renderIssuer = renderIssuer;
	}

	public void setRenderSigner(boolean renderSigner) {
		this.renderSigner = renderSigner;
	}

	public void setRenderSignerName(boolean renderSignerName) {
		this.renderSignerName = renderSignerName;
	}
}
