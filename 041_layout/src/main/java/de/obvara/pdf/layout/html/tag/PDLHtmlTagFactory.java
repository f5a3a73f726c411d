/*
 * Turns each parsed HTML tag into its layout handler by asking a shared, ordered list of
 * factories, falling back to PDLHtmlTagDefault when none answers. The single instance is built
 * during class initialization and registers the built-in factory for the standard tag names first.
 * registerTagFactory appends further factories after it. Because create returns the first non-null
 * result, an added factory is only consulted for names the built-in one does not recognize. The
 * list is static, so a registration or removal affects every caller.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlHandler;
import de.obvara.html.IHtmlTag;
import de.obvara.html.IHtmlTagImpl;
import de.obvara.html.IHtmlTagImplFactory;
import de.obvara.pdf.layout.html.annotation.PDLHtmlTagA;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.tools.component.SingletonClass;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SingletonClass
public class PDLHtmlTagFactory implements IHtmlTagImplFactory {

	/**
	 * Ordered chain consulted by create. It must be declared before Active: static fields
	 * initialize in textual order, and the constructor of Active already adds to this list.
	 */
	private static final List TAG_FACTORIES = new ArrayList();

	private static final PDLHtmlTagFactory Active = new PDLHtmlTagFactory();

	public static PDLHtmlTagFactory getActive() {
		return Active;
	}

	private PDLHtmlTagFactory() {
		super();
		registerStandardFactory();
	}

	/**
	 * Tries each registered factory in list order and returns the first non-null result; a name no
	 * factory maps ends up as a PDLHtmlTagDefault.
	 */
	public IHtmlTagImpl create(IHtmlHandler htmlHandler, IHtmlTagImpl parentTag, IHtmlTag htmlTag) {
		for (Iterator i = TAG_FACTORIES.iterator(); i.hasNext();) {
			IHtmlTagImplFactory factory = (IHtmlTagImplFactory) i.next();
			IHtmlTagImpl tag = factory.create(htmlHandler, parentTag, htmlTag);
			if (tag != null)
				return tag;
		}
		PDLHtmlHandler handler = (PDLHtmlHandler) htmlHandler;
		PDLHtmlTag parent = (PDLHtmlTag) parentTag;
		return new PDLHtmlTagDefault(handler, parent, htmlTag);
	}

	protected void registerStandardFactory() {
		IHtmlTagImplFactory standardTagFactory = new IHtmlTagImplFactory() {
			public IHtmlTagImpl create(IHtmlHandler htmlHandler, IHtmlTagImpl parentTag,
					IHtmlTag htmlTag) {
				// These casts run before any name check, so a call reaching this factory with a
				// handler that is not a PDLHtmlHandler, or a parent that is not a PDLHtmlTag,
				// fails here with ClassCastException even for unmapped names. A null parent passes
				// the cast.
				PDLHtmlHandler handler = (PDLHtmlHandler) htmlHandler;
				PDLHtmlTag parent = (PDLHtmlTag) parentTag;
				// Names are compared with equals, so matching is exact and case-sensitive: "td"
				// matches, "TD" does not.
				if ("html".equals(htmlTag.getName()))
					return new PDLHtmlTagHTML(handler, parent, htmlTag);
				if ("head".equals(htmlTag.getName()))
					return new PDLHtmlTagHEAD(handler, parent, htmlTag);
				if ("body".equals(htmlTag.getName()))
					return new PDLHtmlTagBODY(handler, parent, htmlTag);
				if ("title".equals(htmlTag.getName()))
					return new PDLHtmlTagTITLE(handler, parent, htmlTag);
				if ("style".equals(htmlTag.getName()))
					return new PDLHtmlTagSTYLE(handler, parent, htmlTag);
				if ("link".equals(htmlTag.getName()))
					return new PDLHtmlTagLINK(handler, parent, htmlTag);

				// Several names share one handler class: strong maps to the bold tag, em to the
				// italic tag, and h1 to h6 all to PDLHtmlTagHx, which reads the level from the
				// name itself.
				if ("b".equals(htmlTag.getName()))
					return new PDLHtmlTagB(handler, parent, htmlTag);
				if ("strong".equals(htmlTag.getName()))
					return new PDLHtmlTagB(handler, parent, htmlTag);
				if ("i".equals(htmlTag.getName()))
					return new PDLHtmlTagI(handler, parent, htmlTag);
				if ("em".equals(htmlTag.getName()))
					return new PDLHtmlTagI(handler, parent, htmlTag);
				if ("u".equals(htmlTag.getName()))
					return new PDLHtmlTagU(handler, parent, htmlTag);
				if ("strike".equals(htmlTag.getName()))
					return new PDLHtmlTagSTRIKE(handler, parent, htmlTag);
				if ("sub".equals(htmlTag.getName()))
					return new PDLHtmlTagSUB(handler, parent, htmlTag);
				if ("sup".equals(htmlTag.getName()))
					return new PDLHtmlTagSUP(handler, parent, htmlTag);

				if ("br".equals(htmlTag.getName()))
					return new PDLHtmlTagBR(handler, parent, htmlTag);

				if ("table".equals(htmlTag.getName()))
					return new PDLHtmlTagTABLE(handler, parent, htmlTag);

				if ("thead".equals(htmlTag.getName()))
					return new PDLHtmlTagTHEAD(handler, parent, htmlTag);
				if ("tfoot".equals(htmlTag.getName()))
					return new PDLHtmlTagTFOOT(handler, parent, htmlTag);
				if ("tbody".equals(htmlTag.getName()))
					return new PDLHtmlTagTBODY(handler, parent, htmlTag);
				if ("tr".equals(htmlTag.getName()))
					return new PDLHtmlTagTR(handler, parent, htmlTag);
				if ("td".equals(htmlTag.getName()))
					return new PDLHtmlTagTD(handler, parent, htmlTag);
				if ("th".equals(htmlTag.getName()))
					return new PDLHtmlTagTH(handler, parent, htmlTag);

				if ("font".equals(htmlTag.getName()))
					return new PDLHtmlTagFONT(handler, parent, htmlTag);
				if ("basefont".equals(htmlTag.getName()))
					return new PDLHtmlTagBASEFONT(handler, parent, htmlTag);

				if ("p".equals(htmlTag.getName()))
					return new PDLHtmlTagP(handler, parent, htmlTag);
				if ("div".equals(htmlTag.getName()))
					return new PDLHtmlTagDIV(handler, parent, htmlTag);
				if ("span".equals(htmlTag.getName()))
					return new PDLHtmlTagSPAN(handler, parent, htmlTag);
				if ("pre".equals(htmlTag.getName()))
					return new PDLHtmlTagPRE(handler, parent, htmlTag);

				if ("ol".equals(htmlTag.getName()))
					return new PDLHtmlTagOL(handler, parent, htmlTag);
				if ("ul".equals(htmlTag.getName()))
					return new PDLHtmlTagUL(handler, parent, htmlTag);
				if ("li".equals(htmlTag.getName()))
					return new PDLHtmlTagLI(handler, parent, htmlTag);
				if ("colgroup".equals(htmlTag.getName()))
					return new PDLHtmlTagCOLGROUP(handler, parent, htmlTag);
				if ("col".equals(htmlTag.getName()))
					return new PDLHtmlTagCOL(handler, parent, htmlTag);
				if ("img".equals(htmlTag.getName()))
					return new PDLHtmlTagIMG(handler, parent, htmlTag);

				if ("special".equals(htmlTag.getName()))
					return new PDLHtmlTagSPECIAL(handler, parent, htmlTag);
				if ("nobr".equals(htmlTag.getName()))
					return new PDLHtmlTagNOBR(handler, parent, htmlTag);
				if ("center".equals(htmlTag.getName()))
					return new PDLHtmlTagCENTER(handler, parent, htmlTag);
				if ("a".equals(htmlTag.getName()))
					return new PDLHtmlTagA(handler, parent, htmlTag);
				
				if ("h1".equals(htmlTag.getName()))
					return new PDLHtmlTagHx(handler, parent, htmlTag);
				if ("h2".equals(htmlTag.getName()))
					return new PDLHtmlTagHx(handler, parent, htmlTag);
				if ("h3".equals(htmlTag.getName()))
					return new PDLHtmlTagHx(handler, parent, htmlTag);
				if ("h4".equals(htmlTag.getName()))
					return new PDLHtmlTagHx(handler, parent, htmlTag);
				if ("h5".equals(htmlTag.getName()))
					return new PDLHtmlTagHx(handler, parent, htmlTag);
				if ("h6".equals(htmlTag.getName()))
					return new PDLHtmlTagHx(handler, parent, htmlTag);

				// Null tells create to try the next factory, and after the last one to fall back
				// to PDLHtmlTagDefault.
				return null;
			}
		};
		registerTagFactory(standardTagFactory);
	}

	/**
	 * Appends to the end of the chain, so the new factory is asked after all earlier ones,
	 * including the built-in one. Adding the same factory twice lists it twice.
	 */
	public void registerTagFactory(IHtmlTagImplFactory factory) {
		TAG_FACTORIES.add(factory);
	}

	/**
	 * Removes only the first entry equal to the argument, so a factory registered twice stays in
	 * the chain once.
	 */
	public void removeTagFactory(IHtmlTagImplFactory factory) {
		TAG_FACTORIES.remove(factory);
	}
}
