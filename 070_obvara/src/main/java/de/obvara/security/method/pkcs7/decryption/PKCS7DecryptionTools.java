/*
 * Collects, for each recipient of an enveloped-data structure, the certificates that a certificate
 * provider holds for that recipient's issuer and serial number, and returns them all as one
 * iterator. Each recipient gets its own selector and provider lookup, and a NestedIterator chains
 * the per-recipient iterators in recipient order.
 */
package de.obvara.security.method.pkcs7.decryption;

import de.obvara.asn1.cms.EnvelopedData;
import de.obvara.asn1.cms.IssuerAndSerialNumber;
import de.obvara.asn1.cms.RecipientInfo;
import de.obvara.asn1.cms.RecipientInfos;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.collection.NestedIterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class PKCS7DecryptionTools {

	/**
	 * Find certificates for the list of recipients from the device's provider.
	 * 
	 * @param envelopedData
	 * @return
	 */
	public static Iterator<IX509Certificate> lookupCertificates(
			EnvelopedData envelopedData, ICertificateProvider provider) {
		Collection iterators = new ArrayList();
		{
			RecipientInfos infos = envelopedData.getRecipientInfos();
			for (int i = 0; i < infos.size(); i++) {
				RecipientInfo info = infos.get(i);

				X509CertificateSelector certificateSelector = new X509CertificateSelector();
				IssuerAndSerialNumber cert = info.getIssuerAndSerialNumber();
				certificateSelector.setSerialNumber(cert.getSerialNumber()
						.getValue());
				// A recipient whose issuer name cannot be DER-encoded is skipped without error, so
				// its certificates are simply absent from the result.
				try {
					certificateSelector.setIssuer(cert.getIssuer().derEncoded());
				} catch (IOException e) {
					continue;
				}
				Iterator iterator = provider
						.lookupCertificates(certificateSelector);
				iterators.add(iterator);
			}
		}
		Iterator result = new NestedIterator(iterators.iterator());
		return result;
	}
}
