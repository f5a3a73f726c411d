/*
 * Builds XAdES signatures through XMLSignatureContainerBuilderFactoryXAdES with a signer that is a
 * dynamic proxy over a generated key pair, then reads them back with XMLSignatureContainer and
 * validates the single entry. The enveloped and detached tests sign, serialize, reload and verify,
 * then change the signed data and expect verification to fail. One test makes the proxy's sign
 * fail and checks that the DOM is left without a Signature element; another writes policy
 * qualifiers with XMLDSigMarshaller and decodes them again. The shared steps sit in keySigner,
 * builder, serialize and verifies.
 */
package de.obvara.security.method.xml.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.IToBeSignedData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.identity.Identity;
import de.obvara.security.method.common.signature.ISignatureContainerBuilder;
import de.obvara.security.method.xml.common.XMLDSigMarshaller;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.signature.policy.NoticeReference;
import de.obvara.security.signature.policy.common.ISPURIQualifier;
import de.obvara.security.signature.policy.common.ISPUserNoticeQualifier;
import de.obvara.security.signature.policy.common.SPURIQualifier;
import de.obvara.security.signature.policy.common.SPUserNoticeQualifier;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.concurrent.ForwardedThreadLocal;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.FileLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Signature;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.crypto.spec.SecretKeySpec;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Enveloped and detached XAdES signatures made through the XAdES container builder
 * factory verify; a changed document or changed detached data does not.
 */
class XAdESSignatureTest {

	@BeforeAll
	static void installProvider() {
		// Installed once for the class, before any key is created or used.
		new BouncyCastleProviderInstaller().install();
	}

	@TempDir
	Path dir;

	/** Signs digests with the key of a pair made by 044's creators (no device signer is built yet). */
	static ISigner keySigner(KeyCertificatePair pair) {
		// The certificate path is the pair's single certificate, returned on every
		// getCertificatePath call.
		IX509PublicKeyCertificate[] path = { pair.getCertificate() };
		return (ISigner) Proxy.newProxyInstance(ISigner.class.getClassLoader(), new Class<?>[] { ISigner.class },
				(proxy, method, args) -> switch (method.getName()) {
				case "getCertificatePath" -> path;
				case "sign" -> {
					// NONEwithRSA does not hash its input, so the signature is computed over the
					// encoded digest exactly as getEncodedDigest supplies it.
					Signature rsa = Signature.getInstance("NONEwithRSA");
					rsa.initSign(pair.getPrivateKey());
					rsa.update(((IToBeSignedData) args[0]).getEncodedDigest());
					// The result comes back as an already completed conversation, so the builder
					// gets the signature without waiting.
					yield Conversation.completed(SignatureData.create(rsa.sign()));
				}
				// Object methods are answered locally, giving each proxy identity-based equality
				// and hash code and a readable name; every other method returns null.
				case "hashCode" -> System.identityHashCode(proxy);
				case "equals" -> proxy == args[0];
				case "toString" -> "key signer";
				default -> null;
				});
	}

	/**
	 * Each builder gets a fresh identity whose entity is a new key pair and certificate with the
	 * given common name and country DE, wrapped in keySigner.
	 */
	static IXMLSignatureContainerBuilder builder(String name) throws Exception {
		IArgs identityArgs = Args.create();
		identityArgs.put("certificate", Args.createNamed("commonName", "XAdES " + name, "country", "DE"));
		IArgs args = Args.create();
		args.put(ISignatureContainerBuilder.ARG_SIGNER, keySigner(Identity.create(name, identityArgs).getEntity()));
		// XAdES ties its qualifying properties to the signature element by this id
		args.put(IXMLSignatureContainerBuilder.ARG_SIGNATUREELEMENTID, "signature-" + name);
		return XMLSignatureContainerBuilderFactoryXAdES.get().createInstance(args);
	}

