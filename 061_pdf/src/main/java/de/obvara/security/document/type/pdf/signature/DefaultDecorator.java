/*
 * Builds the default visible signature appearance, either a fixed text or a block describing the
 * signing certificate. The chosen shape is wrapped in a one-element shape group for a
 * ShapeAppearanceCreator. Four render flags, all true by default, choose which certificate details
 * the block shows.
 */
package de.obvara.security.document.type.pdf.signature;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.design.shape.Group;
import de.obvara.pdf.design.shape.None;
import de.obvara.pdf.design.shape.Shape;
import de.obvara.pdf.design.shape.ShapeAppearanceCreator;
import de.obvara.pdf.design.shape.Text;
import de.obvara.pdf.signature.appearance.CertificateText;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.info.X509PublicKeyInfo;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgsBuilder;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

/**
 * The default signature decorator.
 * 
 */
public class DefaultDecorator extends CommonSignatureDecorator {

	public static final String ARG_RENDER_SIGNERNAME = "renderSignername";

	public static final String ARG_RENDER_SIGNER = "renderSigner";

	public static final String ARG_RENDER_ISSUER = "renderIssuer";

	public static final String ARG_RENDER_DATE = "renderDate";

	private boolean renderSignerName = true;

	private boolean renderSigner = true;

	private boolean renderIssuer = true;

	private boolean renderDate = true;

	@Override
	protected IAppearanceCreator createAppearanceCreator() {
		Shape textShape;
		String text = getText();
		// Text from the arguments or the signature label takes precedence; the certificate is used
		// only when that text is empty.
		if (StringTools.isEmpty(text)) {
			IX509PublicKeyCertificate certs[] = getDigestSigner()
					.getCertificatePath();
			IX509PublicKeyCertificate certificate = null;
			// The first entry of the signer's certificate path is taken; a null or empty path
			// gives a None shape instead.
			if ((certs != null) && (certs.length != 0)) {
				certificate = certs[0];
			}
			if (certificate == null) {
				textShape = None.create(Args.create());
			} else {
				textShape = createCertificateShape(certificate);
			}
		} else {
			textShape = createSimpleShape(text);
		}
		ShapeAppearanceCreator appearanceCreator = new ShapeAppearanceCreator();
		// The single shape is wrapped in a Group passed under the shapes argument, and font
		// embedding follows the argument or signer setting.
		Group group = Group.create(Args.createNamed("shapes",
				List.of(textShape)));
		appearanceCreator.setShape(group);
		appearanceCreator.setEmbedFonts(isEmbedFonts());
		return appearanceCreator;
	}

	protected Shape createCertificateShape(IX509PublicKeyCertificate certificate) {
		// The certificate block fills the full area (100%x100%); unlike the plain text shape, its
		// align value carries no shrink option.
		IArgs textShapeArgs = new ArgsBuilder().put("size", "100%x100%")
				.put("align", "start;end").build();
		// The date shown is the current instant from DateEnvironment, converted to local time in
		// the JVM's default zone.
		LocalDateTime now = LocalDateTime.ofInstant(
				DateEnvironment.get().now().toInstant(), ZoneId.systemDefault());
		CertificateText textShape = new CertificateText(
				new X509PublicKeyInfo(certificate), now, textShapeArgs);
		// Each render flag switches one part of the certificate text: date, issuer, subject and
		// signer name.
		textShape.setIncludeDate(isRenderDate());
		textShape.setIncludeKeyInfoIssuer(isRenderIssuer());
		textShape.setIncludeKeyInfoSubject(isRenderSigner());
		textShape.setIncludeSignerName(isRenderSignerName());
		return textShape;
	}

	protected Shape createSimpleShape(String text) {
		// The text is both passed in the arguments and set again on the created shape.
		IArgs textShapeArgs = new ArgsBuilder().put("text", text)
				.put("size", "100%x100%").put("align", "start;end;shrink")
				.build();
		Text textShape = Text.create(textShapeArgs);
		textShape.setText(text);
		return textShape;
	}

	public boolean isRenderDate() {
		return renderDate;
	}

	public boolean isRenderIssuer() {
		return renderIssuer;
	}

	public boolean isRenderSigner() {
		return renderSigner;
	}

	public boolean isRenderSignerName() {
		return renderSignerName;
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
