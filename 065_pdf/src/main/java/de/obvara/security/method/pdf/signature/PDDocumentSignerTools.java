/*
 * Static helpers that read signing options from an argument map and build a default visible
 * appearance from a signer's certificate. Missing keys give null, except for the additional info
 * set, which always falls back to a new PDFAdditionalInfoSet.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.pd.PDBuildProperties;
import de.obvara.pdf.signature.appearance.CertificateAppearanceCreator;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.info.X509PublicKeyInfo;
import de.obvara.security.method.pdf.common.PDFAdditionalInfoSet;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoSet;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;

public class PDDocumentSignerTools {

	private static final ILogger Log = PACKAGE.Log;

	public static IAppearanceCreator createCertificateAppearanceCreator(
			ISigner signer) {
		// The first certificate of the path is used for the appearance; a null or empty path
		// yields no creator.
		IX509PublicKeyCertificate[] pathWithRoot = signer.getCertificatePath();
		if (pathWithRoot == null || pathWithRoot.length == 0) {
			return null;
		}
		X509PublicKeyInfo publicKeyInfo = new X509PublicKeyInfo(pathWithRoot[0]);
		CertificateAppearanceCreator creator = new CertificateAppearanceCreator(
				publicKeyInfo);
		// Fonts are not embedded, and the date, issuer, signer and signer name are all rendered.
		creator.setEmbedFonts(false);
		creator.setRenderDate(true);
		creator.setRenderIssuer(true);
		creator.setRenderSigner(true);
		creator.setRenderSignerName(true);
		return creator;
	}

	public static IAdditionalInfoSet getAdditionalInfoSet(IArgs args) {
		// Both a missing value and a failed conversion give a new PDFAdditionalInfoSet, so callers
		// never receive null; a failure is only logged as a warning.
		Object dmp = args.get("additionalInfoSet");
		if (dmp == null) {
			// no explicit additionalInfoSet provided
			return new PDFAdditionalInfoSet();
		}
		try {
			return (IAdditionalInfoSet) ConverterRegistry.get().convert(dmp,
					IAdditionalInfoSet.class);
		} catch (ConversionException e) {
			Log.warn(e.getMessage(), e);
			return new PDFAdditionalInfoSet();
		}
	}

	public static IAppearanceCreator getAppearanceCreator(IArgs args) {
		// Plain casts: a missing key gives null, and a value of another type throws
		// ClassCastException.
		return (IAppearanceCreator) args.get("appearanceCreator");
	}

	public static PDBuildProperties getBuildProperties(IArgs args) {
		return (PDBuildProperties) args.get("buildProperties");
	}

}