	/**
	 * Serializes the DOM with a default transformer into bytes that the tests reload through a
	 * locator.
	 */
	static byte[] serialize(Document document) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
		return out.toByteArray();
	}

	/**
	 * Requires exactly one entry with qualifying properties, a signing time within 600000 ms (ten
	 * minutes) of now and the signed attribute with the shown OID, and then validates that entry.
	 */
	static boolean verifies(XMLSignatureContainer container) throws Exception {
		List<XMLSignatureEntry> entries = container.getEntries();
		assertEquals(1, entries.size());
		XMLSignatureEntry entry = entries.get(0);
		assertNotNull(entry.getQualifyingProperties().orElse(null), "XAdES qualifying properties");
		// the signed properties read back: signing time and the signer certificate they name
		assertTrue(Math.abs(entry.getSigningTime().getTime() - System.currentTimeMillis()) < 600000);
		assertNotNull(entry.getSignedAttributes().get("1.2.840.113549.1.9.16.2.47"), "signing certificate v2");
		IVSSignatureEntry state = entry.getAdapter(ISignatureEntryValidator.class).validate(entry, null, null);
		// Only an invalid signature state counts as failure; any state not marked invalid passes.
		return !state.getSignatureState().isInvalid();
	}

	@Test
	void envelopedSignatureVerifiesAndChangeIsDetected() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().parse(
				new java.io.ByteArrayInputStream("<invoice><amount>42</amount></invoice>".getBytes(StandardCharsets.UTF_8)));
		IXMLSignatureContainerBuilder builder = builder("enveloped");
		IArgs reference = Args.create();
		IArgs transforms = Args.create();
		// The enveloped transform leaves the Signature element out of the digest, so inserting it
		// into the signed document does not change its own reference; exclusive canonicalization
		// then processes what remains.
		transforms.add(Args.createNamed(XMLSignerTools.TRANSFORM_ALGORITHM, EnvelopedSignatureTransformation.ALGORITHM));
		transforms.add(Args.createNamed(XMLSignerTools.TRANSFORM_ALGORITHM, ExclusiveCanonicalXMLTransformation.ALGORITHM));
		reference.put(XMLSignerTools.REFERENCE_TRANSFORMS, transforms);
		builder.addSignatureTarget(XMLSignerTools.createSignatureTarget(reference));
		builder.sign(document).get(30, TimeUnit.SECONDS);

		// The signed DOM is serialized and reloaded, so verification works on parsed bytes rather
		// than on the DOM the builder changed.
		String signed = new String(serialize(document), StandardCharsets.UTF_8);
		assertTrue(verifies(XMLSignatureContainer.createXMLSignatureContainer(
				new ByteArrayLocator(signed.getBytes(StandardCharsets.UTF_8), "signed.xml"))));
		// Only the amount changes, so the entry, its qualifying properties and its signing time
		// still pass the checks inside verifies, and only the signature state fails.
		String tampered = signed.replace("<amount>42</amount>", "<amount>43</amount>");
		assertFalse(verifies(XMLSignatureContainer.createXMLSignatureContainer(
				new ByteArrayLocator(tampered.getBytes(StandardCharsets.UTF_8), "tampered.xml"))));
	}

	@Test
	void refusedSigningLeavesNoSignatureElement() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().parse(
				new java.io.ByteArrayInputStream("<invoice><amount>42</amount></invoice>".getBytes(StandardCharsets.UTF_8)));
		IArgs identityArgs = Args.create();
		identityArgs.put("certificate", Args.createNamed("commonName", "XAdES refused", "country", "DE"));
		// The refusing proxy below returns a failed conversation from sign instead of throwing,
		// and delegates every other call to this key signer, so the certificate path and object
		// methods still work.
		ISigner keySigner = keySigner(Identity.create("refused", identityArgs).getEntity());
		// the signer refuses, as when the user cancels the PIN entry
		ISigner refusingSigner = (ISigner) Proxy.newProxyInstance(ISigner.class.getClassLoader(), new Class<?>[] { ISigner.class },
				(proxy, method, args) -> "sign".equals(method.getName())
						? Conversation.failed(new IllegalStateException("PIN entry cancelled"))
						: method.invoke(keySigner, args));
		// Built like builder, but with the refusing signer and its own signature element id.
		IArgs args = Args.create();
		args.put(ISignatureContainerBuilder.ARG_SIGNER, refusingSigner);
		args.put(IXMLSignatureContainerBuilder.ARG_SIGNATUREELEMENTID, "signature-refused");
		IXMLSignatureContainerBuilder builder = XMLSignatureContainerBuilderFactoryXAdES.get().createInstance(args);
		IArgs reference = Args.create();
		IArgs transforms = Args.create();
		transforms.add(Args.createNamed(XMLSignerTools.TRANSFORM_ALGORITHM, EnvelopedSignatureTransformation.ALGORITHM));
		reference.put(XMLSignerTools.REFERENCE_TRANSFORMS, transforms);
		builder.addSignatureTarget(XMLSignerTools.createSignatureTarget(reference));

		// the worker thread starts signing only once sign has returned, as on a busy machine
		Thread caller = Thread.currentThread();
		// A single count, released by the test thread right after sign returns.
		CountDownLatch signReturned = new CountDownLatch(1);
		// A set from any thread other than the test thread waits up to 30 seconds for signReturned
		// before storing its value, while the test thread stores at once; an interrupted wait
		// restores the interrupt flag and still stores the value.
		ForwardedThreadLocal<Object> workerStart = new ForwardedThreadLocal<>() {
			@Override
			public void set(Object value) {
				try {
					if (Thread.currentThread() != caller) {
						signReturned.await(30, TimeUnit.SECONDS);
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				super.set(value);
			}
		};
		// sign has to return its conversation before the latch opens; the refusal is observed only
		// through get.
		IConversation<XMLSignatureContainer> signing = builder.sign(document);
		signReturned.countDown();
		// The failed conversation surfaces from get as an ExecutionException.
		assertThrows(ExecutionException.class, () -> signing.get(30, TimeUnit.SECONDS));
		// the Signature element the failed call inserted is rolled back
		assertEquals(0, document.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").getLength(),
				new String(serialize(document), StandardCharsets.UTF_8));
	}

	@Test
	void policyQualifiersAreWrittenInTheXAdESNamespace() throws Exception {
		// The XAdES 1.3.2 namespace URI, which every marshalled element must carry.
		String xades = "http://uri.etsi.org/01903/v1.3.2#";
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().newDocument();
		// A root SigPolicyQualifiers with two empty SigPolicyQualifier children gives the
		// marshaller one parent element per qualifier.
		Element qualifiers = document.createElementNS(xades, "xades132:SigPolicyQualifiers");
		document.appendChild(qualifiers);
		Element uriQualifier = (Element) qualifiers.appendChild(document.createElementNS(xades, "xades132:SigPolicyQualifier"));
		Element noticeQualifier = (Element) qualifiers.appendChild(document.createElementNS(xades, "xades132:SigPolicyQualifier"));
		DOMSignContext context = new DOMSignContext(new SecretKeySpec(new byte[16], "HmacSHA256"), qualifiers);
		// Marshals one URI qualifier, and then one user notice with an organization, notice
		// numbers 1 and 2 and an explicit text, into the prepared parents.
		XMLDSigMarshaller.get().marshalQualifier(context, uriQualifier, new SPURIQualifier("http://example.org/policy"));
		XMLDSigMarshaller.get().marshalQualifier(context, noticeQualifier,
				new SPUserNoticeQualifier(new NoticeReference("Example Org", new int[] { 1, 2 }), "Signed under the example policy"));

		// SPURI, SPUserNotice and their parts belong to the XAdES schema
		NodeList elements = qualifiers.getElementsByTagName("*");
		// getElementsByTagName("*") counts descendants but not the qualifiers element itself: the
		// two SigPolicyQualifier elements and SPURI, plus SPUserNotice with NoticeRef,
		// Organization, NoticeNumbers, two int elements and ExplicitText, make ten.
		assertEquals(10, elements.getLength());
		for (int i = 0; i < elements.getLength(); i++) {
			assertEquals(xades, elements.item(i).getNamespaceURI(), elements.item(i).getLocalName());
		}
		// Decoding reads the same parent elements back, so the round trip shows that the
		// marshaller and the decoder agree.
		assertEquals("http://example.org/policy",
				((ISPURIQualifier) XMLDSigMarshaller.get().decodeQualifier(uriQualifier)).getURI());
		ISPUserNoticeQualifier notice = (ISPUserNoticeQualifier) XMLDSigMarshaller.get().decodeQualifier(noticeQualifier);
		assertEquals("Example Org", notice.getNoticeReference().getOrganization());
		assertEquals("Signed under the example policy", notice.getExplicitText());
	}

	@Test
	void detachedSignatureVerifiesAndChangedDataIsDetected() throws Exception {
		// a name with a space: the reference must be a URI the validator's resolver finds
		File data = dir.resolve("drawing 8.bin").toFile();
		Files.writeString(data.toPath(), "detached content");
		// A plain document with an empty signatures root receives the Signature element; the
		// signed file itself stays outside the XML.
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		document.appendChild(document.createElement("signatures"));
		IXMLSignatureContainerBuilder builder = builder("detached");
		// BinaryDocumentTarget references the data through its file locator, so the signature is
		// detached from the data.
		builder.addSignatureTarget(new BinaryDocumentTarget(new FileLocator(data)));
		builder.sign(document).get(30, TimeUnit.SECONDS);
		// The signature file is written into the same directory as the data, and both are read
		// from disk again by the checks below.
		File signature = dir.resolve("drawing 8.bin.xml").toFile();
		Files.write(signature.toPath(), serialize(document));

		assertTrue(verifies(XMLSignatureContainer.createXMLSignatureContainer(new FileLocator(signature))));
		// The signature file is left unchanged while the data file gets new content, so the
		// failing check comes from the changed data alone.
		Files.writeString(data.toPath(), "detached content changed");
		assertFalse(verifies(XMLSignatureContainer.createXMLSignatureContainer(new FileLocator(signature))));
	}
}
