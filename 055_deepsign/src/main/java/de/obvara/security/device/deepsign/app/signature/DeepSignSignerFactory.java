/*
 * Turns string arguments into one of two signer apps for a DeepSign device. A non-empty sealId
 * selects DeepSignSealer, which needs nothing else. Otherwise the remaining arguments go through
 * StringTools.trimToNull, are bundled into a DeepSignSignerConfig, and together with the DID
 * identity id build a DeepSignSigner.
 */
package de.obvara.security.device.deepsign.app.signature;

import de.obvara.security.app.signature.CommonSignerFactory;
import de.obvara.security.device.deepsign.device.DeepSignDevice;
import de.obvara.security.device.deepsign.dto.DeepSignSignerConfig;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

public class DeepSignSignerFactory extends CommonSignerFactory<DeepSignDevice, DeepSignAbstractSigner> {

    private static final String ARG_SEAL_ID = "sealId";

    private static final String ARG_SIGNATURE_MODE = "signatureMode";

    private static final String ARG_JURISDICTION = "jurisdiction";

    private static final String ARG_AUTHORITY_SERVICE = "authorityService";

    private static final String ARG_DID_IDENTITY_ID = "didIdentityId";

    private static final String ARG_DID_USERNAME = "username";

    private static final String ARG_PHONE_NUMBER = "phoneNumber";

    private static final String ARG_LANGAUGE = "language";

    @Override
    protected DeepSignAbstractSigner basicCreateApp(IArgs args) {
        DeepSignDevice device = getDevice(args);

        String sealId = ArgTools.getString(args, ARG_SEAL_ID, null);
        // sealId is checked without trimming, so a value of only spaces still selects the sealer;
        // null or empty falls through to the interactive signer.
        if (sealId != null && !sealId.isEmpty()) {
            return new DeepSignSealer(device, sealId);
        }

        String signatureMode = StringTools.trimToNull(ArgTools.getString(args, ARG_SIGNATURE_MODE, null));
        String jurisdiction = StringTools.trimToNull(ArgTools.getString(args, ARG_JURISDICTION, null));
        // For DeepSignSigner to set a signer identifier, this must end up as exactly "did" or
        // "ras".
        String authorityService = StringTools.trimToNull(ArgTools.getString(args, ARG_AUTHORITY_SERVICE, null));
        String didIdentityId = StringTools.trimToNull(ArgTools.getString(args, ARG_DID_IDENTITY_ID, null));
        String username = StringTools.trimToNull(ArgTools.getString(args, ARG_DID_USERNAME, null));
        String phoneNumber = StringTools.trimToNull(ArgTools.getString(args, ARG_PHONE_NUMBER, null));
        String language = StringTools.trimToNull(ArgTools.getString(args, ARG_LANGAUGE, null));
        // didIdentityId stays out of the config and is passed on its own, because the signer may
        // replace it after a register lookup.
        DeepSignSignerConfig config = new DeepSignSignerConfig(username, signatureMode, jurisdiction, authorityService, phoneNumber, language);

        return new DeepSignSigner(device, didIdentityId, config);
    }

    @Override
    public Class<DeepSignAbstractSigner> getResultType() {
        // The abstract base is reported so that both the sealer and the signer count as this
        // factory's result.
        return DeepSignAbstractSigner.class;
    }
}
