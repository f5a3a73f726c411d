package de.obvara.security.device.deepsign.app.signature;

import de.obvara.security.app.signature.CommonBatchSigner;
import de.obvara.security.app.signature.SignatureEvidence;
import de.obvara.security.app.signature.SignatureItemEvidence;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.device.deepsign.device.DeepSignDevice;
import de.obvara.security.device.deepsign.dto.ErrorResponse;
import de.obvara.security.device.deepsign.dto.SignatureData;
import de.obvara.security.device.deepsign.dto.SignatureItem;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.signature.common.ExtendedSignatureData;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.SignatureTask;
import de.obvara.security.standard.validation.ExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import jakarta.ws.rs.ProcessingException;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

/**
 * Base for the DeepSign signers. It names the signature tasks, turns error responses into
 * exceptions, and converts the returned signatures and validation data into ISignatureData.
 */
public abstract class DeepSignAbstractSigner extends CommonBatchSigner {

    /**
     * Lets decodeAll take lambdas that throw the checked DeepSignSignerException, which
     * java.util.function.Function cannot.
     */
    @FunctionalInterface
    private interface Decoder<T> {
        T decode(byte[] bytes) throws DeepSignSignerException;
    }

    /**
     * Resolved from the runtime class, so each subclass instance looks up its own bundle.
     */
    private final IMessageBundle Messages = MessageTools.getMessageBundle(getClass());
    protected String signerIdentifier;

    protected DeepSignAbstractSigner(DeepSignDevice device) {
        super(device);

        // TODO Clarify the size and the way how containers can be approximated
        setApproximatedContainerSize(32767);
    }

    /**
     * Creates a name for each <code>SignatureTask</code> in the given tasks list. If a signature evidence is
     * present, the "label" of its corresponding item is assigned to the task.
     *
     * @param tempTasks
     *            The tasks to be named.
     * @return The given tasks.
     */
    protected List<SignatureTask> createTaskNames(List<SignatureTask> tempTasks) {
        SignatureEvidence sigantureEvidence = getSignatureEvidence();
        Iterator<SignatureItemEvidence> iItemEvidence = null;
        if (sigantureEvidence != null) {
            // The iterator exists only when evidence is present. The check on line 72 tests the
            // evidence first, so a null iterator is never touched.
            iItemEvidence = getSignatureEvidence().getItems().iterator();
        }
        int index = 0;
        for (SignatureTask task : tempTasks) {
            // Evidence items are matched to tasks by position. Tasks beyond the last item keep the
            // default name with the zero-based index, e.g. the third task is named
            // "Sign_Live_Document_2".
            task.name = "Sign_Live_Document_" + index;

            if (sigantureEvidence != null && iItemEvidence.hasNext()) {
                SignatureItemEvidence itemEvidence = iItemEvidence.next();
                task.name = itemEvidence.getLabel();
            }
            index++;
        }
        return tempTasks;
    }

    private <T> List<T> decodeAll(List<byte[]> inputs, Decoder<T> decoder) throws DeepSignSignerException {
        // Null and empty input both give an immutable empty list.
        if (inputs == null || inputs.isEmpty()) {
            return List.of();
        }

        List<T> outputs = new ArrayList<>();

        // The first element that fails to decode aborts the whole call, and no partial list is
        // returned.
        for (byte[] bytes : inputs) {
            outputs.add(decoder.decode(bytes));
        }

        return outputs;
    }

    @Override
    public String getEncryptionAlgorithmName() {
        return null;
    }

    protected List<SignatureTask> getSignatureTasks() throws DeepSignSignerException {
        List<SignatureTask> tasks = this.getTasks();

        // An empty batch is rejected before any request is sent.
        if (tasks.isEmpty()) {
            throw new DeepSignSignerException(
                    Messages.getString("DeepSignSigner.noTasks"));
        }

        return createTaskNames(tasks);
    }

    @Override
    public String getSignerIdentifier() {
        return signerIdentifier;
    }

    public void setSignerIdentifier(String signerIdentifier) {
        this.signerIdentifier = signerIdentifier;
    }

    @Override
    public Collection<String> getSupportedHashAlgorithmNames() {
        return null;
    }

