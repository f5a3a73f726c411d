/*
 * Adapts a signature parsed from a discrete document entry's CMS to the signature entry interface.
 * Certificates, algorithms, attributes, the encoded signature and the timestamp input come from
 * the wrapped entry, and the signature container is the one that entry was parsed from. The
 * signing time instead comes from the document entry's creation date, and location and reason are
 * null. Through getAdapter it offers a discrete validator factory and a read-only view of the
 * document entry's additional infos.
 */
package de.obvara.document.discrete;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.ISignatureEntryValidatorFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.additionalinfo.IAdditionalInfo;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoDefinition;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoSet;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.adapter.IAdapterSupport;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.List;

public class DiscreteSignatureEntry extends DiscreteSignatureContainerEntry
        implements ISignatureEntry, IAdapterSupport {

    /**
     * Wrapped entry that the delegating getters read on each call, so setSignatureEntry changes
     * what they return.
     */
    private ISignatureEntry delegateEntry;
    private ISignatureContainer delegateContainer;

    /**
     * Read-only view over the document entry's additional infos: values are looked up by name in
     * the map from getImpl(), an info object resolves through its name, and both setters ignore
     * their input.
     */
    private IAdditionalInfoSet additionalInfos = new IAdditionalInfoSet() {

        public IAdditionalInfoDefinition getDefinition() {
            return null;
        }

        public String getValue(IAdditionalInfo info) {
            return getValue(info.getName());
        }

        public String getValue(String infoDefinitionName) {
            // The map value is cast to String, so a non-String value stored under that name fails
            // with ClassCastException.
            return (String) getImpl().getAdditionalInfos().get(infoDefinitionName);
        }

        public void setValue(IAdditionalInfo info, String value) {
        }

        public void setValue(String infoDefinitionName, String value) {
        }
    };

    public DiscreteSignatureEntry(DiscreteDocumentEntry impl, ISignatureEntry delegateEntry,
            ISignatureContainer delegateContainer) {
        super(impl);
        this.delegateEntry = delegateEntry;
        this.delegateContainer = delegateContainer;
    }

    /**
     * Answers only two adapter types, compared by Class identity; any other class, including a
     * subtype or supertype of these, yields null. Each validator factory request returns a new
     * instance.
     */
    public <T> T getAdapter(Class<T> clazz) {
        if (clazz == ISignatureEntryValidatorFactory.class) {
            return (T) new DiscreteSignatureEntryValidatorFactory();
        }
        if (clazz == IAdditionalInfoSet.class) {
            return (T) getAdditionalInfos();
        }
        return null;
    }

    @Override
    public List<IX509PublicKeyCertificate> getAdditionalCertificates() throws CertificateException, IOException {
        return delegateEntry.getAdditionalCertificates();
    }

    public IAdditionalInfoSet getAdditionalInfos() {
        return additionalInfos;
    }

    @Override
    public String getContentType() {
        return delegateEntry.getContentType();
    }

    public ISignatureEntry getDelegateEntry() {
        return delegateEntry;
    }

    @Override
    public AlgorithmSpec<DigestAlgorithm> getHashAlgorithmSpec() {
        return delegateEntry.getHashAlgorithmSpec();
    }

    public String getLocation() {
        return null;
    }

    public String getReason() {
        return null;
    }

    @Override
    public AlgorithmSpec<SignatureAlgorithm> getSignatureAlgorithmSpec() {
        return delegateEntry.getSignatureAlgorithmSpec();
    }

    @Override
    public ISignatureContainer getSignatureContainer() {
        return delegateContainer;
    }

    @Override
    public byte[] getSignatureEncoded() {
        return delegateEntry.getSignatureEncoded();
    }

    public ISignatureEntry getSignatureEntry() {
        return delegateEntry;
    }

    @Override
    public IAttributeMap getSignedAttributes() {
        return delegateEntry.getSignedAttributes();
    }

    @Override
    public IX509PublicKeyCertificate getSignerCertificate() throws CertificateException, IOException {
        return delegateEntry.getSignerCertificate();
    }

    /**
     * Taken from the document entry's creation date, not from the wrapped signature's signed
     * attributes.
     */
    public Date getSigningTime() {
        return getCreationDate();
    }

    @Override
    public byte[] getTimestampInput() {
        return delegateEntry.getTimestampInput();
    }

    @Override
    public IAttributeMap getUnsignedAttributes() {
        return delegateEntry.getUnsignedAttributes();
    }

    public void setSignatureContainer(ISignatureContainer signatureContainer) {
        this.delegateContainer = signatureContainer;
    }

    public void setSignatureEntry(ISignatureEntry signatureEntry) {
        this.delegateEntry = signatureEntry;
    }

}
