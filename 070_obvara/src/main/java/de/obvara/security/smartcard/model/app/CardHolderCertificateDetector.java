/*
 * Pairs one card application with each card holder certificate it supports and returns one result
 * per pair. findForApplication overrides the parent detector's hook. It walks the application's
 * certificate list in list order and drops any certificate the current filter rejects. It turns
 * each remaining certificate into a result through findForCertificate, which subclasses can
 * replace to build their own result type. The filter is shared state: the constructor sets it to
 * AllCertificateFilter.UNIQUE, the setter can replace it, and null turns filtering off.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;

import java.util.ArrayList;
import java.util.List;

public class CardHolderCertificateDetector<R extends CardHolderCertificateDetector.Result<A>, A extends ICardApplication>
        extends CardApplicationDetector<R, A> {

    /**
     * Adds the chosen certificate to the application held by the parent result, so each entry
     * names both the application and the certificate.
     */
    public static class Result<A extends ICardApplication>
            extends CardApplicationDetector.Result<A> {

        private final ICardHolderCertificate cardHolderCertificate;

        public Result(A application, ICardHolderCertificate certificate) {
            super(application);
            this.cardHolderCertificate = certificate;
        }

        public ICardHolderCertificate getCardHolderCertificate() {
            return cardHolderCertificate;
        }
    }

    private IX509CertificateFilter certificateFilter;

    public CardHolderCertificateDetector(Class<A> applicationType) {
        super(applicationType);
        this.certificateFilter = AllCertificateFilter.UNIQUE;
    }

    @Override
    protected List<R> findForApplication(A application) {
        // The application must also implement ICardHolderApplication; any other ICardApplication
        // makes this cast throw ClassCastException before any certificate is looked at.
        ICardHolderApplication app = (ICardHolderApplication) application;
        List<ICardHolderCertificate> certificates = app
                .getSupportedCardHolderCertificates();
        List<R> result = new ArrayList<>();
        for (ICardHolderCertificate certificate : certificates) {
            // The getter is called again for each certificate, so an overriding getter is
            // honoured. A null filter keeps every certificate; an empty list yields an empty
            // result.
            if (getCertificateFilter() == null) {
                result.add(findForCertificate(application, certificate));
            } else {
                if (getCertificateFilter().accept(certificate)) {
                    result.add(findForCertificate(application, certificate));
                }
            }
        }
        return result;
    }

    protected R findForCertificate(A application,
                                   ICardHolderCertificate certificate) {
        // The cast is unchecked. A subclass whose R is narrower than Result overrides this method
        // so the list really holds R instances.
        return (R) new CardHolderCertificateDetector.Result<A>(application,
                certificate);
    }

    public IX509CertificateFilter getCertificateFilter() {
        return certificateFilter;
    }

    public void setCertificateFilter(IX509CertificateFilter certificateFilter) {
        this.certificateFilter = certificateFilter;
    }

}