    /**
     * Never returns normally. It either rethrows the failure to read the body or throws with the
     * server's message, so callers' else branches never fall through with a null result.
     */
    protected void handleErrorResponse(Response response) throws DeepSignSignerException {
        final ErrorResponse errorResponse;
        try {
            errorResponse = response.readEntity(ErrorResponse.class);
        } catch (ProcessingException | IllegalStateException e) {
            throw new DeepSignSignerException(e);
        }
        throw new DeepSignSignerException(Messages.getString("DeepSignSigner.unsuccessfulResponseWithMessage", errorResponse.message()));
    }

    @Override
    public boolean isBasic() {
        return false;
    }


    /**
     * Process the signature data by converting validation data and optionally creating an <code>ExtendedSignatureData</code>. The resulting <code>ISignatureData</code> is added to the result list.
     *
     * @param signatureData
     *            The signature data containing the signature and validation data.
     * @param result
     *            The list to which the resulting <code>ISignatureData</code>s will be added.
     * @return The list with <code>ISignatureData</code> objects, either basic <code>SignatureData</code> or extended <code>ExtendedSignatureData</code>.
     * @throws DeepSignSignerException
     *             If validation data cannot be converted.
     */
    protected List<ISignatureData> processSignatureData(SignatureData signatureData, List<ISignatureData> result) throws DeepSignSignerException {
        for (SignatureItem signatureItem : signatureData.signatureItems()) {
            byte[] encodedSignature = signatureItem.signature();

            ISignatureData resultItem;
            // Every item gets the same CRLs and OCSPs, decoded again for each item.
            IExtendedValidationData validationData = toExtendedValidationData(signatureData.crls(), signatureData.ocsps());

            // Without this option the decoded validation data is dropped, but a decoding error
            // still aborts the batch.
            if (getSignatureOptions().getValidationDataOptions().isAddValidationData()) {
                resultItem = ExtendedSignatureData.create(encodedSignature, null, validationData);
            } else {
                // Fully qualified because the dto SignatureData is imported under the same simple
                // name.
                resultItem = de.obvara.security.signature.common.SignatureData.create(encodedSignature);
            }

            result.add(resultItem);
        }

        return result;
    }

    /**
     * Converts the given lists of CRLs and OCSP responses into an <code>IExtendedValidationData</code> object.
     *
     * @param crlsList
     *            The list of CRLs represented as byte arrays.
     * @param ocspsList
     *            The list of OCSP responses represented as byte arrays.
     * @return The extended validation data.
     * @throws DeepSignSignerException
     *             If one of the CRLs or OCSP responses is invalid.
     */
    protected IExtendedValidationData toExtendedValidationData(List<byte[]> crlsList, List<byte[]> ocspsList) throws DeepSignSignerException {
        List<IX509CRL> crls = decodeAll(crlsList, bytes -> {
            try (ByteArrayInputStream input = new ByteArrayInputStream(bytes)) {
                return X509CertificateFactory.get().createCRL(input);
            } catch (IOException | CRLException e) {
                throw new DeepSignSignerException(this.Messages.getString("DeepSignSigner.invalidCRLs"), e);
            }
        });

        List<IOCSPResponse> ocspResponses = decodeAll(ocspsList, bytes -> {
            try {
                // Each entry is a complete OCSPResponse. Its responseBytes are unwrapped to reach
                // the BasicOCSPResponse. A response without responseBytes also ends in a
                // RuntimeException here and is reported as invalid OCSPs.
                byte[] encodedBasicOcspResponse = OCSPResponse.getInstance(bytes).getResponseBytes().getResponse().getOctets();
                return new de.obvara.security.ocsp.common.OCSPResponse(new BasicOCSPResp(BasicOCSPResponse.getInstance(encodedBasicOcspResponse)));
            } catch (RuntimeException e) {
                throw new DeepSignSignerException(this.Messages.getString("DeepSignSigner.invalidOCSPs"), e);
            }
        });

        // No certificates are supplied, only CRLs and OCSP responses.
        return new ExtendedValidationData(crls, ocspResponses, List.of());
    }

}
