/*
 * Supplies the namespace prefixes JAXB uses in XAdESMarshaller.marshal, so that they agree with
 * the xades132 and ds prefixes the hand-built DOM code falls back to.
 */
package de.obvara.security.method.xml.common;

import java.util.Map;

import javax.xml.crypto.dsig.XMLSignature;

import org.glassfish.jaxb.runtime.marshaller.NamespacePrefixMapper;

public class XAdESNamespacePrefixMapper extends NamespacePrefixMapper {
    private final Map<String, String> preferredPrefixesByNamespaceUri = Map.ofEntries(
        Map.entry("http://uri.etsi.org/01903/v1.3.2#", "xades132"),
        Map.entry("http://uri.etsi.org/01903/v1.4.1#", "xades141"),
        Map.entry(XMLSignature.XMLNS, "ds"),
        Map.entry("http://www.w3.org/2009/xmldsig11#", "ds11")
    );

    @Override
    public String getPreferredPrefix(final String namespaceUri, final String suggestion, final boolean requirePrefix) {
        // Namespaces not in the table keep JAXB's suggested prefix; requirePrefix is not
        // consulted.
        return this.preferredPrefixesByNamespaceUri.getOrDefault(namespaceUri, suggestion);
    }
}
