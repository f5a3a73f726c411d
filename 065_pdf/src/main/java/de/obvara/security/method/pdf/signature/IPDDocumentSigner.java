package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.security.method.common.signature.ISignatureContainerBuilder;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.locator.ILocator;

/**
 * Signer for whole PDF documents. The ARG_ constants are keys for IArgs entries read when creating
 * a signer.
 */
public interface IPDDocumentSigner extends ISignatureContainerBuilder {

  public static final String ARG_APPEARANCECREATOR = "appearanceCreator";

  public static final String ARG_BUILDPROPERTIES = "buildProperties";

  public static final String ARG_ADDITIONALINFOSET = "additionalInfoSet";

  /**
   * Create a document signature in this document.
   * 
   * @param document
   *          The document to sign.
   * @param target
   *          The locator to write the signed document into.
   * @param params
   *          Additional parameters fro signing.
   * 
   * @return The complete signature container resulting from the signature
   *         operation.
   */
  IConversation<ISignatureContainer> sign(PDDocument document,
      ILocator target, PDDocumentSignerParameters params);

}
