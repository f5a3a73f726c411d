/*
 * Swallows every content-stream error and warning without throwing, so interpretation keeps going
 * past problems; analyze installs it before processing.
 */
package de.obvara.stage.pdfalive.util.content;

import de.obvara.pdf.content.CSError;
import de.obvara.pdf.content.CSException;
import de.obvara.pdf.content.CSWarning;
import de.obvara.pdf.content.ICSExceptionHandler;

public class SilentCSExceptionHandler implements ICSExceptionHandler {
  @Override
  public void error(CSError error) throws CSException {
  }

  @Override
  public void warning(CSWarning warning) throws CSException {
  }
}
