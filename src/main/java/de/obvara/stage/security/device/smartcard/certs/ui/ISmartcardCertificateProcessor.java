package de.obvara.stage.security.device.smartcard.certs.ui;

import com.rentatix.claptz.common.processor.IProcessor;

/**
 * A processor that works on certificates of a smartcard (exporting or importing them); the
 * certificate pages of the card wizards serve such processors.
 */
public interface ISmartcardCertificateProcessor<R> extends IProcessor<R> {

}
