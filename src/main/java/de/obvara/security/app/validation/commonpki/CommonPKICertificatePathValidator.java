package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.ICRLService;
import de.obvara.security.app.validation.IOCSPService;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.app.validation.isismtt.ISISMTTCertificatePathValidator;

/**
 * The Common PKI path validator: the ISIS-MTT path checks, asking the OCSP and CRL services of the
 * current validation context unless services are set here; each can be switched off.
 */
public class CommonPKICertificatePathValidator extends ISISMTTCertificatePathValidator {

	private boolean useCRL = true;

	private boolean useOCSP = true;

	@Override
	public ICRLService getCrlService() {
		if (!useCRL) {
			return null;
		}
		return super.getCrlService() == null ? ValidationContext.get().getCRLService() : super.getCrlService();
	}

	@Override
	public IOCSPService getOcspService() {
		if (!useOCSP) {
			return null;
		}
		return super.getOcspService() == null ? ValidationContext.get().getOCSPService() : super.getOcspService();
	}

	public void setUseCRL(boolean useCRL) {
		this.useCRL = useCRL;
	}

	public void setUseOCSP(boolean useOCSP) {
		this.useOCSP = useOCSP;
	}
}
